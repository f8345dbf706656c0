/*
 * Defines the video table's content URI and schema; RecordDbHelper calls createTable when the
 * database is first created.
 */
package com.zaltatro.sourcemix.draft;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zaltatro.sourcemix.draft.content.BaseDataBaseProvider;

public class VideoTable {


    public static Uri videoUri = BaseDataBaseProvider.getContentUri("video");

    public static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeat calls harmless, and _id auto-increments.
        db.execSQL("CREATE TABLE IF NOT EXISTS video (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_key TEXT,_audio_id String,_start_time LONG,_end_time LONG,_duration LONG,_video_cover TEXT,_path TEXT," +
                "_create_at LONG," +
                "_is_show INTEGER)");
    }
}
