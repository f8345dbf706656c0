/*
 * Pager whose swiping can be switched off: while scanScroll is false, both touch handlers return
 * false without calling the superclass, so the pager ignores touches.
 */
package com.zaltatro.framework.component.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.android.ringtone.ringcommon.view.KGViewPager;

public class ViewPager extends KGViewPager {
	
	/**
	 * Starts true, so the pager behaves like its superclass until setScanScroll(false) is called.
	 */
	private boolean scanScroll = true;
	
    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setScanScroll(boolean scroll) {
    	this.scanScroll = scroll;
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scanScroll ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scanScroll ? super.onInterceptTouchEvent(event) : false;
    }
}
