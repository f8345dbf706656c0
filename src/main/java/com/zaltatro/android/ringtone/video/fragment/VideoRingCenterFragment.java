/*
 * Builds a two-tab pager for one page type taken from the arguments. The first tab is a
 * VideoListFragment of type 4 for collected videos; the second is a VideoLocalListFragment for
 * videos on the phone. Both are told about this fragment. The make button is visible only while
 * the second tab is selected. It opens the upload chooser with a source label that depends on the
 * page type. initViews must run before initData, because initData uses the views that initViews
 * finds.
 */
package com.zaltatro.android.ringtone.video.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.firstpage.SimpleFragmentPagerAdapter;
import com.zaltatro.android.ringtone.firstpage.video.VideoListFragment;
import com.zaltatro.android.ringtone.firstpage.video.VideoLocalListFragment;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;

import java.util.ArrayList;

/**
 * "My video ringtones" (page type 0) or "my live wallpapers" (page type 1): the collected videos
 * and the videos on the phone, with a button to make a new one under the local tab.
 */
public class VideoRingCenterFragment extends ShowLoadingTitleBarFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    public View makeButton;
    /**
     * Any value other than 1 gets the video ringtone title and label.
     */
    private int pageType;
    private final ArrayList<Fragment> pageFragments = new ArrayList<>();

    public static VideoRingCenterFragment newInstance(int pageType) {
        VideoRingCenterFragment fragment = new VideoRingCenterFragment();
        Bundle args = new Bundle();
        args.putInt("PAGE_TYPE", pageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_ring_center, container, false);
    }

    @Override
    protected void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        makeButton = view.findViewById(R.id.make_video);
        makeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageType is read at click time, so the label follows the value that initData
                // sets after this listener is created.
                PageNavigator.openVideoChoseUploadPage(getActivity(), pageType == 1 ? "我的-动态壁纸-本地" : "我的-视频铃声-本地");
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, pageType stays 0.
            pageType = args.getInt("PAGE_TYPE", 0);
        }
        setTitle(pageType == 1 ? "动态壁纸" : "视频铃声");

        VideoListFragment collectFragment = VideoListFragment.newInstanceWithFromInfo(4, pageType);
        collectFragment.setParentFragment(this);
        VideoLocalListFragment localFragment = VideoLocalListFragment.newInstance(pageType, 1);
        localFragment.setSourceFragment(this);
        pageFragments.add(collectFragment);
        pageFragments.add(localFragment);
        viewPager.setAdapter(new SimpleFragmentPagerAdapter(getChildFragmentManager(), pageFragments));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("收藏");
        tabLayout.getTabAt(1).setText("本地");
        // onPageSelected fires only on a change and not for the first page, so the button is also
        // hidden explicitly below.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                makeButton.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }
        });
        makeButton.setVisibility(View.GONE);
    }

    /**
     * Ignores an index outside the pages and any call made before the pager exists. For example,
     * before initData the list is empty, so selectTab(1) does nothing. Selecting index 1 also
     * shows the make button through the page listener.
     */
    public void selectTab(int index) {
        if (viewPager != null && index >= 0 && index < pageFragments.size()) {
            viewPager.setCurrentItem(index);
        }
    }
}
