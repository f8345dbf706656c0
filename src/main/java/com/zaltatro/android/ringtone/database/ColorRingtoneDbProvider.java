package com.zaltatro.android.ringtone.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zaltatro.android.ringtone.uri.AppDownloadsUri;
import com.zaltatro.framework.component.db.BaseContentProvider;

/**
 * Content provider of the colorringtonedb database (BaseContentProvider.dbName): its nnappdownloads
 * table (AppDownloadsUri) keeps the download records that DownloadDao writes and reads.
 */
public class ColorRingtoneDbProvider extends BaseContentProvider {

    private static final String TABLE = "nnappdownloads";

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AppDownloadsUri.appDownloadsUri.getAuthority(), TABLE, 1);
    }

    @Override
    protected String getDbName() {
        return dbName;
    }

    @Override
    protected int getDbVersion() {
        return 1;
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY,filePath TEXT,fileName TEXT,fileSize LONG,"
                + "mimeType TEXT,haveRead LONG,state INTEGER,key TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT,ext4 TEXT,ext5 TEXT);");
    }

    @Override
    protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public String getType(Uri uri) {
        return uriMatcher.match(uri) == 1 ? "vnd.android.cursor.dir/" + TABLE : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uriMatcher.match(uri) != 1) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = uriMatcher.match(uri) == 1 ? getWritableDatabase().insert(TABLE, null, values) : -1;
        if (rowId <= 0) {
            return null;
        }
        Uri row = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = uriMatcher.match(uri) == 1 ? getWritableDatabase().delete(TABLE, selection, selectionArgs) : 0;
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = uriMatcher.match(uri) == 1 ? getWritableDatabase().update(TABLE, values, selection, selectionArgs) : 0;
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
