/*
 * Shows one category's video list in a single-page pager, under a title bar whose background image
 * is set by loadBanner. initData reads the category type and id from arguments, then reuses or
 * creates the list page and links it to the scrollable layout's helper. Double-tapping the title
 * scrolls both the list and the outer layout to the top. The background image is visible until the
 * layout reaches its maximum scroll. The fragment registers with EventHelper in onCreateView and
 * unregisters in onDestroy.
 */
package com.zaltatro.android.ringtone.firstpage.video;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.firstpage.SimpleFragmentPagerAdapter;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatusBarUtil;
import com.zaltatro.android.ringtone.widget.view.KGScrollableLayout;
import com.zaltatro.android.ringtone.widget.view.KGSwipeViewPage;
import com.zaltatro.android.ringtone.widget.view.ScrollHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * 视频铃声分类列表
 */
public class VideoClassificationListFragment extends ShowLoadingTitleBarFragment {

    ArrayList<Fragment> fragments;
    private KGSwipeViewPage viewPager;


    private SimpleFragmentPagerAdapter pagerAdapter;
    private VideoListFragment listFragment;
    private KGScrollableLayout scrollableLayout;

    private ImageView titleBgView;
    /**
     * Empty until readArguments replaces it with the "video_category_id" argument.
     */
    String categoryId = "";
    String title;
    String categoryName;
    int categoryType;

    /**
     * Stores the category type and id under the keys that readArguments reads back.
     */
    public static VideoClassificationListFragment newInstance(int type, String categoryId) {
        VideoClassificationListFragment classificationListFragment = new VideoClassificationListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("video_category_type", type);
        arguments.putString("video_category_id", categoryId);
        classificationListFragment.setArguments(arguments);
        return classificationListFragment;
    }

    /**
     * getInt returns 0 when the type key is absent, and getString returns null when the id key is
     * absent.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString("video_category_id");
            categoryType = bundle.getInt("video_category_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_list_classify_center, container, false);
        EventHelper.register(this);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        viewPager = (KGSwipeViewPage) rootView.findViewById(R.id.viewpager);
        titleBgView = (ImageView) rootView.findViewById(R.id.title_bg);
        // Colour 0 is fully transparent, so the title bar draws no background of its own.
        rootView.findViewById(R.id.video_title_bar).setBackgroundColor(0);
        scrollableLayout = rootView.findViewById(R.id.scrollable_layout);
    }

    @Override
    protected void initData() {
        super.initData();
        setLeftIconRes(R.drawable.back);
        readArguments();
        setRightVisible(false);
        // titleTextView is the title view. Here it is white text and double-tap to scroll to top.
        titleTextView.setTextColor(Color.WHITE);
        fragments = new ArrayList<Fragment>();
        listFragment = (VideoListFragment) getFragmentAt(0);
        // Status bar fitting is delayed by 100 ms. The getView() check skips it if the view is
        // gone by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    StatusBarUtil.fitStatusBar(getView().findViewById(R.id.video_title_bar), getActivity());
                }
            }
        }, 100L);


        // A new list is built from categoryType and categoryId only when no page survived in the
        // child FragmentManager.
        if (listFragment == null) {
            listFragment = VideoListFragment.newInstanceWithCategory(categoryType, categoryId);
        }
        listFragment.setStatisticsTag(categoryName);
        listFragment.setParentFragment(this);
        fragments.add(listFragment);
        pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(3);

        // Only double taps are consumed. They scroll the list to its top and the outer layout to
        // (0, 0), while single taps keep the default behaviour.
        final GestureDetector gestureDetector = new GestureDetector(titleTextView.getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }


            @Override
            public boolean onDoubleTap(MotionEvent e) {
                listFragment.scrollToTop();
                scrollableLayout.scrollTo(0, 0);
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }
        });

        // The touch listener returns the detector's result, so only the events it handles count as
        // consumed.
        titleTextView.setClickable(true);
        titleTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // The pager has a single page, so page 0 always receives the scroll helper's events. The
        // cast requires the list to implement ScrollHelper.OnVideoItemListener.
        scrollableLayout.getHelper().setCurrentListener((ScrollHelper.OnVideoItemListener) fragments.get(0));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    scrollableLayout.getHelper().setCurrentListener((ScrollHelper.OnVideoItemListener) fragments.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The background is shown while the layout is below its maximum and hidden once it is
        // fully scrolled. For example, with maxY 300, scrollY 120 shows it and scrollY 300 hides
        // it.
        scrollableLayout.setOnScrollListener(new KGScrollableLayout.ScrollListener() {
            @Override
            public void onScroll(int scrollY, int maxY) {
                if (scrollY < maxY) {
                    titleBgView.setVisibility(View.VISIBLE);
                } else {
                    titleBgView.setVisibility(View.GONE);

                }
            }
        });
    }

    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
    }

    @Subscribe
    public void onEvent(EventData event) {
        int type = event.value;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
    }


    public Fragment getFragmentAt(int pageNo) {
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + pageNo);
    }

    /**
     * Loads the cover into titleBgView center-cropped, with every cache level enabled and a
     * placeholder shown until it arrives. It then stores the title and shows it in the bar.
     */
    public void loadBanner(String cover,String title) {
        Glide.with(this).load(cover).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.load_banner).into(titleBgView);
        this.title = title;
        setTitle(title);
    }
}
