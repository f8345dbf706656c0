/*
 * Reads all song_work rows through the shared ContentHelper and maps each one to a SongWorkInfo,
 * newest first by time. Column names mostly match field names, but file_path maps to filePath and
 * songId maps to song_id.
 */
package com.lanbetec.ktv.provider.songwork;

import android.database.Cursor;

import com.lanbetec.ktv.provider.ContentHelper;

import java.util.ArrayList;
import java.util.List;

public class SongWorkLoader {
	public static List<SongWorkInfo> loadAll() {
		List<SongWorkInfo> list = new ArrayList<SongWorkInfo>();
		// A null projection asks for all columns. A null cursor leaves the list empty instead of
		// raising an exception.
		Cursor cursor = ContentHelper.getInstance().query(SongWorkUri.uri, null, null, null, "time DESC");
		if(cursor != null){
			while(cursor.moveToNext()){
				SongWorkInfo work = new SongWorkInfo();
				// getColumnIndexOrThrow throws IllegalArgumentException when a column is absent.
				// Every column named below must therefore exist in the result, or the whole load
				// fails.
				work.hashKey =cursor.getString(cursor.getColumnIndexOrThrow("hashKey"));
				work.fileName =cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
				work.krcId =cursor.getInt(cursor.getColumnIndexOrThrow("krcId"));
				work.albumURL =cursor.getString(cursor.getColumnIndexOrThrow("albumURL"));
				work.singerName =cursor.getString(cursor.getColumnIndexOrThrow("singerName"));
				work.playTime =cursor.getInt(cursor.getColumnIndexOrThrow("playTime"));
				work.fileSize =cursor.getInt(cursor.getColumnIndexOrThrow("fileSize"));
				work.songName =cursor.getString(cursor.getColumnIndexOrThrow("songName"));
				work.krcContent =cursor.getString(cursor.getColumnIndexOrThrow("krcContent"));
				work.score =cursor.getFloat(cursor.getColumnIndexOrThrow("score"));
				
				work.filePath =cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
				work.time =cursor.getLong(cursor.getColumnIndexOrThrow("time"));
				work.id =cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				work.level=cursor.getString(cursor.getColumnIndexOrThrow("level"));
				work.song_id = cursor.getInt(cursor.getColumnIndexOrThrow("songId"));
				work.user_id = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
				work.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
				work.isUpload = cursor.getInt(cursor.getColumnIndexOrThrow("isUpload"));
				work.upload_song_id = cursor.getInt(cursor.getColumnIndexOrThrow("upload_song_id"));
				list.add(work);
			}
			// Closing here releases the cursor once every row has been copied into plain objects.
			cursor.close();
		}
		return list;
	}
}
