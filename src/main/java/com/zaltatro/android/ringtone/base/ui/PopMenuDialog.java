/*
 * Abstract dialog base that applies the PopMenu style and records the passed activity as its
 * owner.
 */
package com.zaltatro.android.ringtone.base.ui;

import android.app.Activity;
import android.app.Dialog;

import com.zaltatro.android.ringtone.R;

public abstract class PopMenuDialog extends Dialog {
    public PopMenuDialog(Activity activity) {
        super(activity, R.style.PopMenu);
        setOwnerActivity(activity);
    }
}
