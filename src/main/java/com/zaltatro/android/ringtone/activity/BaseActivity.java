package com.zaltatro.android.ringtone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;

/**
 * Root activity of the app's own screens: a FragmentActivity without title bar that hands key
 * events to a parent activity when there is one.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Must come before any content view is set, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When embedded in a parent, the parent handles keys and this activity's own handling is
		// skipped.
		Activity parent = this.getParent();
		if (null != parent) {
			return null != parent ? parent.onKeyDown(keyCode, event) : super
					.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	/**
	 * 显示消息
	 */
	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void hideSoftKeyboard(Context context) {
		// 隐藏虚拟键盘
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		if (null != view) {
			// Only hides the keyboard when some view has focus; otherwise there is no window token
			// to use.
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending toast so it does not outlive the page.
		ToastUtil.cancelToast();
		super.onDestroy();
	}
}
