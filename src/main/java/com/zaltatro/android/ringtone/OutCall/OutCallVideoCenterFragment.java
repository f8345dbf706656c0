/*
 * Hosts two history pages in a swipeable pager with tabs: position 0 lists videos the user set and
 * position 1 lists videos received. initData restores or creates both pages, wires the adapter,
 * tabs and page listener, and for type 1 moves to the received page. Selecting a page sends an
 * exposure report. On the received page it also shows a permission tip when outgoing-call
 * permissions are missing, and tapping the tip requests them and hides the tip on grant. The
 * fragment registers for events in onCreateView and unregisters in onDestroy.
 */
package com.zaltatro.android.ringtone.OutCall;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.firstpage.SimpleFragmentPagerAdapter;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;
import com.zaltatro.android.ringtone.widget.view.KGSwipeViewPage;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * @description 去电视频Fragment(中心页面)
 */
public class OutCallVideoCenterFragment extends ShowLoadingTitleBarFragment {
    /**
     * Arguments travel in the Bundle, so they survive recreation; loadArguments reads them back
     * during initData, and type 1 opens on the received page.
     */
    public static OutCallVideoCenterFragment newInstance(int type, String from) {
        OutCallVideoCenterFragment fragment = new OutCallVideoCenterFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments, type stays 0 and from stays null, so the fragment opens on the first
     * page.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getString("from");
            type = bundle.getInt("type");
        }
    }

    private KGSwipeViewPage viewPager;
    RelativeLayout permTipsLayout;
    LinearLayout permStartLayout;
    private TabLayout tabLayout;
    private SimpleFragmentPagerAdapter adapter;
    String[] titles;
    /**
     * The position 0 page instance, either restored from the child FragmentManager or newly
     * created.
     */
    private OutCallHistoryVideoFragment setByMeFragment;
    /**
     * The position 1 page instance, obtained the same way.
     */
    private OutCallHistoryVideoFragment receivedFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration lasts until onDestroy rather than the view's lifetime, so it survives view
        // recreation.
        View view = inflater.inflate(R.layout.fragment_outcall_video_center, container, false);
        EventHelper.register(this);
        return view;
    }

    @Override
    protected void initViews(View view) {
        // 初始化tab和viewpager
        viewPager = (KGSwipeViewPage) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        permTipsLayout = (RelativeLayout) view.findViewById(R.id.permtips_rl);
        permStartLayout = (LinearLayout) view.findViewById(R.id.perm_start_ll);

    }

    // 两个Fragment
    ArrayList<Fragment> fragments;
    int type;
    String from;

    @Override
    protected void initData() {
        super.initData();
        setTitle("去电视频");
        loadArguments();
        fragments = new ArrayList<>();

        // 加入两个片段
        setByMeFragment = (OutCallHistoryVideoFragment) findPageFragment(0);
        receivedFragment = (OutCallHistoryVideoFragment) findPageFragment(1);
        // After recreation the child FragmentManager already holds the pages under the pager's
        // tags, so they are reused; only a page that is missing is created, with index 0 or 1.
        if (setByMeFragment == null) {
            setByMeFragment = OutCallHistoryVideoFragment.newInstance(0);
        }
        if (receivedFragment == null) {
            receivedFragment = OutCallHistoryVideoFragment.newInstance(1);
        }
        // Only type 1 flags the received page with setPendingLoad, which pairs with the
        // selectPage(1) at the end.
        if (type == 1) {
            receivedFragment.setPendingLoad(true);
        }
        receivedFragment.setParentFragment(this);
        setByMeFragment.setParentFragment(this);

        // List order fixes the page positions, 0 for setByMe and 1 for received, which the titles
        // array and the onPageSelected switch both rely on.
        fragments.add(setByMeFragment);
        fragments.add(receivedFragment);
        titles = new String[]{"我设置的", "我收到的"};
        //初始化
        adapter = new SimpleFragmentPagerAdapter(
                getChildFragmentManager(),
                fragments);

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 always hides the tip. Page 1 re-checks permissions on every selection, so
                // permissions granted elsewhere hide the tip the next time that page is shown. Its
                // status label goes into the report's second string field.
                switch (position) {
                    case 0:
                        permTipsLayout.setVisibility(View.GONE);
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.CALL_VIDEO_HISTORY_EXPOSURE).setFileSize("我设置的"));
                        break;
                    case 1:
                        String status = "";
                        if (OutCallPermissions.isMissingOutCallPermissions(getActivity())) {
                            status = "未开启";
                            permTipsLayout.setVisibility(View.VISIBLE);
                        } else {
                            status = "已开启";
                            permTipsLayout.setVisibility(View.GONE);
                        }
                        // 埋点
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.CALL_VIDEO_HISTORY_EXPOSURE).setFileSize("我收到的").setStringVar2(status));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With two pages, a limit of 2 keeps both fragments alive while either one is shown.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        //设置tab标题
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }
        // 权限
        permTipsLayout.setVisibility(View.GONE);
        permStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a grant hides the tip, so a denial leaves it visible; the hide is posted
                // through handler rather than done inside the callback.
                OutCallPermissions.requestOutCallPermissions(getActivity(), new OutCallPermissions.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                permTipsLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        });
        // setCurrentItem reports the change to the listener registered above, so the permission
        // check and the exposure report also run when the fragment opens on the received page.
        // This call comes after the initial hide, so that hide cannot undo a tip it shows.
        if (type == 1) {
            selectPage(1);
        }
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();
    }

    @Override
    protected void onMessage(Message msg) {
    }

    @Subscribe
    public void onEvent(EventData eventData) {
        int value = eventData.value;
    }


    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreateView.
        super.onDestroy();
        EventHelper.unregister(this);
    }

    /**
     * 选中页面
     * @param page 页面编号
     */
    public void selectPage(int page) {
        // Does nothing until initViews has assigned viewPager.
        if (viewPager != null) { // 选中某一页
            viewPager.setCurrentItem(page);
        }
    }

    /**
     * 查找ViewPager已添加的fragment实例,以便复用已保存的实例而不是重新创建
     * @param position     所选择的将要查找的fragment的position
     */
    public Fragment findPageFragment(int position) {
        // The tag follows the pattern the support library's FragmentPagerAdapter gives its pages,
        // built from the pager id and position. It returns null when no page exists there yet.
        return getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + viewPager.getId() + ":" + position);
    }

}
