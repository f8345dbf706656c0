/*
 * Exposes the content URI for the video_show path, parsed once at class load.
 */
package com.zaltatro.android.ringtone.database.uri;

import android.net.Uri;

public class VideoShowUri {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.zaltatro.android.movecall.ringtoneProvider/video_show");
}
