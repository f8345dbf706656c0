/*
 * Process-wide singleton holding one MediaMetadataRetriever: initSource points it at a video, then
 * getBitmapByTime returns a frame as JPEG bytes. Both are synchronized, so a frame grab never
 * overlaps a source switch.
 */
package com.dalvatec.common.player.coolshotplayer;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;

/**
 * Frames of one video as encoded (JPEG) bytes, taken with Android's MediaMetadataRetriever.
 */
public class BitmapManager {
    private static BitmapManager instance;
    private MediaMetadataRetriever retriever;

    public static synchronized BitmapManager getInstance() {
        if (instance == null) {
            instance = new BitmapManager();
        }
        return instance;
    }

    public synchronized void initSource(String videoPath) {
        // The previous retriever is released first so its native resources are freed; errors from
        // release are ignored.
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        retriever = new MediaMetadataRetriever();
        // A bad path only prints the trace and the retriever stays set, so later frame requests
        // end with null.
        try {
            retriever.setDataSource(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The frame at timeMs, or null when there is none.
     */
    public synchronized byte[] getBitmapByTime(int timeMs) {
        if (retriever == null) {
            return null;
        }
        try {
            // Milliseconds become the microseconds the retriever expects, in long, e.g. 2500 ms
            // becomes 2500000 us; CLOSEST_SYNC takes the nearest key frame, not the exact time.
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
