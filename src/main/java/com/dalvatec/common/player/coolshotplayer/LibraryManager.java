package com.dalvatec.common.player.coolshotplayer;

import android.util.Log;

/**
 * Loads the video player's native libraries once. Their .so files are not part of this build, so
 * on a host without them loadLibrary answers false and PlayController.create() gives null.
 */
public class LibraryManager {
    private static final String TAG = "LibraryManager";
    private static final String[] LIBRARIES = {"coolshotplayer"};

    private static Boolean loaded;

    public static synchronized boolean loadLibrary() {
        if (loaded == null) {
            try {
                for (String name : LIBRARIES) {
                    System.loadLibrary(name);
                }
                loaded = true;
            } catch (Throwable e) {
                Log.e(TAG, "load native player library failed: " + e);
                loaded = false;
            }
        }
        return loaded;
    }
}
