/*
 * Dialog wrapper with two static factories that build a title-less dialog, set its content and
 * shape its window: full width, height wrapped to content. createGravityDialog takes the position
 * from a gravity array and an optional animation style. createMenuDialog pins the dialog to the
 * bottom centre with fixed styles. Neither factory shows the dialog; the caller must call show().
 */
package com.zaltatro.android.ringtone.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.android.ringtone.R;

public class CustomDialog extends Dialog {

    /**
     * Set only by setDialogView, so getDialogView returns null for dialogs built by
     * createMenuDialog, which uses setContentView directly.
     */
    private View contentView;

    /**
     * 手动设置View到Dialog
     */
    public void setDialogView(View contentView) {
        this.contentView = contentView;
        setContentView(contentView);
    }

    public View getDialogView() {
        return contentView;
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static CustomDialog createGravityDialog(Context context, View v, int[] gravity,
                                                   Integer windowAnimations) {
        CustomDialog dialog = new CustomDialog(context, R.style.dialogStyle);
        // Must come before the content is set, because Android rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setDialogView(v);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        if (gravity == null) {
            window.setGravity(Gravity.CENTER);
        } else {
            // Gravity flags are OR'd together, e.g. {Gravity.BOTTOM, Gravity.CENTER_HORIZONTAL}
            // becomes BOTTOM | CENTER_HORIZONTAL. An array of length 0, or longer than 4, falls to
            // CENTER.
            switch (gravity.length) {
                case 1:
                    window.setGravity(gravity[0]);
                    break;
                case 2:
                    window.setGravity(gravity[0] | gravity[1]);
                    break;
                case 3:
                    window.setGravity(gravity[0] | gravity[1] | gravity[2]);
                    break;
                case 4:
                    window.setGravity(gravity[0] | gravity[1] | gravity[2] | gravity[3]);
                    break;
                default:
                    window.setGravity(Gravity.CENTER);
                    break;
            }
        }

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (null != windowAnimations) {
            window.setWindowAnimations(windowAnimations);
        }
        // The params object from getAttributes is only edited locally, and it takes effect on the
        // window only through this call.
        window.setAttributes(params);

        return dialog;
    }

    public static CustomDialog createMenuDialog(Context context, View v) {
        CustomDialog dialog = new CustomDialog(context, R.style.menudialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setDialogView is bypassed here, so the dialog's stored contentView stays null.
        dialog.setContentView(v);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setWindowAnimations(R.style.mystyle);
        window.setAttributes(params);
        return dialog;
    }

}
