/*
 * A debug log switch kept in one static flag that is on by default; log forwards to Log.d only
 * while the flag is on.
 */
package com.zaltatro.fanxing.allinone.base.common.log;

import android.util.Log;

/**
 * Log of the network library; on while debugging.
 */
public class Logger {
    private static boolean debug = true;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
