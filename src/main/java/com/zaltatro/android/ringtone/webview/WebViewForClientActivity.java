/*
 * Web page screen whose fixed title comes from key_title, not from the page.
 */
package com.zaltatro.android.ringtone.webview;

/**
 * 带固定标题的应用内网页，标题由 key_title 传入
 */
public class WebViewForClientActivity extends WebViewActivity {

    @Override
    protected String getPageTitle() {
        return getIntent().getStringExtra("key_title");
    }
}
