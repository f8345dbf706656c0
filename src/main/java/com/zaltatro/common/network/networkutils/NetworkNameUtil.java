/*
 * Maps the active connection to a short name; besides "wifi", a subtype and "none", an empty or
 * missing subtype gives "mobile".
 */
package com.zaltatro.common.network.networkutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A name for the current network: "wifi", the mobile subtype, or "none".
 */
public class NetworkNameUtil {
    public static String getNetworkName(Context context) {
        if (context == null) {
            return "none";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // No active network, or one that is not connected, gives "none", just as a null context
        // does.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String subtype = info.getSubtypeName();
        // For example, a subtype named "LTE" gives "lte".
        return subtype == null || subtype.length() == 0 ? "mobile" : subtype.toLowerCase();
    }
}
