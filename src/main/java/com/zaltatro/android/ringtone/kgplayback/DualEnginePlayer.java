/*
 * Plays audio through one of two engines, an ijk player or a wrapped system MediaPlayer, chosen
 * per source in setDataSource and held in activePlayer, so every later playback call goes to
 * whichever was picked. Both engines' callbacks are wired at construction to small adapter objects
 * that funnel into the private notify methods. These update the shared state code, prepared flag,
 * duration and buffered position, then forward to the listeners registered on BasePlayer. Callers
 * set a source, prepare, wait for onPrepared, then start; release frees both engines at the end.
 */
package com.zaltatro.android.ringtone.kgplayback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.video.ijk.media.FileMediaDataSource;
import com.zaltatro.video.ijk.meidaCache.MediaCacheClient;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 双播放器引擎
 */
public class DualEnginePlayer extends BasePlayer {


    /**
     * Points at ijkPlayer or systemPlayer; setDataSource picks which, and every playback call
     * goes to it.
     */
    private IMediaPlayer activePlayer;
    private IjkMediaPlayer ijkPlayer;
    private SystemPlayerWrapper systemPlayer;

    /**
     * Numeric state code: -1 until construction finishes, 0 after reset or completion, 3 while
     * preparing, 4 when prepared, 5 after start, 6 after pause, 7 after an error, and 8 after stop
     * or release.
     */
    private int state = -1;
    // ijk播放器监听
    //视频大小发生变化时调用
    private IMediaPlayer.OnVideoSizeChangedListener ijkVideoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            notifyVideoSizeChanged(width, height);
        }
    };

    //缓冲进度更新时调用
    private IMediaPlayer.OnBufferingUpdateListener ijkBufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
            notifyBufferingUpdate(percent);
        }

    };

    //播放完成后触发的回调接口
    private IMediaPlayer.OnCompletionListener ijkCompletionListener = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            notifyCompletion();
        }

    };

    //播放错误时调用
    private IMediaPlayer.OnErrorListener ijkErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            return notifyError(what, extra);
        }

    };

    //当资源预装载完成，准备开始播放前触发的回调接口
    private IMediaPlayer.OnPreparedListener ijkPreparedListener = new IMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            notifyPrepared();
        }

    };

    //当 MediaPlayer 遇到一些 information 或者特定信息情况的时候触发的回调接口办法
    private IMediaPlayer.OnInfoListener ijkInfoListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            return notifyInfo(what, extra);
        }

    };

    //seek完成时调用
    private IMediaPlayer.OnSeekCompleteListener ijkSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            notifySeekComplete();
        }

    };
    // 系统播放器监听
    private MediaPlayer.OnVideoSizeChangedListener systemVideoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
            notifyVideoSizeChanged(width, height);
        }
    };

    private MediaPlayer.OnBufferingUpdateListener systemBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
            notifyBufferingUpdate(percent);
        }
    };

    private MediaPlayer.OnCompletionListener systemCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            notifyCompletion();
        }

    };

    private MediaPlayer.OnErrorListener systemErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // Returning true from notifyError tells the system MediaPlayer the error was handled,
            // so it does not follow up with an onCompletion call.
            return notifyError(what, extra);
        }
    };

    private MediaPlayer.OnPreparedListener systemPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            notifyPrepared();
        }
    };

    private MediaPlayer.OnInfoListener systemInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            return notifyInfo(what, extra);
        }

    };

    private MediaPlayer.OnSeekCompleteListener systemSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            notifySeekComplete();
        }

    };

    public DualEnginePlayer(Context context) {
        Logger.logDebugTagged("KGMediaPlayer", "KGMediaPlayer() hashCode = "+getClass().hashCode());
        systemPlayer = new SystemPlayerWrapper();
        ijkPlayer = new IjkMediaPlayer();

        // Native ijk logging follows the app logger: info level when Logger is enabled, silent
        // otherwise.
        IjkMediaPlayer.native_setLogLevel(Logger.isEnabled()? IjkMediaPlayer.IJK_LOG_INFO: IjkMediaPlayer.IJK_LOG_SILENT);
        // Routes ijk audio through the music stream, so the media volume controls apply to it.
        ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // attachListeners puts the ijk adapters on activePlayer, so activePlayer must point at the
        // ijk engine before the listeners are wired.
        activePlayer = ijkPlayer;

        // Clearing first ensures no earlier listener remains on either engine before the adapters
        // are set.
        detachListeners();
        attachListeners();

        state = 0;

        // The final reset clears the base fields and resets the ijk engine, leaving state at 0.
        reset();
    }

    @Override
    public void setDataSource(String path){
        Logger.logDebugTagged("KGMediaPlayer", "setDataSource() path = "+path);
        try {
            // reset clears the base dataSource, so the path must be stored after it, not before.
            reset();
            super.setDataSource(path);
            // Any path containing ".mp3" goes to ijk; everything else, including other formats
            // over http, goes to the system player. A null path throws here and is reported as an
            // error by the catch.
            if (path.contains(".mp3")) {
                activePlayer = ijkPlayer;
                if (path.startsWith("http")) {
                    // A remote mp3 is read through the media cache client's data source rather
                    // than from the URL directly.
                    activePlayer.setDataSource(MediaCacheClient.getInstance().openMediaCache(path));
                } else {
                    // A local mp3, such as "/sdcard/a.mp3", is handed to ijk as a file-backed data
                    // source.
                    FileMediaDataSource dataSource =
                            new FileMediaDataSource(new File(path));
                    activePlayer.setDataSource(dataSource);
                }
            } else {
                activePlayer = systemPlayer;
                activePlayer.setDataSource(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void prepare() {
        Logger.logDebugTagged("KGMediaPlayer", "prepare()");
        super.prepare();
        try {
            // prepare also prepares asynchronously, so it returns before onPrepared fires. Unlike
            // prepareAsync, a failure here resets the player.
            activePlayer.prepareAsync();
            // State 3 means preparation is in flight; isActive reports true only in this state.
            state = 3;
        } catch (Exception e) {
            e.printStackTrace();
            reset();
        }
    }

    @Override
    public void prepareAsync() {
        Logger.logDebugTagged("KGMediaPlayer", "prepareAsync()");
        super.prepareAsync();
        try {
            // A failure is reported to the error listener, and the engine is not reset.
            activePlayer.prepareAsync();
            state = 3;
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void start() {
        Logger.logDebugTagged("KGMediaPlayer", "start()");
        try {
            // Exceptions are dropped without logging, and state stays where it was.
            activePlayer.start();
            state = 5;
        } catch (Exception e) {
        }
    }

    @Override
    public void pause() {
        Logger.logDebugTagged("KGMediaPlayer", "pause()");
        super.pause();
        try {
            // The engine is paused only when prepared and playing, but state becomes 6 either way;
            // for example, a pause during preparation still records 6.
            if (isPrepared()) {
                if (isPlaying()) {
                    activePlayer.pause();
                }
            }
            state = 6;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        Logger.logDebugTagged("KGMediaPlayer", "stop()");
        super.stop();
        try {
            // The engine is stopped only once prepared; state becomes 8 regardless.
            if (isPrepared()) {
                activePlayer.stop();
            }
            state = 8;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        Logger.logDebugTagged("KGMediaPlayer", "reset()");
        super.reset();
        try {
            // This check must run before super.reset clears prepared. As ordered it never passes,
            // because the base reset has already cleared the flag.
            if (isPrepared() && isPlaying()) {
                stop();
            }
            state = 0;
            // Only the engine currently in activePlayer is reset; the other engine keeps whatever
            // source it had.
            activePlayer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        Logger.logDebugTagged("KGMediaPlayer", "release()");
        try {
            // Both engines are released whichever one is active, and state ends at 8, the same
            // code stop sets.
            ijkPlayer.release();
            systemPlayer.release();
            detachListeners();
            state = 8;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seekTo(int msec) {
        Logger.logDebugTagged("KGMediaPlayer", "seekTo msec = " + msec);
        try {
            // State and prepared are left alone here; notifySeekComplete sets prepared when the
            // engine finishes the seek.
            activePlayer.seekTo(msec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isPlaying() {
        boolean r = false;
        try {
            // Any engine exception yields false, so callers cannot tell a stopped player from a
            // failed query.
            r = activePlayer.isPlaying();
        } catch (Exception e) {
        }
        return r;
    }

    @Override
    public int getCurrentPosition() {
        int position = 0;
        try {
            // Returns 0 before onPrepared or after an error clears prepared; the engine's long
            // position is narrowed to int.
            if (prepared) {
                position = (int) activePlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            position = 0;
        }
        return position;
    }

    @Override
    public void setVolume(float volume) {
        // The same level goes to both channels; unlike the other calls, this one is not wrapped in
        // a try.
        activePlayer.setVolume(volume, volume);
    }

    @Override
    protected void detachListeners() {
        activePlayer.setOnPreparedListener(null);
        activePlayer.setOnCompletionListener(null);
        activePlayer.setOnErrorListener(null);
        activePlayer.setOnSeekCompleteListener(null);
        activePlayer.setOnInfoListener(null);
        activePlayer.setOnBufferingUpdateListener(null);
        activePlayer.setOnVideoSizeChangedListener(null);

        systemPlayer.getMediaPlayer().setOnPreparedListener(null);
        systemPlayer.getMediaPlayer().setOnCompletionListener(null);
        systemPlayer.getMediaPlayer().setOnErrorListener(null);
        systemPlayer.getMediaPlayer().setOnSeekCompleteListener(null);
        systemPlayer.getMediaPlayer().setOnInfoListener(null);
        systemPlayer.getMediaPlayer().setOnBufferingUpdateListener(null);
        systemPlayer.getMediaPlayer().setOnVideoSizeChangedListener(null);
    }

    @Override
    protected void attachListeners() {
        activePlayer.setOnPreparedListener(ijkPreparedListener);
        activePlayer.setOnCompletionListener(ijkCompletionListener);
        activePlayer.setOnErrorListener(ijkErrorListener);
        activePlayer.setOnSeekCompleteListener(ijkSeekCompleteListener);
        activePlayer.setOnInfoListener(ijkInfoListener);
        activePlayer.setOnBufferingUpdateListener(ijkBufferingListener);
        activePlayer.setOnVideoSizeChangedListener(ijkVideoSizeListener);

        systemPlayer.getMediaPlayer().setOnPreparedListener(systemPreparedListener);
        systemPlayer.getMediaPlayer().setOnCompletionListener(systemCompletionListener);
        systemPlayer.getMediaPlayer().setOnErrorListener(systemErrorListener);
        systemPlayer.getMediaPlayer().setOnSeekCompleteListener(systemSeekCompleteListener);
        systemPlayer.getMediaPlayer().setOnInfoListener(systemInfoListener);
        systemPlayer.getMediaPlayer().setOnBufferingUpdateListener(systemBufferingListener);
        systemPlayer.getMediaPlayer().setOnVideoSizeChangedListener(systemVideoSizeListener);
    }

    @Override
    public boolean isActive() {
        // Overrides the base flag: true only between a prepare call and onPrepared or an error,
        // while state is 3.
        return state == 3;
    }

    private void notifyVideoSizeChanged(int width, int height) {
        Logger.logDebugTagged("KGMediaPlayer", "OnVideoSizeChangedListener width = " + width + ", height = " + height);
        if (videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged(this, width, height);
        }
    }

    private void notifyBufferingUpdate(int percent) {
        Logger.logDebugTagged("KGMediaPlayer", "onBufferingUpdate percent = " + percent);
        // Converts a percentage into a share of the duration; for example, 25 percent of a 200000
        // ms track gives 50000. Before onPrepared the duration is 0, so the result is 0.
        bufferedPosition = (int) (percent * 1.0 / (100 * 1.0) * (double) duration);
        if (bufferingListener != null) {
        }
    }

    private void notifyCompletion() {
        Logger.logDebugTagged("KGMediaPlayer", "onCompletion");
        // Completion returns the state code to 0, the same as after reset.
        state = 0;
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    private boolean notifyError(int what, int extra) {
        Logger.logDebugTagged("KGMediaPlayer", "onError what = " + what + ", extra = " + extra);
        state = 7;
        // Clearing prepared makes getCurrentPosition return 0 and stops pause and stop from
        // calling the engine until it is prepared again.
        prepared = false;
        if (errorListener != null) {
            errorListener.onError(this, what, extra);
        }
        return true;
    }

    private void notifyPrepared() {
        Logger.logDebugTagged("KGMediaPlayer", "onPrepared");
        state = 4;
        prepared = true;
        // Duration is read from whichever engine is active. For a local path starting with "/",
        // the whole track counts as buffered at once.
        duration = (int) activePlayer.getDuration();
        if (!isNetworkSource()) {
            bufferedPosition = duration;
        }
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    private boolean notifyInfo(int what, int extra) {
        Logger.logDebugTagged("KGMediaPlayer", "onInfo what = " + what + ", extra = " + extra);
        if (infoListener != null) {
            // 缓冲开始转为 0，缓冲结束转为 1
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    what = 0;
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    what = 1;
                    break;
                default:
                    break;
            }
            infoListener.onInfo(this, what, extra);
        }
        // Reports the info as unhandled to the engine in every case; what reaches the listener is
        // rewritten only when a listener is registered.
        return false;
    }

    private void notifySeekComplete() {
        Logger.logDebugTagged("KGMediaPlayer", "onSeekComplete");
        // A finished seek marks the player prepared again, even after an error had cleared the
        // flag.
        prepared = true;
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(this);
        }
    }
}
