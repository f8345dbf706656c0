/*
 * Hosts a slide-verification web view from VerifyCoder and reports the outcome to a
 * DialogCallback. The dialog is 82% of the screen width. Once the content frame first has a
 * nonzero width, the web view is created with the current token and added with a height of 76% of
 * that width. Success, failure and the cancel button each notify the callback, when one was given,
 * and close the dialog.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.util.ScreenUtils;

public class SlideVerifyDialog extends Dialog implements com.token.verifysdk.VerifyCoder.VerifyListener {

    private final DialogCallback callback;
    private final FrameLayout contentLayout;
    private String token;

    public SlideVerifyDialog(Context context, final DialogCallback callback) {
        super(context, R.style.AppDialogTheme);

        this.callback = callback;
        // For a 1080-pixel-wide screen, 1080 * 0.82 = 885.6, which truncates to 885 pixels.
        setContentView(View.inflate(context, R.layout.dialog_slide_verify_code, null), new ViewGroup.LayoutParams((int) (ScreenUtils.getScreenWidth(getContext()) * 0.82F), ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout = findViewById(R.id.content);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = contentLayout.getWidth();
                if (width > 0) {
                    contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    WebView webView = com.token.verifysdk.VerifyCoder.getVerifyCoder().getWebView(SlideVerifyDialog.this.getContext(), token, SlideVerifyDialog.this);
                    contentLayout.addView(webView, new FrameLayout.LayoutParams(width, (int) (width * 0.76F)));
                }
            }
        });
    }

    /**
     * The token is read only when the layout listener creates the web view, so it must be set
     * before that first measured pass; requestLayout prompts another pass.
     */
    public void setToken(String token) {
        this.token = token;
        contentLayout.requestLayout();
    }

    @Override
    public void onVerifySucc(String message, String ticket) {
        if (callback != null) {
            callback.onMessage(message, ticket);
        }
        dismiss();
    }

    @Override
    public void onVerifyFail() {
        if (callback != null) {
            callback.onFinish();
        }
        dismiss();
    }
}
