/*
 * Declares the logging interface a client can supply and gates Android debug logging on
 * NetworkFlags.ENABLED.
 */
package com.zaltatro.common.network.networkutils;

import android.util.Log;

import com.zaltatro.common.network.NetworkFlags;

/**
 * Network log switch and the log sink of a client.
 */
public class NetworkMonitor {

    public interface NetworkState {
        void logThrowable(Throwable e);

        void info(String origin, String errMsg);

        void debug(String origin, String errMsg);

        void debug(String origin, String message, Throwable e);

        void verbose(String origin, String errMsg);

        void debug(String message);

        boolean isEnabled();
    }

    public static boolean isDebug() {
        return NetworkFlags.ENABLED;
    }

    public static void log(String tag, String msg) {
        // When the flag is off, the message is dropped and nothing is kept.
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }
}
