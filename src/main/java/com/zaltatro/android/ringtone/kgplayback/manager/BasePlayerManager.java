/*
 * Wraps one BasePlayer, created lazily as a DualEnginePlayer, and turns control calls and engine
 * callbacks into numbered events on a PlaybackStateDispatcher. Each public control first runs
 * ensurePlayer, so no separate setup call is needed. The anonymous playerListener hands every
 * engine callback to an overridable protected hook. A wake lock holder is acquired when playback
 * starts and released on pause, stop, completion and error. When useHandler is set, starts fade in
 * through VolumeFader, and pause and stop fade out first, then pause or stop the engine from a
 * fade callback.
 */
package com.zaltatro.android.ringtone.kgplayback.manager;

import com.zaltatro.android.ringtone.app.MultiProcessApplication;
import com.zaltatro.android.ringtone.kgplayback.BasePlayer;
import com.zaltatro.android.ringtone.kgplayback.DualEnginePlayer;
import com.zaltatro.android.ringtone.kgplayback.IPlayStateListener;
import com.zaltatro.android.ringtone.kgplayback.VolumeFader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.WakeLockManager;

public class BasePlayerManager {
    private static String TAG = "BasePlayerManager";
    /**
     * When true, onPrepared calls start() instead of onPrepareHook; pause, stop and completion
     * clear it.
     */
    private boolean autoPlay = false;
    protected BasePlayer player;
    protected boolean prepared = false;
    /**
     * Each engine callback is logged and then passed to the matching protected method of this
     * manager, so subclasses override those methods rather than this listener; onInfo always
     * receives a null message here.
     */
    protected BasePlayer.ExtendedMediaListener playerListener = new BasePlayer.ExtendedMediaListener() {

        @Override
        public void onVideoSizeChanged(BasePlayer mp, int i, int j) {
            Logger.logDebugTagged(TAG, "onVideoSizeChanged:" + i + ";" + j);
            BasePlayerManager.this.onVideoSizeChanged(i, j);
        }

        @Override
        public void onSeekComplete(BasePlayer mp) {
            Logger.logDebugTagged(TAG, "onSeekComplete");
            BasePlayerManager.this.onSeekComplete();
        }

        @Override
        public void onInfo(BasePlayer mp, int i, int j) {
            Logger.logDebugTagged(TAG, "onInfo what = " + i + ", extra = " + j);
            BasePlayerManager.this.onInfo(i, j, null);

        }

        @Override
        public void onError(BasePlayer mp, int i, int j) {
            Logger.logDebugTagged(TAG, "onError what = " + i + ", extra = " + j);
            BasePlayerManager.this.onError(i, j);
        }

        @Override
        public void onCompletion(BasePlayer mp) {
            Logger.logDebugTagged(TAG, "onCompletion");
            BasePlayerManager.this.onCompletion();
        }

        @Override
        public void onPrepared(BasePlayer mp) {
            Logger.logDebugTagged(TAG, "onPrepared");
            BasePlayerManager.this.onPrepared();
        }
    };

    /**
     * Off by default; when set, play, start, pause and stop go through the VolumeFader that
     * initPlayer stores in handler.
     */
    protected boolean useHandler = false;
    protected VolumeFader handler = null;

    private PlaybackStopListener stopListener;
    private PlayerStateListener stateListener;

    // 快速淡入淡出
    private VolumeFader.FadeCallback pauseCallback = new VolumeFader.FadeCallback() {

        @Override
        public void onFadeEnd() {
            player.pause();
        }

        @Override
        public void onFadeCancelled() {

        }
    };
    /**
     * Like pauseCallback, but stops the engine once the fade-out ends; a cancelled fade calls
     * neither pause nor stop.
     */
    private VolumeFader.FadeCallback stopCallback = new VolumeFader.FadeCallback() {

        @Override
        public void onFadeEnd() {
            player.stop();
        }

        @Override
        public void onFadeCancelled() {

        }
    };

    /**
     * One holder per manager, taken from the WakeLockManager singleton.
     */
    private WakeLockManager.WakeLockHolder wakeLock = WakeLockManager.getInstance().createHolder();
    protected PlaybackStateDispatcher eventDispatcher = new PlaybackStateDispatcher();

    /* 初始化player */
    protected void initPlayer() {

        Logger.logDebugTagged(TAG, "initPlayer()");

        // An existing player is reused; only its listener and the fader are set up again.
        if (player == null) {
            player = new DualEnginePlayer(MultiProcessApplication.getContext());
        }
        if (player != null) {
            player.setListeners((BasePlayer.MediaListener) playerListener);
        }
        // A new VolumeFader is built on every call, bound to the main looper and to the current
        // player.
        handler = new VolumeFader(MultiProcessApplication.getContext(), MultiProcessApplication.getContext().getMainLooper(), player);

    }


    /**
     * Returns true once a player exists, building it through initPlayer the first time; it returns
     * false only if creation left player null.
     */
    protected boolean ensurePlayer() {

        if (player == null) {
            // The lock is held only around creation, not around the null check, so two threads
            // entering together may both run initPlayer.
            synchronized (BasePlayerManager.class) {
                initPlayer();
            }
            if (player == null) {
                return false;
            }
        }
        return true;

    }


    /**
     * Asks the engine to prepare and sends event 1; the result arrives later through onPrepared.
     */
    public void prepare() {
        Logger.logDebugTagged(TAG, "prepare");
        if (ensurePlayer()) {
            player.prepare();
            if (eventDispatcher != null) {
                eventDispatcher.sendEvent(1);
            }
        }
    }

    /**
     * Unlike start, play has no guard: it runs even while already playing and sends only event 3.
     */
    public void play() {
        Logger.logDebugTagged(TAG, "play");
        if (ensurePlayer()) {
            // The wake lock is taken before playback starts; pause, stop, completion and error release it.
            wakeLock.acquire();
            player.start();
            if (useHandler) {
                handler.fade(1);
            }
            if (eventDispatcher != null) {
                eventDispatcher.sendEvent(3);
            }
        }
    }


    public void pause() {
        Logger.logDebugTagged(TAG, "pause");

        if (ensurePlayer()) {
            // Clearing autoPlay keeps a prepare that finishes later from starting playback through
            // onPrepared.
            setAutoPlay(false);
            if (useHandler) {
                // With fading on, the engine pauses only in pauseCallback after the fade-out, yet
                // the wake lock release and event 4 below happen at once.
                handler.fadeWithCallback(2, pauseCallback);
            } else {
                player.pause();
            }
        }
        // Released even when ensurePlayer fails, so the lock is not left held.
        wakeLock.release();
        if (eventDispatcher != null) {
            eventDispatcher.sendEvent(4);
        }

    }


    /**
     * Releases the lock before touching the player and, unlike pause, also notifies stateListener.
     */
    public void stop() {
        Logger.logDebugTagged(TAG, "stop");
        wakeLock.release();

        if (ensurePlayer()) {
            setAutoPlay(false);
            if (useHandler) {
                handler.fadeWithCallback(2, stopCallback);
            } else {
                player.stop();
            }
        }

        if (eventDispatcher != null) {
            eventDispatcher.sendEvent(4);
        }
        if (stateListener != null) {
            stateListener.onStateChanged();
        }

    }


    /**
     * Does nothing while playing; while buffering it proceeds only if autoPlay is off. Example:
     * playing false, buffering true, autoPlay true gives true && (false || false) = false, so
     * nothing happens; with autoPlay false the start runs.
     */
    public void start() {
        Logger.logDebugTagged(TAG, "start");

        if (ensurePlayer()) {
            if (!isPlaying() && (!isBuffering() || !isAutoPlay())) {
                wakeLock.acquire();
                player.start();
                if (useHandler) {
                    handler.fade(1);
                }
                if (eventDispatcher != null) {
                    // Sends event 2 and then 3, where play sends only 3.
                    eventDispatcher.sendEvent(2);
                    eventDispatcher.sendEvent(3);
                }
            }
        }
    }


    public void reset() {
        Logger.logDebugTagged(TAG, "reset");

        if (ensurePlayer()) {
            player.reset();
        }
    }


    public void setVolume(float value) {

        if (ensurePlayer()) {
            player.setVolume(value);
        }
    }


    public BasePlayer getPlayer() {
        return player;
    }

    public boolean isPlaying() {

        return ensurePlayer() && (player != null) ? player.isPlaying() : false;
    }


    public boolean isInPlaybackState() {

        return ensurePlayer() ? player.isPrepared() : false;
    }


    public int getCurrentPosition() {
        // Returns 0 until the engine reports prepared, so callers see position 0 while loading.
        return ensurePlayer() && (player != null) && player.isPrepared() ? player.getCurrentPosition() : 0;
    }


    public int getDuration() {

        return ensurePlayer() && (player != null) ? player.getDuration() : 0;
    }


    public void setDataSource(String path) {

        Logger.logDebugTagged(TAG, "setDataSource: path = " + path);

        if (ensurePlayer()) {
            player.setDataSource(path);
        }
    }


    public boolean isVideoMode() {
        return false;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }


    /**
     * Returns the engine's getState value unchanged, or 0 when no player can be made.
     */
    public int getBufferPercent() {
        return ensurePlayer() ? player.getState() : 0;
    }


    public boolean isBuffering() {

        // Taken from player.isActive(); start() reads it to decide whether to start.
        return ensurePlayer() ? player.isActive() : false;
    }


    public void addListener(IPlayStateListener listener) {
        if (eventDispatcher != null) {
            eventDispatcher.addStateListener(listener);
        }

    }


    public void removeListener(IPlayStateListener listener) {
        if (eventDispatcher != null) {
            eventDispatcher.removeStateListener(listener);
        }

    }


    protected void onSeekComplete() {

        if (eventDispatcher != null)
            eventDispatcher.sendEvent(9);
    }


    /**
     * Every info becomes event 7 with what and extra, plus the message only when one is given;
     * what 0 and 1 also send events 1 and 2, and stateListener is told last.
     */
    protected void onInfo(int what, int extra, String message) {
        if (eventDispatcher != null) {
            if (message == null) {
                eventDispatcher.sendEvent(7, what, extra);
            } else {
                eventDispatcher.sendEvent(7, what, extra, message);
            }
        }
        // 缓冲状态处理
        switch (what) {
            case 0:
                if (eventDispatcher != null)
                    eventDispatcher.sendEvent(1);
                break;
            case 1:
                if (eventDispatcher != null)
                    eventDispatcher.sendEvent(2);
                break;

        }
        if (stateListener != null) {
            stateListener.onStateChanged();
        }
    }

    /**
     * Releases the wake lock, sends event 5 with both codes, then notifies stopListener and
     * stateListener in that order.
     */
    protected void onError(int what, int extra) {

        Logger.logDebugTagged(TAG, "onError what = " + what + ", extra = " + extra);
        wakeLock.release();

        if(eventDispatcher != null)
            eventDispatcher.sendEvent(5, what, extra);

        if (stopListener != null) {
            stopListener.onStop();
        }
        if (stateListener != null) {
            stateListener.onStateChanged();
        }
    }

    /**
     * Sends event 5 with zero codes without touching the wake lock or either listener.
     */
    public void notifyError() {
        eventDispatcher.sendEvent(5, 0, 0);
    }

    /**
     * Same order as onError, but clears autoPlay first and sends event 6.
     */
    protected void onCompletion() {
        setAutoPlay(false);
        wakeLock.release();
        if (eventDispatcher != null)
            eventDispatcher.sendEvent(6);
        if (stopListener != null) {
            stopListener.onStop();
        }
        if (stateListener != null) {
            stateListener.onStateChanged();
        }

    }


    /**
     * Events 2 and 8 go out before choosing between start() and onPrepareHook, so listeners see
     * them before any start events.
     */
    protected void onPrepared() {
        if (eventDispatcher != null) {
            eventDispatcher.sendEvent(2);
            eventDispatcher.sendEvent(8);
        }

        if (isAutoPlay()) {
            Logger.logDebugTagged(TAG, "autoPlay");
            start();
        } else {
            if (!isAutoPlay()) {
                onPrepareHook();
            }

        }
        if (stateListener != null) {
            stateListener.onStateChanged();
        }

    }

    /**
     * Empty by default; subclasses override it to act on a prepare that did not auto-start.
     */
    protected void onPrepareHook() {

    }

    /**
     * Lets outside code report a pause: sends event 4 without touching the player or the wake
     * lock.
     */
    public void notifyPaused() {
        if (eventDispatcher != null) {
            eventDispatcher.sendEvent(4);
        }
        if (stateListener != null) {
            stateListener.onStateChanged();
            stateListener.onStateChanged();
        }

    }

    /**
     * Width and height travel as the two int arguments of event 11.
     */
    protected void onVideoSizeChanged(int width, int height) {
        if (eventDispatcher != null)
            eventDispatcher.sendEvent(11, width, height);
    }


    public void setStopListener(PlaybackStopListener stopListener) {
        this.stopListener = stopListener;
    }

    public void setStateListener(PlayerStateListener stateListener) {
        this.stateListener = stateListener;
    }


}
