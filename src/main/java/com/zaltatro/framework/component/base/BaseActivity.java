/*
 * Base activity that hides the window title bar in onCreate and passes every message sent to
 * messageHandler, which runs on the main thread, to the onMessage hook; that hook does nothing
 * unless a subclass overrides it.
 */
package com.zaltatro.framework.component.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

public class BaseActivity extends Activity {
	
	public Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onMessage(msg);
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	protected void onMessage(Message msg) {}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}

}
