/*
 * A ScrollView whose scrolling can be switched off: after setCanScroll(false) it neither
 * intercepts nor handles touches, so they go to its children or back to its parent.
 */
package com.zaltatro.android.ringtone.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TimerScrollView extends ScrollView{
	private boolean scrollEnabled = true;

	public TimerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean isScroll){
		scrollEnabled = isScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollEnabled ? super.onInterceptTouchEvent(ev) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollEnabled ? super.onTouchEvent(ev) : false;
	}

}
