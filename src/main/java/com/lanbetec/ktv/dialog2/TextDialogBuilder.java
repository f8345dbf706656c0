/*
 * Builds a ConfirmDialog from the inherited callback, interceptor, cancelable and title, plus this
 * class's own text, button, colour, width and close-icon settings. Each optional setting is
 * applied only when set, meaning non-null or positive, so unset ones keep the dialog's defaults.
 */
package com.lanbetec.ktv.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.lanbetec.ktv.dialog.ConfirmDialog;

public class TextDialogBuilder extends AbstractDialogBuilder<TextDialogBuilder> {
    private CharSequence message;
    private String positiveButton;
    private String negativeButton;
    /**
     * Package-private, so classes in this package can set it directly as well as through
     * setContentRes.
     */
    int contentRes;
    private boolean leftAligned;
    private boolean showCloseIcon;

    int width;

    public Dialog createDialog(Context context) {
        ConfirmDialog dialog = new ConfirmDialog(context, callback,interceptor);
        // Here cancelable controls whether the cancel button is visible, not whether the dialog
        // can be dismissed.
        dialog.setCancelVisible(cancelable);
        dialog.setContent(message);
        if (leftAligned) {
            // Left alignment also sets the content text size to 15.
            dialog.getContentText().setGravity(Gravity.TOP|Gravity.LEFT);
            dialog.getContentText().setTextSize(15);
        }
        if (title != null) {
            dialog.setTitle(title);
        }
        // The positive-button text goes to the cancel button, and the negative-button text goes to
        // the OK button.
        if (positiveButton != null) {
            dialog.setCancelText(positiveButton);
        }

        if (negativeButton != null) {
            dialog.setOkText(negativeButton);
        }
        // Passed to setCancelTextColor, and only values above zero are applied.
        if (contentRes > 0) {
            dialog.setCancelTextColor(contentRes);
        }
        if (width > 0) {
            // Overwrites only the width of the content view's existing layout params, so the view
            // must already have params.
            ViewGroup.LayoutParams params = dialog.getContentView().getLayoutParams();
            params.width = width;
            dialog.getContentView().setLayoutParams(params);
        }
        if (showCloseIcon) {
            dialog.setCloseVisible(true);
        }
        return dialog;
    }

    public TextDialogBuilder setLeftAligned(boolean leftAligned) {
        this.leftAligned = leftAligned;
        return this;
    }

    public TextDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public TextDialogBuilder setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
        return this;
    }

    public TextDialogBuilder setNegativeButton(String negativeButton) {
        this.negativeButton = negativeButton;
        return this;
    }

    public TextDialogBuilder setContentRes(int contentRes) {
        this.contentRes = contentRes;
        return this;
    }

    public TextDialogBuilder setShowCloseIcon(boolean showCloseIcon) {
        this.showCloseIcon = showCloseIcon;
        return this;
    }

    public TextDialogBuilder setWidth(int width) {
        this.width = width;
        return this;
    }
}
