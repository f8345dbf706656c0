package com.zaltatro.android.ringtone.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Content provider for the packRingtones table (RingtoneContract.PackRingtonesTable, read and
 * written by RingtoneDao's pack methods), stored in its own database file, packRingtone.db.
 */
public class PackRingtoneProvider extends ContentProvider {

    private static final String TABLE = "packRingtones";

    /** One pack: its header fields, then the same eight fields for each of its four ringtones. */
    private static final String[] COLUMNS = {"packRingtoneId INTEGER", "headIconMash TEXT", "title TEXT", "memo TEXT",
            "orderTimes INTEGER", "packtag TEXT", "hotOrNew INTEGER", "slotId INTEGER", "ctId INTEGER", "status INTEGER",
            "categoryIds TEXT", "types TEXT"};
    private static final String[] KINDS = {"phone", "sMS", "alarm", "rbt"};
    private static final String[] KIND_FIELDS = {"Id", "Url", "Name", "Singer", "Time", "Extname", "SongSize", "Songbps"};

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.zaltatro.android.movecall.packRingtoneProvider", TABLE, 1);
    }

    private PackDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new PackDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return uriMatcher.match(uri) == 1 ? "vnd.android.cursor.dir/com.zaltatro.android.ringtone.packRingtoneProvider.packRingtones" : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uriMatcher.match(uri) != 1) {
            return null;
        }
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        if (uriMatcher.match(uri) != 1) {
            return null;
        }
        long rowId = dbHelper.getWritableDatabase().insert(TABLE, null, contentValues);
        if (rowId <= 0) {
            return null;
        }
        Uri row = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = uriMatcher.match(uri) == 1 ? dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs) : 0;
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int count = uriMatcher.match(uri) == 1 ? dbHelper.getWritableDatabase().update(TABLE, contentValues, selection, selectionArgs) : 0;
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static class PackDbHelper extends SQLiteOpenHelper {

        PackDbHelper(Context context) {
            super(context, "packRingtone.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY");
            for (String column : COLUMNS) {
                sql.append(',').append(column);
            }
            for (String kind : KINDS) {
                for (String field : KIND_FIELDS) {
                    sql.append(',').append(kind).append("Ringtone").append(field).append(" TEXT");
                }
            }
            db.execSQL(sql.append(");").toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
