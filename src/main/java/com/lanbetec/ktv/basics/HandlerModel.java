/*
 * Runs work on a worker looper and hands results to the main thread, and routes ContentResolver
 * change notifications to listeners on that worker. The worker is a new HandlerThread unless a
 * Handler is passed in. post() sends a Task to the worker and, if the task asks, on to the main
 * thread, while registerObserver ties a Uri to a listener. release() belongs last: it unregisters
 * observers, drops pending messages and quits the worker looper.
 */
package com.lanbetec.ktv.basics;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lanbetec.ktv.provider.DataChangeListener;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

public class HandlerModel {
    private final ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            Util.threadFactory("ModelHandler", false)
    );

    private final Handler mainHandler;
    private final Handler workHandler;
    private final Object lock = new Object();
    private int count = 0;
    private HashMap<Uri, ContentObserver> observers;
    private ContentResolver resolver;

    public HandlerModel() {
        HandlerThread thread = new HandlerThread("Thread-hid-" + hashCode());
        thread.start();
        workHandler = new Handler(thread.getLooper(), null);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public HandlerModel(Handler.Callback callback) {
        HandlerThread thread = new HandlerThread("Thread-hid-" + hashCode());
        thread.start();
        workHandler = new Handler(thread.getLooper(), callback);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The given handler's looper becomes the worker, so release() quits that looper too.
     */
    public HandlerModel(Handler handler) {
        workHandler = handler;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * One runnable serves both hops: on the worker it calls runInBackground, and when that returns
     * true it reposts itself to mainHandler, where the thread check routes it to runOnMain. If the
     * worker handler runs on the main looper, runOnMain runs at once and runInBackground is
     * skipped.
     */
    public void post(final Task task) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    task.runOnMain();
                } else if (task.runInBackground()) {
                    mainHandler.post(this);
                }
            }
        };
        workHandler.post(runnable);
        task.runnable = runnable;
    }

    public final void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public final void postToWorker(Runnable runnable) {
        workHandler.post(runnable);
    }

    /**
     * The resolver check also guards observers, since registerObserver sets both together.
     * removeCallbacksAndMessages(null) drops only messages posted through these two handlers.
     */
    public void release() {
        if (resolver != null) {
            for (ContentObserver observer : observers.values()) {
                resolver.unregisterContentObserver(observer);
            }
        }
        mainHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
        workHandler.getLooper().quit();
    }

    public void registerObserver(DataChangeListener listener, Uri uri) {
        if (resolver == null) {
            // Observers are created lazily on first registration and need AppInfo.init() to have
            // set application.
            resolver = AppInfo.application.getContentResolver();
            observers = new HashMap<>();
        }
        // Change callbacks run on the worker thread. A second registration for the same Uri
        // replaces its map entry, so release() unregisters only the newest observer for that Uri.
        UriObserver observer = new UriObserver(workHandler, listener);
        resolver.registerContentObserver(uri, true, observer);
        observers.put(uri, observer);
    }

    public static final class UriObserver extends ContentObserver {
        private final DataChangeListener listener;

        public UriObserver(Handler handler, DataChangeListener listener) {
            super(handler);
            this.listener = listener;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            long id;
            List<String> paths = uri.getPathSegments();
            if (paths.size() > 1) {
                id = Long.parseLong(paths.get(1));
            } else {
                id = -1;
            }
            String tag = uri.getQueryParameter("tag");
            String what = uri.getQueryParameter("what");
            int iWhat = what != null ? Integer.parseInt(what) : -1;
            String type = uri.getQueryParameter("type");
            int iType = type != null ? Integer.parseInt(type) : -1;
            listener.onChange(uri, id, iWhat, tag, iType);
        }
    }

    public static abstract class Task {
        private Runnable runnable;

        public void runOnMain() {

        }

        /** Runs on the worker thread; returning true then runs runOnMain on the main thread. */
        public abstract boolean runInBackground();
    }
}
