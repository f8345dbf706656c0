/*
 * Keeps two message Handlers that share one owner: one runs on the Looper passed in, the other
 * always on the main thread. Both reach the owner only through a WeakReference, so queued messages
 * do not keep it alive, and each returns at once once it has been collected.
 */
package com.zaltatro.android.ringtone.kgplayback.additional;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AdditionalContentHandler {
	private WorkerHandler workerHandler;

	private MainThreadHandler mainHandler;

	private AdditionalContentManager manager;

	public AdditionalContentHandler(AdditionalContentManager manager, Looper looper) {
		this.manager = manager;

		workerHandler = new WorkerHandler(this, looper);
		mainHandler = new MainThreadHandler(this);
	}

	private static class MainThreadHandler extends Handler {

		/**
		 * A static nested class with a weak reference holds no hidden pointer to the outer
		 * instance while messages wait in the queue.
		 */
		private WeakReference<AdditionalContentHandler> ownerRef;

		public MainThreadHandler(AdditionalContentHandler owner) {
			// Bound to the main Looper whatever thread builds this object.
			super(Looper.getMainLooper());
			ownerRef = new WeakReference<AdditionalContentHandler>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			AdditionalContentHandler owner = ownerRef.get();
			// A collected owner means the message is dropped unhandled.
			if (owner == null)
				return;

			switch (msg.what) {
			default:
				break;
			}
		}
	}

	private static class WorkerHandler extends Handler {
		private WeakReference<AdditionalContentHandler> ownerRef;

		public WorkerHandler(AdditionalContentHandler owner, Looper looper) {
			super(looper);
			ownerRef = new WeakReference<AdditionalContentHandler>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			AdditionalContentHandler owner = ownerRef.get();
			if (owner == null)
				return;

			switch (msg.what) {
			case 31:
				if (msg.arg1 == 1) {
				}
				break;
			default:
				break;
			}
		}
	}
}
