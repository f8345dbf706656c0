/*
 * Reads and writes typed values in a single SharedPreferences file, opened with mode 0 (private)
 * under the name held in prefsName. The save methods commit synchronously and return whether the
 * write succeeded. Saving the session_id or login_user_id key also calls
 * RingApi.refreshCommonParams. Getters fall back to fixed defaults when a key is missing: an empty
 * string, -1, or false. Long values can be saved but have no getter here.
 */
package com.zaltatro.android.ringtone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zaltatro.android.ringtone.http.api.RingApi;

/**
 * 用来管理通用情况的SharePreferences，不区分模块
 */

public class CommonPrefs {

    /**
     * This field is public, static and not final, so any code can reassign it, and every later
     * call then reads and writes a different preferences file.
     */
    public static String prefsName = "RingeCommon";

    public static boolean saveString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        Editor editor = prefs.edit();
        editor.putString(key, value);

        boolean result = editor.commit();

        // The refresh runs after the commit has finished, even when commit returned false, so
        // refreshCommonParams can only see the value that was just committed.
        if ("session_id".equals(key) || "login_user_id".equals(key)) {
            RingApi.refreshCommonParams();
        }

        return result;

    }

    public static String getString(Context context, String key) {
        return getStringOrDefault(context, key, "");
    }

    public static String getStringOrDefault(Context context, String key, String default_value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString(key, default_value);
    }

    public static boolean saveInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        Editor editor = prefs.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getInt(Context context, String key) {
        // A missing key and a stored -1 both come back as -1, so callers cannot tell them apart.
        return getIntOrDefault(context, key, -1);
    }

    public static int getIntOrDefault(Context context, String key, int default_value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getInt(key, default_value);
    }


    public static boolean saveLong(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        Editor editor = prefs.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean saveBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false, the same as a stored false.
        return getBooleanOrDefault(context, key, false);
    }

    public static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getBoolean(key, defaultValue);
    }

}
