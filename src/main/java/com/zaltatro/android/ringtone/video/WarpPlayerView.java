/*
 * Wraps IjkVideoView with delayed, looping playback of a local or remote path, optionally held to
 * a time range. The play methods store path and hash in fields and post a runnable 200 ms later,
 * which sets the source, loops and starts. The range variant also seeks to the start and runs a
 * timer task every 500 ms that pulls playback back into the range. stopPlayback drops pending
 * runnables and cancels the timer before stopping.
 */
package com.zaltatro.android.ringtone.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zaltatro.video.ijk.media.IjkVideoView;
import com.zaltatro.video.ijk.media.SimplePlayerListener;

import java.util.Timer;
import java.util.TimerTask;

public class WarpPlayerView extends IjkVideoView {
    private Timer timer;
    private String videoPath;
    private String videoHash;
    private int seekStart;
    private int seekEnd;
    SimplePlayerListener playerListener = new SimplePlayerListener();

    /**
     * A path P starting with "http" becomes P?hash=H, and other paths are parsed as a URI.
     * Playback is not started while the inherited mTargetState equals 4.
     */
    Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if(videoPath.startsWith("http")){
                String path = videoPath + "?hash=" + videoHash;
                setVideoPath(path);
            } else {
                setVideoURI(Uri.parse(videoPath));
            }
            setLoop(true);
            if(mTargetState != 4)
                start();
        }
    };

    Runnable playInRangeRunnable = new Runnable() {
        @Override
        public void run() {
            if(videoPath.startsWith("http")){
                String path = videoPath + "?hash=" + videoHash;
                setVideoPath(path);
            } else {
                setVideoURI(Uri.parse(videoPath));
            }
            setLoop(true);
            // The previous timer is cancelled before a new one is made, so at most one position
            // check runs per view.
            if(mTargetState != 4){
                start();
                if(seekStart > 0)
                seekTo(seekStart);
                if(timer != null)
                timer.cancel();
                timer = new Timer();
                timer.schedule(new PositionCheckTask(),0,500);
            }
        }
    };


    public WarpPlayerView(Context context) {
        super(context);
    }

    public WarpPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WarpPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WarpPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void play(String videoPath, String videoHash){
        playWithListener(videoPath, videoHash, playerListener);
    }

    public void playWithListener(String videoPath, String videoHash, SimplePlayerListener listener){
        // An empty path is ignored and leaves the earlier path, hash and listener in place.
        if(TextUtils.isEmpty(videoPath))
            return;
        this.videoPath = videoPath;
        this.videoHash = videoHash;
        setPlayerListener(listener);
        postDelayed(playRunnable, 200);
    }

    public void playInRange(String videoPath, String videoHash, int start, int end, SimplePlayerListener listener){
        if(TextUtils.isEmpty(videoPath))
            return;
        this.videoPath = videoPath;
        this.videoHash = videoHash;
        seekStart = start;
        seekEnd = end;
        setPlayerListener(listener);
        postDelayed(playInRangeRunnable, 200);
    }

    @Override
    public void stopPlayback() {
        // Removing the posted runnables means a stop within the 200 ms delay keeps playback from
        // starting at all.
        removeCallbacks(playRunnable);
        removeCallbacks(playInRangeRunnable);
        if(timer != null)
        timer.cancel();
        super.stopPlayback();
    }

    @Override
    public void pause() {
        super.pause();
    }

    // Keeps playback inside the [seekStart, seekEnd] range
    private class PositionCheckTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread. With seekStart 3000 and seekEnd 8000, position 8200 is
            // outside the range and 5200 from the start, so playback seeks back. Position 2800 is
            // outside but only 200 away, so no seek is made.
            int position = getCurrentPosition();
            if(position < seekStart || position > seekEnd){
                if(isPlaying() && Math.abs(position - seekStart) > 500){
                    seekTo(seekStart);
                }
            }
        }
    }
}
