/*
 * Confirmation dialog whose OK and Cancel views both report to one listener supplied by the
 * caller. The listener tells them apart by view id and decides whether to dismiss, since this
 * class attaches no dismiss action of its own.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zaltatro.android.ringtone.R;

public class DeleteCacheDialog extends Dialog {

    private View.OnClickListener clickListener;

    public DeleteCacheDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.dialogStyle);
        this.clickListener = listener;
        initViews();
    }

    /**
     * Runs from the constructor, so both buttons are wired as soon as the object is built.
     */
    void initViews() {
        setContentView(R.layout.delete_cache_dialog);
        findViewById(R.id.ringtone_common_dialog_btn_cancel).setOnClickListener(clickListener);
        findViewById(R.id.ringtone_common_dialog_btn_ok).setOnClickListener(clickListener);
    }

}
