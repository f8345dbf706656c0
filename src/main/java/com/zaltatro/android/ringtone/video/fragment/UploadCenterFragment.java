/*
 * Builds a two-tab pager. The first page is an UploadListFragment built with type 0 and the app's
 * user data. The second is a VideoListFragment of type 6 that is given this fragment as its
 * parent. It reuses the video ring center layout and hides that layout's make-video button.
 * initViews must run before initData, because initData uses the pager and tab layout that
 * initViews finds.
 */
package com.zaltatro.android.ringtone.video.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.collect.UploadListFragment;
import com.zaltatro.android.ringtone.firstpage.SimpleFragmentPagerAdapter;
import com.zaltatro.android.ringtone.firstpage.video.VideoListFragment;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;

import java.util.ArrayList;

/**
 * "My uploads": the ringtones and the video ringtones the signed-in user published.
 */
public class UploadCenterFragment extends ShowLoadingTitleBarFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_ring_center, container, false);
    }

    @Override
    protected void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        view.findViewById(R.id.make_video).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("我的上传");
        ArrayList<Fragment> pageFragments = new ArrayList<>();
        pageFragments.add(UploadListFragment.newInstance(0, KGRingApplication.getMyApplication().getUserData()));
        VideoListFragment videoFragment = VideoListFragment.newInstance(6);
        videoFragment.setParentFragment(this);
        pageFragments.add(videoFragment);
        // The child fragment manager makes the pages belong to this fragment, so they go away with
        // it.
        viewPager.setAdapter(new SimpleFragmentPagerAdapter(getChildFragmentManager(), pageFragments));
        tabLayout.setupWithViewPager(viewPager);
        // Tab titles are set after setupWithViewPager ties the tabs to the pages. Indexes 0 and 1
        // follow the order in which the fragments were added.
        tabLayout.getTabAt(0).setText("铃声");
        tabLayout.getTabAt(1).setText("视频铃声");
    }
}
