/*
 * Adds the status bar's height to a title bar's top padding, only when the activity's window has a
 * translucent status bar.
 */
package com.zaltatro.android.ringtone.ringcommon.helper;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * 沉浸式状态栏下，给标题栏让出状态栏的高度
 */
public class StatusBarUtil {

    public static void fitStatusBar(View titleBar, Activity activity) {
        if (titleBar == null || activity == null) {
            return;
        }
        int flags = activity.getWindow().getAttributes().flags;
        if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
            return;
        }
        // Reads the platform status_bar_height dimension, adding 0 if it is missing; each call
        // adds the height again, so call once per view.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + height,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    }
}
