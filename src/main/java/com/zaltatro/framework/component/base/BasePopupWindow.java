/*
 * Abstract PopupWindow base whose three constructors only pass their arguments to the matching
 * PopupWindow constructors and add no state.
 */
package com.zaltatro.framework.component.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {
	public BasePopupWindow() {
		super();
	}

	public BasePopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BasePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
