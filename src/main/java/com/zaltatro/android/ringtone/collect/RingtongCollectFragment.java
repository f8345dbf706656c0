/*
 * Hosts a two-page ViewPager of child fragments, a ringtone-database list at position 0 and an
 * upload list at position 1, with a tab strip under the title bar. initData registers for events,
 * reads the current user, and reuses any page the child FragmentManager already holds under the
 * pager's tag before creating new ones. It then binds the adapter and tabs. The right icon turns
 * on edit mode only while page 0 is showing, and a user-switch event re-reads the cached user
 * info. getChildFragment reads the pager's id, so initViews must have set viewPager before
 * initData calls it.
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
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RingtongCollectFragment extends ShowLoadingTitleBarFragment
{

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Order in this list is the pager order: index 0 is the database page and index 1 the upload
     * page.
     */
    private List<Fragment> fragments;
    FragmentPagerAdapter adapter;
    /**
     * Last position reported by onPageSelected.
     */
    private int currentPage;
    private UploadListFragment uploadFragment;
    private KGRingtoneDBFragment dbFragment;
    /**
     * Snapshot of the application's user data, refreshed on a user switch; it is handed to a newly
     * created upload page.
     */
    User.UserInfo userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so layout_ attributes on the layout's root are not resolved
        // against a container.
        return inflater.inflate(R.layout.fragment_collect_first, null);
    }

    @Override
    protected void initViews(View root)
    {
        super.initViews(root);
        viewPager = (ViewPager) root.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) root.findViewById(R.id.ring_title_bar);
    }

    @Override
    protected void initData()
    {
        super.initData();
        EventHelper.register(this);
        // Runs before the pages are built so the upload page created below receives the current
        // user.
        refreshUserState();
        setTitle("我的铃声");
        setRightIconRes(R.drawable.menu_icon_bin_selector);
        fragments = new ArrayList<Fragment>();
        // After the fragment is recreated, the child FragmentManager restores pages under
        // FragmentPagerAdapter's tags. Reusing them matters because the adapter shows the restored
        // instance for a tag, not a new one from the list.
        dbFragment = (KGRingtoneDBFragment) this.getChildFragment(0);

        uploadFragment = (UploadListFragment) this.getChildFragment(2);
        if (dbFragment == null)
        {
            dbFragment = (new KGRingtoneDBFragment());
        }
        // A newly created upload page gets type 0 and the userInfo read above.
        if (uploadFragment == null)
        {
            uploadFragment = UploadListFragment.newInstance(0, userInfo);

        }
        fragments.add(dbFragment);
        fragments.add(uploadFragment);

        // Tab titles come from a string array and are set by index after setupWithViewPager has
        // created the tabs.
        String[] stringArray = KGRingApplication.getMyApplication().getApplication().getResources()
                .getStringArray(R.array.ring_collect);
        adapter = new CollectPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // With a limit equal to the page count (2 here), every page's view is kept alive while
        // swiping, so neither list is destroyed and rebuilt.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < stringArray.length; i++)
        {
            tabLayout.getTabAt(i).setText(stringArray[i]);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // The shared title bar shows only on page 0, the only page whose delete button in
                // onRightClick does anything.
                switch (position)
                {
                    case 0:
                        rightTextView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        rightTextView.setVisibility(View.GONE);
                        break;
                    case 2:
                        rightTextView.setVisibility(View.GONE);
                        break;
                }
                // Recorded after the right view's visibility is updated for the new page.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    // 按 FragmentPagerAdapter 生成的 tag 查找已存在的子页面
    public Fragment getChildFragment(int position)
    {
        // getItemId defaults to the position, so each position has a fixed tag built from the
        // pager's view id.
        return getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + viewPager.getId() + ":" + position);
    }

    @Override
    protected void loadData()
    {
        super.loadData();
        // The right view is shown when loading starts; page changes then hide or show it.
        showRightView(rightTextView);
    }

    @Override
    protected void onWorkerMessage(Message msg)
    {

    }

    @Override
    public void onRightClick(View v)
    {
        super.onRightClick(v);
        switch (v.getId())
        {
            case R.id.common_right_iv:
                // Only page 0 reacts; on page 1 the click does nothing here.
                switch (viewPager.getCurrentItem())
                {
                    case 0:
                        if (null != dbFragment)
                        {
                            dbFragment.setEditMode(true);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onViewClicked(View v)
    {
        super.onViewClicked(v);
        v.getId();
    }

    class CollectPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * The initial list is replaced by the constructor argument, so positions map directly to
         * the caller's list.
         */
        List<Fragment> fragments = new ArrayList<Fragment>();

        public CollectPagerAdapter(FragmentManager fm, List<Fragment> fragments)
        {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event)
    {
        switch (event.value)
        {
            // Event 20 is the user switch. State is refreshed on every switch, also between two
            // signed-in users.
            case 20://切换用户
                refreshUserState();
                break;
        }
    }

    //刷新登录状态与用户信息
    private void refreshUserState()
    {
        // Only the cached snapshot changes; UploadListFragment reacts to the same event in its own
        // subscriber.
        userInfo = KGRingApplication.getMyApplication().getUserData();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        Logger.logDebugTagged("frist", "onHiddenChanged :" + hidden);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    private void unregisterEventBus()
    {
        try
        {
            // Any Exception or Error from unregistering is printed and swallowed so onDestroyView
            // still completes.
            EventHelper.unregister(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with the registration in initData, so no events reach this fragment once its view
        // is gone.
        unregisterEventBus();
    }

}
