/*
 * Hosts one VideoLivesListFragment built for the app id read from the launching intent's
 * "live_app_id" extra, placing it in the base activity's container through FragmentSwitcher
 * without a back-stack entry.
 */
package com.zaltatro.android.ringtone.firstpage.life;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;

public class LiveListActivity extends BaseWorkerShowFragmentActivity {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        // The intent is expected to carry an extras bundle holding "live_app_id".
        Bundle bundle = getIntent().getExtras();
        String appid = bundle.getString("live_app_id");
        showLiveList(appid);
    }

    protected void showLiveList(String appid) {
        VideoLivesListFragment fragment = VideoLivesListFragment.newInstance(appid);
        FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager, getContainerId(), fragment);
    }
}
