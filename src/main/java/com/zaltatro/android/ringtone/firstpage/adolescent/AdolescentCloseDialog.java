/*
 * Shows a dialog layout with four password fields and quit and cancel buttons whose click handlers
 * the caller supplies; the fields are public so the caller can read what was entered.
 */
package com.zaltatro.android.ringtone.firstpage.adolescent;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.android.ringtone.R;

/**
 * 退出登录前输入青少年模式的四位密码
 */
public class AdolescentCloseDialog extends Dialog {

    /**
     * Null until onCreate has inflated the layout.
     */
    public EditText passwordInput1;
    public EditText passwordInput2;
    public EditText passwordInput3;
    public EditText passwordInput4;
    private View.OnClickListener quitListener;
    private View.OnClickListener cancelListener;

    public AdolescentCloseDialog(Context context) {
        super(context, R.style.dialogNoBackgroundStyleWithNoAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_adolescent_close);
        passwordInput1 = (EditText) findViewById(R.id.adolescent_password1);
        passwordInput2 = (EditText) findViewById(R.id.adolescent_password2);
        passwordInput3 = (EditText) findViewById(R.id.adolescent_password3);
        passwordInput4 = (EditText) findViewById(R.id.adolescent_password4);
        // Listeners are attached only here, so setQuitListener and setCancelListener must be
        // called before the dialog is first created or shown; setting them later does not reach
        // the buttons.
        findViewById(R.id.adolescent_quit).setOnClickListener(quitListener);
        findViewById(R.id.adolescent_cancel).setOnClickListener(cancelListener);
    }

    public void setQuitListener(View.OnClickListener listener) {
        this.quitListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }
}
