/*
 * Builds a full-screen overlay that holds the mini play bar's view and adds it to, or removes it
 * from, an activity's root view group. A background handler thread is started when the object is
 * constructed, and release quits that thread's looper. Call setContentInfo before detach, because
 * detach removes that bar's view from the layout.
 */
package com.zaltatro.android.ringtone.kgplayback.additional;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ringtone.kgplayback.minibar.MiniPlayBar;

public class AdditionalContentManager {

	private AdditionalLayout layout;

	private MiniPlayBar contentInfo;

	@SuppressWarnings("unused")
	private Activity activity;

	private AdditionalContentHandler handler;

	private Looper looper;

	public AdditionalContentManager(Context context) {
		layout = new AdditionalLayout(context, this);
		looper = createLooper();
		handler = new AdditionalContentHandler(this, looper);
	}

	private Looper createLooper() {
		HandlerThread thread = new HandlerThread("AdditionalContentWorker", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		return thread.getLooper();
	}

	/**
	 * Hands the bar's view to the layout, which swaps it in for the layout's current content
	 * child.
	 */
	public void setContentInfo(MiniPlayBar contentInfo) {
		this.contentInfo = contentInfo;
		layout.setKtvMiniBarRoot(contentInfo.getView());
	}

	public View getView() {
		return layout;
	}

	public void attach(Activity activity, ViewGroup rootViewGroup) {
		this.activity = activity;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootViewGroup.addView(getView(), lp);
	}

	public void detach(ViewGroup rootViewGroup, MiniPlayBar contentInfo) {
		layout.removeContent(contentInfo.getView());
		rootViewGroup.removeView(getView());
	}

	/**
	 * Quitting the looper ends the worker thread started in the constructor. The field is then set
	 * to null, so a second call does nothing.
	 */
	public void release() {
		if (looper != null) {
			looper.quit();
			looper = null;
		}
	}

}
