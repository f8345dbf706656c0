package com.lanbetec.ktv.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.lanbetec.ktv.dialog.callback.ViewFilter;
import com.lanbetec.ktv.utils.CommonUtils;

/**
 * 对话框只有一个标题和内容，两个按钮的通用对话框，可使用内容自定义。默认宽度为260dp
 *
 */
public class ConfirmDialog extends BaseDialog {
    /**
     * Fixed width of 260dp set by the constructor; height wraps the content.
     */
    private final TextView contentText;
    private final TextView cancelButton;
    private final TextView okButton;
    public View contentView;
    private final FrameLayout centerLayout;

    public ConfirmDialog(Context context, DialogCallback listener, ViewFilter callback) {
        super(context, R.style.AppDialogTheme, listener, callback);
        contentView = View.inflate(context, R.layout.dialog_common_confirm, null);
        setContentView(contentView, new ViewGroup.LayoutParams(CommonUtils.dpToPxInt(context, 260f),
                ViewGroup.LayoutParams.WRAP_CONTENT));

        centerLayout = (FrameLayout)findViewById(R.id.dialog_center);
        contentText = (TextView) findViewById(R.id.dialog_content);
        cancelButton = (TextView) findViewById(R.id.dialog_cancel);

        // ViewFilter may take over the center area; when it intercepts, the default content text
        // is removed from the layout but the field stays set.
        if (callback != null) {
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.dialog_center);
            if (callback.shouldIntercept(viewGroup, contentText)) {
                viewGroup.removeView(contentText);
            }
        }

        okButton = (TextView)findViewById(R.id.dialog_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFinish();
                }
                dismiss();
            }
        });

        // Replaces the listener BaseDialog set on the same dialog_cancel view; both call onStart
        // then dismiss.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStart();
                }
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // A titled dialog uses smaller brown content text to set it apart from the title.
        contentText.setTextColor(getContext().getResources().getColor(R.color.textColor_brown));
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
    }

    @Override
    public void setCancelVisible(boolean value) {
        super.setCancelVisible(value);
        // The divider next to cancel is hidden with it so no stray line remains.
        findViewById(R.id.line).setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public void setTitleBold() {
        titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    }

    public void alignContentLeft() {
        contentText.setGravity(Gravity.LEFT);
    }

    /**
     * 设置内容文字的颜色和大小
     * @param color 颜色资源id
     * @param size 字号(dp)
     */
    public void setContentStyle(int color, float size) {
        contentText.setTextColor(getContext().getResources().getColor(color));
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * 设置取消按钮文字的颜色和大小
     * @param color 颜色资源id
     * @param size 字号(dp)
     */
    public void setCancelStyle(int color, float size) {
        ((TextView) cancelView).setTextColor(getContext().getResources().getColor(color));
        ((TextView) cancelView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setContent(CharSequence content) {
        // Empty content hides the whole center area, including any view placed there by
        // ViewFilter.
        if (TextUtils.isEmpty(content)) {
            centerLayout.setVisibility(View.GONE);
            contentText.setText("");
        } else {
            contentText.setText(content);
        }
    }

    public TextView getContentText() {
        return contentText;
    }

    public void setCancelText(String text) {
        ((TextView)cancelView).setText(text);
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    public void setCancelTextColor(int color) {
        ((TextView)cancelView).setTextColor(getContext().getResources().getColor(color));
    }

    /** 右上角的关闭按钮，点击只关闭对话框，不回调 */
    public void setCloseVisible(boolean visible) {
        View closeView = findViewById(R.id.dialog_close);
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public View getContentView() {
        return contentView;
    }
}
