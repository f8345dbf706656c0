/*
 * Defines the abstract player contract that playback engines fill in: listener interfaces for
 * prepare, completion, error, info, buffering, seek and video-size events, plus state shared with
 * subclasses. The base methods only record the data source, the active flag and the listener
 * slots. Subclasses drive the engines and set prepared, duration and bufferedPosition from their
 * callbacks. The expected order is setDataSource, then prepare or prepareAsync, then start; reset
 * returns to the state before a source was set.
 */
package com.zaltatro.android.ringtone.kgplayback;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

public abstract class BasePlayer {
    public static int MODE_NORMAL = 0;
    public static int MODE_LOOP = 1;

    /**
     * Lets one object receive every event; setListeners registers it in each slot.
     */
    public interface MediaListener extends PreparedListener, CompletionListener, ErrorListener, InfoListener, BufferingListener, SeekCompleteListener {

    }

    public interface ExtendedMediaListener extends MediaListener, VideoSizeListener {

    }

    public interface PreparedListener {
        void onPrepared(BasePlayer mp);
    }

    public interface CompletionListener {
        void onCompletion(BasePlayer mp);
    }

    public interface ErrorListener {
        void onError(BasePlayer mp, int what, int extra);
    }

    public interface InfoListener {
        void onInfo(BasePlayer mp, int what, int extra);
    }

    /**
     * Has no methods, so a registered buffering listener receives no calls through this type.
     */
    public interface BufferingListener {

    }

    public interface SeekCompleteListener {
        void onSeekComplete(BasePlayer mp);
    }

    public interface VideoSizeListener {
        void onVideoSizeChanged(BasePlayer mp, int width, int height);
    }

    protected String dataSource;
    protected PreparedListener preparedListener;
    protected CompletionListener completionListener;
    protected ErrorListener errorListener;
    protected InfoListener infoListener;
    protected SeekCompleteListener seekCompleteListener;
    protected BufferingListener bufferingListener;
    protected VideoSizeListener videoSizeListener;

    /**
     * Buffered amount in the same units as duration, set by subclasses from buffering percentages.
     */
    protected int bufferedPosition = 0;
    protected int duration = 0;
    /**
     * Set true by subclasses once the engine reports it is prepared; cleared by reset.
     */
    protected boolean prepared = false;
    /**
     * Raised by prepare and prepareAsync, and lowered by pause, stop and reset; a subclass may
     * override isActive and not read it.
     */
    protected boolean active = false;

    protected int pendingSeek = 0;

    public synchronized void setDataSource(String path) {
        Logger.logDebugTagged("KGPlayer", "setDataSource:" + path);
        this.dataSource = path;
    }

    /**
     * Treats any source not starting with "/" as remote. A null source counts as network,
     * "/sdcard/a.mp3" counts as local, and a relative name like "a.mp3" counts as network.
     */
    public boolean isNetworkSource() {
        if (dataSource == null) {
            return true;
        }
        return !dataSource.startsWith("/");
    }

    public synchronized void prepare() {
        active = true;
    }

    public synchronized void prepareAsync() {
        active = true;
    }

    public abstract void start();

    public void pause() {
        active = false;
    }

    public void stop() {
        active = false;
    }

    /**
     * Clears the source and timing state so a new setDataSource starts fresh. Listeners are kept.
     */
    public synchronized void reset() {
        duration = 0;
        dataSource = null;
        bufferedPosition = 0;
        prepared = false;
        active = false;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public abstract int getState();

    public abstract boolean isPlaying();

    public abstract void seekTo(int msec);

    public int getDuration() {
        return duration;
    }

    public abstract int getCurrentPosition();

    public boolean isActive() {
        return active;
    }

    public abstract void setVolume(float volume);

    public void setCompletionListener(CompletionListener l) {
        completionListener = l;
    }

    public void setErrorListener(ErrorListener l) {
        errorListener = l;
    }

    public void setInfoListener(InfoListener l) {
        infoListener = l;
    }

    public void setPreparedListener(PreparedListener l) {
        preparedListener = l;
    }

    public void setSeekCompleteListener(SeekCompleteListener l) {
        seekCompleteListener = l;
    }

    public void setBufferingListener(BufferingListener l) {
        bufferingListener = l;
    }

    public void setVideoSizeListener(VideoSizeListener l) {
        videoSizeListener = l;
    }

    /**
     * Registers one object in every listener slot. The video-size slot is filled only if the
     * object also implements VideoSizeListener; otherwise it is cleared, so a listener from an
     * earlier call does not stay attached.
     */
    public void setListeners(MediaListener l) {
        setCompletionListener(l);
        setErrorListener(l);
        setInfoListener(l);
        setPreparedListener(l);
        setSeekCompleteListener(l);
        setBufferingListener(l);
        if (l instanceof VideoSizeListener) {
            setVideoSizeListener((VideoSizeListener) l);
        } else {
            setVideoSizeListener(null);
        }
    }

    protected abstract void detachListeners();

    protected abstract void attachListeners();
}
