/*
 * A guidance dialog like PermissionCommonDialog, but styled by its own theme, with HTML or spanned
 * message text, editable button labels, an optional alternate background and a reset for reuse.
 * Cancel dismisses by default, and confirm has no action until a listener is set.
 */
package com.zaltatro.android.ringtone.ringcommon.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.ringcommon.R;

/**
 * 引导
 */
public class PermissionTipsDialog extends Dialog {

    protected TextView titleView = null;
    protected TextView contentView = null;

    private TextView cancelView, sureView;
    private View mainView;

    public PermissionTipsDialog(Activity context) {
        super(context,R.style.dialog);
        setContentView(R.layout.permission_tips_dialog_layout);
        mainView = findViewById(R.id.main_view);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        cancelView = (TextView) findViewById(R.id.cancelTxt);
        sureView = (TextView) findViewById(R.id.sureTxt);
        setCanceledOnTouchOutside(true);
        cancelView.setOnClickListener(dismissListener);
    }

    /**
     * 复用前恢复初始状态：确认无监听，取消只关闭对话框
     */
    public void reset() {
        // Needed when one instance is shown again with different actions, since listeners set
        // earlier would otherwise still fire. Text and background changes are not undone.
        sureView.setOnClickListener(null);
        cancelView.setOnClickListener(dismissListener);
    }

    public void setCircleBackground(){
        // Swaps only the background drawable of the main view, and nothing here restores the
        // earlier one.
        mainView.setBackgroundResource(R.drawable.ring_circle_dialog_bg2);
    }

    /**
     * 设置确认监听器
     */
    public void setSureClickListener(View.OnClickListener click) {
        sureView.setOnClickListener(click);
    }

    /**
     * 设置取消监听器
     */
    public void setCancelClickListener(View.OnClickListener click) {
        // Replaces the default dismissal until reset puts it back.
        cancelView.setOnClickListener(click);
    }

    public void setContent(String content) {
        // The string is parsed as HTML, so tags become formatting and characters such as < must be
        // escaped to show as written.
        contentView.setText(Html.fromHtml(content));
    }
    public void setContentSpanned(Spanned content) {
        // Shows already-styled text as given, without HTML parsing.
        contentView.setText(content);
    }

    @Override
    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    public void setSureText(String text){
        sureView.setText(text);
    }

    public void setCancelText(String text){
        cancelView.setText(text);
    }

    /**
     * Kept as one field so reset can reattach the same dismissal listener.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PermissionTipsDialog.this.dismiss();
        }
    };
}
