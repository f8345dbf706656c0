/*
 * Content provider that exposes tables of the record database through URIs whose first path
 * segment names the table. Each operation parses the URI with RecordUri, checks sqlite_master to
 * confirm the table exists, and then runs the matching SQLite call. Query, delete and update throw
 * on an unknown table, while insert returns null. onCreate must have built the helper before any
 * operation runs.
 */
package com.zaltatro.sourcemix.config;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaltatro.sourcemix.draft.db.RecordDbHelper;
import com.zaltatro.sourcemix.draft.db.RecordUri;
import com.zaltatro.sourcemix.draft.content.BaseProvider;

public class SDKConfigProvider extends BaseProvider {

    public static String authority = "com.5sing.dalvatec.provider:record";
    private RecordDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        Context ctx = getContext();
        if (ctx != null) {
            setupContext(ctx);
            // The static field is overwritten, so code that reads authority after onCreate sees
            // the resolved value.
            authority = resolveAuthority(authority);
            // The helper only builds the connection object; the database opens on the first
            // getWritableDatabase call in an operation.
            dbHelper = new RecordDbHelper(getContext());
        }
        return true;
    }


    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        RecordUri record = new RecordUri(uri, selection, selectionArgs);
        // The check runs before the query is built, so an unknown or sqlite_ table fails with
        // IllegalArgumentException rather than a SQL error.
        requireTable(db, record.table);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(record.table);
        // Strict mode makes the builder validate the selection before it runs the query.
        builder.setStrict(true);
        return builder.query(db, projection, record.selection, record.selectionArgs, null, null, sortOrder);
    }

    /**
     * Rejects null and internal sqlite_ names, then returns true only if sqlite_master lists a
     * table with exactly this name; for example, video passes once RecordDbHelper has created it.
     */
    private static boolean isKnownTable(SQLiteDatabase db, String table) {
        if (table == null || table.startsWith("sqlite_")) {
            return false;
        }
        Cursor cursor = db.query("sqlite_master", new String[]{"name"}, "type='table' AND name=?", new String[]{table}, null, null, null);
        // The finally block closes the cursor even if moveToFirst throws.
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private static void requireTable(SQLiteDatabase db, String table) {
        if (!isKnownTable(db, table)) {
            throw new IllegalArgumentException("Unknown table: " + table);
        }
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The single-argument form accepts only a one-segment path, so inserting on a row URI
        // throws.
        RecordUri record = new RecordUri(uri);
        // Unlike the other operations, an unknown table here returns null instead of throwing.
        if (!isKnownTable(db, record.table)) {
            return null;
        }
        long rowId = db.insert(record.table, null, values);
        Uri newUri = null;
        // db.insert returns -1 on failure, so only a positive row id produces a URI; for example,
        // row 5 gives the request URI with /5 appended.
        if (rowId > 0) {
            record.id = rowId;
            newUri = ContentUris.withAppendedId(uri, rowId);
        }
        return newUri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        RecordUri record = new RecordUri(uri, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        requireTable(db, record.table);
        // For a row URI, RecordUri has already replaced the caller's selection with _id=N; the
        // result is the number of rows deleted.
        return db.delete(record.table, record.selection, record.selectionArgs);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        RecordUri record = new RecordUri(uri, selection, selectionArgs);
        requireTable(db, record.table);
        // Returns the number of rows changed, using the same selection rule as delete.
        return db.update(record.table, values, record.selection, record.selectionArgs);
    }
}
