/*
 * Hosts the screen for choosing what to upload. On creation it adds itself to the application's
 * make-activity list, stretches its window to full size, reads the "fo" extra and puts a
 * VideoChoseUploadCenterFragment carrying that value into the container. On destruction it takes
 * itself off the same list, so the add and the remove pair up across the lifecycle.
 */
package com.zaltatro.android.ringtone.video.upload;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;

public class VideoChoseUploadActivity extends BaseWorkerShowFragmentActivity {

    private FragmentManager fragmentManager; // 管理Fragment的
    private boolean isRestarted;  // 判断Activity是否被销毁后又重新建立的

    private String fromSource = "";
    private VideoChoseUploadCenterFragment centerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KGRingApplication.getMyApplication().addMakeActivity(this);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null bundle means the activity is being recreated, so the flag written in
        // onSaveInstanceState is read back here.
        if (savedInstanceState != null) {
            isRestarted = savedInstanceState.getBoolean("is_activity_resart", false);
            savedInstanceState.putBoolean("is_activity_resart", false);
        }

        Bundle bundle = getIntent().getExtras();
        fromSource = bundle.getString("fo", "");
        fragmentManager = getSupportFragmentManager();
        // Fragment实例
        centerFragment = (VideoChoseUploadCenterFragment) fragmentManager.findFragmentByTag(VideoChoseUploadCenterFragment.class.getName());
        // After recreation the fragment manager may already hold the fragment under its class-name
        // tag. A new one is built and placed only when that lookup finds nothing.
        if (centerFragment == null) {
            centerFragment = VideoChoseUploadCenterFragment.newInstance(fromSource);
            FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager, getContainerId(), centerFragment);
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the saved state so the next onCreate can tell a recreation from a fresh start.
        outState.putBoolean("is_activity_resart", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KGRingApplication.getMyApplication().removeMakeActivity(this);
    }

}
