/*
 * Shows an OutCallVideoCenterFragment in its container, built from the VIDEO_TYPE and VIDEO_FROM
 * intent extras and rebuilt each time a new intent arrives.
 */
package com.zaltatro.android.ringtone.OutCall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;

public class OutCallVideoActivity extends BaseWorkerShowFragmentActivity {
    public FragmentManager fragmentManager;
    OutCallVideoCenterFragment centerFragment;
    private boolean restarted;
    int videoType = 0;
    String videoFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restarted is true only when the activity is recreated from state written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            restarted = savedInstanceState.getBoolean("is_activity_resart", false);
            savedInstanceState.putBoolean("is_activity_resart", false);
        }
        loadIntentArguments(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadIntentArguments(intent);

    }

    private void loadIntentArguments(Intent intent) {
        Bundle extras = intent.getExtras();
        // Without extras, the previous videoType and videoFrom are reused; getInt yields 0 when
        // VIDEO_TYPE is absent, and getString yields null for a missing VIDEO_FROM.
        if (extras != null) {
            videoType = extras.getInt("VIDEO_TYPE");
            videoFrom = extras.getString("VIDEO_FROM");
        }
        fragmentManager = getSupportFragmentManager();
        centerFragment = OutCallVideoCenterFragment.newInstance(videoType, videoFrom);
        // Each call builds a fresh center fragment and swaps it into the container, so a new
        // intent replaces whatever was shown.
        FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager, getContainerId(), centerFragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the saved state so that the next onCreate can tell it is a recreation.
        outState.putBoolean("is_activity_resart", true);
    }
}
