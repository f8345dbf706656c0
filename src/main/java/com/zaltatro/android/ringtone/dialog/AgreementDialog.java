/*
 * Shows a dialog that loads an agreement page from a given url in an embedded WebView, with a
 * title, a load progress bar and two text buttons whose labels come from the caller. The
 * constructor sets the layout, finds the views and configures the WebView, then starts the page
 * load, so the agree and disagree listeners can be attached any time after construction. While the
 * page loads, the chrome client drives the progress bar, and both clients keep the title view
 * filled, preferring pageTitle when it is non-empty. Links on the agreement's own scheme and host
 * stay in the WebView, while other links and downloads go to an outside ACTION_VIEW activity.
 */
package com.zaltatro.android.ringtone.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.webview.WebJsBridge;

public class AgreementDialog extends Dialog {
    private TextView agreeButton;
    private TextView disagreeButton;
    /**
     * Base page url, and the reference for deciding which clicked links stay inside the WebView.
     */
    private String url;
    private WebView webView;
    /**
     * Title override: when non-empty it wins over the page's own title in both title callbacks.
     */
    private String pageTitle;
    private ProgressBar progressBar;
    private TextView titleView;

    public AgreementDialog(Context context, String agreeText, String disagreeText, String url) {
        super(context, R.style.dialogStyle);
        initContent(agreeText, disagreeText, url);
    }

    void initContent(String agreeText, String disagreeText, String url) {
        // The layout must be set first, since every findViewById below, including those in
        // bindViews, searches it.
        setContentView(R.layout.dialog_agreement_confirm);
        this.url = url;
        bindViews();
        titleView = (TextView) findViewById(R.id.dialog_title);
        disagreeButton = (TextView) findViewById(R.id.no_agree);
        agreeButton = (TextView) findViewById(R.id.agree);
        disagreeButton.setText(disagreeText);
        agreeButton.setText(agreeText);
        // Runs last because it needs webView and progressBar from bindViews and titleView for its
        // title callbacks, and it starts the page load.
        setupWebView();
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.baseWebView);
        progressBar = (ProgressBar) findViewById(R.id.webview_ProgressBar);
    }

    private void setupWebView() {
        WebChromeClient chromeClient = new WebChromeClient() {
            // Progress 100 hides the bar, and any lower value shows it again if an earlier load
            // hid it, so a second navigation after a finished page shows progress again.
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    AgreementDialog.this.progressBar.setVisibility(View.GONE);
                } else {
                    if (AgreementDialog.this.progressBar.getVisibility() == View.GONE) {
                        AgreementDialog.this.progressBar.setVisibility(View.VISIBLE);
                    }
                    AgreementDialog.this.progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, AgreementDialog.this.pageTitle);
                if (!TextUtils.isEmpty(AgreementDialog.this.pageTitle)) {
                    AgreementDialog.this.titleView.setText(AgreementDialog.this.pageTitle);
                } else {
                    AgreementDialog.this.titleView.setText(title);
                }
            }
        };
        WebViewClient webViewClient = new WebViewClient() {
            // Returning true means the WebView never navigates on its own. A link with the same
            // scheme and host, such as another page under the agreement's host, is loaded here by
            // loadUrl, while a different host or a scheme such as mailto is handed to whatever app
            // handles ACTION_VIEW.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri target = Uri.parse(url);
                Uri home = Uri.parse(AgreementDialog.this.url);
                if (TextUtils.equals(target.getScheme(), home.getScheme())
                        && TextUtils.equals(target.getHost(), home.getHost())) {
                    view.loadUrl(url);
                } else {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, target));
                }
                return true;
            }

            // Sets the title again once loading ends, reading the WebView's current title, so the
            // header is filled even if no onReceivedTitle call arrived.
            @Override
            public void onPageFinished(WebView view, final String url) {
                Logger.logDebugTagged("debug", "url---===>" + url);
                if (!TextUtils.isEmpty(AgreementDialog.this.pageTitle)) {
                    AgreementDialog.this.titleView.setText(AgreementDialog.this.pageTitle);
                } else {
                    AgreementDialog.this.titleView.setText(view.getTitle());
                }
            }

        };
        @SuppressLint("JavascriptInterface") WebSettings settings =  webView.getSettings();
        settings.setDomStorageEnabled(true);
        WebJsBridge jsBridge = new WebJsBridge(getContext());
        // Exposes the bridge to page scripts under the name listner; page scripts can reach it
        // once JavaScript is enabled on the next line.
        webView.addJavascriptInterface(jsBridge, "listner");
        webView.getSettings().setJavaScriptEnabled(true);
        // Downloads are not saved here; the file url is passed to an outside viewer instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        });
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.setHorizontalScrollBarEnabled(false);
        // Identifies the app and its version name to the server through the user agent.
        webView.getSettings().setUserAgentString("kgringtongAndroid,Mobile,Android,versionName=" +
                KGRingApplication.getMyApplication().getVersionName());
        // Loaded only after both clients are attached, so the first page's progress, title and
        // link callbacks all reach this dialog.
        webView.loadUrl(url);
    }

    public void setAgreeListener(View.OnClickListener listener) {
        agreeButton.setOnClickListener(listener);
    }

    public void setDisagreeListener(View.OnClickListener listener) {
        disagreeButton.setOnClickListener(listener);
    }
}
