/*
 * Gives each subclass service its own background thread with a looper, started in onCreate and
 * quit in onDestroy. Messages passed to postMessage are handled one at a time, in send order, on
 * that thread by the subclass's onMessage.
 */
package com.zaltatro.android.ringtone.ringcommon.component.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public abstract class BaseBackgroundService extends BaseService {
    protected WorkerHandler workerHandler;
    private HandlerThread workerThread;

    public BaseBackgroundService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread("service worker:" + this.getClass().getSimpleName());
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getLooper returns null if the thread is no longer alive, so the check avoids calling
        // quit on null.
        if (workerThread.getLooper() != null) {
            workerThread.getLooper().quit();
        }
    }

    /**
     * Usable only after onCreate has run, since workerHandler is null until then.
     */
    protected void postMessage(Message msg) {
        workerHandler.sendMessage(msg);
    }

    protected abstract void onMessage(Message msg);

    private class WorkerHandler extends Handler {

        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onMessage(msg);
        }
    }
}
