/*
 * Splits a content uri into table name, optional row id, the "what" and "tag" query parameters and
 * the selection to use. A uri with one path segment keeps the caller's selection. A uri with two
 * segments is rewritten to its table uri and selects that row by id.
 */
package com.lanbetec.ktv.provider;

import android.net.Uri;

import java.util.List;
import java.util.Locale;

public final class ProviderUri {
    public final String table;
    public final String tag;
    public final Uri uri;
    public final int what;
    public long id;
    public final String selection;
    public final String[] selectionArgs;

    public ProviderUri(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 1) {
            table = segments.get(0);
            this.uri = uri;
            String key = uri.getQueryParameter("what");
            // A missing "what" becomes -1, and text that is not an integer throws
            // NumberFormatException.
            what = (key == null ? -1 : Integer.parseInt(key));
            tag = uri.getQueryParameter("tag");
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        } else if (segments.size() == 2) {
            table = segments.get(0);
            this.uri = Uri.parse(String.format(Locale.getDefault(), "content://%s/%s", new Object[]{uri.getAuthority(), table}));
            id = segments.get(1) == null ? -1 : Long.parseLong(segments.get(1));
            String key = uri.getQueryParameter("what");
            what = (key == null ? -1 : Integer.parseInt(key));
            tag = uri.getQueryParameter("tag");
            this.selection = String.format(Locale.ROOT, "_id=%d", new Object[]{id});
            this.selectionArgs = null;
        } else {
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }

    /**
     * Accepts only a table uri, leaves id at 0 and sets a null selection.
     */
    public ProviderUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 1) {
            table = segments.get(0);
            this.uri = uri;
            String key = uri.getQueryParameter("what");
            what = (key == null ? -1 : Integer.parseInt(key));
            tag = uri.getQueryParameter("tag");
            selection = null;
            selectionArgs = null;
        } else {
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }
}
