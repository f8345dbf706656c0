/*
 * Runs a private background thread (HandlerThread) with a Handler on it, plus a second Handler on
 * the main looper. shutdown() removes queued callbacks from both handlers, quits the background
 * looper, and then clears the pending list under lock.
 */
package com.zaltatro.android.ringtone.lockscreen_carousel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.LinkedList;

public class BackgroundQueue {

    private final Handler workHandler;
    private final Handler mainHandler;

    private final LinkedList<Object> pending = new LinkedList<>();
    private final int maxSize = 3;
    private int count = 0;
    private final Object lock = new Object();

    public BackgroundQueue() {
        // The thread name includes this instance's hashCode, so the threads of different queues
        // can be told apart.
        final HandlerThread thread = new HandlerThread("Thread-hid-" + hashCode());
        thread.start();
        workHandler = new Handler(thread.getLooper(), null);
        mainHandler = new Handler(Looper.getMainLooper());
    }


    public void shutdown() {
        mainHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
        workHandler.getLooper().quit();
        synchronized (lock) {
            pending.clear();
        }
    }
}
