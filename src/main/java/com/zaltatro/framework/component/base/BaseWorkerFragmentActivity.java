/*
 * Activity base that starts a background HandlerThread in attachBaseContext, before onCreate.
 * sendWorkerMessage and sendEmptyWorkerMessage post to its handler, and the abstract
 * onWorkerMessage runs on that thread until onDestroy quits the looper.
 */
package com.zaltatro.framework.component.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public abstract class BaseWorkerFragmentActivity extends BaseFragmentActivity {

	private HandlerThread workerThread;
	protected WorkerHandler workerHandler;

	@Override
    protected void attachBaseContext(Context newBase) {
        // Creating the thread before super.attachBaseContext, rather than in onCreate, means every
        // later callback, including superclass onCreate, finds workerHandler already set.
        workerThread = new HandlerThread("activity worker:" + getClass().getSimpleName());
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());
        super.attachBaseContext(newBase);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	 
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		if (workerHandler != null) {
			if (workerHandler.getLooper() != null){
				workerHandler.getLooper().quit();
			}
		}
	}
	
	protected void sendWorkerMessage(Message msg) {
		workerHandler.sendMessage(msg);
	}
	
	protected void sendEmptyWorkerMessage(int msgId) {
		workerHandler.sendEmptyMessage(msgId);
	}

	protected abstract void onWorkerMessage(Message msg);
	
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
