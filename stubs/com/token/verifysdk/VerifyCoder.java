// Stand-in for the unserved slide-captcha SDK (com.token.verifysdk, under its public names:
// VerifyCoder.getVerifyCoder() the instance, getWebView(Context, jsurl, listener) the captcha view,
// VerifyListener its listener with onVerifySucc(ticket, randstr) on a pass and onVerifyFail() on
// close). There is no captcha service: the view is a blank page and no pass is ever reported, so
// the user can only close the dialog.
package com.token.verifysdk;

import android.content.Context;
import android.webkit.WebView;

public class VerifyCoder {
    private static final VerifyCoder INSTANCE = new VerifyCoder();

    public interface VerifyListener {
        void onVerifySucc(String ticket, String randstr);

        void onVerifyFail();
    }

    public static VerifyCoder getVerifyCoder() {
        return INSTANCE;
    }

    public WebView getWebView(Context context, String jsurl, VerifyListener listener) {
        WebView webView = new WebView(context);
        webView.loadUrl("about:blank");
        return webView;
    }
}
