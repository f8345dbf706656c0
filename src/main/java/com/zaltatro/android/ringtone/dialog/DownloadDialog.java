/*
 * A download prompt dialog that shows a caller-supplied message, optionally loads a logo from a
 * URL, and labels its confirm button from an integer download state. Both buttons report to the
 * single listener passed in, so the caller tells them apart by view id.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;

/**
 * 下载提示弹框
 */
public class DownloadDialog extends Dialog {
    private View.OnClickListener clickListener;

    public DownloadDialog(Context context, View.OnClickListener clickListener, String text, int state, String logoUrl) {
        super(context, R.style.dialogStyle);
        this.clickListener = clickListener;
        setupViews(context, text, state, logoUrl);
    }

    void setupViews(Context mContext, String text, int state, String logoUrl) {
        setContentView(R.layout.download_dialog_layout);
        TextView promote_text = (TextView) findViewById(R.id.promote_text);
        promote_text.setText(text);
        ImageView logo = (ImageView) findViewById(R.id.logo);
        // With a null or empty URL no load is started, so the logo keeps whatever image the layout
        // gives it.
        if (!TextUtils.isEmpty(logoUrl)) {
            ImageLoader.loadImage(logoUrl, logo, R.drawable.kugou_app_icon);
        }
        Button ringtone_dialog_btn_sure =  (Button) findViewById(R.id.ringtone_dialog_btn_sure);
        // Only the states 3, 5, 4 and -1 change the label; any other value leaves the button text
        // from the layout.
        if (state == 3) {
            ringtone_dialog_btn_sure.setText("下载中");
        } else if (state == 5) {
            ringtone_dialog_btn_sure.setText("已下载");
        } else if (state == 4) {
            ringtone_dialog_btn_sure.setText("立即下载");
        } else if (state == -1) {
            ringtone_dialog_btn_sure.setText("下载失败");
        }
        findViewById(R.id.ringtone_dialog_btn_cancel).setOnClickListener(clickListener);
        findViewById(R.id.ringtone_dialog_btn_sure).setOnClickListener(clickListener);
    }

}
