/*
 * Extends BaseActivity with a background HandlerThread started in onCreate. Messages sent to
 * workerHandler run the abstract onWorkerMessage on that thread, and onDestroy quits the thread's
 * looper.
 */
package com.zaltatro.framework.component.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public abstract class BaseWorkerActivity extends BaseActivity {
	
	protected HandlerThread workerThread;
	
	protected WorkerHandler workerHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// workerHandler stays null until this runs, so worker messages can only be sent after
		// super.onCreate.
		workerThread = new HandlerThread("activity worker:"+getClass().getSimpleName());
		workerThread.start();
		workerHandler = new WorkerHandler(workerThread.getLooper());
	}

	protected abstract void onWorkerMessage(Message msg);
	
	@Override
	public void onDestroy() { 
		super.onDestroy();
		if (workerHandler != null) {
			if (workerHandler.getLooper() != null){
				// quit drops messages still waiting in the queue, so work posted just before
				// destruction may never run.
				workerHandler.getLooper().quit();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	public class WorkerHandler extends Handler{
		WorkerHandler(Looper loop) {
			super(loop);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onWorkerMessage(msg);
		}
	}

}
