/* Stand-in for com.zhy okhttputils (not served by Maven Central): the members the app calls, handing on to OkHttp 3. */
package com.zhy.http.okhttp.d;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stand-in for com.zhy:okhttputils (not served): its shared-preferences helper.
 */
public class d {

    /** The int stored under the key in the app's default preferences, else def. */
    public static int a(Context context, String key, int def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, def);
    }
}
