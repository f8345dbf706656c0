/*
 * Shows merge progress in a round view with a hint text and a cancel button, and cannot be
 * dismissed by the back key or outside taps.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.dialog.RoundProgressView;

public class VideoMergeProgressDialog extends Dialog {

    private RoundProgressView progressView;
    private TextView cancelButton;
    private TextView hintText;
    private View.OnClickListener cancelListener;

    public VideoMergeProgressDialog(Context context) {
        super(context, R.style.dialog);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.video_merge_progress_dialog);
        super.onCreate(savedInstanceState);

        progressView = (RoundProgressView) findViewById(R.id.video_progress);
        hintText = (TextView) findViewById(R.id.video_hint);
        cancelButton = (TextView) findViewById(R.id.video_progress_cancel);
        // The listener is applied only here, so setCancelListener must be called before the dialog
        // is first created.
        cancelButton.setOnClickListener(cancelListener);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    public void setProgress(int progress) {
        // Calls made before onCreate find no view and are dropped; setHint behaves the same way.
        if (progressView != null)
            progressView.setProgress(progress);
    }

    public void setHint(String str) {
        if (hintText != null)
            hintText.setText(str);
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
