/*
 * Hosts VideoUploadFragment under a transparent status bar. The optional extras VIDEO_PHOTO,
 * VIDEO_TYPE and VIDEO_MERGE are read from the intent and handed to a new fragment as arguments
 * under the same keys. Saved state carries a flag so a recreation can be detected.
 */
package com.zaltatro.android.ringtone.video.upload;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.lanbetec.ktv.utils.bundle.FragmentArgsBuilder;
import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.model.MergeVideo;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.video.detail.VideoDetailFragment;
import com.zaltatro.sourcemix.entity.VideoPhoto;

public class VideoUploadActivity extends BaseWorkerShowFragmentActivity {

    private FragmentManager fragmentManager; // 管理Fragment
    private boolean isRestarted;  // 判断Activity是否被销毁后又重新建立的

    VideoUploadFragment uploadFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setStatusBarTransparent(getWindow());
        // 用于判断fragment是否初始化，Activity被系统销毁时
        if (savedInstanceState != null) {
            isRestarted = savedInstanceState.getBoolean("is_activity_resart", false);
            savedInstanceState.putBoolean("is_activity_resart", false);
        }

        Intent intent = getIntent();
        // The defaults are null, 0 and null, so absent extras reach the fragment as those values.
        VideoPhoto item = null;
        int flag = 0;
        MergeVideo mergeVideo = null;
        if (intent != null) {
            if (intent.hasExtra("VIDEO_PHOTO"))
                item = (VideoPhoto) intent.getSerializableExtra("VIDEO_PHOTO");
            if (intent.hasExtra("VIDEO_TYPE"))
                flag = intent.getIntExtra("VIDEO_TYPE", 0);
            if (intent.hasExtra("VIDEO_MERGE")) {
                mergeVideo = (MergeVideo) intent.getSerializableExtra("VIDEO_MERGE");
            }
        }

        fragmentManager = getSupportFragmentManager();
        // Looked up in the container; when that finds nothing, a new upload
        // fragment is added.
        uploadFragment = (VideoUploadFragment) fragmentManager.findFragmentById(getContainerId());
        if (uploadFragment == null) {
            uploadFragment = new VideoUploadFragment();
            FragmentArgsBuilder.of(uploadFragment)
                    .putSerializable("VIDEO_PHOTO", item)
                    .putSerializable("VIDEO_MERGE", mergeVideo)
                    .putSerializable("VIDEO_TYPE", Integer.valueOf(flag))
                    .build();
            // Arguments are attached only to a newly built fragment; a restored fragment keeps the
            // arguments it was saved with.
            FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager, getContainerId(), uploadFragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the read in onCreate; a true value there means the activity was recreated.
        outState.putBoolean("is_activity_resart", true);
    }
}
