/*
 * Shows a two-button confirmation dialog built on PopMenuDialog. The constructor inflates the
 * layout, binds the buttons and text views, and wires both buttons, so setContent and
 * setSureListener can be called any time after construction. Either button closes the dialog, and
 * only the confirm button first forwards the click to the stored listener.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.PopMenuDialog;

public class CommonDialog extends PopMenuDialog {
    /**
     * Optional; when null, the confirm button only dismisses. setSureListener replaces it rather
     * than adding to it.
     */
    protected View.OnClickListener confirmListener = null;
    private Button sureButton;
    private Button cancelButton;
    private TextView contentText;
    private TextView titleText;


    public CommonDialog(Activity context) {
        super(context);
        this.setContentView(R.layout.newcommon_dialog_layout);
        sureButton = (Button) findViewById(R.id.sureBtn);
        cancelButton = (Button) findViewById(R.id.cancelBtn);
        contentText = (TextView) findViewById(R.id.dialog_content);
        titleText = (TextView) findViewById(R.id.dialog_title);
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonDialog.this.dismiss();
            }
        });

        sureButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog showing.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                CommonDialog.this.dismiss();
            }
        });

    }

    public void setSureListener(View.OnClickListener listener) {
        confirmListener = listener;
    }


    public void setContent(String content) {
        contentText.setText(content);
    }
}
