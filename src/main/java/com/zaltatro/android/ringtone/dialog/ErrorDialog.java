/*
 * Error message dialog with settable text, an OK button whose listener the caller supplies, and a
 * cancel button that can be hidden. Back presses and outside touches are blocked, and no button
 * gets a dismiss action here, so the caller's code has to close the dialog.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

public class ErrorDialog extends Dialog {

    private TextView contentView;

    private TextView cancelButton;

    /**
     * Has no click listener until setOkClickListener is called.
     */
    private TextView okButton;

    public ErrorDialog(Context context) {
        super(context, R.style.dialogStyle);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_make_error);
        contentView =  (TextView) findViewById(R.id.content);
        cancelButton = (TextView) findViewById(R.id.ringtone_common_dialog_btn_cancel);
        okButton = (TextView) findViewById(R.id.ringtone_common_dialog_btn_ok);

        setCanceledOnTouchOutside(false);

        //屏蔽返回键
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Returning true consumes back presses; other keys are left to default handling.
                if( i == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 设置内容
     * @param content
     */
    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * 设置 ok 的点击事件
     * @param listener
     */
    public void setOkClickListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    /**
     * 是否显示 cancel 按钮
     * @param visiblity
     */
    public void setCancelVisibility(int visiblity){
        // Takes View.VISIBLE, View.INVISIBLE or View.GONE; the cancel button gets no listener in
        // this class.
        cancelButton.setVisibility(visiblity);
    }
}
