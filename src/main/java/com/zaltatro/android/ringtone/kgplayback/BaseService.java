/*
 * Service base that starts a low-priority background thread running its own Looper when the
 * service is created and quits that Looper when the service is destroyed. Binding is refused
 * because onBind returns null. Subclasses reach the thread through the protected worker field. Its
 * Looper is ready as soon as the WorkerThread constructor returns, because the constructor waits
 * on a shared lock until run() has prepared it.
 */
package com.zaltatro.android.ringtone.kgplayback;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

public class BaseService extends Service {

    /**
     * Incremented in each onCreate so that worker threads get distinct names; the second service
     * created in the process gets "service worker2".
     */
    private static int threadCount = 0;
    
    
    
    protected BaseService.WorkerThread worker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        worker = new BaseService.WorkerThread("service worker" + (++threadCount));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        worker.quit();
    }
    
    /**
     * Runs a Looper on a low-priority background thread; the constructor blocks until the Looper is ready.
     */
    private static class WorkerThread implements Runnable {
        private final Object mLock = new Object();
        private Looper mLooper;

        WorkerThread(String name) {
            Thread t = new Thread(null, this, name);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
            // Holding mLock while checking mLooper means the notifyAll in run() cannot be missed
            // between the check and the wait.
            synchronized (mLock) {
                while (mLooper == null) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }

        public void run() {
            synchronized (mLock) {
                Looper.prepare();
                mLooper = Looper.myLooper();
                mLock.notifyAll();
            }
            // loop() blocks this thread until quit() is called from onDestroy.
            Looper.loop();
        }

        public void quit() {
            mLooper.quit();
        }
    }

}
