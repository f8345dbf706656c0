/*
 * In-app browser that loads the address passed as key_url, with a progress bar, a title bar and a
 * back button. setupWebView runs before the first load so storage, JavaScript, the page bridge and
 * both clients are in place for that page. getPageTitle is the hook subclasses use to fix the
 * title; while it returns empty, each page's own title is shown. Back, from the key or the
 * title-bar button, first walks the page history and only then closes the screen.
 */
package com.zaltatro.android.ringtone.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.framework.component.base.BaseFragmentActivity;

/**
 * 应用内网页，地址由 key_url 传入，标题取网页标题
 */
public class WebViewActivity extends BaseFragmentActivity implements View.OnClickListener {

    protected WebView webView;
    protected TextView titleView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frament_adv_webview);
        webView = (WebView) findViewById(R.id.baseWebView);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        progressBar = (ProgressBar) findViewById(R.id.webview_ProgressBar);
        ImageView closeButton = (ImageView) findViewById(R.id.common_left_iv);
        closeButton.setOnClickListener(this);
        // Settings and clients must be set before loadUrl, or the first page would load without
        // JavaScript, the bridge or the link handling below.
        setupWebView();
        webView.loadUrl(getIntent().getStringExtra("key_url"));
    }

    /**
     * 页面标题，为空时显示网页标题
     */
    protected String getPageTitle() {
        // Returning null means the page's own title is used.
        return null;
    }

    private void setupWebView() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages reach the bridge by this exact name, so renaming it breaks their calls such as
        // tofinish.
        webView.addJavascriptInterface(new WebJsBridge(this), "listner");
        // The app's version name and code are appended to the default user agent so the server can
        // tell requests from this app apart.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + "  kgringtongAndroid,Mobile,Android,versionName="
                + KGRingApplication.getMyApplication().getVersionName() + "versionCode=" + KGRingApplication.getMyApplication().getVersionCode());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible while loading and is hidden once progress reaches 100.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String htmlTitle) {
                super.onReceivedTitle(view, htmlTitle);
                String title = getPageTitle();
                // A title from getPageTitle wins; for example, a subclass returning a fixed title
                // ignores every page title.
                titleView.setText(TextUtils.isEmpty(title) ? htmlTitle : title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The "http" prefix also matches "https", so both stay inside this view; any other
                // scheme is handed to the system.
                if (url.startsWith("http")) {
                    view.loadUrl(url);
                } else {
                    // 非网页地址交给外部处理
                    try {
                        // If no installed app can open the address, starting it throws, which is
                        // caught so the page stays open.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true in both branches means this code decides every navigation, rather
                // than the WebView's default handling.
                return true;
            }
        });
        String title = getPageTitle();
        if (!TextUtils.isEmpty(title)) {
            // A fixed title is shown at once, before any page title arrives.
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_left_iv) {
            // Stepping back through page history first means the button only closes the screen
            // from the first page.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys, and Back with no history left, go to the default handling, which closes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped and the view destroyed before the activity itself is torn down.
        webView.removeAllViews();
        webView.stopLoading();
        webView.destroy();
        super.onDestroy();
    }
}
