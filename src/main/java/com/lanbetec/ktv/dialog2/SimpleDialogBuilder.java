/*
 * Builds a LoadingDialog with an optional message and a dismissible flag. It does not extend
 * AbstractDialogBuilder, so cancelable defaults to false here.
 */
package com.lanbetec.ktv.dialog2;

import android.app.Dialog;
import android.content.Context;

import com.lanbetec.ktv.dialog.LoadingDialog;

public class SimpleDialogBuilder {

    private boolean cancelable;

    private String title;

    public Dialog createDialog(Context context) {
        LoadingDialog dialog = new LoadingDialog(context) ;
        // A null title leaves the dialog's default message unchanged.
        if (title != null) {
            dialog.setMessage(title);
        }
        dialog.setDismissible(cancelable);
        return dialog;
    }

    public SimpleDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public SimpleDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }
}
