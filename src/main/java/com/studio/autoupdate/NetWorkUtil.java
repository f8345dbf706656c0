/*
 * Reads the active network from ConnectivityManager and classifies it. Both public methods share a
 * lookup that turns any failure into null.
 */
package com.studio.autoupdate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

    /**
     * @return "wifi", "mobile" 或 "" (无网络)
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A missing network and one that is not yet connected both count as no network. Any type
        // other than Wi-Fi, not only cellular, is reported as mobile.
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static boolean isCmwap(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        String extra = info.getExtraInfo();
        // Only a mobile network qualifies, and the text of its extra info is matched
        // case-insensitively.
        return extra != null && extra.toLowerCase().contains("cmwap");
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
