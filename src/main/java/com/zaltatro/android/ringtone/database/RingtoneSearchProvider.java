/*
 * Serves one SQLite table of saved searches, ringtoneSearch, through a content provider with a
 * single URI match code. Requests pass through the static UriMatcher to the table, and writes
 * notify observers of the affected URI. SearchDbHelper creates the database at schema version 1 on
 * first access.
 */
package com.zaltatro.android.ringtone.database;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

public class RingtoneSearchProvider extends ContentProvider {

    /**
     * Static and reassigned by each onCreate; SearchDbHelper is an inner class, so it also keeps a
     * reference to the provider instance that built it.
     */
    private static SearchDbHelper dbHelper;

    public RingtoneSearchProvider() {
    }

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.zaltatro.android.movecall.RingtoneSearchProvider", "ringtoneSearch", 1);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new SearchDbHelper(getContext());

        // Always true; the database itself opens lazily on the first getWritableDatabase call.
        return dbHelper != null;
    }

    @Override
    public String getType(Uri uri) {

        String type = null;
        // Only match code 1 gets the directory MIME type; other URIs get null.
        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/com.zaltatro.android.ringtone.RingtoneSearchProvider.ringtoneSearch";
                break;
        }

        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            // Unlike the other operations, query catches every exception, prints it and returns
            // null; this covers failure to open the database or bad selection SQL. An unmatched
            // URI also returns null.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            switch (uriMatcher.match(uri)) {
                case 1:

                    cursor = db.query("ringtoneSearch", projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
            }
            if (cursor!=null) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {

        Uri tem = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                rowId = db.insert("ringtoneSearch", null, contentValues);
                // A rowId of -1 means the insert failed, and then null is returned with no
                // notification.
                if (rowId > 0) {
                    // The new row's URI is built from the incoming ringtoneSearch URI.
                    tem = ContentUris.withAppendedId(uri, rowId);
                    getContext().getContentResolver().notifyChange(tem, null);
                }
                break;
        }

        return tem;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteCount = 0;

        switch (uriMatcher.match(uri)) {
            case 1:
                deleteCount = db.delete("ringtoneSearch", selection, selectionArgs);
                break;
        }
        // Notification is sent on every call, even when nothing was deleted or the URI matched no
        // table.
        getContext().getContentResolver().notifyChange(uri, null);
        return deleteCount;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = 0;

        switch (uriMatcher.match(uri)) {
            case 1:
                updateCount = db.update("ringtoneSearch", contentValues, selection, selectionArgs);
                break;
        }
        // As in delete, observers are notified regardless of the count, and 0 comes back for an
        // unmatched URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return updateCount;
    }

    private class SearchDbHelper extends SQLiteOpenHelper {


        public SearchDbHelper(Context context) {
            // Kept in its own file, ringtoneSearch.db, separate from ringtones.db, at schema
            // version 1.
            super(context, "ringtoneSearch.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            Logger.logDebugTagged("test111", "CREATE TABLE IF NOT EXISTS ringtoneSearch (_id INTEGER PRIMARY KEY,search_name TEXT,modify_time INTEGER);  RingtoneSearchProvider");
            db.execSQL("CREATE TABLE IF NOT EXISTS ringtoneSearch (_id INTEGER PRIMARY KEY,search_name TEXT,modify_time INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        /**
         * The empty body replaces SQLiteOpenHelper's default onDowngrade, which throws. Opening a
         * file with a newer stored version therefore keeps its data and does not fail.
         */
        @Override
        @SuppressLint("Override")
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
