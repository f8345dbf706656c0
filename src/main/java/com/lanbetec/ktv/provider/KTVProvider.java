/*
 * Exposes the private shared preferences "com.lanbetec.ktv.pref" as a content provider whose
 * columns are preference keys. Queries return a MapCursor over the whole store or over the
 * requested keys. Inserts write every value as a string, and deletes remove the keys listed in
 * selectionArgs. The uri only has to parse, and selection and sort order are not used to pick
 * data. Writes are applied with apply and then reported through notifyChange.
 */
package com.lanbetec.ktv.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.lanbetec.ktv.basics.BaseContentProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class KTVProvider extends BaseContentProvider {
    private SharedPreferences prefs;

    @Override
    public boolean onCreate() {
        prefs = getContext().getSharedPreferences("com.lanbetec.ktv.pref",Context.MODE_PRIVATE);
        return true;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return "_IGNORE_";
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Map<String, ?> prefs1 = prefs.getAll();
        Map<String, ?> prefs2;
        // Each requested key is put in the map even when it is not stored, so for a projection
        // {"a","b"} where only "a" exists, column "b" reads as null.
        if (projection != null &&  projection.length > 0) {
            HashMap<String, Object> selected = new HashMap<>();
            prefs2 = selected;
            for (String key : projection) {
                selected.put(key, prefs1.get(key));
            }
        }
        else
            prefs2 = prefs1;
        return new MapCursor(projection, prefs2);
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Parsing requires a one-segment uri, and any other shape throws IllegalArgumentException
        // before anything is written.
        ProviderUri pu = new ProviderUri(uri);
        Set<String> keySet = values.keySet();
        if (keySet.size() > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : keySet) {
                // Values go through getAsString, so an int 5 is stored as "5" and has to be parsed
                // back when it is read.
                editor.putString(key, values.getAsString(key));
            }
            editor.apply();
            // 1: insert
            notifyChange(pu, 1);
        }
        return (pu.uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ProviderUri pu = new ProviderUri(uri);
        int count = 0;
        if (selectionArgs != null && selectionArgs.length > 0) {
            SharedPreferences.Editor  editor = prefs.edit();
            for (String key : selectionArgs) {
                editor.remove(key);
            }
            editor.apply();
            // 3: delete
            notifyChange(pu, 3);
            // The count is the number of keys named, whether or not they were stored.
            count = selectionArgs.length;
        }
        return (count);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
