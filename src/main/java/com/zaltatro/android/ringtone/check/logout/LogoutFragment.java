/*
 * Shows the account-deletion web page and lets that page move the host activity to its next step.
 * initWebView loads the URL saved in preferences, or RingUrls.logoutPageUrl when none is saved,
 * and remembers it in logoutPageUrl. It also exposes LogoutJsInterface to page scripts under the
 * name "listner". When a script calls logoffAccount, the call is moved to the UI thread and runs
 * only if the current page's host matches the saved URL's host. It then asks LogoutActivity to
 * show its person fragment. The back action steps back through web history and closes the activity
 * once no history is left.
 */
package com.zaltatro.android.ringtone.check.logout;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.LogoutActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.framework.component.api.RingUrls;

/**
 * 账号注销页面
 */
public class LogoutFragment extends ShowLoadingTitleBarFragment {

	private String tag = LogoutFragment.class.getName();

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Kept so isLogoutPageHost can compare later pages against the page first loaded.
	 */
	private String logoutPageUrl;

	public static LogoutFragment newInstance() {
		LogoutFragment logoutFragment = new LogoutFragment();
		return logoutFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_logout, container,
				false);
		return view;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		initWebView(view);
	}

	private void initWebView(View view) {
		webView = (WebView) view.findViewById(R.id.webview);
		progressBar = (ProgressBar) view
				.findViewById(R.id.webview_progressBar);
		WebChromeClient webChromeClient = new WebChromeClient() {
			// At 100 the bar is hidden; below 100 it is shown again if hidden and its value
			// updated, so a new load brings the bar back.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			// The title bar follows the page title; onPageFinished sets it again once the page has
			// loaded.
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTitle(title);
			}

		};
		WebViewClient client = new WebViewClient() {

			// Loads every link in this same WebView and returns true, so navigation stays inside
			// the fragment instead of opening another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Logger.logDebugTagged("debug", "url---===>" + url);
				setTitle(view.getTitle());
			}

		};	
		WebSettings webSettings = webView.getSettings();
		//启用DOM storage API功能
		webSettings.setDomStorageEnabled(true);
		// The interface and JavaScript are both enabled before loadUrl, so scripts on the first
		// page can already call it.
		webView.addJavascriptInterface(new LogoutJsInterface(), "listner");		
		//支持javascript
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(client);
		webView.setWebChromeClient(webChromeClient);			
		// Replaces the default user agent with a fixed prefix plus the app's version name from the
		// application object.
		webView.getSettings().setUserAgentString(
				"kgringtongAndroid,Mobile,Android,versionName="
						+ KGRingApplication.getMyApplication().getVersionName());
		String logoutUrl = CommonPrefs.getStringOrDefault(hostActivity,
				PrefKeys.logoutH5UrlKey, RingUrls.logoutPageUrl);
		logoutPageUrl = logoutUrl;
		webView.loadUrl(logoutUrl);
	}

	/**
	 * Compares hosts ignoring case: a page on the same host with a different path or upper-case
	 * letters matches. A null URL, a URL without a host, or an unset logoutPageUrl gives false.
	 */
	private boolean isLogoutPageHost(String url) {
		if (url == null || logoutPageUrl == null) {
			return false;
		}
		String pageHost = Uri.parse(logoutPageUrl).getHost();
		String currentHost = Uri.parse(url).getHost();
		return pageHost != null && pageHost.equalsIgnoreCase(currentHost);
	}

	@Override
	protected void initData() {
		super.initData();
		initTitleBar();
		setTitle("帐号注销");
	}
	
	/**
	 * Casts the host to LogoutActivity, so this fragment must be hosted there.
	 */
	private void requestLogout() {
		((LogoutActivity) hostActivity).showPersonFragment();
	}

	public class LogoutJsInterface {
		/**
		 * WebView calls this from a thread other than the UI thread, so the work is posted to
		 * uiHandler. The host check runs there, against the URL the WebView shows at that moment.
		 */
		@JavascriptInterface
		public void logoffAccount() {						
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (webView != null && isLogoutPageHost(webView.getUrl())) {
						requestLogout();
					}
				}
			});
		}
	}

	/**
	 * When the WebView has no history left, the back action closes the whole host activity instead
	 * of going to an earlier fragment.
	 */
	public void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			hostActivity.finish();
		}
	}

	@Override
	protected void onBackClick(View view) {
		goBack();
	}
}
