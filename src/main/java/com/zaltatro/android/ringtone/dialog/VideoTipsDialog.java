/*
 * Shows a borderless tips dialog whose OK button closes it; the tip text is filled in only for
 * type 3.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

public class VideoTipsDialog extends Dialog {
    public VideoTipsDialog(Activity ctx, int type) {
        super(ctx, R.style.dialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCanceledOnTouchOutside(false);
        this.setCancelable(true);
        // Only type 3 sets the tips layout and its text, and the OK button lookup below relies on
        // that layout being in place.
        switch (type) {
            case 3:
                setContentView(R.layout.dialog_video_tips);
                ((TextView) findViewById(R.id.video_tip_content)).setText("1.接收方需安装动来电app并开启相关权限\n2.由于系统限制，iOS用户无法看到去电视频");
            default:
        }
        // OK only dismisses the dialog; Back also cancels it, but touches outside do not.
        findViewById(R.id.video_tips_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoTipsDialog.this.dismiss();
            }
        });
    }
}
