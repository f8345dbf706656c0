/*
 * Holds the content URI for the recommend_download table, built by joining the provider authority
 * and the path with File.separator, which is "/" on Android.
 */
package com.lanbetec.ktv.provider.download.recommend;

import android.net.Uri;

import java.io.File;

public class RecommendDownloadUri {
    public static final Uri CONTENT_URI = Uri.parse("content://com.movecall.ktv.ktv_db_provider" + File.separator + "recommend_download");
}
