/*
 * Swaps a button between a normal and a pressed background as it is touched. It also takes list
 * scroll-state callbacks, so a touch that arrives during a touch-driven scroll shows the normal
 * background instead of the pressed one. The state stored by onScrollStateChanged is the only
 * value onTouchEvent reads back.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.Button;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.util.DensityUtil;

public class MySettButton extends Button implements android.widget.AbsListView.OnScrollListener {

	/**
	 * Starts at 0, which equals SCROLL_STATE_IDLE, so touches take the pressed/normal path until
	 * some scroll state is reported.
	 */
	private int scrollState;

    public MySettButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNormalBackground();
    }

    public MySettButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setNormalBackground();
    }

    /**
     * setBackgroundResource can replace the view's padding with the drawable's own, so 5dp is
     * applied again after each swap to keep the text in the same place in both states.
     */
    public void setNormalBackground(){
        setBackgroundResource(R.drawable.btn_onekeyset_normal);
        setPadding(DensityUtil.dpToPx(getContext(), 5), DensityUtil.dpToPx(getContext(),5), DensityUtil.dpToPx(getContext(),5), DensityUtil.dpToPx(getContext(),5));
    }

    public void setPressedBackground(){
        setBackgroundResource(R.drawable.btn_onekeyset_pressed);
        setPadding(DensityUtil.dpToPx(getContext(), 5), DensityUtil.dpToPx(getContext(),5), DensityUtil.dpToPx(getContext(),5), DensityUtil.dpToPx(getContext(),5));
    }

    @Override
	public boolean onTouchEvent(MotionEvent event) {
		//列表处于触摸滚动状态时恢复默认背景，否则按下时显示按下背景
		switch(scrollState){
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			{
				setNormalBackground();
				return super.onTouchEvent(event);
			}
			default:{
				switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		                setPressedBackground();
		                break;
		            // A disabled button keeps the pressed background after the finger lifts, and
		            // ACTION_CANCEL changes nothing, so whichever background is showing stays.
		            case MotionEvent.ACTION_UP:
		                if (isEnabled()) {
		                    setNormalBackground();
		                } else {
		                    setPressedBackground();
		                }
		               break;
		            case MotionEvent.ACTION_CANCEL:
		                break;
		        }
			}
			return super.onTouchEvent(event);
		}



    }
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event){
		return super.dispatchKeyEvent(event);
	}
    
    

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

    
}
