/*
 * Parses a content URI whose path is a table name, optionally followed by a row id, into the
 * table, id, what and tag query parameters, and the selection to run. A missing what becomes -1,
 * and a non-numeric what or id throws NumberFormatException.
 */
package com.zaltatro.sourcemix.draft.db;

import android.net.Uri;

import java.util.List;
import java.util.Locale;

public final class RecordUri {

    public final String table;
    public final Uri uri;
    public final int what;
    public final String tag;
    public final String selection;
    public final String[] selectionArgs;

    public long id;

    public RecordUri(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        // With one segment, the caller's selection and arguments are kept and id stays 0.
        if (segments.size() == 1) {
            table = segments.get(0);
            this.uri = uri;

            String whatString = uri.getQueryParameter("what");
            this.what = whatString == null ? -1 : Integer.parseInt(whatString);
            this.tag = uri.getQueryParameter("tag");

            this.selection = selection;
            this.selectionArgs = selectionArgs;
        } else if (segments.size() == 2) {
            table = segments.get(0);
            this.uri = Uri.parse(String.format(Locale.getDefault(), "content://%s/%s", uri.getAuthority(), table));

            this.id = segments.get(1) == null ? -1 : Long.parseLong(segments.get(1));
            String whatString = uri.getQueryParameter("what");
            this.what = whatString != null ? Integer.parseInt(whatString) : -1;
            this.tag = uri.getQueryParameter("tag");

            // Locale.ROOT keeps the id in ASCII digits whatever the device locale.
            this.selection = String.format(Locale.ROOT, "_id=%d", id);
            this.selectionArgs = null;
        } else {
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }

    /**
     * Accepts only a table URI, and leaves selection and arguments null.
     */
    public RecordUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 1) {
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }

        table = segments.get(0);
        this.uri = uri;

        String whatString = uri.getQueryParameter("what");
        what = whatString == null ? -1 : Integer.parseInt(whatString);
        tag = uri.getQueryParameter("tag");

        selection = null;
        selectionArgs = null;
    }
}
