/*
 * Holds the content URI for the out_call_black_user path, built once when the class loads.
 */
package com.zaltatro.android.ringtone.database.uri;

import android.net.Uri;

/**
 * 主叫-黑名单用户数据库的Uri
 */
public class OutCallBlackUserUri {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.zaltatro.android.movecall.ringtoneProvider/out_call_black_user");

}
