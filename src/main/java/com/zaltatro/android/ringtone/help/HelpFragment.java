/*
 * Shows a help page in a WebView, with a progress bar and a no-network message, and a panel for
 * cancelling a monthly subscription. initViews runs setupWebView, which finds every view and
 * starts the first load. initData creates orderService and then runs setupUnsubscribe, which uses
 * views found in setupWebView, so initViews must run before initData. Each network request carries
 * an HttpError tag: 3 queries the status, 2 is the cancel sent after the dialog is confirmed, and
 * 4 reports the outcome. onSuccess and onError branch on that tag.
 */
package com.zaltatro.android.ringtone.help;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.http.api.ContextRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.net.URISyntaxException;

public class HelpFragment extends ShowLoadingTitleBarFragment implements HttpRequestHelper.ResponseListener<String> {

	private WebView webView;	
	RelativeLayout unsubLayout;
	Button unsubButton;

	private ProgressBar progressBar;

	private ContextRequests orderService;
	private TextView noDataView;
	/**
	 * These values serve as HttpError tags for request replies; codeFive is passed as the
	 * operation code of the report.
	 */
	private final int codeOne = 1;
	private final int codeTwo = 2;
	private final int codeThree = 3;
	private final int codeFour = 4;
	private final int codeFive = 5;
	View rootView;

	public static HelpFragment newInstance() {
		HelpFragment fragment = new HelpFragment();

		return fragment;
	}
	
	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    		// Kept in a field because setupWebView looks up its views from this root, not from the
    		// argument of initViews.
    		rootView = inflater.inflate(R.layout.webview, container, false);
    		return rootView;
    	}

	@Override
	protected void initViews(View rootView) {
		setupWebView();
	}

	@Override
	protected void initData() {
		// call super
		super.initData();

		setTitle("帮助中心");
		// Every status query, cancel request and report below goes through this object, so it must
		// be set before setupUnsubscribe runs.
		orderService=(ContextRequests) getHttpManager().createRequest(2);
		setupUnsubscribe();
	}

	private void setupWebView() {		
		webView = (WebView) rootView.findViewById(R.id.id_webView);
		unsubLayout = (RelativeLayout)rootView.findViewById(R.id.show_unsub);
		unsubButton = (Button)rootView.findViewById(R.id.unsub_cmm_moth_button);
		noDataView = (TextView) rootView.findViewById(R.id.com_msg_nodata_img);
		progressBar = (ProgressBar) rootView.findViewById(R.id.webview_ProgressBar);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		WebChromeClient webChromeClient = new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only a value of 100 hides the bar. Any lower value makes it visible again, so
				// each new navigation shows it afresh.
				if(newProgress==100){
					progressBar.setProgress(newProgress);
					progressBar.setVisibility(View.GONE);
				}else{
					if(progressBar.getVisibility()==View.GONE){
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView arg0, String arg1) {
				super.onReceivedTitle(arg0, arg1);
			}
			
		};
		WebViewClient webViewClient = new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Links ending in .apk are parsed into an Intent with BROWSABLE added and
				// component and selector cleared, so only activities that accept browsable intents
				// can receive it. A parse failure is only logged. Every other URL loads in this
				// WebView, and returning true stops the WebView from handling the link itself.
				if(url.endsWith(".apk")){
					Intent intent;
					try {
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						startActivity(intent);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}else{
					webView.loadUrl(url);
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
			
			}
		};
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// With LOAD_NO_CACHE every page is fetched from the network and never served from cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setDownloadListener(new DownloadStartListener());
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		// The whole user agent is replaced. There is no separator before versionCode, so version
		// name 2.1 with code 21 gives "...versionName=2.1versionCode=21".
		webView.getSettings().setUserAgentString(
				"kgringtongAndroid,Mobile,Android," + "versionName="
						+ KGRingApplication.getMyApplication().getVersionName()
						+ "versionCode="
						+ KGRingApplication.getMyApplication().getVersionCode());
		// Tapping the message retries: it checks the network again and either keeps the message
		// shown or hides it and loads the page.
		noDataView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ToolUtils.isNetworkAvailable(activity)) {
					noDataView.setVisibility(View.VISIBLE);
				} else {
					noDataView.setVisibility(View.GONE);
					webView.loadUrl("https://www.example/help/rha9/index.html");
				}
			}
		});
	
		// Only this first check sets the offline icon and text; the retry listener changes
		// visibility alone.
		if (!ToolUtils.isNetworkAvailable(activity)) {
			noDataView.setVisibility(View.VISIBLE);
			noDataView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.error_wifi,0,0);
			noDataView.setText(KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.no_network_default));
		} else {
			noDataView.setVisibility(View.GONE);
			webView.loadUrl("https://www.example/help/rha9/index.html");
		}
	}
	
	private void setupUnsubscribe() {
		// Type "cmm" leaves the panel as the layout defines it. "ctm" queries the status only when
		// a phone number is available, and the codeThree reply then decides visibility. Any other
		// type hides the panel.
		if(!ImsiUtils.getImsiType(activity).equals("cmm")){
			if(ImsiUtils.getImsiType(activity).equals("ctm")){
				if(!TextUtils.isEmpty(ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication().getApplicationContext()))){
					queryRingBackStatus();
				}
			}else{
				unsubLayout.setVisibility(View.GONE);
			}
		}
		// The listener is set in every branch, including when the panel is hidden.
		unsubButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showCancelDialog();
			}
		});
		
	}

	@Override
	protected void onMessage(Message msg) {
		int w = msg.what;

	}

	@Override
	protected void onWorkerMessage(Message msg) {
		int w = msg.what;

	}

	/**
	 * Downloads started by the page are turned into an Intent the same way as .apk links. Any
	 * exception from parsing or starting the activity is caught and logged.
	 */
	private class DownloadStartListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Intent intent;
			try {
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onSuccess(String response, HttpError tag) {
		switch (tag.code) {
			// Reply to the cancel request. A null entity is ignored. "000000" hides the panel, and
			// any non-null message is shown in a dialog. A report follows with status "0" for
			// "000000" or the resCode itself otherwise; a null resCode sends no report.
			case codeTwo:
				RingBackMusicRespone entity = HttpRequestHelper.fromJsonType(
						response,
						new TypeToken<RingBackMusicRespone<Object>>() {
						}.getType());
				String retMsg = null;
				if (null != entity) {
					if (null != entity.getResCode() && "000000".equals(entity.getResCode())) {
						unsubLayout.setVisibility(View.GONE);
					}
					if (null != entity.getResMsg()) {
							retMsg = entity.getResMsg();
							DialogUtils.showAskDialog(getActivity(), retMsg);
					}
					if (null != entity.getResCode() && "000000".equals(entity.getResCode())) {
						String phoneName = ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication());
						String resultStatus = "0";
						sendOrderRequest(codeFive,phoneName,resultStatus, entity.getResMsg());
					}else if(null != entity.getResCode()){
						String phoneName = ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication());
						String resultStatus = entity.getResCode();
						sendOrderRequest(codeFive,phoneName,resultStatus, entity.getResMsg());
					}
				}
				break;
				
			// Reply to the status query. "000000" shows the panel and any other or null code hides
			// it; a null entity leaves it unchanged.
			case codeThree:
				RingBackMusicRespone entityQuery = HttpRequestHelper
							.fromJsonType(
									response,
									new TypeToken<RingBackMusicRespone<Object>>() {
									}.getType());
				if (null != entityQuery) {
					if (null != entityQuery.getResCode() && "000000".equals(entityQuery.getResCode())) {
						unsubLayout.setVisibility(View.VISIBLE);
					}else{
						unsubLayout.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * onSuccess passes the phone number, the status and the response message, in that order. If
	 * any of them is null or empty, for example when no phone number is known, no report is sent.
	 */
	private void sendOrderRequest(int code,String resultStatus,String resultCode,String errorCode) {
		if(resultStatus!=null&&!TextUtils.isEmpty(resultStatus)&&resultCode!=null&&
				!TextUtils.isEmpty(resultCode)&&errorCode!=null&&!TextUtils.isEmpty(errorCode)){
			// Tag 4 matches no case in onRequestResult or onError, so the reply is ignored.
			HttpError tag = new HttpError(codeFour);
			orderService.reportCrbtOperation(code, resultStatus,resultCode,errorCode,"",false, this,tag);
		}
	}

	@Override
	public void onError(int code, String msg, HttpError tag) {
		// Only cancel-request failures reach ErrorHandler. Status-query and report failures are
		// dropped, so the panel keeps its current visibility.
		switch (tag.code) {
		    case codeTwo:
		    	ErrorHandler.handleError(code);
		    	break;
		    default:
		    	break;
		}
	}
	
	/**
	 * Called only after the user confirms the dialog and the type is "ctm"; the reply comes back
	 * under tag 2.
	 */
	private void queryOrderStatus() {
		HttpError tag = new HttpError(codeTwo);
		orderService.requestCtmCode(ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication().getApplicationContext()),this, tag);
	}
	
	private void queryRingBackStatus() {
		HttpError tag = new HttpError(codeThree);
		orderService.requestCrbtStatus(ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication().getApplicationContext()),this, tag);
	}
	
	/**
	 * The dialog is built once and reused. Its callbacks dismiss through this field, so they
	 * always act on the cached instance.
	 */
	CustomDialog dialog;
	private void showCancelDialog() {
		if (dialog == null) {
			dialog = DialogUtils.showDeleteDialog(getActivity(), "确定要取消包月么",
					null, new DialogUtils.DialogClickListener() {

						@Override
						public void onCancel(View v) {
							dialog.dismiss();
						}

						@Override
						public void onSubmit(View v) {
							// The cancel request is sent only for type "ctm", but the dialog is
							// dismissed in both cases.
							if(ImsiUtils.getImsiType(activity).equals("ctm")){
								queryOrderStatus();
							}
							dialog.dismiss();
						}

						@Override
						public void onGetCode(View v) {
						}
					});
		}

		// Repeated taps while the dialog is open do not show it again.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected void onBackClick(View v) {
		goBackOrFinish();
	}


	/**
	 * Shared by the title-bar back button and the activity's back key. It walks the WebView
	 * history first and finishes the host activity only when there is no earlier page.
	 */
	public void goBackOrFinish() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			activity.finish();
		}
	}
	
}
