/*
 * Exposes the content URI addressing the user path under the provider authority.
 */
package com.zaltatro.android.ringtone.database.uri;

import android.net.Uri;

public class UserUri {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.zaltatro.android.movecall.ringtoneProvider/user");
}
