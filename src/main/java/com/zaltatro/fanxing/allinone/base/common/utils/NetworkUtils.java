/*
 * Reports connectivity through the ConnectivityManager of the Application held by
 * ApplicationHolder. getActiveNetworkInfo fetches and caches the manager on first success, and
 * isNetworkAvailable builds on it to decide whether a connected network exists.
 */
package com.zaltatro.fanxing.allinone.base.common.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static ConnectivityManager connectivityManager;

    public static NetworkInfo getActiveNetworkInfo() {

        NetworkInfo activeNetwork = null;

        // A failed lookup leaves the cache null, so the next call tries again.
        if (null == connectivityManager) {

            Application application = ApplicationHolder.getApplication();
            if (null != application) {

                try {

                    connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (null != connectivityManager) {

            try {

                // Exceptions from the manager are printed and yield null.
                activeNetwork = connectivityManager.getActiveNetworkInfo();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return activeNetwork;
    }

    // Without an application the network is assumed to be available
    public static boolean isNetworkAvailable() {
        boolean isAvailable = true;
        if (ApplicationHolder.getApplication() != null) {
            NetworkInfo activeNetwork = getActiveNetworkInfo();

            // No active network, one that is not available, or one that is not connected all count
            // as unavailable.
            if (null == activeNetwork || !activeNetwork.isAvailable() || !activeNetwork.isConnected()) {

                isAvailable = false;
            }
        }
        return isAvailable;
    }
}
