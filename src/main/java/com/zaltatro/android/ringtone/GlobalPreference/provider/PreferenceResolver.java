/*
 * Turns typed preference reads and writes into calls on the content provider at
 * PreferenceUris.SettingKeyMap.CONTENT_URI, putting the operation in the selection and the value
 * type in a class-name string. All reads go through one query helper and fall back to the caller's
 * default when there is no row, the value is null or an exception is thrown.
 */
package com.zaltatro.android.ringtone.GlobalPreference.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public class PreferenceResolver {
    public static boolean writeValue(Context context, String prefName, String key, Object value) {
        ContentValues cv = new ContentValues();
        cv.put("filekey", prefName);
        cv.put("key", key);
        // The value travels as text with its class string, e.g. 5 becomes "5" with "class
        // java.lang.Integer"; a null value sends the type "NULL", for which the provider stores
        // nothing.
        cv.put("value", String.valueOf(value));
        cv.put("TYPE", value != null ? value.getClass().toString() : "NULL");
        boolean result = false;
        try {
            context.getContentResolver().insert(PreferenceUris.SettingKeyMap.CONTENT_URI, cv);
            // True only means insert returned without throwing; it does not confirm that a value
            // was stored.
            result = true;
        } catch (Exception e){

        }
        return result;
    }

    private static String queryValue(Context context, String prefName, String key, String defValue, String type) {
        String value = null;
        // Arguments follow the order the provider's GET branch expects, type, file, key, default;
        // the default goes as text so the provider can return it for an absent key.
        Cursor cursor = context.getContentResolver().query(PreferenceUris.SettingKeyMap.CONTENT_URI,
                new String[] {"value"}, "GET", new String[]{type, prefName, key, defValue}, null);
        if(cursor != null) {
            try {
                if (cursor.moveToNext()){
                    value = cursor.getString(0);
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading the row throws.
                cursor.close();
            }
        }
        return value;
    }

    public static int readInt(Context context, String prefName, String key, int defValue){
        int result = defValue;
        try {
            String value = queryValue(context, prefName, key, String.valueOf(defValue), String.valueOf(Integer.class));
            // A null value, from a type mismatch or an empty row, leaves the default; text that
            // does not parse throws and is caught below, which also leaves the default.
            if (value != null) {
                result = Integer.valueOf(value);
            }
        } catch (Exception e) {
            Log.e("", "KGSettingUtil--" + e.getMessage() + key + " ; " + prefName);
        }
        return result;
    }

    public static boolean readBoolean(Context context, String prefName, String key, boolean defValue){
        boolean result = defValue;
        try {
            String value = queryValue(context, prefName, key, String.valueOf(defValue), String.valueOf(Boolean.class));
            if (value != null) {
                result = Boolean.valueOf(value);
            }
        } catch (Exception e) {
            Log.e("", "KGSettingUtil--" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    public static String readString(Context context, String prefName, String key, String defValue){
        String result = defValue;
        try {
            String value = queryValue(context, prefName, key, defValue, String.valueOf(String.class));
            if (value != null) {
                result = value;
            }
        } catch (Exception e) {
            Log.e("", "KGSettingUtil--" + e.getMessage());
        }
        return result;
    }
}
