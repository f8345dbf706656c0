/* Stand-in for com.zhy okhttputils (not served by Maven Central): the members the app calls, handing on to OkHttp 3. */
package com.zhy.http.okhttp.utils;

import android.content.Context;

import com.zaltatro.android.ringtone.util.CommonPrefs;

/**
 * Stand-in for com.zhy:okhttputils (not served): a shared-preferences helper the callers reach here.
 */
public class PrefsUtils {

    /** The int stored under the key in the app's common preferences (where CommonPrefs writes), else def. */
    public static int getInt(Context context, String key, int def) {
        return CommonPrefs.getIntOrDefault(context, key, def);
    }
}
