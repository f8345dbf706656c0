// Stand-in for the unserved slide-captcha SDK (com.token.verifysdk, called under its obfuscated
// names: a.a() the instance, a(Context, token, listener) the captcha view, a_2 its listener with
// a(message, ticket) on a pass and a() on close). There is no captcha service: the view is a blank
// page and no pass is ever reported, so the user can only close the dialog.
package com.token.verifysdk;

import android.content.Context;
import android.webkit.WebView;

public class a {
    private static final a INSTANCE = new a();

    public interface a_2 {
        void a(String message, String ticket);

        void a();
    }

    public static a a() {
        return INSTANCE;
    }

    public WebView a(Context context, String token, a_2 listener) {
        WebView webView = new WebView(context);
        webView.loadUrl("about:blank");
        return webView;
    }
}
