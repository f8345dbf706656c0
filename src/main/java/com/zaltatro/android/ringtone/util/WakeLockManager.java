/*
 * Shares one partial wake lock across the process: each WakeLockHolder adds at most one reference,
 * the lock is acquired when the count goes from zero to one and released when it returns to zero.
 * The singleton is created lazily under double-checked locking, using the application context.
 */
package com.zaltatro.android.ringtone.util;

import android.content.Context;
import android.os.PowerManager;

import com.zaltatro.android.ringtone.app.MultiProcessApplication;

public class WakeLockManager {
	private static WakeLockManager instance = null;
	private PowerManager.WakeLock wakeLock = null;
	private byte[] lock = new byte[0];
	/**
	 * Number of holders currently acquired; the platform lock is set non-reference-counted, so
	 * this is the only count.
	 */
	private int refCount = 0;

	public static WakeLockManager getInstance() {
		if (instance == null) {
			synchronized (WakeLockManager.class) {
				if (instance == null) {
					instance = new WakeLockManager();
					instance.initWakeLock(MultiProcessApplication.getContext(),
							PowerManager.PARTIAL_WAKE_LOCK);
				}
			}
		}
		return instance;
	}

	private void initWakeLock(Context context, int levelAndFlags) {
		boolean held = false;
		synchronized (lock) {
			// A SecurityException leaves wakeLock null, after which updateHeldState does nothing.
			try {
				if (wakeLock != null) {
					held = wakeLock.isHeld();
					if (held) {
						wakeLock.release();
					}
					wakeLock = null;
				}

				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(
						levelAndFlags | PowerManager.ON_AFTER_RELEASE,
						WakeLockManager.class.getName());
				wakeLock.setReferenceCounted(false);
				// If the replaced lock was held, the new one is acquired so the held state carries
				// over.
				if (held) {
					wakeLock.acquire();
				}
			} catch (SecurityException e) {
			}
		}
	}

	private void updateHeldState(boolean held) {
		synchronized (lock) {
			try {
				if (wakeLock != null) {
					if (held) {
						if (refCount++ == 0 && !wakeLock.isHeld()) {

							try {
								wakeLock.acquire();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
						}
					} else {
						if (--refCount == 0 && wakeLock.isHeld()) {
							wakeLock.release();
						}
					}
				}
			} catch (SecurityException e) {
			}
		}
	}

	public WakeLockHolder createHolder() {
		return new WakeLockHolder(this);
	}

	public static class WakeLockHolder {
		private WakeLockManager manager;
		private boolean held;

		public WakeLockHolder(WakeLockManager manager) {
			this.manager = manager;
		}

		public synchronized void acquire() {
			// The held flag turns repeated acquire or release calls on one holder into no-ops, so
			// a holder never moves refCount twice.
			if (!held) {
				manager.updateHeldState(true);
				held = true;
			}
		}

		public synchronized void release() {
			if (held) {
				manager.updateHeldState(false);
				held = false;
			}
		}
	}
}
