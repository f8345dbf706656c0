/*
 * Routes content provider calls through one shared ContentResolver taken from the application, so
 * callers need no Context. The instance is created on the first getInstance call, which requires
 * AppInfo.application to be set by then, and each method forwards its arguments to the resolver
 * unchanged.
 */
package com.lanbetec.ktv.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lanbetec.ktv.basics.AppInfo;

public final class ContentHelper {
    private final ContentResolver resolver;
    private static ContentHelper instance;

    private ContentHelper() {
        resolver = AppInfo.application.getContentResolver();
    }

    public static ContentHelper getInstance() {
        if (instance == null) {
            instance = new ContentHelper();
        }
        return (instance);
    }

    public final Uri insert(Uri uri, ContentValues values) {
        return resolver.insert(uri, values);
    }

    public final int bulkInsert(Uri uri, ContentValues[] values) {
        return resolver.bulkInsert(uri, values);
    }

    /**
     * The row count from the resolver is dropped, so callers cannot tell whether any row matched.
     */
    public final void update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        resolver.update(uri, values, selection, selectionArgs);
    }

    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return resolver.delete(uri, selection, selectionArgs);
    }

    /**
     * Shorthand for a query with no selection, selection arguments or sort order.
     */
    public final Cursor query(Uri uri, String[] projection) {
        return resolver.query(uri, projection, null, null, null);
    }

    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
