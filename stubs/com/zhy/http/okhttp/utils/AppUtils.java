/* Stand-in for com.zhy okhttputils (not served by Maven Central): the members the app calls, handing on to OkHttp 3. */
package com.zhy.http.okhttp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for com.zhy:okhttputils (not served): an app-info helper the callers reach here.
 */
public class AppUtils {

    /** The app's version name ("" when it can't be read). */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return "";
        }
    }
}
