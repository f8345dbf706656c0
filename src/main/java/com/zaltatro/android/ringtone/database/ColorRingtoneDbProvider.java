package com.zaltatro.android.ringtone.database;

import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.android.ringtone.uri.AppDownloadsUri;

/**
 * Content provider of the colorringtonedb database (BaseContentProvider.dbName): its nnappdownloads
 * table (AppDownloadsUri) keeps the download records that DownloadDao writes and reads.
 */
public class ColorRingtoneDbProvider extends SingleTableProvider {

    private static final String TABLE = "nnappdownloads";

    public ColorRingtoneDbProvider() {
        super(AppDownloadsUri.appDownloadsUri.getAuthority(), TABLE, "vnd.android.cursor.dir/" + TABLE);
    }

    @Override
    protected String getDbName() {
        return dbName;
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY,filePath TEXT,fileName TEXT,fileSize LONG,"
                + "mimeType TEXT,haveRead LONG,state INTEGER,key TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT,ext4 TEXT,ext5 TEXT);");
    }
}
