/*
 * Shows an ad page in a WebView built from intent extras, supplying the URL, title, ad info, image
 * and video id. readIntent fills the fields, initViews binds the views once, and setupWebView
 * attaches the clients and loads the URL. onNewIntent repeats readIntent and setupWebView to reuse
 * the screen for a new page. http and https links load in place and other schemes go to a browser.
 * Downloads open https targets in the browser and hand any others to AdDownloadTask.
 */
package com.zaltatro.android.ringtone.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.download.AdDownloadTask;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.framework.component.base.BaseFragmentActivity;

/**
 * desc 广告相关web
 *
 */
public class AdvWebViewActivity extends BaseFragmentActivity implements View.OnClickListener {

    private WebView webView;
    private TextView titleView;
    private ImageView closeButton;
    private ProgressBar progressBar;
    private String url;
    private String title;
    /**
     * The empty default is overwritten by readIntent, which may set it to null when the extra is
     * absent.
     */
    private String imageUrl = "";
    /**
     * DownloadHandler reads this object's fields directly, so handling a download relies on the
     * intent carrying the key_info extra.
     */
    private VideoShow.AdInfo adInfo;
    private String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frament_adv_webview);
        readIntent();
        initViews();
        setupWebView();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, readIntent would keep reading the first intent's extras.
        setIntent(intent);
        readIntent();
        // Views are not looked up again, because the activity and its layout persist; only the
        // clients and the URL are reapplied.
        setupWebView();
    }

    private void readIntent() {
        Intent intent = getIntent();
        url = intent.getStringExtra("key_url");
        title = intent.getStringExtra("key_title");
        adInfo = (VideoShow.AdInfo) intent.getSerializableExtra("key_info");
        imageUrl = intent.getStringExtra("key_img");
        videoId = intent.getStringExtra("key_video_id");
        try {
            //从推送打开时上报统计
            if (intent.getBooleanExtra("isFromPush", false)) {
                StatisticsUtil.onEventWithValue(this, "V430_Allpush_open", "\u6781\u5149");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.baseWebView);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        closeButton = (ImageView) findViewById(R.id.common_left_iv);
        progressBar = (ProgressBar) findViewById(R.id.webview_ProgressBar);
    }

    /**
     * Also called from onNewIntent, so it replaces the clients and listeners each time and then
     * loads the current url field.
     */
    private void setupWebView() {
        closeButton.setOnClickListener(this);
        //webView消息监听,修改标题
        WebChromeClient wvcc = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value makes it visible again, so a later
                // navigation shows progress once more.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String htmlTitle) {
                // A title passed in the intent always wins, and the page's own title is shown only
                // when none was given.
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                } else {
                    titleView.setText(htmlTitle);
                }
            }

        };
        WebViewClient client = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String wurl) {
                Logger.logDebugTagged("debug", "url---===>" + wurl);
                // Because "http" is a prefix of "https", both schemes load inside this WebView.
                // Any other scheme is passed to PageNavigator, and the true return stops the
                // WebView from loading it itself.
                if (wurl.startsWith("http")) {
                    // 用当前app打开这个url地址
                    view.loadUrl(wurl);
                } else {
                    try {
                        // 交给外部处理这个url地址
                        PageNavigator.openUrlInBrowser(AdvWebViewActivity.this, wurl, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String wurl) {
                Logger.logDebugTagged("debug", "url---===>" + wurl);
                // Repeats the title rule after each page finishes, so the header is set even for a
                // page that never sends a title.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                } else {
                    titleView.setText(view.getTitle());
                }

            }

        };
        // 设置支持DOM储存
        webView.getSettings().setDomStorageEnabled(true);
        // 设置支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置一个桥接对象，使网页能访问到程序代码
        webView.addJavascriptInterface(new WebJsBridge(this), "listner");
        // 添加一个下载监听器
        webView.setDownloadListener(new DownloadHandler());
        // 设置webView事件处理监听器
        webView.setWebViewClient(client);
        // 设置webView消息回调监听器
        webView.setWebChromeClient(wvcc);
        // 设置浏览器UserAgent
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + "  kgringtongAndroid,Mobile,Android,versionName=" + KGRingApplication.getMyApplication().getVersionName() + "versionCode=" + KGRingApplication.getMyApplication().getVersionCode());
        // Loaded last so that the first request already uses all the settings and clients above.
        webView.loadUrl(url);
    }

    /**
     * Prefers the ad's own download_url over the URL the page offered. An https target opens in
     * the browser, and anything else is downloaded by AdDownloadTask with the image, title, video
     * id and ad id. For example, an empty download_url and a page URL starting "https" sends the
     * browser to the page URL.
     */
    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            AdDownloadTask adTask = new AdDownloadTask(AdvWebViewActivity.this, title, imageUrl);
            if (!TextUtils.isEmpty(adInfo.download_url)) {
                if (adInfo.download_url.startsWith("https")) {
                    PageNavigator.openUrlInBrowser(AdvWebViewActivity.this, adInfo.download_url, false);
                } else {
                    adTask.startDownload(imageUrl, adInfo.download_url, videoId, title, adInfo.ad_id);
                }
            } else {
                if (url.startsWith("https")) {
                    PageNavigator.openUrlInBrowser(AdvWebViewActivity.this, url, false);
                } else {
                    adTask.startDownload(imageUrl, url, videoId, title, adInfo.ad_id);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_left_iv:
                // Walks back through the page history first and closes the screen only when there
                // is no history left.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // The hardware back key follows the same rule as the close button, going back a page
        // before leaving.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Child views are removed and loading stopped before destroy, and the field is nulled so
        // later callbacks see no WebView.
        if (webView != null) {
            //移除子视图
            webView.removeAllViews();
            //停止加载
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
