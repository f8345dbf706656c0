/*
 * Success dialog shown after a video is applied, with a message chosen by type and share and
 * cancel buttons that both dismiss it. The layout is built in onCreate, so its views exist only
 * once the dialog is first shown.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

public class VideoSetSuccessDialog extends Dialog {
    private int dialogType;
    private final View.OnClickListener shareListener;

    public VideoSetSuccessDialog(Activity ctx, int type, View.OnClickListener listener) {
        super(ctx, R.style.dialogStyle);
        this.dialogType = type;
        this.shareListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_publish);
        TextView message = (TextView) findViewById(R.id.video_set_success);
        // Types 0 to 2 each set their own message; any other type keeps the layout's own text.
        switch (dialogType) {
            case 0:
                message.setText("视频铃声设置成功");
                break;
            case 1:
                message.setText("设壁纸成功");
                break;
            case 2:
                message.setText("设锁屏视频成功");
                break;
        }
        // The share listener is optional: when it is null the button only dismisses, otherwise it
        // runs before the dismiss.
        findViewById(R.id.video_share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (VideoSetSuccessDialog.this.shareListener != null) {
                    VideoSetSuccessDialog.this.shareListener.onClick(v);
                }
                VideoSetSuccessDialog.this.dismiss();
            }
        });
        findViewById(R.id.video_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoSetSuccessDialog.this.dismiss();
            }
        });
    }
}
