package com.zaltatro.sourcemix.draft.content;

import android.database.sqlite.SQLiteDatabase;

/**
 * The content table of the record database: saved drafts by key.
 */
public class ContentSchema {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS content (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_key TEXT,_data TEXT,_create_at LONG)");
    }
}
