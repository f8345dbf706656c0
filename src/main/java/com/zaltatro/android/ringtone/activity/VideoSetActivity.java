/*
 * Builds a VideoSetFragment from the launching intent's extras (a VideoShow, from_info,
 * video_target and an OutCallUser) and puts it in the video_page container. When a VIDEO_TYPE
 * extra is present, the fragment also gets merge data before the transaction commits. On exit the
 * base class runs first, then MixPathUtil.init and SourceMixCleaner.clean run on API 16 and up.
 */
package com.zaltatro.android.ringtone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.MergeVideo;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.entity.OutCallUser;
import com.zaltatro.android.ringtone.video.fragment.VideoSetFragment;
import com.zaltatro.sourcemix.core.MixPathUtil;
import com.zaltatro.sourcemix.core.SourceMixCleaner;
import com.zaltatro.sourcemix.entity.VideoPhoto;

public class VideoSetActivity extends BaseUmengActivity {

    /**
     * VideoShow对象
     */
    private VideoShow videoShow;
    /**
     * Stays 0 when the video_target extra is absent, which is the same as getIntExtra's default.
     */
    private int videoTarget;
    private String fromInfo;

    private OutCallUser outCallUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_show);

        Intent source = getIntent();
        if (source != null && source.hasExtra("video_data")) {
            videoShow = source.getParcelableExtra("video_data");
        }

        if (source != null && source.hasExtra("from_info")) {
            fromInfo = source.getStringExtra("from_info");
        }

        if (source != null && source.hasExtra("video_target")) {
            videoTarget = source.getIntExtra("video_target", 0);
        }

        if (source != null && source.hasExtra("out_call_user_data")) {
            outCallUser = source.getParcelableExtra("out_call_user_data");
        }

        VideoSetFragment fragment = VideoSetFragment.newInstance(videoShow, fromInfo, videoTarget, outCallUser);

        // setMergeData is called after newInstance but before commit, so the fragment holds the
        // merge data before it is attached.
        if (source != null && source.hasExtra("VIDEO_TYPE")) {
            int type = source.getIntExtra("VIDEO_TYPE", 0);
            // Each serializable extra falls back to null when absent. The value is cast directly,
            // so an extra of another type throws ClassCastException.
            VideoPhoto photo = source != null && source.hasExtra("VIDEO_PHOTO") ? (VideoPhoto) source .getSerializableExtra("VIDEO_PHOTO") : null;
            MergeVideo mergeVideo = source != null && source.hasExtra("VIDEO_MERGE") ? (MergeVideo) source.getSerializableExtra("VIDEO_MERGE") : null;
            fragment.setMergeData(type, photo, mergeVideo);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_page, fragment);
        transaction.commit();
    }

    @SuppressLint("NewApi")
    @Override
    protected void exitActivity(boolean doFinish) {
        super.exitActivity(doFinish);
        if (Build.VERSION.SDK_INT >= 16) {
            MixPathUtil.init();
            SourceMixCleaner.clean();
        }
    }
}
