/*
 * Plays a local video file inside the full-screen overlay that FloatView provides, hiding a cover
 * image once frames start to render. initViews finds the video and cover views in the inflated
 * layout. setVideoPath and setNotPlay store settings that take effect the next time updateLayout
 * runs, which refreshes the window layout and then stops and restarts playback. playVideo attaches
 * error, info and prepared listeners before it sets the path. Once the video is prepared, it is
 * resized to cover the overlay, with the overflow in one dimension centered through negative
 * margins.
 */
package com.zaltatro.android.ringtone.vshow.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;

import java.io.File;

public class FloatVideoView extends FloatView implements View.OnClickListener {
    protected VideoView videoView;
    protected ImageView coverView;
    /**
     * 视频文件路径
     */
    protected String videoPath;
    /**
     * 是否不播放
     */
    protected boolean notPlay = false;

    public FloatVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // This override runs inside FloatView's constructor, before this class's field
        // initializers. Fields assigned here must therefore have no initializer in this class, or
        // they would be reset afterwards.
        videoView = (VideoView) mainView.findViewById(R.id.vedio_view);
        coverView = (ImageView) mainView.findViewById(R.id.video_bg);
    }

    @Override
    public void updateLayout() {
        super.updateLayout();
        // Stopping first releases the current playback, so the path set in playVideo is opened
        // fresh. Within this class, playback is started only through this method.
        stopVideo();
        playVideo();
    }

    protected void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    protected void setNotPlay(boolean notPlay) {
        this.notPlay = notPlay;
    }

    protected void playVideo() {
        // A null or empty path does nothing. A path to a file that does not exist shows a toast
        // and does not play.
        if (!TextUtils.isEmpty(videoPath)) {
            File file = new File(videoPath);
            if (!file.exists())//判断本地是否存在视频文件
            {
                ToastUtil.showToast(getContext(), "视频文件路径错误");
            } else {
                try {
                    // Any playback error stops playback; the same path is not opened again.
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            stopVideo();
                            return false;
                        }
                    });
                    // The rendering-start event only exists from API 17. On older versions
                    // onPrepared hides the cover instead, which is why that branch checks the
                    // opposite version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                switch (what) {
                                    // 视频正在播放
                                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                        if (coverView != null) {
                                            coverView.setVisibility(View.GONE);
                                        }
                                        // Returning true marks the rendering-start event as
                                        // handled. Every other event returns false.
                                        return true;
                                }
                                return false;
                            }
                        });
                    }
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(final MediaPlayer mediaPlayer) {

                            if (!notPlay) {
                                mediaPlayer.start();
                                mediaPlayer.setLooping(true);
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && coverView != null) {
                                    coverView.setVisibility(View.GONE);
                                }
                                videoView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Worked example with an overlay of 1080x1920 and a
                                        // 1280x720 video. The ratio is 1.778, so the height at
                                        // full width is 607, which is below 1920. The height
                                        // becomes 1920, the width becomes 3413, and leftMargin
                                        // becomes (1080-3413)/2 = -1166, which centers the
                                        // overflow. A 720x1280 video gives height 1920, which is
                                        // not below 1920, so both margins stay 0.
                                        float videoRatio = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
                                        FrameLayout.LayoutParams videoParam = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                                        // layoutParams is read when the runnable runs, so it uses
                                        // the window parameters most recently built by
                                        // updateLayout.
                                        videoParam.width = layoutParams.width;
                                        videoParam.height = (int) ((float) layoutParams.width / videoRatio);
                                        if (videoParam.height < layoutParams.height) {
                                            videoParam.height = layoutParams.height;
                                            videoParam.width = (int) ((float) layoutParams.height * videoRatio);
                                            videoParam.leftMargin = (layoutParams.width - videoParam.width) / 2;
                                            videoParam.topMargin = 0;
                                        } else {
                                            videoParam.topMargin = (layoutParams.height - videoParam.height) / 2;
                                            videoParam.leftMargin = 0;
                                        }
                                        videoView.setLayoutParams(videoParam);
                                    }
                                });
                            }
                        }
                    });
                    // The path is set last so that all listeners are in place before preparation
                    // starts. Any exception during setup is printed and not rethrown.
                    videoView.setVideoPath(videoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing until initViews has found the view. Exceptions from stopPlayback are printed
     * and not rethrown.
     */
    protected void stopVideo() {
        if (videoView != null) {
            try {
                videoView.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(final View v) {

    }

}
