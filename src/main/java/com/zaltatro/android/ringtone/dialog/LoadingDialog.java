/*
 * A loading dialog whose content view is sized to the full screen and holds a progress bar. A key
 * listener dismisses it on any key press, so it cannot outlive a back press.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.util.ToolUtils;

public class LoadingDialog extends Dialog {
    private ProgressBar progressBar; //**进度加载控件 */

    public LoadingDialog(Context context) {
        super(context, R.style.dialogForLoadingStyle);
        initViews();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        View view = View.inflate(getContext(), R.layout.ringtone_loading, null);
        // The explicit layout params sized to the screen width and height make the loading view
        // cover the whole screen instead of wrapping its content.
        setContentView(view, new ViewGroup.LayoutParams(ToolUtils.getScreenWidth(getContext()), ToolUtils.getScreenHeight(getContext())));
        progressBar = (ProgressBar) findViewById(R.id.footer_progressBar);
        // Any key press dismisses the dialog; the key is reported as handled only for the back key,
        // so other keys pass on.
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (dialog != null)
                    dialog.dismiss();
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Only delegates to Dialog.show, with no extra behaviour.
     */
    @Override
    public void show() {
        super.show();
    }
}
