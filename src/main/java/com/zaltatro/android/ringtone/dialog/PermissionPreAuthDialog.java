/*
 * A permission pre-authorisation dialog with fixed explanatory text and two views whose click
 * handling the caller supplies. It cannot be closed by touching outside or by the back key, so the
 * caller's listeners must dismiss it.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

public class PermissionPreAuthDialog extends Dialog {
    private View openView;
    private View closeView;

    public PermissionPreAuthDialog(Context context) {
        super(context, R.style.dialogStyle);
        setContentView(R.layout.permission_ringtone_open);
        TextView content = (TextView) findViewById(R.id.permission_open_text);
        // Html.fromHtml turns each <br> into a line break, so the three parts show on separate
        // lines.
        content.setText(Html.fromHtml("动来电需要获取存储权限和设备信息用于：<br>1、音频的正常播放和下载；<br>2、读取本地视频，以保证视频铃声的正常使用。"));
        openView = findViewById(R.id.permission_open);
        closeView = findViewById(R.id.permission_close);
        // With both off, only the caller's open and close listeners can end the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Replaces any listener set earlier on the open view.
     */
    public void setOpenClickListener(View.OnClickListener listener) {
        openView.setOnClickListener(listener);
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }
}
