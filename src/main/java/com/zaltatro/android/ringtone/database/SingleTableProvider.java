/*
 * Maps one URI pattern, authority plus table name, to match code 1, and answers only URIs that
 * match it. Subclasses supply the authority, table, MIME type, database file name and CREATE
 * statement. The schema version is fixed at 1 and upgradeTables has an empty body.
 */
package com.zaltatro.android.ringtone.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zaltatro.framework.component.db.BaseContentProvider;

/**
 * A provider of one table of its database, at content://authority/table: queries, inserts, updates
 * and deletes on that table, and notifies observers of each change.
 */
abstract class SingleTableProvider extends BaseContentProvider {

    private final String table;
    private final String type;
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    SingleTableProvider(String authority, String table, String type) {
        this.table = table;
        this.type = type;
        uriMatcher.addURI(authority, table, 1);
    }

    @Override
    protected int getDbVersion() {
        return 1;
    }

    @Override
    protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public String getType(Uri uri) {
        return uriMatcher.match(uri) == 1 ? type : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A URI that does not match gets null rather than an exception.
        if (uriMatcher.match(uri) != 1) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the request URI lets observers of this cursor hear the change notices that
        // insert, update and delete send.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A URI that does not match and a failed insert (SQLite returns -1) both end in null, and
        // then no change is notified.
        long rowId = uriMatcher.match(uri) == 1 ? getWritableDatabase().insert(table, null, values) : -1;
        if (rowId <= 0) {
            return null;
        }
        Uri row = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = uriMatcher.match(uri) == 1 ? getWritableDatabase().delete(table, selection, selectionArgs) : 0;
        // The notice is sent whatever the count, including 0 or a URI that did not match.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = uriMatcher.match(uri) == 1 ? getWritableDatabase().update(table, values, selection, selectionArgs) : 0;
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
