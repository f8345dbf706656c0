/*
 * Shows two videos in a call overlay built on FloatView. A full-screen main video plays in a
 * VideoView and a small preview plays in a WarpPlayerView, each with its own cover image.
 * setMainPaths and setSmallPaths store the paths that playMainVideo and playSmallVideo read, and
 * updateLayout restarts only the main player. switchVideos swaps the two video paths, flips
 * videoMode and the labels, and restarts both players, accepting at most one switch per 500 ms. A
 * path containing "http" is played as remote; any other path must exist on disk, and a local file
 * that fails with a system error is passed for deletion.
 */
package com.zaltatro.android.ringtone.vshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.video.WarpPlayerView;
import com.zaltatro.video.ijk.media.SimplePlayerListener;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class FloatVideoViewForCall extends FloatView implements View.OnClickListener {
    protected TextView titleTextView;
    /**
     * switchVideos writes the main owner label here, so this view has to be assigned before the
     * first switch.
     */
    protected TextView primaryLabel;
    protected TextView secondaryLabel;
    protected VideoView videoView;
    protected FrameLayout videoContainer;
    protected ImageView videoBg;
    /**
     * 主视频地址文件路径
     */
    protected String videoPath;
    protected String coverPath;
    /**
     * 次视频地址文件路径
     */
    protected String smallVideoPath;
    /**
     * Passed to the preview player together with smallVideoPath.
     */
    protected String smallCoverPath;
    /**
     * 是否不播放
     */
    protected boolean silent = false;
    /**
     * 视频模式
     */
    protected int videoMode;

    protected LinearLayout tabLayout;
    /**
     * Holds the bitmap that setMainCover decodes when onlineUrl is a non-http string treated as a
     * file path.
     */
    protected Bitmap mainBitmap;
    protected Bitmap smallBitmap;

    RelativeLayout smallPreviewLayout;
    WarpPlayerView smallPlayerView;
    RelativeLayout belongToLayout;
    protected ImageView smallImage;
    RelativeLayout bottomLoadingLayout;
    View bottomLineAnim;


    public FloatVideoViewForCall(Context context) {
        super(context);
        // Set after super(), which has already run initViews. Nothing in initViews depends on
        // videoMode.
        videoMode = -1;
    }

    public FloatVideoViewForCall(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        videoMode = -1;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Like FloatVideoView, these views are assigned during FloatView's constructor, so none of
        // these fields may get an initializer in this class.
        videoView = (VideoView) mainView.findViewById(R.id.vedio_view);
        videoContainer = (FrameLayout) mainView.findViewById(R.id.vedio_view_container);
        videoBg = (ImageView) mainView.findViewById(R.id.video_bg);
        smallPreviewLayout = mainView.findViewById(R.id.video_small_preview_rl);
        // Taps on the small preview are routed to onClick, which does nothing in this class.
        smallPreviewLayout.setOnClickListener(this);
        belongToLayout = mainView.findViewById(R.id.video_belong_to_rl);
        secondaryLabel = mainView.findViewById(R.id.video_belong_to_tv);
        smallPlayerView = (WarpPlayerView) mainView.findViewById(R.id.player_small_view);
        smallImage = mainView.findViewById(R.id.video_small_img);
        bottomLoadingLayout = (RelativeLayout)mainView.findViewById(R.id.video_bottom_loading);
        bottomLineAnim = mainView.findViewById(R.id.video_bottom_line_anim);
    }

    @Override
    public void updateLayout() {
        super.updateLayout();
        // Only the main player is restarted here; the small preview keeps whatever state it had.
        stopMainPlayer();
        playMainVideo();
    }

    protected void setMainCover(String onlineUrl, String path) {
        videoBg.setVisibility(View.VISIBLE);
        // Three cases decide the cover source. Empty onlineUrl with a non-http path loads that
        // local file through Glide. Empty onlineUrl with an empty or http path hides the cover. An
        // onlineUrl containing "http" is loaded center-cropped through Glide.
        if (TextUtils.isEmpty(onlineUrl)) {
            if(!TextUtils.isEmpty(path) && !path.contains("http")) {
                Glide.with(KGRingApplication.getContext()).load(Uri.fromFile(new File(path))).into(videoBg);
            } else {
                videoBg.setVisibility(View.GONE);
            }
        } else if(onlineUrl.contains("http")){
            (Glide.with(KGRingApplication.getContext()).load(onlineUrl).centerCrop()).into(videoBg);
        } else {
            videoBg.setVisibility(View.VISIBLE);
            // In every other case onlineUrl is treated as a file path and decoded synchronously on
            // the calling thread. If decodeFile cannot decode it, it returns null and the image is
            // cleared.
            mainBitmap = BitmapFactory.decodeFile(String.valueOf(onlineUrl));
            videoBg.setImageBitmap(mainBitmap);
        }
    }


    /**
     * Applies the same three-way choice as setMainCover, but to smallImage and smallBitmap.
     */
    protected void setSmallCover(String onlineUrl, String path) {
        smallImage.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(onlineUrl)) {
            if(!TextUtils.isEmpty(path) && !path.contains("http")) {
                Glide.with(KGRingApplication.getContext()).load(Uri.fromFile(new File(path))).into(smallImage);
            } else {
                smallImage.setVisibility(View.GONE);
            }
        } else if(onlineUrl.contains("http")){
            (Glide.with(KGRingApplication.getContext()).load(onlineUrl).centerCrop()).into(smallImage);
        } else {
            smallImage.setVisibility(View.VISIBLE);
            smallBitmap = BitmapFactory.decodeFile(String.valueOf(onlineUrl));
            smallImage.setImageBitmap(smallBitmap);
        }
    }

    /**
     * Only stores the paths; nothing plays until playMainVideo reads videoPath.
     */
    protected void setMainPaths(String videoPath, String coverPath) {
        this.videoPath = videoPath;
        this.coverPath = coverPath;
    }

    protected void setSmallPaths(String smallVideoPath, String smallCoverPath) {
        this.smallVideoPath = smallVideoPath;
        this.smallCoverPath = smallCoverPath;
    }

    protected void setNotPlay(boolean notPlay) {
        this.silent = notPlay;
    }

    protected void playMainVideo() {
        if (!TextUtils.isEmpty(videoPath)) {
            // The check ignores case, so any path containing "http" in any case skips the
            // existence check and goes to VideoView as is.
            if(!videoPath.toLowerCase().contains("http")) {
                File file = new File(videoPath);
                if (!file.exists())//判断本地是否存在视频文件
                {
                    ToastUtil.showToast(getContext(), "视频文件路径错误");
                    return;
                }
            }

            try {
                // The loading line starts before playback. It is turned off only in onPrepared,
                // and only when silent is false.
                setVideoLoadingAnimation(true);
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        ToastUtil.showToast(getContext(), "视频播放错误");
                        // Only the pair MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_SYSTEM on a local
                        // path sends the file to StoragePaths.deleteFile. The path is read from
                        // the field when the error fires. Returning false leaves the error
                        // unhandled for VideoView's own handling.
                        if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_SYSTEM
                        && !videoPath.contains("http")) {
                            StoragePaths.deleteFile(videoPath);
                        }
                        return false;
                    }
                });
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            switch (what) {
                                // 视频正在播放
                                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                    if (videoBg != null) {
                                        videoBg.setVisibility(View.GONE);
                                    }
                                    return true;
                            }
                            return false;
                        }
                    });
                }
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mediaPlayer) {
                        if (!silent) {
                            // Volume is set to zero before start, so the main video always plays
                            // muted.
                            mediaPlayer.setVolume(0f, 0f);
                            mediaPlayer.start();
                            mediaPlayer.setLooping(true);
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && videoBg != null) {
                                videoBg.setVisibility(View.GONE);
                            }
                            setVideoLoadingAnimation(false);
                            videoView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the same cover-fill sizing as FloatVideoView. For a
                                    // 720x1280 overlay and a 480x480 video, the ratio is 1, so the
                                    // height becomes 720, which is below 1280. The height is
                                    // raised to 1280, the width to 1280, and leftMargin becomes
                                    // (720-1280)/2 = -280.
                                    float videoRatio = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
                                    FrameLayout.LayoutParams videoParam = (FrameLayout.LayoutParams) videoView.getLayoutParams();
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
                videoView.setVideoPath(videoPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void playSmallVideo() {
        if (!TextUtils.isEmpty(smallVideoPath)) {
            // Follows the same local-file rule as playMainVideo, with its own toast. Unlike the
            // main player, the loading line is not shown for the preview.
            if(!smallVideoPath.toLowerCase().contains("http")) {
                File file = new File(smallVideoPath);
                if (!file.exists())//判断本地是否存在视频文件
                {
                    ToastUtil.showToast(getContext(), "小窗视频文件路径错误");
                    return;
                }
            }

            try {
                smallPlayerView.play(smallVideoPath, smallCoverPath);
                smallPlayerView.setPlayerListener(new SimplePlayerListener(){

                    @Override
                    public void onFirstFrameRender(@Nullable IMediaPlayer iMediaPlayer) {

                    }

                    @Override
                    public boolean onError(IMediaPlayer mp, int what, int extra) {
                        // Uses the same deletion rule as the main player, but no error toast is
                        // shown for the preview.
                        if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_SYSTEM
                                && !smallVideoPath.contains("http")) {
                            StoragePaths.deleteFile(smallVideoPath);
                        }
                        return false;
                    }

                    @Override
                    public void onPrepared(IMediaPlayer iMediaPlayer) {
                        // Posted through the main VideoView's queue, so it runs on the UI thread.
                        // The preview is muted after preparation, and its cover is hidden if it is
                        // still visible.
                        videoView.post(new Runnable() {
                            @Override
                            public void run() {
                                smallPlayerView.setVolume(0f, 0f);
                                if(smallImage != null && smallImage.getVisibility() == View.VISIBLE) smallImage.setVisibility(View.GONE);
                            }
                        });

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void stopMainPlayer() {
        if (videoView != null) {
            try {
                // The error listener reads the videoPath field when it fires. Clearing it before
                // stopping keeps a late error from acting on a path that switchVideos has already
                // swapped in.
                videoView.setOnErrorListener(null);
                videoView.setOnPreparedListener(null);
                videoView.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void stopSmallPlayer() {
        if (smallPlayerView != null) {
            try {
                smallPlayerView.stopPlayback();
                smallPlayerView.setOnPreparedListener(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hook for subclasses. switchVideos passes true when entering mode 1 and false when entering
     * mode 0.
     */
    protected void onModeChanged(boolean showMainPlayer) {
    }

    protected void stopAllPlayers() {
        stopMainPlayer();
        stopSmallPlayer();
        // Detaches the overlay only after both players are stopped.
        removeFromWindow();
    }


    @Override
    public void onClick(final View v) {

    }

    /**
     * Time of the last accepted switch in epoch milliseconds. It starts at 0, so the first switch
     * is always accepted.
     */
    long lastSwitchTime = 0;

    protected synchronized void switchVideos() {
        long time = System.currentTimeMillis();
        // Example: with a switch accepted at 1000 ms, a call at 1300 ms is dropped because 300 <
        // 500. A call at 1500 ms is accepted because 500 is not below 500. synchronized keeps two
        // threads from passing this check together.
        if(time - lastSwitchTime < 500) {
            return;
        } else {
            lastSwitchTime = time;
        }
        stopMainPlayer();
        stopSmallPlayer();
        if (videoMode == 0) {
            videoMode = 1;
            onModeChanged(true);
            // In mode 1 the main label reads the other party's video and the secondary label reads
            // the user's own; mode 0 is the reverse.
            primaryLabel.setText("TA的视频");
            secondaryLabel.setText("我的视频");
        } else {
            videoMode = 0;
            onModeChanged(false);
            primaryLabel.setText("我的视频");
            secondaryLabel.setText("TA的视频");
        }

        // Only the video paths are swapped; the cover paths and cover images stay as they were.
        // Both players were stopped above, so each restarts on the other's former video.
        String tempVideoPath = videoPath;
        videoPath = smallVideoPath;
        smallVideoPath = tempVideoPath;
        playMainVideo();
        playSmallVideo();
    }

    /**
     * 设置视频等待状态
     */
    public void setVideoLoadingAnimation(boolean isLoading) {
        // While the loading layout is already visible, no new animation is created. The line
        // scales horizontally from zero to full width around its center, taking 500 ms per cycle,
        // and a repeat count of -1 repeats it until it is cleared.
        if (isLoading) {
            if (bottomLoadingLayout.getVisibility() != View.VISIBLE) {
                bottomLoadingLayout.setVisibility(View.VISIBLE);
                ScaleAnimation lineAnim = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                lineAnim.setFillAfter(false);
                lineAnim.setRepeatCount(-1);
                lineAnim.setDuration(500);
                lineAnim.setInterpolator(new LinearInterpolator());
                bottomLineAnim.startAnimation(lineAnim);
                bottomLineAnim.setVisibility(View.VISIBLE);
            }
        } else {
            // Clears the animation and hides the layout. The visibility of bottomLineAnim itself
            // is left as it is.
            bottomLineAnim.clearAnimation();
            bottomLoadingLayout.setVisibility(View.GONE);
        }
    }
}
