/*
 * Dialog base whose subclasses supply the content view through createContentView; onCreate
 * installs it and then applies any size stored earlier by setSize. setSize may run before or after
 * creation: before, it only records width and height; after, it also writes them into the content
 * view's layout params.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {
    protected int height;
    protected int width;

    protected Context context;

    protected View contentView;


    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = createContentView();
        setContentView(contentView);

        // Both stored values must be nonzero; a size recorded with either dimension 0 is not
        // applied here.
        if (width != 0 && height != 0) {
            setSize(width, height);
        }
    }

    public void setSize(int width, int height) {
        if (contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            if (lp != null) {
                lp.width = width;
                lp.height = height;
                contentView.setLayoutParams(lp);
            } else {
                lp = new WindowManager.LayoutParams(width, height);
                contentView.setLayoutParams(lp);
            }
        }
        this.width = width;
        this.height = height;
    }

    protected abstract View createContentView();
}
