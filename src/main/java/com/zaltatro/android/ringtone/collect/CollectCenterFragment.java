/*
 * Shows the user's favorites as three swipeable pages with tabs: a collection list, a video list
 * and a song-sheet list. initData runs after initViews has found the pager. It reuses any child
 * fragments the pager already holds, creates the missing ones, then wires the adapter, the tab
 * layout and a page listener that shows or hides the title bar's right text view. The fragment
 * registers on the event bus in initData and unregisters in onDetach. When event 20 arrives and
 * the application's guest flag differs from the cached one, it re-reads the guest flag and user
 * info.
 */
package com.zaltatro.android.ringtone.collect;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.firstpage.video.VideoListFragment;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.songSheet.collect.SongCollectFragment;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 我的收藏
 */
public class CollectCenterFragment extends ShowLoadingTitleBarFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    FragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private CollectionListFragment collectionFragment;
    private VideoListFragment videoFragment;
    private SongCollectFragment songCollectFragment;
    /**
     * Set by the page listener to the index of the last selected page.
     */
    private int currentPosition;//记录当前界面的位置

    /**
     * Starts as true until refreshUserState reads the real value; the event handler compares
     * against it to tell whether the guest state changed.
     */
    private boolean isGuest = true;
    User.UserInfo userInfo;

    @SuppressWarnings("RedundantThrows")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @SuppressWarnings("UnusedParameters") Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout params are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_collect_first, null);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.ring_title_bar);
    }

    @Override
    protected void initData() {
        super.initData();
        // Registered here and unregistered in onDetach, so events reach this fragment only between
        // those two calls.
        EventHelper.register(this);

        refreshUserState();

        //设置标题
        setTitle("我的收藏");

        fragments = new ArrayList<>();
        // findFragmentAt reads viewPager, so this must run after initViews. Reusing fragments the
        // FragmentManager restored under the pager's tags keeps a second copy from being created
        // for a page that already exists.
        collectionFragment = (CollectionListFragment) findFragmentAt(0);
        videoFragment = (VideoListFragment) findFragmentAt(1);
        songCollectFragment = (SongCollectFragment) findFragmentAt(2);

        if (collectionFragment == null) {
            collectionFragment = new CollectionListFragment();
        }

        if (songCollectFragment == null) {
            songCollectFragment = SongCollectFragment.newInstance();
        }

        if (videoFragment == null) {
            videoFragment = VideoListFragment.newInstance(4);
        }
        // Outside the null checks, so both reused and new video fragments get this parent.
        videoFragment.setParentFragment(this);

        // The order of adds fixes the page indices 0, 1 and 2, which must match the indices passed
        // to findFragmentAt and the order of the tab titles.
        fragments.add(collectionFragment);
        fragments.add(videoFragment);
        fragments.add(songCollectFragment);

        // Each title goes to the tab at the same index, so the array must not hold more entries
        // than the three pages, or getTabAt has no tab for the extra ones.
        String[] titles = KGRingApplication.getMyApplication().getApplication().getResources().getStringArray(R.array.ring_song_collect);

        //设置适配器
        pagerAdapter = new CollectPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count (3), so no page is destroyed and re-created while the
        // user swipes between them.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        //设置TabLayout的tab的文本集合
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the first two pages change the right title view. On page 2 it keeps
                // whatever state it last had.
                switch (position) {
                    case 0:
                        rightTextView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        rightTextView.setVisibility(View.GONE);
                        break;
                }
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public Fragment findFragmentAt(int position) {
        // Builds the tag FragmentPagerAdapter gives its fragments, "android:switcher:" plus the
        // pager's view id, a colon and the item id, which by default is the position. Position 1
        // gives "android:switcher:<pager id>:1". Returns null if the adapter has not added that
        // page yet.
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Makes the right view visible at load time; selecting page 1 later hides it again.
        showRightView(rightTextView);
    }

    @Override
    protected void onWorkerMessage(Message msg) {
    }

    @SuppressWarnings("unused")
    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        int id = v.getId();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        EventHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.value) {
            case 20:
                // Refreshes only on a change. For example, a cached true with the application now
                // reporting false re-reads both the guest flag and the user info.
                if (isGuest != KGRingApplication.getMyApplication().isGuest()) {
                    refreshUserState();
                }

                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.logDebugTagged("frist", "onHiddenChanged :" + hidden);
    }

    /**
     * Keeps a snapshot of the application's guest flag and user data; nothing here updates it
     * except initData and event 20.
     */
    private void refreshUserState() {
        isGuest = KGRingApplication.getMyApplication().isGuest();
        userInfo = KGRingApplication.getMyApplication().getUserData();
    }

    /**
     * getItem and getCount both read the list handed to the constructor, so the pager shows
     * exactly the three fragments added in initData.
     */
    class CollectPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments = new ArrayList<>();

        public CollectPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            // Replaces the empty list from the field initializer with the caller's list, so later
            // changes to that list show through getCount.
            this.fragments = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
