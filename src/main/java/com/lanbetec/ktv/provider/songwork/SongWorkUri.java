/*
 * Content URI for song_work rows in ktv_db_provider, queried by SongWorkLoader.
 */
package com.lanbetec.ktv.provider.songwork;

import android.net.Uri;

import java.io.File;

public class SongWorkUri {

	public static final Uri uri = Uri.parse("content://com.movecall.ktv.ktv_db_provider"+File.separator+"song_work");
	
}
