/*
 * Debug log switch: messages reach the Android log only after setDebug(true), and String.valueOf
 * prints a null message as "null".
 */
package com.studio.autoupdate.download;

import android.util.Log;

public class Logger {
    private static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void debug(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
