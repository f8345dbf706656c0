/*
 * Object the web page calls through the JavaScript name it is registered under, letting the page
 * close its host screen or read the app's version code.
 */
package com.zaltatro.android.ringtone.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.zaltatro.android.ringtone.app.KGRingApplication;

/**
 * 网页与程序的桥接对象，网页中以 "listner" 访问
 */
public class WebJsBridge {
    private Context context;

    public WebJsBridge(Context context) {
        this.context = context;
    }

    /**
     * 关闭当前页面
     */
    @JavascriptInterface
    public void tofinish() {
        // Only an Activity context can be finished, so any other context makes this call do
        // nothing.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @JavascriptInterface
    public String getVersion() {
        // The version code is returned as a string so the page gets text.
        return String.valueOf(KGRingApplication.getMyApplication().getVersionCode());
    }
}
