/*
 * Fragment base that starts a background HandlerThread in onCreate, whose WorkerHandler runs the
 * abstract onWorkerMessage off the main thread. Ids sent before the handler exists are buffered
 * and replayed in onCreate, and onDestroy quits the looper. It also toggles a loading animation
 * inside a given view.
 */
package com.zaltatro.framework.component.base;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.movecall.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWorkerFragment extends BaseFragment {

	protected HandlerThread workerThread;

	protected WorkerHandler workerHandler;

	/**
	 * Message ids that sendEmptyWorkerMessage buffers while workerHandler is null; onCreate drains
	 * and clears the list.
	 */
	private final List<Integer> pendingWorkerMessages = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workerThread = new HandlerThread("activity worker:" + getClass().getSimpleName());
		workerThread.start();
		workerHandler = new WorkerHandler(workerThread.getLooper());
		// Replays in call order, so ids buffered as 3 then 5 reach onWorkerMessage as 3 then 5.
		for (int msgId : pendingWorkerMessages) {
			workerHandler.sendEmptyMessage(msgId);
		}
		pendingWorkerMessages.clear();
	}

	protected abstract void onWorkerMessage(Message msg);

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (workerHandler != null) {
			if (workerHandler.getLooper() != null) {
				workerHandler.getLooper().quit();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public class WorkerHandler extends Handler {
		WorkerHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onWorkerMessage(msg);
		}
	}

	/**
	 * Held until onCreate has created the handler, then sent.
	 */
	protected void sendEmptyWorkerMessage(int msgId) {
		if (workerHandler != null) {
			workerHandler.sendEmptyMessage(msgId);
		} else {
			pendingWorkerMessages.add(msgId);
		}
	}

	public void toggleLoadingAnimation(View holderView) {
		if (holderView != null) {
			ImageView showLoadingImage = (ImageView) holderView.findViewById(R.id.show_loading);
			if (showLoadingImage != null) {
				// The show_loading background is cast to AnimationDrawable, so it must be an
				// animation drawable. Each call flips the animation from running to stopped or
				// from stopped to running.
				AnimationDrawable animationDrawable = (AnimationDrawable) showLoadingImage.getBackground();
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
				} else {
					animationDrawable.start();
				}
			}
		}
	}
}
