/*
 * Holds the content URI for the song_download table, built by joining the provider authority and
 * the path with File.separator, which is "/" on Android.
 */
package com.lanbetec.ktv.provider.download;

import android.net.Uri;

import java.io.File;

public class SongDownloadUri {
    public static final Uri CONTENT_URI = Uri.parse("content://com.movecall.ktv.ktv_db_provider" + File.separator + "song_download");
}
