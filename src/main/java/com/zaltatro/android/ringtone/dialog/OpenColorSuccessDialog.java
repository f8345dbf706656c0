/*
 * A simple success dialog whose single confirm text view dismisses it.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

public class OpenColorSuccessDialog extends Dialog {
    public OpenColorSuccessDialog(Context context) {
        super(context, R.style.dialogStyle);
        setContentView(R.layout.ringtone_open_color_success);
        initListeners();
    }

    /**
     * Called from the constructor after setContentView, since findViewById needs the inflated
     * layout.
     */
    public void initListeners(){
        TextView textView = (TextView) findViewById(R.id.openColorConfirm);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
