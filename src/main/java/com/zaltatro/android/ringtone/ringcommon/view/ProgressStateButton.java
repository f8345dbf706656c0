/*
 * A text view that changes its text color, its rounded background and its enabled and clickable
 * flags according to a ButtonState. setButtonState stores the state, applies the enabled and
 * clickable flags, and then restyles. drawableStateChanged restyles again on every drawable-state
 * change. The refresh step never applies the COMPLETE look, so callers must follow
 * setButtonState(COMPLETE) with applyCompleteStyle.
 */
package com.zaltatro.android.ringtone.ringcommon.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.ringtone.ringcommon.R;
import com.zaltatro.android.ringtone.ringcommon.helper.DeviceUtil;

public class ProgressStateButton extends TextView {

	/**
	 * PROGRESS has no case in applyEnabledState, so choosing it leaves the enabled and clickable
	 * flags as they were.
	 */
	enum ButtonState{
        /**
         * 上传进度样式
         */
		UPLOAD_PROGRESS,
		/**
		 * 下载进度样式
		 */
		DOWNLOAD_PROGRESS,
		/**
		 * 进度样式
		 */
		PROGRESS,
		/**
		 * 禁用样式
		 */
		DISABLE,
		/**
		 * 正常按钮样式
		 */
		NORMAL,
		/**
		 * 完成按钮样式
		 */
		COMPLETE;
	}
	
	private GradientDrawable progressDrawable;
	private GradientDrawable fillDrawable;
	private GradientDrawable normalDrawable;
	private GradientDrawable completeDrawable;
	private GradientDrawable disableDrawable;
	private int completeTextColor;
	private int defaultTextColor;
	private int normalTextColor;
	
	/**
	 * Stays null until setButtonState is called; refreshStyle treats null like any state other
	 * than COMPLETE and DISABLE, so the normal look applies.
	 */
	private ButtonState state;
	
	public ProgressStateButton(Context context) {
		super(context);
		init();
	}

	public ProgressStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressStateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * The disable drawable is built first, and initDefaults then builds the other drawables and
	 * text colors; all three constructors share this path.
	 */
	private void init() {
        createDisableDrawable();
        initDefaults();
	}
	
	private void initDefaults() {
        completeTextColor = 0xffffffff;
        defaultTextColor = Color.parseColor("#333333");
        normalTextColor = Color.parseColor("#333333");
        createNormalDrawable();
        createCompleteDrawable();
        createProgressDrawable();
        createFillDrawable();
        
	}
	
	/**
	 * Gives a transparent fill with a grey outline; the outline width is 0.5 passed through
	 * DeviceUtil.dpToPx.
	 */
	private void createNormalDrawable() {
        normalDrawable = new GradientDrawable();
        normalDrawable.setCornerRadius(getResources().getDimension(R.dimen.common_button_radius));
        normalDrawable.setStroke(DeviceUtil.dpToPx(getContext(),0.5f), 0xffb4b4b4);
        normalDrawable.setColor(0x00000000);
	}
	
	private void createCompleteDrawable(){
		completeDrawable = new GradientDrawable();
		completeDrawable.setCornerRadius(getResources().getDimension(R.dimen.common_button_radius));
		completeDrawable.setStroke(DeviceUtil.dpToPx(getContext(), 0.5f), 0xff06cb79);
		completeDrawable.setColor(Color.parseColor("#06cb79"));
	}
	
	private void createProgressDrawable(){
		progressDrawable = new GradientDrawable();
		progressDrawable.setCornerRadius(getResources().getDimension(R.dimen.common_button_radius));
        progressDrawable.setColor(0xff06cb79);
	}
	
	/**
	 * Calls completeDrawable, so it must run after createCompleteDrawable or it throws a
	 * NullPointerException; initDefaults keeps that order.
	 */
	private void createFillDrawable(){
		fillDrawable = new GradientDrawable();
		fillDrawable.setCornerRadius(getResources().getDimension(R.dimen.common_button_radius));
        completeDrawable.setColor(Color.parseColor("#06cb79"));
	}
	
	/**
	 * Uses the same green fill as the complete drawable; refreshStyle pairs it with the white text
	 * color.
	 */
	private void createDisableDrawable(){
	    disableDrawable = new GradientDrawable();
        disableDrawable.setCornerRadius(getResources().getDimension(R.dimen.common_button_radius));
        disableDrawable.setColor(Color.parseColor("#06cb79"));
    }
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		refreshStyle();
	}
	
	// The complete style is applied only through applyCompleteStyle()
	private void refreshStyle(){
		if(state != ButtonState.COMPLETE){
		    if (state == ButtonState.DISABLE) {
		        setTextColor(completeTextColor);
		        setBackgroundDrawable(disableDrawable);
		    } else {
                setTextColor(normalTextColor);
                setBackgroundDrawable(normalDrawable);
		    }
		}
	}
	
	/**
	 * Does nothing unless the state is already COMPLETE, so it has to run after setButtonState.
	 */
	public void applyCompleteStyle(){
		if(state == ButtonState.COMPLETE){
			setTextColor(completeTextColor);
			setBackgroundDrawable(completeDrawable);
		}
	}
	
	/**
	 * The state is stored before both calls, since each one reads the field; passing null throws a
	 * NullPointerException in the switch.
	 */
	public void setButtonState(ButtonState state){
		this.state = state;
		applyEnabledState();
		refreshStyle();
	}
	
	/**
	 * Every handled case enables the view, and only UPLOAD_PROGRESS also turns off clicking.
	 */
	private void applyEnabledState(){
		switch (state) {
		case UPLOAD_PROGRESS:
			setEnabled(true);
			setClickable(false);
			break;
		case DOWNLOAD_PROGRESS:
			setEnabled(true);
			setClickable(true);
			break;
		case DISABLE:
			setEnabled(true);
			setClickable(true);
			break;
		case NORMAL:
			setEnabled(true);
			setClickable(true);
			break;
		case COMPLETE:
			setEnabled(true);
			setClickable(true);
			break;
		default:
			break;
		}
	}

}
