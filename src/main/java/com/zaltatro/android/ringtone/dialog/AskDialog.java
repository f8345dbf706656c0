/*
 * Shows a yes/no prompt built from an HTML string or a string resource, with cancel and OK
 * buttons. Both buttons report to the single listener passed in, which must tell them apart by
 * view id. The Back key does nothing, so only a button press ends the prompt, and the button
 * labels can be changed after construction.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionFixHelper;

public class AskDialog extends Dialog {


    private View.OnClickListener clickListener;

    public AskDialog(Context context, View.OnClickListener l, String message) {
        super(context, R.style.dialogStyle);
        clickListener = l;
        setMessage(message);
    }
    public AskDialog(Context context, View.OnClickListener l,int message) {
        super(context, R.style.dialogStyle);
        clickListener = l;
        setMessageRes(message);
    }

    /**
     * Left empty so that Back neither cancels nor dismisses the prompt.
     */
    @Override
    public void onBackPressed() {
    }

    void setMessage(String message) {
        setContentView(R.layout.ask_dialog_layout);
        TextView tv = (TextView) findViewById(R.id.promote_text);
        // The message is parsed as HTML, so any tags in it are rendered as formatting rather than
        // shown as text.
        tv.setText(Html.fromHtml(message));
        findViewById(R.id.ringtone_common_dialog_btn_cancel).setOnClickListener(clickListener);
        findViewById(R.id.ringtone_common_dialog_btn_ok).setOnClickListener(clickListener);
    }
    void setMessageRes(int message) {
        setContentView(R.layout.ask_dialog_layout);
        TextView tv = (TextView) findViewById(R.id.promote_text);
        // For the default-dialer reset prompt, when the permission tip is needed, a built text
        // replaces the resource. It names either the lock-screen or the background pop-up
        // permission, depending on useLockScreenPermission, and then the default dialer change.
        if (message==R.string.setting_reset_default_dial_app && PermissionFixHelper.needsPermissionTip()) {
            String text = "替换来电页面需开启以下权限：\n 1." + (PermissionFixHelper.useLockScreenPermission()?"锁屏下显示界面":"后台弹出界面") + "权限\n 2.更改默认拨号应用";
            tv.setText(text);
        } else {
            tv.setText(message);
        }
        findViewById(R.id.ringtone_common_dialog_btn_cancel).setOnClickListener(clickListener);
        findViewById(R.id.ringtone_common_dialog_btn_ok).setOnClickListener(clickListener);
    }

    /**
     * The lookup is null-checked, so calling this before a layout is set does nothing.
     */
    public void setOkText(String text) {
        Button b = (Button) findViewById(R.id.ringtone_common_dialog_btn_ok);
        if (b != null)
            b.setText(text);
    }

    public void setCancelText(String text) {
        Button b = (Button) findViewById(R.id.ringtone_common_dialog_btn_cancel);
        if (b != null)
            b.setText(text);
    }
}
