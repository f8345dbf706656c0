/*
 * Shows a modal dialog with a title, a message and a single OK button, and can finish the host
 * Activity when OK is pressed. The constructor stores its arguments and builds the view
 * immediately, so the title and message are fixed once the dialog is created. The dialog blocks
 * cancel, outside touches and the back key, which leaves the OK button as the user's way to close
 * it.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

import java.lang.ref.WeakReference;

public class AboutDialog extends Dialog {
    private TextView msgView, titleView;
    private Button okButton;

    private CharSequence title, message;
    /**
     * Held weakly so the dialog does not keep its Activity reachable; getActivity returns null
     * once that Activity has been collected.
     */
    protected WeakReference<Activity> activityRef;
    private boolean finishActivity = false;

    public AboutDialog(Activity context, CharSequence title, CharSequence msg,
                       boolean finishActivity) {
        super(context, R.style.dialogStyle);
        this.activityRef = new WeakReference<Activity>(context);
        this.title = title;
        this.message = msg;
        this.finishActivity = finishActivity;
        initView();
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    private void initView() {
        setContentView(R.layout.ringtone_aboutdialog);
        msgView = (TextView) findViewById(R.id.msg);
        titleView = (TextView) findViewById(R.id.search_view_mEditText);
        okButton = (Button) findViewById(R.id.common_dialog_btn_ok);
        okButton.setOnClickListener(okClickListener);
        titleView.setText(title);
        msgView.setText(message);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Returning true consumes the back key so it cannot close the dialog; every other key
        // falls through to default handling.
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }


    private View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_dialog_btn_ok:
                    try {
                        dismiss();

                        // Dismisses first, then finishes the Activity only if that was requested
                        // and the weak reference still resolves; exceptions are printed so they do
                        // not escape the click handler.
                        if (finishActivity && getActivity() != null) {
                            getActivity().finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


}
