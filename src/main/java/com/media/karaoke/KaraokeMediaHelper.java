package com.media.karaoke;

import android.content.Context;

/**
 * Phone-vendor karaoke (in-ear monitoring) control used while recording. Plain stand-in: no
 * vendor service is present, so it reports itself unsupported and the recorder does without it.
 */
public class KaraokeMediaHelper {

    public KaraokeMediaHelper(Context context) {
    }

    public boolean isSupported() {
        return false;
    }

    public void reset() {
    }

    public void setChannel(int channel) {
    }

    public void setTrack(int track) {
    }

    public void setVolume(int volume) {
    }

    public void setRecording(int recording) {
    }

    public void close() {
    }
}
