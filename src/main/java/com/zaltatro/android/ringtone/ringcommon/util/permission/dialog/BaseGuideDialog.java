/*
 * Base dialog with no window background and no title bar, whose content view comes from subclasses
 * through createContentView.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zaltatro.android.ringtone.ringcommon.R;

/**
 * A borderless dialog over its activity.
 */
public class BaseGuideDialog extends Dialog {
    public BaseGuideDialog(Activity activity) {
        super(activity, R.style.dialogNoWindowBackgroundStyle);
        // Window features must be requested before any content is set, so this runs in the
        // constructor ahead of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = createContentView();
        // With the default null content no view is set, and the dialog stays empty.
        if (content != null) {
            setContentView(content);
        }
    }

    /**
     * 对话框内容，由子类提供
     */
    protected View createContentView() {
        return null;
    }
}
