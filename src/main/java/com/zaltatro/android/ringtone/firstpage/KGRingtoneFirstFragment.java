/*
 * Home page fragment: a two-page ViewPager (recommend, then video) with a custom TabLayout, a
 * search entry and a one-time hollow guide pointing at the video tab. initViews finds the views,
 * wires the tab and search listeners, refreshes the guide flags and then calls setupPages, which
 * needs viewPager already set. While the user pages, the background, the tab strip and the main
 * activity's tab colors blend between white and 0xFF191D2C. Selecting a page updates the playback
 * bar, tab text colors, statistics and PathStack. The guide is queued on RunnableQueue and has to
 * release the queue on each path it takes.
 */
package com.zaltatro.android.ringtone.firstpage;

import android.animation.ArgbEvaluator;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.activity.RunnableQueue;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.firstpage.guide.HollowGuideDialog;
import com.zaltatro.android.ringtone.firstpage.recommend.RecommendFirstFragment;
import com.zaltatro.android.ringtone.firstpage.video.VideoCenterFragment;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;
import com.zaltatro.android.util.PathStack;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class KGRingtoneFirstFragment extends ShowLoadingTitleBarFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView searchIcon;
    private View pagerBackground;
    private SimpleFragmentPagerAdapter pagerAdapter;
    ArrayList<Fragment> fragments;
    private RecommendFirstFragment recommendFragment;
    public VideoCenterFragment videoCenterFragment;
    private RelativeLayout tabLayoutContainer;

    /**
     * Set in setupPages only when the host activity is a KGMainActivity; stays null otherwise, and
     * every use checks for that.
     */
    KGMainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ringtone_first, container, false);
        // Registration for onEvent; onDestroy unregisters it.
        EventHelper.register(this);
        return view;
    }

    @Override
    protected void initViews(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.first_viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.first_sliding_tabs);
        searchIcon = (TextView) rootView.findViewById(R.id.search_icon);
        pagerBackground = rootView.findViewById(R.id.pager_background);
        tabLayout.setOnTabSelectListener(new TabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelected(TabLayout.TabItem tab) {
                // 引导未展示过且停留在推荐页时，显示指向视频tab的引导
                if (!CommonPrefs.getBoolean(activity, PrefKeys.VIDEO_TAB_GUIDE_SHOWN) && viewPager.getCurrentItem() == 0) {

                    // The guide waits its turn in RunnableQueue, so each branch below ends by
                    // calling runNext, either directly or through the dialog's dismiss listener;
                    // otherwise later queued items never run.
                    RunnableQueue.enqueue(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The 300 ms delay runs before the on-screen position of tab 1
                                    // is read.
                                    tabLayout.postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Index 1 is the video tab, the target of the guide.
                                                    final View targetView = tabLayout.getTabAt(1).getView();
                                                    Rect rect = new Rect();
                                                    int[] position = new int[2];
                                                    targetView.getHitRect(rect);
                                                    targetView.getLocationOnScreen(position);
                                                    // Example: tab at screen (300, 100), status bar 50,
                                                    // hit rect 120 wide and 80 high gives top 70, right
                                                    // 420, bottom 110, left 300. The +20 and −40 trim
                                                    // the hole vertically.
                                                    int top = position[1] - AppUtil.getStatusBarHeight(activity) + 20;
                                                    int right = position[0] + Math.abs(rect.right) - Math.abs(rect.left) + 0;
                                                    int bottom = top + Math.abs(rect.bottom) - Math.abs(rect.top) - 40;
                                                    int left = position[0] + 0;
                                                    // Kept in the field so the target click listener can
                                                    // dismiss this same dialog.
                                                    guideDialog = (new HollowGuideDialog(activity) {
                                                        @Override
                                                        protected Bitmap captureTarget() {
                                                            return BitmapFactory.decodeResource(activity.getResources(), R.drawable.video_pic_guide_0);
                                                        }

                                                        @Override
                                                        protected int computeX(int targetX, int targetWidth) {
                                                            // Shifts the guide image left by 40% of the target
                                                            // width: x 300 and width 120 give 252.
                                                            return (int) (targetX - 0.4f * targetWidth);
                                                        }

                                                        @Override
                                                        protected int computeY(int targetY, int targetHeight, int yOffset) {
                                                            return targetY;
                                                        }
                                                    });

                                                    // The flag is read again after the delay; if it has
                                                    // been set in the meantime, dismiss-on-touch is
                                                    // turned off for this dialog.
                                                    if (CommonPrefs.getBoolean(activity, PrefKeys.VIDEO_TAB_GUIDE_SHOWN)) {
                                                        guideDialog.setDismissOnTouch(false);
                                                    }
                                                    // Each dismissal releases the queue and records the
                                                    // guide as shown, so it is not offered again.
                                                    guideDialog.setOnDismissListener(
                                                            new DialogInterface.OnDismissListener() {
                                                                @Override
                                                                public void onDismiss(DialogInterface dialog) {
                                                                    RunnableQueue.runNext();
                                                                    CommonPrefs.saveBoolean(activity,
                                                                            PrefKeys.VIDEO_TAB_GUIDE_SHOWN, true);
                                                                }
                                                            });
                                                    // Tapping the hole forwards the click to the real
                                                    // tab so the pager switches pages. The flag is then
                                                    // saved and dismiss runs, and its listener calls
                                                    // runNext.
                                                    guideDialog
                                                            .setTargetClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    //直接模拟点击一下
                                                                    targetView.performClick();
                                                                    CommonPrefs.saveBoolean(activity,
                                                                            PrefKeys.VIDEO_TAB_GUIDE_SHOWN, true);
                                                                    guideDialog.dismiss();
                                                                }
                                                            });
                                                    // If the home tab is not selected the dialog is
                                                    // not shown. The queue is then released directly
                                                    // and the flag stays unset.
                                                    if (mainActivity != null && mainActivity.isHomeSelected()) {
                                                        guideDialog.showAt(right, bottom, top, left);
                                                    } else {
                                                        RunnableQueue.runNext();
                                                    }
                                                }
                                            }, 300);
                                }
                            });
                }
            }

            @Override
            public void onTabUnselected(TabLayout.TabItem tab) {

            }

            @Override
            public void onTabReselected(TabLayout.TabItem tab) {

            }
        });
        tabLayoutContainer = (RelativeLayout) rootView.findViewById(R.id.tab_layout_rl);

        rootView.findViewById(R.id.search).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageNavigator.openSearchPage(activity, false);
                    }
                }
        );
        // Runs before the pager has an adapter, so the pager still reports item 0 and only the
        // video-guide flag decides.
        updateGuideFlags();
        setupPages();
    }

    /**
     * Reuses page fragments that the child FragmentManager has already restored and creates only
     * the missing ones. After recreation this keeps the fields, the list and the adapter on the
     * same instances.
     */
    protected void setupPages() {
        fragments = new ArrayList<>();
        recommendFragment = (RecommendFirstFragment) getPageFragment(0);
        videoCenterFragment = (VideoCenterFragment) getPageFragment(1);
        if (recommendFragment == null) {
            recommendFragment = RecommendFirstFragment.newInstance();
        }
        // Called on restored and new instances alike, so the recommend page always links back to
        // this fragment.
        recommendFragment.setFirstFragment(this);
        if (videoCenterFragment == null) {
            videoCenterFragment = VideoCenterFragment.newInstance("首页-视频");
        }
        if (activity instanceof KGMainActivity) {
            mainActivity = (KGMainActivity) activity;
        }
        fragments.add(recommendFragment);
        fragments.add(videoCenterFragment);
        // Titles are applied by index below, so the array may hold no more entries than the two
        // tabs.
        String[] tabTitle = KGRingApplication.getMyApplication().getApplication().getResources().getStringArray(R.array.ringtone_first);

        pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 3 keeps both pages alive while the other is shown.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabTitle.length; i++) {
            tabLayout.getTabAt(i).setText(tabTitle[i]);
        }
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    // position is the left page of the pair in view. From even page 0, offset 0
                    // gives white and 1 gives 0xFF191D2C, while the status text color fades from
                    // 0xFFE8E8E8 to transparent. From odd page 1 the blend runs the other way.
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        ArgbEvaluator evaluator = new ArgbEvaluator();
                        if (position % 2 == 0) {
                            pagerBackground.setBackgroundColor(Color.WHITE);
                            //滑动过程中通知Activity 显示状态
                            int color1 = (int) evaluator.evaluate(positionOffset, Color.WHITE, 0XFF191D2C);
                            int statusBarTextColor = (int) evaluator.evaluate(positionOffset, 0XFFE8E8E8, 0X00000000);
                            pagerBackground.setBackgroundColor(color1);

                            // The activity's tab colors change only when it is present and
                            // isHelperActive() holds; the local background and tab strip change
                            // regardless.
                            if (mainActivity != null && isHelperActive()) {
                                mainActivity.setTabColors(color1, statusBarTextColor);
                            }

                            tabLayoutContainer.setBackgroundColor(color1);
                        } else {
                            pagerBackground.setBackgroundColor(0XFF191D2C);
                            //滚动过程中通知页面显示状态
                            int color = (int) evaluator.evaluate(positionOffset, 0XFF191D2C, Color.WHITE);
                            int statusTextColor = (int) evaluator.evaluate(positionOffset, 0X00000000, 0XFFE8E8E8);
                            pagerBackground.setBackgroundColor(color);

                            if (mainActivity != null && isHelperActive()) {
                                mainActivity.setTabColors(color, statusTextColor);
                            }

                            tabLayoutContainer.setBackgroundColor(color);
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Removes the entry pushed for the previous tab. A replacement is pushed
                        // through reportCurrentTab only when the activity check at the end passes.
                        PathStack.getInstance().pop();
                        switch (position) {
                            case 0:
                                StatisticsUtil.onEvent(activity, "V360_hometab_recommend_click");
                                if (mainActivity != null && isHelperActive()) {
                                    if (mainActivity.playbackBar != null) {
                                        mainActivity.playbackBar.onPlaybackChanged(true, true);
                                    }

                                }
                                // On the white recommend page unselected tabs are #888888 and the
                                // selected one #333333; the dark video page below uses white for
                                // the selected tab.
                                tabLayout.setTabTextColors(Color.parseColor("#888888"), Color.parseColor("#333333"));
                                break;
                            case 1:

                                if (mainActivity != null && isHelperActive()) {
                                    if (mainActivity.playbackBar != null) {
                                        mainActivity.playbackBar.onPlaybackChanged(false, false);
                                    }
                                }
                                // Labels where the video page was entered from, before it is
                                // viewed.
                                videoCenterFragment.setFrom("视频铃声tab");

                                tabLayout.setTabTextColors(Color.parseColor("#888888"), Color.WHITE);
                                StatisticsUtil.onEvent(activity, "V370_hometab_classifytab_click");
                                break;
                        }
                        if (mainActivity != null && isHelperActive()) {
                            mainActivity.updateTabIcons();
                            reportCurrentTab();
                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // The search icon changes only once scrolling settles: the dark variant on
                        // page 0, the white one on page 1.
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            switch (viewPager.getCurrentItem()) {
                                case 0:
                                    searchIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_icon, 0, 0, 0);

                                    break;
                                case 1:
                                    searchIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_icon_search_w, 0, 0, 0);


                                    break;
                            }
                        }
                    }
                }
        );

        // Double-tapping a tab acts on the page currently shown, whichever tab was tapped:
        // recommend scrolls to top, video refreshes and scrolls to top.
        tabLayout.setDoubleClickListener(new TabLayout.OnTabDoubleClickListener() {
            @Override
            public void onTabDoubleClick(int position) {
                if (viewPager.getCurrentItem() < fragments.size()) {
                    if (fragments.get(viewPager.getCurrentItem()) instanceof RecommendFirstFragment) {
                        ((RecommendFirstFragment) fragments.get(viewPager.getCurrentItem())).scrollToTop();
                    }
                    if (fragments.get(viewPager.getCurrentItem()) instanceof VideoCenterFragment) {
                        ((VideoCenterFragment) fragments.get(viewPager.getCurrentItem())).refreshAndScrollToTop();
                    }

                }

            }
        });
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

    }

    /**
     * Builds the tag a FragmentPagerAdapter assigns, e.g. pager id 123 and position 1 give
     * "android:switcher:123:1". Returns null when no such fragment exists yet, as on first
     * creation. viewPager must already be found.
     */
    public Fragment getPageFragment(int position) {

        return getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);//FragmentPagerAdapter为页面生成的tag

    }

    /**
     * Returns 0 before initViews has found the pager.
     */
    public int getCurrentPage() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    /**
     * Does nothing before initViews has found the pager.
     */
    public void showPage(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }


    @Override
    protected void onMessage(Message msg) {
    }


    @Subscribe
    @SuppressWarnings("unused")
    public void onEvent(EventData event) {
        // Only event values 19 and 20 re-run updateGuideFlags; all others are ignored.
        switch (event.value) {
            case 19:
            case 20:
                updateGuideFlags();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        EventHelper.unregister(this);

    }

    /**
     * 汇报当前tab选中位置
     */
    public void reportCurrentTab() {
        // Pushes the path name of the tab now shown, matching the pop in onPageSelected; any
        // exception is printed and swallowed.
        try {
            if (viewPager != null) {
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        //推荐
                        PathStack.getInstance().push("推荐");


                        break;
                    case 1:
                        //视频铃声
                        PathStack.getInstance().push("视频铃声");


                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    HollowGuideDialog guideDialog;

    /**
     * Acts only on page 0 and only once the video-tab guide is recorded as shown. Each of the
     * three guides then gets its DONE flag if its SHOWN flag is true: FIRST shown and SECOND not
     * shown set only FIRST_GUIDE_DONE. A missing SHOWN key counts as false.
     */
    public void updateGuideFlags() {
        if (viewPager.getCurrentItem() == 0 && CommonPrefs.getBoolean(activity, PrefKeys.VIDEO_TAB_GUIDE_SHOWN)) {
            if (CommonPrefs.getBooleanOrDefault(activity, PrefKeys.FIRST_GUIDE_SHOWN, false)) {
                CommonPrefs.saveBoolean(activity, PrefKeys.FIRST_GUIDE_DONE, true);
            }
            if (CommonPrefs.getBooleanOrDefault(activity, PrefKeys.SECOND_GUIDE_SHOWN, false)) {
                CommonPrefs.saveBoolean(activity, PrefKeys.SECOND_GUIDE_DONE, true);
            }
            if (CommonPrefs.getBooleanOrDefault(activity, PrefKeys.THIRD_GUIDE_SHOWN, false)) {
                CommonPrefs.saveBoolean(activity, PrefKeys.THIRD_GUIDE_DONE, true);
            }
        }
    }
}
