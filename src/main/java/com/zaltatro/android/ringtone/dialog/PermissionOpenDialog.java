/*
 * Builds a non-cancelable dialog that explains, in HTML-formatted text, what stops working without
 * storage and device-information permissions. It offers open and close buttons whose behaviour the
 * caller supplies. No click handling is wired here, so callers should set both listeners before
 * showing the dialog; otherwise neither button closes it.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

public class PermissionOpenDialog extends Dialog {

    private View openButton;
    private View closeButton;

    public PermissionOpenDialog(Context context) {
        super(context, R.style.dialogStyle);
        setContentView(R.layout.permission_ringtone_open_second);
        TextView contentView = (TextView) findViewById(R.id.permission_open_text);
        // Html.fromHtml renders the <br> tags as line breaks and the <b> runs as bold headings.
        contentView.setText(Html.fromHtml("正常使用动来电的完整功能需要获取存储权限和设备信息。" +
                "<br><br><b>未授权存储权限会有以下问题：</b>" +
                "<br>1、无法播放或下载铃声；" +
                "<br>2、无法设置铃声；" +
                "<br>3、无法使用视频铃声、锁屏视频、动态壁纸等功能；" +
                "<br>4、无法制作铃声或视频。" +
                "<br><br><b>未授权设备信息会有以下问题：</b>" +
                "<br>1、影响铃声或视频的推荐。"));
        openButton = findViewById(R.id.permission_open);
        closeButton = findViewById(R.id.permission_close);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    /**
     * Replaces any earlier listener; the listener itself must dismiss the dialog if that is
     * wanted.
     */
    public void setOpenClickListener(View.OnClickListener listener) {
        openButton.setOnClickListener(listener);
    }


    public void setCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
