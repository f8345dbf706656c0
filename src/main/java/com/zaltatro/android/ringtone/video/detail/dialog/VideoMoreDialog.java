/*
 * Holds the activity, an optional loading view and whether the video is local. setVideo must be
 * called before lockScreen; without a video, lockScreen does nothing.
 */
package com.zaltatro.android.ringtone.video.detail.dialog;

import android.app.Activity;
import android.view.View;

import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.video.lockscreen.LockTextView;

/**
 * The "more" actions of one video (local or online).
 */
public class VideoMoreDialog {

    public interface ResultCallback {
        void onResult(String fo);
    }

    private final Activity activity;
    private final View loadingView;
    private final boolean isLocal;
    private VideoShow video;

    public VideoMoreDialog(Activity activity, View loadingView, boolean isLocal) {
        this.activity = activity;
        this.loadingView = loadingView;
        this.isLocal = isLocal;
    }

    public void setVideo(VideoShow video) {
        this.video = video;
    }

    /**
     * Makes the video the lock-screen video.
     */
    public void lockScreen() {
        // Returns at once when no video is set or the activity is closing.
        if (video == null || activity.isFinishing()) {
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // Only a dialog built for a local video marks it local; online videos keep their value.
        if (isLocal) {
            video.local = 1;
        }
        // The video's own fo is passed as the source, so setAsLockVideo writes the same value back
        // into it.
        LockTextView.setAsLockVideo(activity, video, video.fo);
        ToastUtil.showToast(activity, "已设为锁屏视频");
    }
}
