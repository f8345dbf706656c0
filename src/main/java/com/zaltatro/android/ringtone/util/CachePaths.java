package com.zaltatro.android.ringtone.util;

/**
 * Cache files of the app.
 */
public class CachePaths {

    /** The last scan of the device's music (a JSON list of Audio). */
    public static final String localMusicList = StoragePaths.cacheDir + "local_music.json";
}
