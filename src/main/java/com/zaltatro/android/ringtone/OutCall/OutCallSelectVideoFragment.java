/*
 * Hosts an outgoing-call video picker with two tabs, recommended and latest, each a
 * VideoListFragment built with type 1 or 2. initData reads the from tag and the OutCallUser out of
 * the arguments and reuses any page fragments the child FragmentManager already holds. It then
 * gives both pages the user and this fragment as parent and wires the pager to the tab bar. The
 * search button opens the out-call search page for the same user, and a tips dialog appears on the
 * first visit only. The fragment listens on the event bus from onCreateView to onDestroy and
 * finishes its activity on event 112.
 */
package com.zaltatro.android.ringtone.OutCall;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.dialog.VideoTipsDialog;
import com.zaltatro.android.ringtone.firstpage.SimpleFragmentPagerAdapter;
import com.zaltatro.android.ringtone.firstpage.video.VideoListFragment;
import com.zaltatro.android.ringtone.model.BannerListItem;
import com.zaltatro.android.ringtone.ringcommon.entity.OutCallUser;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;
import com.zaltatro.android.ringtone.widget.view.KGSwipeViewPage;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class OutCallSelectVideoFragment extends ShowLoadingTitleBarFragment {

    private KGSwipeViewPage viewPager;
    private TabLayout tabLayout;
    private SimpleFragmentPagerAdapter pagerAdapter;
    ArrayList<Fragment> fragments;
    String[] tabTitles;
    String from;
    OutCallUser outCallUser;

    /**
     * Arguments travel in the Bundle so they survive fragment recreation; readArguments reads them
     * back under the same keys.
     */
    public static OutCallSelectVideoFragment newInstance(String from , OutCallUser outCallUser) {
        OutCallSelectVideoFragment f = new OutCallSelectVideoFragment();
        Bundle args = new Bundle();
        args.putString("from",from);
        args.putParcelable("out_call_user", outCallUser);
        f.setArguments(args);
        return f;
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Without arguments, from and outCallUser stay null and are passed on to the pages as
        // null.
        if (args != null) {
            from = args.getString("from");
            outCallUser = args.getParcelable("out_call_user");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_out_call_select_video, container, false);
        EventHelper.register(this);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        viewPager = (KGSwipeViewPage) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        rootView. findViewById(R.id.video_title_bar).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("选择去电视频");
        setTitleBarBackground(Color.parseColor("#191D2C"));
        setLeftIconRes(R.drawable.back);
        setRightIconRes(R.drawable.nav_icon_search_w);
        setTitleColor(Color.parseColor("#FFFFFF"));
        setTitleLineVisible(false);
        // Arguments must be read before the pages are set up, since both pages take outCallUser
        // and the recommended page also takes from.
        readArguments();
        fragments = new ArrayList<>();
        // After a restore, the pager's old pages may already sit in the child FragmentManager;
        // looking them up first avoids adding a second copy of each page.
        recommendFragment = (VideoListFragment) getChildFragment(0);
        latestFragment = (VideoListFragment) getChildFragment(1);

        if (recommendFragment == null) {
            recommendFragment = VideoListFragment.newInstance(1);
        }
        // Only the recommended page receives the statistics tag.
        recommendFragment.setStatisticsTag(from);
        if (latestFragment == null) {
            latestFragment = VideoListFragment.newInstance(2);
        }
        latestFragment.setParentFragment(this);
        recommendFragment.setParentFragment(this);
        latestFragment.setOutCallUser(outCallUser);
        recommendFragment.setOutCallUser(outCallUser);

        fragments.add(recommendFragment);
        fragments.add(latestFragment);
        tabTitles = new String[]{"推荐", "最新"};

        pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 covers both pages, so the page that is not shown is kept rather than
        // destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        // Titles are set after setupWithViewPager has made one tab per page; index 0 is the
        // recommended page and index 1 the latest, matching the order the pages were added to
        // fragments.
        for (int index = 0; index < tabTitles.length; index++) {
            tabLayout.getTabAt(index).setText(tabTitles[index]);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                switch (position) {
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setDoubleClickListener(new TabLayout.OnTabDoubleClickListener() {
            @Override
            public void onTabDoubleClick(int tabPosition) {
                refreshCurrentList();
            }
        });

        // The first-use flag is cleared before the dialog opens, so the guide and its exposure
        // report appear only on the first visit.
        if(RingtonePrefs.getOutCallFirstUse(getContext())){
            RingtonePrefs.setOutCallFirstUse(getContext(),false);
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(),
                    TrackEvent.CALL_SETTING_GUIDE_DIALOG_EXPOSURE).setFromSource(from));
            new VideoTipsDialog(hostActivity,3).show();
        }
    }

    @Override
    protected void onRightClick(View v) {
        PageNavigator.openSearchPageForOutCall(getContext(),outCallUser);
    }

    List<BannerListItem> bannerItems = new ArrayList<>();
    private VideoListFragment recommendFragment, latestFragment;

    @Override
    protected void onPostInit() {
        super.onPostInit();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public Fragment getChildFragment(int position) {
        // Builds "android:switcher:<pager id>:<position>", the tag FragmentPagerAdapter gives the
        // pages it adds; a null result means no such page exists yet.
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId()
                + ":" + position);
    }

    @Override
    protected void onMessage(Message msg) {
    }

    @Subscribe
    public void onEvent(EventData event) {
        // Event 112 closes the hosting activity; all other values are ignored.
        switch (event.value) {
            case 112:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView, so the bus stops delivering events once
        // the fragment is destroyed.
        EventHelper.unregister(this);
    }

    public void refreshCurrentList() {
        // The current index is checked against fragments before use; with two pages, a double tap
        // on tab 1 scrolls the latest list back to the top.
        if (viewPager.getCurrentItem() < fragments.size()) {
            if (fragments.get(viewPager.getCurrentItem()) instanceof VideoListFragment) {
                VideoListFragment listFragment = (VideoListFragment) (fragments.get(viewPager.getCurrentItem()));
                listFragment.scrollToTop();
            }
        }
    }

}
