/*
 * A dialog with a title, a message and cancel and confirm buttons, built from one layout. Cancel
 * only dismisses the dialog until a caller replaces its listener, and confirm does nothing until
 * one is set.
 */
package com.zaltatro.android.ringtone.ringcommon.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.ringcommon.R;

public class PermissionCommonDialog extends Dialog {

    protected TextView titleView = null;
    protected TextView contentView = null;

    private TextView cancelView, sureView;
    private View mainView;

    public PermissionCommonDialog(Activity context) {
        super(context);
        setContentView(R.layout.permission_common_dialog_layout);
        mainView = findViewById(R.id.main_view);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        cancelView = (TextView) findViewById(R.id.cancelTxt);
        sureView = (TextView) findViewById(R.id.sureTxt);
        setCanceledOnTouchOutside(true);
        // The transparent window background lets the layout draw its own background instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        cancelView.setOnClickListener(dismissListener);
    }

    /**
     * 设置确认监听器
     */
    public void setSureClickListener(View.OnClickListener click) {
        sureView.setOnClickListener(click);
    }

    /**
     * 设置取消监听器
     */
    public void setCancelClickListener(View.OnClickListener click) {
        // Replaces the default dismissal, so the given listener must dismiss the dialog itself if
        // that is wanted.
        cancelView.setOnClickListener(click);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * Writes to the layout's title view rather than the window title.
     */
    @Override
    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PermissionCommonDialog.this.dismiss();
        }
    };
}
