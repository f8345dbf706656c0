package com.lanbetec.ktv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanbetec.ktv.R;

public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.dialogForLoadingStyle);
        setContentView(View.inflate(context, R.layout.dialog_common_loading, null));
        messageView = (TextView) findViewById(R.id.dialog_content);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Controls back-key and outside-touch dismissal together.
     */
    public void setDismissible(boolean value) {
        setCancelable(value);
        setCanceledOnTouchOutside(value);
    }
}
