/*
 * Wraps a Handler bound to the main looper, so a runnable handed over from any thread runs on the
 * main thread after the delay.
 */
package com.zaltatro.common.permission.fileuri;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public class MainHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void runDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
