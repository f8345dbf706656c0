/*
 * Reads and writes single preference values through ContentHelper against a fixed provider uri.
 * Each getter queries with a one-column projection of the key and reads column 0 of the first row.
 * It falls back to the default when the cursor is null, has no row or holds null there. Any cursor
 * it receives is closed.
 */
package com.lanbetec.ktv.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class ProviderPrefs {
    private final Uri uri;

    private ProviderPrefs(Uri uri) {
        this.uri = uri;
    }

    public static ProviderPrefs of(Uri uri) {
        return new ProviderPrefs(uri);
    }

    public String getString(String key, String defValue) {
        String value = defValue;
        Cursor c = ContentHelper.getInstance().query(uri, new String[]{key});
        if (c != null) {
            if (c.moveToNext() && !c.isNull(0)) {
                value = c.getString(0);
            }
            c.close();
        }
        return (value);
    }

    public int getInt(String key, int defValue) {
        int value = defValue;
        Cursor c = ContentHelper.getInstance().query(uri, new String[]{key});
        if (c != null) {
            if (c.moveToNext() && !c.isNull(0)) {
                value = c.getInt(0);
            }
            c.close();
        }
        return (value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        boolean value = defValue;
        Cursor c = ContentHelper.getInstance().query(uri, new String[]{key});
        if (c != null) {
            if (c.moveToNext() && !c.isNull(0)) {
                // The value is parsed from text, so only "true" in any letter case yields true,
                // and other text yields false rather than the default.
                value = Boolean.parseBoolean(c.getString(0));
            }
            c.close();
        }
        return (value);
    }

    public void putInt(String key, int value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        ContentHelper.getInstance().insert(uri, values);
    }
}
