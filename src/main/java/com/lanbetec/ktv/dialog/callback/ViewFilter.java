/*
 * Default filter that never intercepts; subclasses override shouldIntercept to decide per child.
 */
package com.lanbetec.ktv.dialog.callback;

import android.view.View;
import android.view.ViewGroup;

/**
 * 设置拦截规则
 */

public class ViewFilter {

    public boolean shouldIntercept(ViewGroup parent, View child) {
        return false;
    }
}
