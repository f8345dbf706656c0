package com.zaltatro.android.ringtone.webview;

/**
 * 彩铃订购H5页面，网页通过 listner.tofinish() 关闭
 */
public class WebViewHActivity extends WebViewActivity {
}
