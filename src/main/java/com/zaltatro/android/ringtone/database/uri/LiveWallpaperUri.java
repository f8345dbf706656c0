/*
 * Exposes the content URI for the live_wallpaper path under the same provider authority.
 */
package com.zaltatro.android.ringtone.database.uri;

import android.net.Uri;

public class LiveWallpaperUri {

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.zaltatro.android.movecall.ringtoneProvider/live_wallpaper");
}
