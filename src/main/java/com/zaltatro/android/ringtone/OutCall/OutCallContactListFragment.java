/*
 * Builds a two-tab contact picker, with phone contacts on page 0 and followed app friends on page
 * 1, under a title bar with a back button and a permission button. onCreateView inflates the view
 * and calls initViews and then initData in that order, because initData needs the ViewPager and
 * TabLayout that initViews finds. initData first looks for child fragments the child fragment
 * manager already holds and creates only the ones that are missing. On each resume the permission
 * button is shown only while contacts permission is granted, and tapping it opens a cached dialog
 * that explains the permission and can open the app settings.
 */
package com.zaltatro.android.ringtone.OutCall;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanbetec.ktv.dialog.DialogFactory;
import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.firstpage.SimpleFragmentPagerAdapter;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.base.BaseWorkerFragment;

import java.util.ArrayList;

public class OutCallContactListFragment extends BaseWorkerFragment {
    /**
     * Set by newInstance; the constructor replaces it with the new object only when it is already
     * non-null.
     */
    static OutCallContactListFragment instance = null;

    static public OutCallContactListFragment newInstance() {
        instance = new OutCallContactListFragment();
        return instance;
    }

    public OutCallContactListFragment() {
        if (instance != null)
            instance = this;
    }

    private View rootView;
    private ViewPager viewPager;
    private SimpleFragmentPagerAdapter pagerAdapter;
    private TabLayout tabLayout;

    ArrayList<Fragment> fragments;
    OutCallAppContactListFragment appFragment;
    OutCallPhoneContactListFragment phoneFragment;

    ImageView permissionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root is not attached here.
        this.rootView = inflater.inflate(R.layout.fragment_outcall_contactlist, null);
        initViews();
        initData();
        return this.rootView;
    }

    private void initViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.outcall_contact_list_viewpager);
         tabLayout = (TabLayout)rootView.findViewById(R.id.outcall_contact_list_tabs);

        rootView.findViewById(R.id.ringtone_layer_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        permissionButton = (ImageView)rootView.findViewById(R.id.ringtone_layer_text_button);
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPermissionDialog();
            }
        });
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<>();

        // Both page fragments are looked up by their pager tags before any are created, so
        // fragments the child manager already holds are reused rather than added twice.
        phoneFragment = (OutCallPhoneContactListFragment)getFragmentAt(0);
        appFragment = (OutCallAppContactListFragment)getFragmentAt(1);

        if (phoneFragment == null) {
            phoneFragment = OutCallPhoneContactListFragment.newInstance();
        }

        if (appFragment == null) {
            appFragment = OutCallAppContactListFragment.newInstance();
        }

        fragments.add(phoneFragment);
        fragments.add(appFragment);

        String[] contactTitles = new String[]{"通讯录好友", "关注好友"};

        this.pagerAdapter = new SimpleFragmentPagerAdapter(this.getChildFragmentManager(), fragments);
        this.viewPager.setAdapter(this.pagerAdapter);
        // A limit of 2 covers both pages, so neither page fragment is torn down when the user
        // switches tabs.
        this.viewPager.setOffscreenPageLimit(2);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // setupWithViewPager builds one tab per adapter page, so the loop expects at least two
        // tabs to exist for the two titles.
        for (int i = 0; i < contactTitles.length; i++) {
            this.tabLayout.getTabAt(i).setText(contactTitles[i]);
        }
    }

    @Override
    protected void onWorkerMessage(Message msg) {

    }

    Dialog permissionDialog;
    /**
     * Reset to -1 on every show; the dialog callback sets it to 1 in onFinish, and to 2 in onStart
     * just before opening the app settings.
     */
    int permissionState = -1;

    public void showPermissionDialog() {
        permissionState = -1;
        // The dialog is built only once and then cached, so the callback and dismiss listener are
        // attached only once.
        if (permissionDialog == null) {
            permissionDialog = DialogFactory.createCommonBuilder()
                    .setMessage("此功能使用了系统的通讯录权限，关闭权限后可能导致无法正常使用")
                    .setPositiveButton("去关闭")
                    .setNegativeButton("知道了")
                    .setCancelable(true)
                    .setContentRes(R.color.first_tab_recommed_text_color)
                    .setWidth(ScreenUtils.dp2px(KGRingApplication.getMyApplication().getApplication(), 260f))
                    .setCallback(new DialogCallback() {
                        @Override
                        public void onFinish() {
                            permissionState = 1;
                        }

                        @Override
                        public void onStart() {
                            permissionState = 2;
                            RuntimePermissionHelper.openAppSettings(hostActivity);
                        }
                    })
                    .createDialog(hostActivity);

            permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    switch (permissionState) {

                    }
                }
            });
        }

        // Showing, and the exposure report and statistics event, happen only when the dialog is
        // not already on screen, so repeated taps don't report twice.
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog.show();
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.PERMISSION_NOTICE_EXPOSURE).setFromSource("去电视频指定联系人"));
            StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V452_contact_showalert", "去电视频指定联系人");
        }
    }

    /**
     * The button stays hidden while contacts permission is missing, since its dialog only explains
     * how to turn that permission off.
     */
    public void refreshPermissionButton() {
        if (permissionButton != null) {
            if (RuntimePermissionHelper.hasReadContactsPermission(getActivity())) {
                permissionButton.setVisibility(View.VISIBLE);
            } else {
                permissionButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the button reflects a permission change made in the settings
        // screen the dialog opened.
        refreshPermissionButton();
    }

    public Fragment getFragmentAt(int position) {
        // Uses the tag that FragmentPagerAdapter gives its pages ("android:switcher:" plus the
        // pager id and the position), and so needs viewPager to be set first.
        return this.getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
    }
}
