/*
 * Shows a short toast unless a toast of the same type was shown within the last 500 ms, keeping
 * the last time and type in shared static fields.
 */
package com.zaltatro.android.ringtone.http.framework;

import android.widget.Toast;

import com.zaltatro.android.ringtone.app.KGRingApplication;

public class ToastThrottle {
	
	public static long lastToastTime = 0;
	public static int lastToastType = 0;
	
	/**
	 * 防止Toast在短时间内重复弹出
	 */
	public static final boolean showToastOnce(int type, String text) {
		// At time 1000, type 1 shows. Type 1 again at 1300 is suppressed, but type 2 at 1300
		// shows. abs also lets a clock that moved backwards count as elapsed time.
		if (Math.abs(System.currentTimeMillis() - lastToastTime) > 500 || lastToastType != type) {
			Toast.makeText(KGRingApplication.getMyApplication().getApplication(), text, 0).show();
			lastToastTime = System.currentTimeMillis();
			lastToastType = type;
			return true;
		}
		return false;

	}
}
