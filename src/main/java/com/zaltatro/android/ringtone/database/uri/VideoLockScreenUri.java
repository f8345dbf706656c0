/*
 * Holds the content URI for the video_lock_screen path under the same authority.
 */
package com.zaltatro.android.ringtone.database.uri;

import android.net.Uri;

public class VideoLockScreenUri {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.zaltatro.android.movecall.ringtoneProvider/video_lock_screen");
}
