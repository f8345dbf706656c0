package com.zaltatro.android.ringtone.uri;

import android.net.Uri;

import com.zaltatro.framework.component.db.DbColumns;

/**
 * Content URI of the nnappdownloads table in the colorringtonedb provider.
 */
public class AppDownloadsUri implements DbColumns {
	public static final Uri appDownloadsUri = Uri.parse("content://com.zaltatro.android.movecall.colorringtonedb/nnappdownloads");
}
