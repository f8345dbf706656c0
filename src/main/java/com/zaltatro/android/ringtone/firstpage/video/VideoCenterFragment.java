/*
 * Builds a tabbed pager of three child pages (two VideoListFragment pages and one
 * VideoClassifyFragment page), with a banner slideshow, shortcut buttons and exposure and click
 * reporting. initViews finds the views and wires the fixed shortcuts. initData runs next and needs
 * viewPager already found: it reuses or creates the child pages, attaches them to the adapter and
 * tabs, and keeps the scroll helper's listener pointed at the selected page. Banner autoplay
 * follows visibility and the resume/pause cycle, gated on shouldPlayBanner. The fragment registers
 * with EventHelper when its view is created and unregisters in onDestroy.
 */
package com.zaltatro.android.ringtone.firstpage.video;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.firstpage.SimpleFragmentPagerAdapter;
import com.zaltatro.android.ringtone.model.BannerListItem;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.video.photo.GridImageActivity;
import com.zaltatro.android.ringtone.widget.ImageSlideshow;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;
import com.zaltatro.android.ringtone.widget.view.HollowOutView;
import com.zaltatro.android.ringtone.widget.view.KGScrollableLayout;
import com.zaltatro.android.ringtone.widget.view.KGSwipeViewPage;
import com.zaltatro.android.ringtone.widget.view.ScrollHelper;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 视频铃声首页
 */
public class VideoCenterFragment extends ShowLoadingTitleBarFragment {

    /**
     * Child pages in pager order; an index here is also a tab position, a titles index and a case
     * in onPageSelected.
     */
    ArrayList<Fragment> fragments;
    public KGSwipeViewPage viewPager;
    /**
     * Tab labels from a string array. initData sets one tab label per entry, and the upload click
     * reads titles[currentItem], so the array length has to match the page count.
     */
    public String[] titles;
    ImageView searchView;

    private TabLayout tabLayout;
    private SimpleFragmentPagerAdapter pagerAdapter;
    private VideoListFragment firstListFragment;
    private VideoListFragment secondListFragment;

    private VideoClassifyFragment classifyFragment;
    private KGScrollableLayout scrollableLayout;

    HollowOutView hollowOutView;
    public TextView makeView;
    ImageView uploadView;
    ImageSlideshow banner;
    /**
     * Banner items indexed by slideshow position; it starts empty, and the click handler ignores
     * any position at or past its size.
     */
    List<BannerListItem> banners = new ArrayList<>();
    /**
     * Starts false; onResume and setUserVisibleHint start banner autoplay only when this is true.
     */
    boolean shouldPlayBanner;
    /**
     * Set only when the host activity is a KGMainActivity; while null, the playback-bar and guide
     * calls are skipped.
     */
    KGMainActivity mainActivity;
    /**
     * Source label sent with exposure reports and given to the first list as its statistics tag;
     * readArguments or setFrom replace the default.
     */
    String fromTag = "视频铃声tab";

    /**
     * Stores the source label under "from"; readArguments copies it into fromTag during initData.
     */
    public static VideoCenterFragment newInstance(String from) {
        VideoCenterFragment videoCenterFragment = new VideoCenterFragment();
        Bundle arguments = new Bundle();
        arguments.putString("from", from);
        videoCenterFragment.setArguments(arguments);
        return videoCenterFragment;
    }

    /**
     * With no arguments the default label stays; with arguments, the "from" value replaces it,
     * which is null when the key is absent.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromTag = bundle.getString("from");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_hot_center, container, false);
        // Paired with EventHelper.unregister in onDestroy, so the subscription lasts from view
        // creation to destruction.
        EventHelper.register(this);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        viewPager = (KGSwipeViewPage) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        banner = (ImageSlideshow) rootView.findViewById(R.id.video_banner);
        hollowOutView = rootView.findViewById(R.id.hollowoutview);
        uploadView = rootView.findViewById(R.id.video_upload);
        // A colour value of 0 is fully transparent ARGB, so the title bar draws no background of
        // its own.
        rootView.findViewById(R.id.video_title_bar).setBackgroundColor(0);
        makeView = rootView.findViewById(R.id.video_to_make);
        searchView = rootView.findViewById(R.id.search);
        // The upload entry is shown only on API 18 (JELLY_BEAN_MR2) and above; onPageSelected
        // repeats the same check when the page changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            uploadView.setVisibility(View.VISIBLE);
        }
        scrollableLayout = rootView.findViewById(R.id.scrollable_layout);
        // Each shortcut opens the video list page with its own fixed numeric type and label, then
        // reports its own exposure event.
        rootView.findViewById(R.id.video_classification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openVideoListPage(activity, 7, "分类");
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.VIDEO_RINGTONE_TAB_ENTER_CATEGORY_EXPOSURE));
            }
        });
        rootView.findViewById(R.id.video_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openVideoListPage(activity, 9, "视频来电");
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.VIDEO_RINGTONE_TAB_ENTER_INCOMING_EXPOSURE));
            }
        });
        rootView.findViewById(R.id.video_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openVideoListPage(activity, 10, "动态壁纸");
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.VIDEO_RINGTONE_TAB_ENTER_WALLPAPER_EXPOSURE));
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openSearchPage(activity, false);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        setLeftIconRes(R.drawable.back);
        // Must run before setStatisticsTag(fromTag) below so the list gets the passed label rather
        // than the default.
        readArguments();
        setRightVisible(false);

        fragments = new ArrayList<Fragment>();
        // After recreation the child FragmentManager may still hold pages. Reusing them by tag
        // avoids stacking duplicates, and only the missing ones are created; for example, if only
        // page 1 is found, pages 0 and 2 are new.
        firstListFragment = (VideoListFragment) getFragmentAt(0);
        secondListFragment = (VideoListFragment) getFragmentAt(1);
        classifyFragment = (VideoClassifyFragment) getFragmentAt(2);
        if (firstListFragment == null) {
            firstListFragment = VideoListFragment.newInstance(1);
        }
        // Only the first list receives the statistics tag.
        firstListFragment.setStatisticsTag(fromTag);
        if (secondListFragment == null) {
            secondListFragment = VideoListFragment.newInstance(2);
        }

        if (classifyFragment == null) {
            classifyFragment = VideoClassifyFragment.newInstance();
        }

        classifyFragment.setParentFragment(this);
        secondListFragment.setParentFragment(this);
        firstListFragment.setParentFragment(this);
        fragments.add(firstListFragment);
        fragments.add(secondListFragment);
        fragments.add(classifyFragment);


        titles = KGRingApplication.getMyApplication().getApplication().getResources().getStringArray(R.array.ringtone_video_center);

        pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);

        if (activity instanceof KGMainActivity) {
            mainActivity = (KGMainActivity) activity;
        }

        // A limit of 3 keeps every page within three positions of the current one, so all three
        // pages stay alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        // setupWithViewPager creates one tab per adapter page; the loop then replaces each tab's
        // text by index from titles.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }

        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openVideoChoseUploadPage(activity, "首页-视频铃声-上传-设置");
                // The source is the label of the current tab; for example, on page 1 it reports
                // titles[1].
                EventReporter.getInstance().report(new ReportEvent(activity, TrackEvent.VIDEO_RINGTONE_LIST_UPLOAD_CLICK)
                        .setFromSource(titles[viewPager.getCurrentItem()]));
                StatisticsUtil.onEvent(getContext(), "V440_video_upload_entrance_click");
                // Stores true under PrefKeys.videoGuildListUpload452Key on each upload click.
                CommonPrefs.saveBoolean(activity, PrefKeys.videoGuildListUpload452Key, true);
            }
        });

        makeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, GridImageActivity.class);
                intent.putExtra("fo", "首页-视频铃声-本地-照片视频-设置");
                startActivity(intent);
                // The activity has already started; reporting is wrapped so that an analytics
                // failure cannot break the click.
                try {
                    EventReporter.getInstance().report(new ReportEvent(activity,
                            TrackEvent.VIDEO_RINGTONE_LOCAL_CREATE_CLICK)
                            .setStringVar1("本地数据为空"));
                    StatisticsUtil.onEvent(getContext(), "V440_video_local_picvideo_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The pager starts on page 0, so that page gets the scroll events first. The cast requires
        // every page to implement ScrollHelper.OnVideoItemListener.
        scrollableLayout.getHelper().setCurrentListener((ScrollHelper.OnVideoItemListener) fragments.get(0));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A page that does not implement the listener throws ClassCastException; it is
                // caught so the visibility switch below still runs.
                try {
                    scrollableLayout.getHelper().setCurrentListener((ScrollHelper.OnVideoItemListener) fragments.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Pages 0 and 1 show upload (on API 18 and up) and hide makeView. Page 2 hides
                // upload and leaves makeView unchanged.
                switch (position) {
                    case 0:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            uploadView.setVisibility(View.VISIBLE);
                        }
                        makeView.setVisibility(View.GONE);
                        break;
                    case 1:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            uploadView.setVisibility(View.VISIBLE);
                        }
                        makeView.setVisibility(View.GONE);
                        break;
                    case 2:
                        uploadView.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Slides advance every 5000 ms while autoplay runs.
        banner.setDelay(5000);
        banner.setIndicatorParams(6, 30);
        initBannerClick();

        // Double-tapping a tab only scrolls the current list to its top; it does not reset the
        // outer layout.
        tabLayout.setDoubleClickListener(new TabLayout.OnTabDoubleClickListener() {
            @Override
            public void onTabDoubleClick(int index) {
                refreshCurrentList();
            }
        });

    }

    /**
     * Maps a banner's gotoType to a destination: 1 topic page, 2 singer page, 3 in-app web page, 4
     * external browser. Any other type does nothing.
     */
    public void initBannerClick() {
        banner.setOnItemClickListener(new ImageSlideshow.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < banners.size()) {
                    BannerListItem bannerListItem = banners.get(position);
                    if (bannerListItem != null) {
                        int tag = bannerListItem.getGotoType();
                        switch (tag) {
                            case 1:
                                // gotoId must parse as an int. On NumberFormatException the click
                                // does nothing beyond logging.
                                try {
                                    PageNavigator.openKGTopicRingtonePage(activity,
                                            Integer.parseInt(bannerListItem.getGotoId()),
                                            bannerListItem.getBehName(),
                                            bannerListItem.getBehurl(),
                                            "V360_hometab_recommendsong_playlist",
                                            false,
                                            bannerListItem.getSubtype()
                                    );
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                PageNavigator.openSingerHomePageWithBehavior(activity,
                                        bannerListItem.getSingerName(),
                                        "V360_hometab_recommendsong_playlist",
                                        bannerListItem.getBehName(), false);
                                break;
                            case 3:
                                PageNavigator.openWebPageWithTitle(activity,
                                        bannerListItem.getBehName(),
                                        bannerListItem.getGotoUrl(), false);
                                break;
                            case 4:
                                PageNavigator.openUrlInBrowser(activity,
                                        bannerListItem.getGotoUrl(), false);
                                break;
                        }
                    }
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

    /**
     * Can run before initViews, hence the null check on banner. Autoplay needs both
     * isHelperActive() and shouldPlayBanner; otherwise it stops. Becoming visible reports the tab
     * exposure and updates the playback bar, and becoming hidden asks the main activity to hide
     * its guide.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (banner != null) {
            if (isHelperActive() && shouldPlayBanner) {
                banner.startAutoPlay();
            } else {
                banner.stopAutoPlay();
            }
        }

        if (isVisibleToUser) {
            StatisticsUtil.onEvent(activity, "V445_videotab_show");
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.VIDEO_RINGTONE_TAB_PAGE_EXPOSURE).setFromSource(fromTag));
            if (mainActivity != null&&mainActivity.playbackBar!=null) {
                mainActivity.playbackBar.onPlaybackChanged(false, false);
            }
        } else {
            if (mainActivity != null) {
                mainActivity.hideGuide();
            }
        }
    }

    /**
     * Sends the same exposure report as setUserVisibleHint, but only while isHelperActive() holds.
     * Exceptions are caught so showing the page cannot crash.
     */
    @Override
    public void onPageShow() {
        super.onPageShow();
        try {
            if (isHelperActive()) {
                StatisticsUtil.onEvent(activity, "V445_videotab_show");
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.VIDEO_RINGTONE_TAB_PAGE_EXPOSURE).setFromSource(fromTag));
                if (mainActivity != null&&mainActivity.playbackBar!=null) {
                    mainActivity.playbackBar.onPlaybackChanged(false, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHelperActive() && shouldPlayBanner) {
            banner.startAutoPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops autoplay on every pause; onResume restarts it only under the same conditions as
        // setUserVisibleHint.
        banner.stopAutoPlay();
    }

    /**
     * Looks up a page that a previous pager instance left in the child FragmentManager, using the
     * "android:switcher:<pager id>:<page>" tag format of FragmentPagerAdapter. It returns null
     * when no such page exists, and viewPager must already be found.
     */
    public Fragment getFragmentAt(int pageNo) {
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + pageNo);
    }

    /**
     * Only on page 0 with the helper active and a KGMainActivity host: it refreshes mainActivity
     * and asks the host to show its guide.
     */
    public void refreshOnResume() {
        try {
            if (viewPager.getCurrentItem() == 0) {
                if (isHelperActive()) {
                    if (activity instanceof KGMainActivity) {
                        mainActivity = (KGMainActivity) activity;
                        mainActivity.showGuideIfHome();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The size check guards the fragments list. Pages of neither list type are left alone, and
     * list pages are only scrolled, not reloaded.
     */
    public void refreshCurrentList() {
        if (viewPager.getCurrentItem() < fragments.size()) {
            if (fragments.get(viewPager.getCurrentItem()) instanceof VideoListFragment) {
                ((VideoListFragment) fragments.get(viewPager.getCurrentItem())).scrollToTop();
            }
            if (fragments.get(viewPager.getCurrentItem()) instanceof VideoLocalListFragment) {
                ((VideoLocalListFragment) fragments.get(viewPager.getCurrentItem())).scrollToTop();
            }
        }
    }

    /**
     * Also resets the outer scrollable layout to offset (0, 0), which a tab double-tap does not
     * do.
     */
    public void refreshAndScrollToTop(){
        refreshCurrentList();
        scrollableLayout.scrollTo(0, 0);
    }

    /**
     * If this is called before initData and the fragment has arguments, readArguments later
     * overwrites the value.
     */
    public void setFrom(String from) {
        fromTag = from;
    }
}
