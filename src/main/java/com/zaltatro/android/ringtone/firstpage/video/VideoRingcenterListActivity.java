/*
 * Hosts the video ring center screen. Every incoming intent, first or new, is read for a video
 * type, and type 2 replaces the container with a VideoRingCenterFragment opened on the intent's
 * page. A flag written when state is saved lets onCreate tell a recreation from a fresh start.
 */
package com.zaltatro.android.ringtone.firstpage.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.ringtone.video.fragment.VideoRingCenterFragment;

/**
 * 视频铃声中心
 */
public class VideoRingcenterListActivity extends BaseWorkerShowFragmentActivity {

    public FragmentManager fragmentManager;
    int videoType = 0;
    String fromSource = "";
    private boolean restarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // restarted is true only when the activity is rebuilt from state that
            // onSaveInstanceState filled in.
            restarted = savedInstanceState.getBoolean("is_activity_resart", false);
            savedInstanceState.putBoolean("is_activity_resart", false);
        }

        handleIntent(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            videoType = bundle.getInt("VIDEO_TYPE");
            fromSource = bundle.getString("VIDEO_FROM");
        }

        fragmentManager = getSupportFragmentManager();
        // An intent without extras keeps the previous videoType but replaces nothing. A missing
        // PAGE_TYPE defaults to 0.
        if (bundle != null && 2 == videoType) {
            VideoRingCenterFragment fragment = VideoRingCenterFragment.newInstance(bundle.getInt("PAGE_TYPE", 0));
            FragmentSwitcher.replaceFragmentWithoutBackStack(this.fragmentManager, getContainerId(), fragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_activity_resart", true);
    }


}
