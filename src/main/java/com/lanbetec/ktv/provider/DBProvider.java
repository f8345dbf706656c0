/*
 * Serves SQLite tables through a content provider, where the first path segment of the uri names
 * the table and an optional second segment names a row id. Each operation parses the uri with
 * ProviderUri and opens the helper's writable database. After a write it calls notifyChange with
 * action code 1 for insert, 2 for update or 3 for delete.
 */
package com.lanbetec.ktv.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanbetec.ktv.basics.BaseContentProvider;
import com.lanbetec.ktv.database.PrefDatabaseHelper;

public class DBProvider extends BaseContentProvider {
    private PrefDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new PrefDatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // With no selection passed, a one-segment uri gives a null selection and a directory type,
        // while a two-segment uri such as .../songs/7 gets selection "_id=7" and an item type.
        ProviderUri pu = new ProviderUri(uri, null, null);
        return (TextUtils.isEmpty(pu.selection) ? ContentResolver.CURSOR_DIR_BASE_TYPE + '/' + pu.table : ContentResolver.CURSOR_ITEM_BASE_TYPE + '/' + pu.table);
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The single-argument ProviderUri accepts only one path segment, so inserting at a row uri
        // throws IllegalArgumentException.
        ProviderUri pu = new ProviderUri(uri);
        long id = db.insert(pu.table, null, values);
        if (id > 0) {
            pu.id = id;
            // 1: insert
            notifyChange(pu, 1);
            return ContentUris.withAppendedId(uri, id);
        }
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ProviderUri pu = new ProviderUri(uri);
        db.beginTransaction();
        try {
            // Null entries are skipped but still counted in the returned length.
            for (ContentValues v : values) {
                if (v != null) {
                    long base = db.insert(pu.table, null, v);
                    if (base < 0) {
                        // Returning here skips setTransactionSuccessful, so endTransaction rolls
                        // back every row of the batch and no change is notified.
                        return (0);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // 1: insert
        notifyChange(pu, 1);
        return (values.length);
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ProviderUri pu = new ProviderUri(uri, selection, selectionArgs);
        return db.query(pu.table, projection, pu.selection, pu.selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ProviderUri pu = new ProviderUri(uri, selection, selectionArgs);
        int rows = db.update(pu.table, values, pu.selection, pu.selectionArgs);
        // 2: update
        notifyChange(pu, 2);
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ProviderUri pu = new ProviderUri(uri, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rows = db.delete(pu.table, pu.selection, pu.selectionArgs);
        if (rows > 0) {
            // 3: delete
            notifyChange(pu, 3);
        }
        return (rows);
    }
}
