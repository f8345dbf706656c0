/*
 * Base dialog for layouts that contain an OK button and a Cancel button with fixed ids. Each time
 * content is set, onContentChanged looks up both buttons and throws if either is missing, then
 * makes Cancel dismiss by default. Subclasses then call the protected setters to replace listeners
 * and labels.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zaltatro.android.ringtone.R;

public class CommonButtonDialog extends Dialog {
    protected Context context;
    private Button okButton;

    private Button cancelButton;

    /**
     * Shared default for the cancel button, reattached on every content change.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public CommonButtonDialog(Context context) {
        // A theme id of 0 selects the default dialog theme.
        this(context, 0);
    }

    public CommonButtonDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;

        // Runs in the constructor, ahead of any subclass setContentView, because window features
        // cannot be requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // setContentView triggers this, so okButton and cancelButton stay null until a subclass
        // sets content; the setters below depend on that having happened.
        if ((okButton = (Button) findViewById(R.id.ringtone_common_dialog_btn_ok)) == null) {
            throw new RuntimeException(
                    "Your content must have a ImageButton whose id attribute is 'R.id.ringtone_common_dialog_btn_ok'");
        }

        if ((cancelButton = (Button) findViewById(R.id.ringtone_common_dialog_btn_cancel)) == null) {
            throw new RuntimeException(
                    "Your content must have a ImageButton whose id attribute is 'R.id.ringtone_common_dialog_btn_cancel'");
        }

        cancelButton.setOnClickListener(dismissListener);
    }

    protected void setOkClickListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    /**
     * Replaces the default dismiss listener, so the new listener must dismiss the dialog itself if
     * closing is wanted.
     */
    protected void setCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    protected void setCancelText(String str) {
        cancelButton.setText(str);
    }

    protected void setOkText(String str) {
        okButton.setText(str);
    }
}
