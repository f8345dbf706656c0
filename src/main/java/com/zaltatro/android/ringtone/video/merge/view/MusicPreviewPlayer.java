/*
 * Keeps one shared media player looping an audio file within a window from startPosition to
 * endPosition, in milliseconds. playSegment loads and starts a file. start then schedules
 * positionChecker, which polls every 100 ms and seeks back to the start whenever playback leaves
 * the window. The checker reschedules itself only while playing, so a pause ends the polling until
 * the next start. seekTo drops requests that arrive within 200 ms of the previous one, while
 * resetPosition bypasses that throttle.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

public class MusicPreviewPlayer extends MediaPlayer {

    private long lastSeekTime;
    private int startPosition;
    /**
     * A value of zero or below disables the upper bound, and only the lower bound is then
     * enforced.
     */
    private int endPosition = -1;
    Runnable positionChecker = new Runnable() {
        @Override
        public void run() {
            int pos = getCurrentPosition();
            if (endPosition > 0 && pos > endPosition) {
                seekTo(startPosition);
            } else if (pos < startPosition) {
                seekTo(startPosition);
            }
            if (isPlaying()) {
                handler.postDelayed(this, 100);
            }
        }
    };

    public void setStartPosition(int startPosition) {
        // Shifts the end along with the start to keep the loop length: start 1000 and end 6000,
        // then setStartPosition(3000), gives end 8000.
        if (endPosition > 0)
            endPosition = endPosition - this.startPosition + startPosition;
        this.startPosition = startPosition;
    }

    public void setLoopLength(int duration) {
        endPosition = startPosition + duration;
    }

    private MusicPreviewPlayer() {
    }

    private final Handler handler = new Handler();

    private static MusicPreviewPlayer instance;

    public static MusicPreviewPlayer getInstance() {
        if (instance == null) {
            synchronized ("lock") {
                if (instance == null) {
                    instance = new MusicPreviewPlayer();
                }
            }
        }
        return instance;
    }

    public void playSegment(String filePath, int startPos, int loopDuration) {
        try {
            startPosition = startPos;
            setLoopLength(loopDuration);
            setOnCompletionListener(null);
            // stop() then reset() returns the player to idle whatever its prior state, so
            // setDataSource is allowed. A stop() refused in idle is ignored; any other failure
            // is only logged.
            try {
                stop();
            } catch (IllegalStateException ignored) {
            }
            reset();
            setDataSource(filePath);
            setLooping(true);
            prepare();
            start();
            seekTo(startPosition);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void start() throws IllegalStateException {
        super.start();
        // Removing any pending check first keeps a single polling chain when start is called
        // again.
        handler.removeCallbacks(positionChecker);
        handler.postDelayed(positionChecker, 200);
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        // ignore seeks requested within 200 ms of the previous one
        if (System.currentTimeMillis() - lastSeekTime > 200) {
            super.seekTo(msec);
            Log.e("z", "VideoMusicPreviewPlayer:" + msec);
        }
        // Stamped even for dropped seeks, so calls spaced under 200 ms apart keep being dropped.
        lastSeekTime = System.currentTimeMillis();
    }

    public void resetPosition() {
        try {
            super.seekTo(startPosition);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
