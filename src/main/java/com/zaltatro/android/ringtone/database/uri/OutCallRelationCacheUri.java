/*
 * Keeps the content URI for the out_call_relation_cache path, parsed once into a static constant.
 */
package com.zaltatro.android.ringtone.database.uri;

import android.net.Uri;

/**
 * 主叫关系缓存表的Uri
 */
public class OutCallRelationCacheUri {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.zaltatro.android.movecall.ringtoneProvider/out_call_relation_cache");

}
