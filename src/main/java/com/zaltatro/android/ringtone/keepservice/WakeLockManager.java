package com.zaltatro.android.ringtone.keepservice;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

/**
 * 唤醒管理
 */
public class WakeLockManager {
    private static WakeLockManager instance = null;
    private PowerManager.WakeLock wakeLock = null;
    private byte[] lockObject = new byte[0];
    private int lockCount = 0;

    public static WakeLockManager getInstance() {
        // Double-checked locking without volatile; another thread may see the instance before
        // createWakeLock has finished.
        if (instance == null) {
            synchronized (WakeLockManager.class) {
                if (instance == null) {
                    instance = new WakeLockManager();
                    instance.createWakeLock(KGRingApplication.getContext(),
                            PowerManager.PARTIAL_WAKE_LOCK);
                }
            }
        }
        return instance;
    }

    private void createWakeLock(Context context, int levelAndFlags) {
        boolean locked = false;
        synchronized (lockObject) {
            try {
                // If a lock is already held when it is recreated, the new lock is held for only 20
                // s instead of indefinitely.
                if (wakeLock != null) {
                    if (wakeLock.isHeld()) {
                        locked = true;
                        wakeLock.release();
                    }
                    wakeLock = null;
                }
                PowerManager powerManager = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | levelAndFlags,
                        WakeLockManager.class.getName());
                // Not reference-counted, so one release frees it however many acquires came
                // before; counting is done by lockCount instead.
                wakeLock.setReferenceCounted(false);
                if (locked)
                    wakeLock.acquire(20 * 1000);
            } catch (SecurityException e) {
            }
        }
    }

    private void updateWakeLock(boolean acquire) {
        synchronized (lockObject) {
            try {
                if (wakeLock == null) {
                    return;
                }
                if (acquire) {
                    // Only the 0→1 change acquires and only the 1→0 change releases; the plain
                    // acquire() has no timeout.
                    if (lockCount++ == 0) {
                        if (!wakeLock.isHeld()) {
                            try {
                                wakeLock.acquire();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            Log.i("debug", "WakeLockManager WakeLock acquire, isHeld"
                                    + wakeLock.isHeld());
                        }
                    }
                } else if (--lockCount == 0) {
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                        Log.d("debug", "WakeLockManager WakeLock release, isHeld"
                                + wakeLock.isHeld());
                    }
                }
            } catch (SecurityException e) {
            }
        }
    }

    public void release() {
        synchronized (lockObject) {
            try {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                lockCount = 0;
                // A fresh WakeLocker has a null handler, so this call does nothing.
                createWakeLocker().cancelPendingRelease();
            } catch (SecurityException e) {
            }
        }
    }

    public WakeLocker createWakeLocker() {
        return new WakeLocker(this);
    }


    /**
     * Each WakeLocker adds at most one count to the manager; it never takes that count back.
     */
    public static class WakeLocker {
        private WakeLockManager manager;
        private boolean locked;
        private Handler handler;
        private Runnable releaseRunnable;

        public WakeLocker(WakeLockManager manager) {
            this.manager = manager;
        }

        public synchronized void lock() {
            if (!locked) {
                Logger.logInfoTagged("debug", "KGWakeLocker lock@" + hashCode());

                manager.updateWakeLock(true);

                locked = true;
            }
        }

        private void cancelPendingRelease() {
            if (handler != null) {
                handler.removeCallbacks(releaseRunnable);
                handler = null;
            }
        }

    }
}
