package com.zaltatro.android.ringtone.uri;

import android.net.Uri;

import com.zaltatro.framework.component.db.DbColumns;

/**
 * Content URI of the cmmcolorringtone table in the same colorringtonedb provider.
 */
public class ColorRingtoneUri implements DbColumns {
	public static final Uri colorRingtoneUri = Uri.parse("content://com.zaltatro.android.movecall.colorringtonedb/cmmcolorringtone");
}
