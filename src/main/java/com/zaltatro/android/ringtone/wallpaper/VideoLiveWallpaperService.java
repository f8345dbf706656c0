/*
 * Plays a chosen local video file, muted and looping, as the live wallpaper. When its surface is
 * created, the engine reads the video path from global preferences, first moving any value still
 * held in the older preference store. If that path matches the saved VideoShow's url, it records
 * the show, broadcasts a refresh and logs events. A broadcast receiver on the service passes new
 * paths to the latest engine. Visibility changes pause or resume the player, and the player is
 * released whenever the surface goes away.
 */
package com.zaltatro.android.ringtone.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.app.MultiProcessApplication;
import com.zaltatro.android.ringtone.database.repository.VideoShowRepository;
import com.zaltatro.android.ringtone.kgplayback.manager.EventLogger;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.video.detail.dialog.VideoMoreDialog;
import com.zaltatro.android.util.StringUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.io.File;

public class VideoLiveWallpaperService extends WallpaperService {

    /**
     * Last path received by broadcast; onVisibilityChanged compares it with the engine's
     * currentPath, so a change that arrives while the player is paused is still applied when the
     * wallpaper becomes visible.
     */
    private String livePath;
    /**
     * Acts only once an engine exists; a path sent before then is dropped, and setVideoPath itself
     * ignores empty or unchanged paths.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if ("ring_change_live_wallpaper".equals(action)) {
                    if (engine != null) {
                        livePath = intent.getStringExtra("ring_live_wallpaper_path");
                        engine.setVideoPath(livePath);
                    }
                }
            }
        }
    };
    /**
     * Overwritten by every onCreateEngine call, so only the most recently created engine receives
     * path changes from the receiver.
     */
    private LiveWallpaperEngine engine;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Paired with unregisterReceiver in onDestroy; if registration fails the error is
            // printed and the wallpaper still plays, just without live path changes.
            registerReceiver(changeReceiver, new IntentFilter("ring_change_live_wallpaper"));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, which happens if registration in onCreate failed; the catch keeps
            // shutdown going.
            unregisterReceiver(changeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public Engine onCreateEngine() {
        engine = new LiveWallpaperEngine();
        return engine;
    }

    /**
     * Owns one MediaPlayer that renders straight onto this engine's surface; the player exists
     * only between onSurfaceCreated and onSurfaceDestroyed or onDestroy.
     */
    class LiveWallpaperEngine extends Engine {

        /**
         * Null until applyWallpaper finds a non-empty path; releasePlayer sets it back to null so
         * the next surface creation builds a fresh one.
         */
        private MediaPlayer mediaPlayer = null;
        /**
         * Path of the file loaded into the player, used to skip reloading the same file.
         */
        private String currentPath;
        /**
         * Latest visibility, also read by the onPrepared listener to decide whether to start
         * playback.
         */
        private boolean visible;
        /**
         * Starts at 0, so the first qualifying visibility change always logs the service event.
         */
        private long lastStatTime;

        LiveWallpaperEngine() {
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Builds the player against the new surface; the surface must exist first because the
            // player is bound to it.
            applyWallpaper();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // The player draws onto this surface, so it is released with it and rebuilt on the
            // next onSurfaceCreated.
            releasePlayer();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            releasePlayer();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            try {
                // With no player there is nothing to pause or resume, and the return also skips
                // the daily statistic.
                if (mediaPlayer == null) return;
                if (!visible) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    return;
                } else {
                    if (!mediaPlayer.isPlaying()) {

                        //视频路径有变则重新设置资源
                        if (livePath != null && !TextUtils.equals(livePath, currentPath)) {
                            setVideoPath(livePath);
                        } else {
                            mediaPlayer.start();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            //动态壁纸服务统计
            try {
                // Reached only when the wallpaper became visible and a player exists, since the
                // hide branch and the error path return early.
                if (AppUtil.isLiveWallpaperSupported()) {
                    long now = System.currentTimeMillis();
                    //每天最多上报一次
                    if (now - lastStatTime > 24 * 60 * 60 * 1000) {
                        lastStatTime = now;
                        EventLogger.logEvent(MultiProcessApplication.getContext(), "V443_livewallpaper_service");
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Only a non-empty path that differs from currentPath is applied. currentPath is updated
         * even when no player exists, but applyWallpaper later overwrites it from preferences. If
         * loading throws, currentPath already holds the new path, so sending the same path again
         * is ignored.
         */
        public void setVideoPath(String path) {
            try {
                if (!TextUtils.isEmpty(path) && !TextUtils.equals(path, currentPath)) {
                    currentPath = path;
                    if (mediaPlayer != null) {
                        // reset returns the player to the idle state, which setDataSource needs on
                        // a player that already had a source.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(currentPath)));
                        // setVideoScalingMode exists from API 16 (JELLY_BEAN); older devices keep
                        // the default scaling.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            int rotation = getVideoRotation(currentPath);
                            // A rotation of 0 fills the screen and crops the edges. Any other
                            // value, such as 90, scales the whole frame to fit instead.
                            if (rotation == 0) {
                                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                            } else {
                                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                            }
                        }
                        // Synchronous prepare blocks the calling thread until the file is ready.
                        mediaPlayer.prepare();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the rotation in degrees from the file's metadata. It returns 0 when the path is
         * null, the key is missing, the value fails to parse, or the retriever throws. The
         * retriever is released in the finally block on every path.
         */
        private int getVideoRotation(String videoPath) {
            int degree = 0;
            MediaMetadataRetriever mmr = null;
            try {
                mmr = new MediaMetadataRetriever();
                if (videoPath != null) {
                    mmr.setDataSource(videoPath);
                    String degreeStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    if (!StringUtils.isEmptyOrNull(degreeStr)) {
                        degree = Integer.parseInt(degreeStr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mmr != null) {
                    try {
                        mmr.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return degree;
        }

        /**
         * Called through the saveVideoShow callback. It sends the video id, the pair
         * "userId:decodedId" and the callback's fo value in the file-size field. Without an
         * account both ids stay empty, so the second variable is just ":".
         */
        private void reportVideoShow(VideoShow videoShow, String fo) {
            try {
                String userId = "", kugouId = "";
                if (videoShow.account != null) {
                    userId = videoShow.account.getUser_id();
                    kugouId = videoShow.account.kugou_id;
                    //解密酷狗ID
                    if (!StringUtils.isEmptyOrNull(kugouId)) {
                        // The id is stored encoded and is decoded before it is reported; an empty
                        // or null id is left as it is.
                        kugouId = AccountCodec.decodeAccountId(kugouId);
                    }
                }

                //静态日志上报
                ReportEvent event = new ReportEvent(KGRingApplication.getContext(), TrackEvent.PLAY_PAGE_MORE_WALLPAPER_CLICK)
                        .setIntVar1(videoShow.video_id).setStringVar1(userId + ":" + kugouId)
                        .setFileSize(fo);
                EventReporter.getInstance().report(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void applyWallpaper() {
            try {
                //将旧存储中的路径迁移到全局配置
                String videoPath = CommonPrefs.getString(getApplicationContext(), PrefKeys.liveWallpaperPathKey);
                // Moves a value from the older store into global preferences and then blanks the
                // old entry, so the move happens only once.
                if (!TextUtils.isEmpty(videoPath)) {
                    RingtoneGlobalPreferences.getInstance().putString(PrefKeys.liveWallpaperPathKey, videoPath);
                    CommonPrefs.saveString(getApplicationContext(), PrefKeys.liveWallpaperPathKey, "");
                }

                // Defaults to an empty string, and an empty path means no player is built below.
                currentPath = RingtoneGlobalPreferences.getInstance().getString(PrefKeys.liveWallpaperPathKey, "");
                //判断当前是否支持动态壁纸

                if (AppUtil.isLiveWallpaperSupported()) {
                    final VideoShow videoShow = RingtonePrefs.getWallpaperVideoShow();
                    if (videoShow != null) {
                        // Acts only when the stored wallpaper path equals the show's url, which
                        // means the chosen video is what the wallpaper is now playing; any other
                        // saved show is left alone.
                        if (currentPath != null && currentPath.equals(videoShow.url)) {
                            VideoShowRepository.getInstance().clearUsedVideos();
                            VideoShowRepository.getInstance().saveVideoShow(videoShow, new VideoMoreDialog.ResultCallback() {
                                @Override
                                public void onResult(String fo) {
                                    reportVideoShow(videoShow, fo);
                                }
                            });
                            // Uses a fixed fallback label when the show has no content text.
                            RingtoneGlobalPreferences.getInstance().putString(PrefKeys.liveWallpaperNameKey, TextUtils.isEmpty(videoShow.content) ? "\u5df2\u8bbe\u7f6e" : videoShow.content);
                            // Carries the show so other parts of the app can update their
                            // wallpaper display.
                            Intent intent = new Intent("com.zaltatro.android.movecall.single.wallpaper_refresh");
                            intent.putExtra("videoshow", videoShow);
                            sendBroadcast(intent);
                            //统计动态壁纸设置成功
                            EventLogger.logEvent(MultiProcessApplication.getContext(), "V443_livewallpaper_set");
                            //上报静态日志
                            try {
                                String userId = "", kugouId = "";
                                if (videoShow.account != null) {
                                    userId = videoShow.account.getUser_id();
                                    kugouId = videoShow.account.kugou_id;
                                    //解密酷狗ID
                                    if (!StringUtils.isEmptyOrNull(kugouId)) {
                                        kugouId = AccountCodec.decodeAccountId(kugouId);
                                    }
                                }

                                //曝光日志
                                EventReporter.getInstance().report(
                                        new ReportEvent(KGRingApplication.getContext(), TrackEvent.SET_DYNAMIC_WALLPAPER_PAGE_EXPOSURE)
                                                .setIntVar1(videoShow.video_id)//视频id
                                                .setStringVar1(userId + ":" + kugouId)//上传者id
                                                .setStringVar4(videoShow.getRecommendInfo())//recom_info
                                                .setFromSource(videoShow.fo));//fo

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
                // Builds a player only when none exists and a path is known, so repeated surface
                // creations do not stack players.
                if (!TextUtils.isEmpty(currentPath) && mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setSurface(getSurfaceHolder().getSurface());
                    // Both channels are set to zero, so the wallpaper video plays silently.
                    mediaPlayer.setVolume(0f, 0f);
                    mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(currentPath)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        int rotation = getVideoRotation(currentPath);
                        if (rotation == 0) {
                            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                        } else {
                            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                        }
                    }
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Starts only if the wallpaper is visible once preparation ends;
                            // otherwise onVisibilityChanged starts it later. Looping is set in
                            // both cases.
                            if (visible) {
                                mp.start();
                            }
                            mediaPlayer.setLooping(true);
                        }
                    });
                    mediaPlayer.prepare();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * stop throws IllegalStateException if the player was never prepared or started. The catch
         * lets reset and release still run, and the null lets applyWallpaper create a new player.
         */
        private void releasePlayer() {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

    }
}
