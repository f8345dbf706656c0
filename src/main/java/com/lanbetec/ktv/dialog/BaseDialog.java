package com.lanbetec.ktv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.lanbetec.ktv.dialog.callback.ViewFilter;

/**
 * 基础Dialog 只有关闭按钮点击事件，子类去实现自己的事件
 *
 */
public class BaseDialog extends Dialog {

    /**
     * Called on close: onStart is used for cancel, not for showing.
     */
    protected final DialogCallback listener;
    protected final ViewFilter callback;
    protected TextView titleView;
    protected View cancelView;

    public BaseDialog(Context context, int theme, DialogCallback listener, ViewFilter callback) {
        super(context, theme);
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Views are looked up after setContentView, so subclasses must inflate a layout containing
        // dialog_title and dialog_cancel or the click setup fails.
        titleView = (TextView) findViewById(R.id.dialog_title);
        cancelView = findViewById(R.id.dialog_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStart();
                }
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        // Title may be hidden in the layout; setting one makes it visible.
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    /** 设置取消按钮是否可见 */
    public void setCancelVisible(boolean value) {
        cancelView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

}
