/*
 * TextView that reports long presses to any number of registered listeners. After one second of
 * holding it calls onLongPressRepeat every 50 ms until the finger lifts. It calls
 * onLongPressRelease on every ACTION_UP. A Handler runs the repeat Runnable, and the longPressing
 * flag together with removeCallbacks stops it on release or cancel. Window attach, detach and
 * focus changes are logged.
 */
package com.zaltatro.android.ringtone.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.util.Vector;

@SuppressLint("HandlerLeak")
public class MyButton extends TextView{
	
	public interface OnLongClickUpListener{
		public void onLongPressRelease(View v);
		public void onLongPressRepeat(View v);
	}
	
	/**
	 * Only used to post the repeat Runnable, so handleMessage has nothing to do.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Registered listeners in the order added. Duplicates are kept, and each copy is called.
	 */
	private Vector<OnLongClickUpListener> listeners;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. A run that finds it false posts
	 * nothing more.
	 */
	private boolean longPressing = false;
	private Runnable longPressRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Repeats while the press lasts. Each run notifies every listener, then posts one
			// more run 50 ms later.
			if(longPressing){
				for(OnLongClickUpListener listener : listeners){
					listener.onLongPressRepeat(MyButton.this);
				}
				handler.postDelayed(this, 50);
			}
			
		}
	};
	
	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}
	
	public MyButton(Context context) {
		super(context);
		initListeners();
	}
	
	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListeners();
	}
	
	private void initListeners() {
		listeners = new Vector<MyButton.OnLongClickUpListener>();
	}
	

	/**
	 * Each call adds another listener, and earlier ones stay registered.
	 */
	public void setOnLongClickUpListener(OnLongClickUpListener listener){
		listeners.add(listener);
	}
	
	@Override
        public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			longPressing = true;
			// The first repeat fires 1 s after the press; ACTION_UP and ACTION_CANCEL clear the
			// flag and pending callbacks.
			handler.postDelayed(longPressRunnable, 1000);
			break;
		case MotionEvent.ACTION_UP:
			// Release is reported on every lift, even after a short tap that never reached the
			// first repeat.
			for(OnLongClickUpListener listener : listeners){
				listener.onLongPressRelease(this);
			}
			longPressing = false;
			handler.removeCallbacks(longPressRunnable);
			break;
		case MotionEvent.ACTION_CANCEL:
			longPressing = false;
			handler.removeCallbacks(longPressRunnable);
			break;
		}
	        // Default TextView handling still runs, so normal clicks and pressed states keep
	        // working.
	        return super.onTouchEvent(event);
        }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Logger.logDebugTagged("test","onWindowFocusChanged");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.logDebugTagged("test","onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.logDebugTagged("test","onDetachedFromWindow");
    }
}
