/*
 * Wraps the TitleBarView found under id titlebar in a fragment and offers chainable setters for
 * its left and right click listeners.
 */
package com.lanbetec.ktv.view;

import android.view.View;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.basics.BaseFragment;

public class TitleBarHolder {

    protected final TitleBarView titleBar;

    private TitleBarHolder(BaseFragment parent) {
        // The cast throws ClassCastException if the view with that id is not a TitleBarView.
        titleBar = (TitleBarView) parent.findView(R.id.titlebar);
    }

    public static TitleBarHolder of(BaseFragment parent) {
        return new TitleBarHolder(parent);
    }

    public TitleBarHolder setLeftClickListener(View.OnClickListener listener) {
        titleBar.setLeftClickListener(listener);
        return this;
    }

    public TitleBarHolder setRightClickListener(View.OnClickListener listener) {
        titleBar.setRightClickListener(listener);
        return this;
    }

    public TitleBarView getTitleBar() {
        return titleBar;
    }
}
