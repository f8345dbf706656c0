/*
 * Wraps android.util.Log behind two static switches that are read on every call and may be changed
 * at any time.
 */
package com.zaltatro.apmlib;

import android.util.Log;

/**
 * APM 日志，enabled 或 isDebug 打开时才输出
 */
public class ApmLog {
    public static boolean enabled = false;
    public static boolean isDebug = false;

    /**
     * Prints only when isDebug is set; enabled alone does not turn it on.
     */
    public static void log(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled || isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled || isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled || isDebug) {
            Log.e(tag, msg);
        }
    }
}
