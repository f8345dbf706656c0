/*
 * Exposes the parsed content URI for the out_call_history path under the provider authority.
 */
package com.zaltatro.android.ringtone.database.uri;

import android.net.Uri;

/**
 * 主叫历史记录表的Uri
 */
public class OutCallHistoryUri {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.zaltatro.android.movecall.ringtoneProvider/out_call_history");

}
