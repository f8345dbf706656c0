/*
 * Wraps one lazily created MediaPlayer behind a shared singleton and turns play(url) into a
 * toggle: a new URL loads and starts, and the same URL pauses, resumes or resets depending on
 * state. Two fields carry state across calls: currentUrl is the URL last loaded, and prepared is
 * set by the prepared callback once loading finishes, and that callback also starts playback. Each
 * state change is reported to a static list of PlayStateListener objects: start, pause and stop
 * come from play(), and buffering, completion, error and preparation come from the player's
 * callbacks. release() drops the player, and the next play() builds a fresh one.
 */
package com.lanbetec.ktv.utils;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.ringcommon.player.PlayStateListener;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerManager {
    /**
     * Null until the first play() and again after release(); getPlayer() creates it with the four
     * callbacks attached.
     */
    private MediaPlayer player;
    public String url = "";

    /**
     * URL currently loaded in the player, compared with each new play() URL to choose between
     * loading and toggling; an empty value makes the next non-empty URL load afresh.
     */
    private String currentUrl = "";

    /**
     * Set true only by onPrepared and false whenever a new source is queued or an error resets the
     * player, so play() can tell a loaded track from one still loading.
     */
    private boolean prepared;

    private static MediaPlayerManager instance = null;

    /**
     * Static, so listeners outlive any single player and are shared by every caller; a caller
     * takes its entry out with removeListener when it closes.
     */
    private static List<PlayStateListener> listeners = new ArrayList<PlayStateListener>();

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static MediaPlayerManager getInstance() {
        if (instance == null) {
            instance = new MediaPlayerManager();
        }
        return instance;
    }

    /**
     * Stops and frees the native player; prepared is left as it is, but getPlayer() clears
     * currentUrl for the new player, so the next URL is loaded anew.
     */
    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Any exception from the player, such as setDataSource failing on a bad URL, is printed and
     * swallowed, so play() never throws and listeners get no call for it.
     */
    public void play(String url) {
        try {
            this.url = url;
            if (getPlayer() != null) {
                if (player.isPlaying()) {
                    // Playing and given a different non-empty URL switches sources. Example: while
                    // a.mp3 plays, play("b.mp3") stops and resets, queues b.mp3 to prepare, and
                    // onPrepared starts it later.
                    if (!TextUtils.isEmpty(this.url) && !this.url.equals(currentUrl)) {
                        player.stop();
                        // reset() returns the player to the idle state, the only state in which
                        // setDataSource is allowed.
                        player.reset();
                        player.setDataSource(this.url);
                        player.prepareAsync();
                        prepared = false;
                        if (listeners!=null && listeners.size()>0){
                            for (PlayStateListener listener : listeners) {
                                if (listener!=null){
                                    listener.onStart();
                                }
                            }
                        }
                    } else {
                        // The same URL while playing pauses; prepared stays true, so calling
                        // play() again with it resumes. An empty URL also lands here and, through
                        // the assignment below, clears currentUrl.
                        player.pause();
                        if (listeners!=null && listeners.size()>0){
                            for (PlayStateListener listener : listeners) {
                                if (listener!=null){
                                    listener.onPause();
                                }
                            }
                        }
                    }
                    currentUrl = this.url;
                } else {
                    // Not playing and given a new non-empty URL, which covers a fresh player, a
                    // stopped one and one paused on another track.
                    if (!TextUtils.isEmpty(this.url) && !this.url.equals(currentUrl)) {
                        player.reset();
                        player.setDataSource(this.url);
                        player.prepareAsync();
                        prepared = false;
                        currentUrl = this.url;
                        if (listeners!=null && listeners.size()>0){
                            for (PlayStateListener listener : listeners) {
                                if (listener!=null){
                                    listener.onStart();
                                }
                            }
                        }
                    } else {
                        // Same URL while not playing: if loading finished, a paused or completed
                        // track starts again; otherwise the player is stopped and reset and
                        // currentUrl cleared, so the next play() with this URL loads it again.
                        if (prepared) {
                            player.start();
                            currentUrl = this.url;
                            if (listeners!=null && listeners.size()>0){
                                for (PlayStateListener listener : listeners) {
                                    if (listener!=null){
                                        listener.onStart();
                                    }
                                }
                            }
                        } else {
                            player.stop();
                            player.reset();
                            currentUrl = "";
                            if (listeners!=null && listeners.size()>0){
                                for (PlayStateListener listener : listeners) {
                                    if (listener!=null){
                                        listener.onStop();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the buffering percentage reported by the player to each listener.
     */
    MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            try {
                if (listeners != null && listeners.size() > 0) {
                    for (PlayStateListener listener : listeners) {
                        if (listener != null) {
                            listener.onBufferingUpdate(percent);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Only notifies; prepared stays true and currentUrl unchanged after a track ends, so play()
     * with the same URL starts it again.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {

            try {
                if (listeners != null && listeners.size() > 0) {
                    for (PlayStateListener listener : listeners) {
                        if (listener != null) {
                            listener.onCompletion();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            try {
                // Resets so the next play() can call setDataSource again; prepared and currentUrl
                // are cleared so the same URL prepares afresh.
                mp.reset();
                prepared = false;
                currentUrl = "";
                if (listeners != null && listeners.size() > 0) {
                    for (PlayStateListener listener : listeners) {
                        if (listener != null) {
                            listener.onError(what,extra);
                        }
                    }
                }
            }catch (Exception e){
            }
            // Returning false tells MediaPlayer the error was not handled, so it goes on to call
            // the completion listener as well.
            return false;
        }
    };
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                // Playback starts as soon as preparation completes, so play() only has to queue
                // the source; prepared is then set for later pause and resume toggles.
                mp.start();
                prepared = true;
                if (listeners != null && listeners.size() > 0) {
                    for (PlayStateListener listener : listeners) {
                        if (listener != null) {
                            listener.onPrepared();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }catch (Error err){
                err.printStackTrace();
            }
        }
    };

    /**
     * Creates the player on demand and wires the four callbacks once per instance; clearing
     * currentUrl makes the first URL on a new player take the loading branch.
     */
    private MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(completionListener);
            player.setOnPreparedListener(preparedListener);
            player.setOnErrorListener(errorListener);
            player.setOnBufferingUpdateListener(bufferingListener);
            currentUrl = "";
        }
        return player;
    }

    /**
     * Skips a listener already present, judged by equals, so registering twice still gives one
     * callback per event.
     */
    public void addListener(PlayStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayStateListener listener) {
        listeners.remove(listener);
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    /**
     * Stops without reset and keeps the player; clearing currentUrl makes the next play() reset
     * and load its URL rather than try to start a stopped player.
     */
    public void stop() {
        if (player != null) {
            player.stop();
            currentUrl = "";
            this.url = "";
        }
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }
}
