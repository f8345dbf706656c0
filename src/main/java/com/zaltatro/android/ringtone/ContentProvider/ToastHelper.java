/*
 * Shows a toast for the given text, printing the stack trace instead of throwing if creating or
 * showing it fails.
 */
package com.zaltatro.android.ringtone.ContentProvider;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	public static void showToast(Context context, String msg) {
		try {
			Toast t = Toast.makeText(context, msg, 500);
			t.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
