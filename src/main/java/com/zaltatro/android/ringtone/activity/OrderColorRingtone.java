/*
 * Drives a screen that orders one color ringtone, branching on the SIM setting "unc", "ctm", "cmm"
 * or "nonecard" from ImsiUtils.getSimSetting. onCreate reads the ColorRingtoneBean from the intent
 * and calls refreshOrderState, which starts a chain of network requests. Each request carries an
 * HttpError whose code tags it; onSuccess and onError switch on that code, update shared flags
 * such as openedFlag, colorMonthOpened, ctmMonthOpened, needTokenRefresh, orderCode and
 * orderResultType, and post numbered messages to handleUiMessage or handleWorkerMessage to choose
 * the next step. Verification dialogs store tokens in prefs, a WebView with JsBridge hosts a
 * confirmation page, and showOrderOutcome renders the final panel.
 */
package com.zaltatro.android.ringtone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetec.ktv.dialog.DialogFactory;
import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.dialog.ColorRingtoneBaseDialog;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.dialog.OpenColorSuccessDialog;
import com.zaltatro.android.ringtone.http.api.ContextRequests;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ColorRingtoneBean;
import com.zaltatro.android.ringtone.model.OrderedColorRingtoneBean;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneBeanCode;
import com.zaltatro.android.ringtone.model.SwitchInfo;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.DateUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.framework.component.api.AppPreference;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and as the String ResponseListener for every request it sends.
 * Each request method builds an HttpError whose code names the request, so the same onSuccess and
 * onError pair can tell the responses apart. Shared boolean fields carry state between these
 * asynchronous steps. The UI and worker handlers, and helpers such as postEmptyToUi, come from the
 * base activity; here they are only used through message codes.
 */
public class OrderColorRingtone extends BaseUmengActivity implements View.OnClickListener, HttpRequestHelper.ResponseListener<String> {

	/**
	 * Set to true in onCreate when the pref read there is 1, and that pref defaults to 1. When
	 * true, requestOrderFlow asks for the confirmation page URL (tag 28) instead of calling
	 * requestTokenStatus (tag 10). startOrder also reads it, but both of its branches post the
	 * same message 528.
	 */
	boolean openFreeEnabled;
	WebView webView;
	RelativeLayout webLayout;
	private TextView songNameText,singerNameText,priceOneText,priceTwoText,validityText,openMemberText;
	private ImageView checkboxImage;
	private Button orderButton;
	private ColorRingtoneBean colorRingtone;
	private LoadingDialog loadingDialog;
	private LinearLayout noInternetLayout, noSearchLayout, orderMainLayout;
	private View originalPriceView;
	private View memberPriceView;
	/**
	 * Built in onCreate and used only there. Request kind 2 is cast to ContextRequests and kind 1
	 * to UserRequests, so the factory must return those types for those numbers or the casts throw
	 * ClassCastException.
	 */
	RequestFactory requestFactory;
	private TextView failDisText,orderFailDisText;
	private Button successButton, againButton, openOrOrderAgainButton;
	private TextView uncOpenMonthPhone,uncOpenMonthText,openMonthColorPrice,openMonthAndColorPrice,errorText;
	private LinearLayout simAbnormalLayout;
	/**
	 * Filled from the SIM setting the first time refreshOrderState runs and kept after that. Only
	 * the guest "nonecard" check reads it; the other branches query ImsiUtils again each time.
	 */
	private String carrierType;
	private TextView cmmOpenMonthPhone,abnormalSimText;
	/**
	 * Read once in onCreate. Together with the SIM setting it decides whether refreshOrderState
	 * shows the SIM-abnormal panel.
	 */
	private boolean isGuest;
	private TextView cmmOneRingbackText;
	private Button cmmOrderButton;
	private ProgressBar webProgressBar;
	private View orderBgView;
	private View bottomLineView;
	private TextView noSearchText,statusText;
	private ContextRequests orderService;
	private UserRequests queryService;
	private TextView explanationText;
	/**
	 * Holds the latest parsed result code. showOrderOutcome and UI message 530 dereference it
	 * without a null check, so a response handler must assign it before either runs. The ctm
	 * handlers assign an OrderedColorRingtoneBean here, which compiles only because that type is
	 * assignable to RingtoneBeanCode.
	 */
	private RingtoneBeanCode orderCode;
	private Context activityContext;
	private LinearLayout successItemLayout,successLayout,failLayout,openOrOrderFailLayout,uncColorMonthLayout,confirmOpenMonthColorLayout;
	private Button confirmOpenUncMonthButton;
	private TextView successText;
	TextView helpText;
	/**
	 * phoneNumber is set by onGetCode in either dialog and by onSubmit in showVerifyDialog.
	 * verifyCode is set only by showVerifyDialog's onSubmit; showPhoneDialog uses a local of the
	 * same name. requestCrbtOpen and startOrderWithType send whatever these hold, which is null
	 * before any dialog has filled them.
	 */
	private String phoneNumber,verifyCode;
	/**
	 * A single slot shared by showPhoneDialog and showVerifyDialog. The dialog listeners read
	 * commonDialog.getDialogView() when clicked, so showing a second dialog replaces the view that
	 * both sets of listeners read. dismissDialog and the SMS-code event also act on this slot.
	 */
	private CustomDialog commonDialog;
	private DialogUtils.DialogClickListener dialogListener;
	private TextView resendText;
	private RelativeLayout orderInfoLayout;
	TelephonyManager telephonyManager;
	/**
	 * Holds the last user status from the status response, which is 9 when the response has no
	 * userStatus. In the unc path, startOrder refuses to order for 2 and 4 and shows a dialog that
	 * finishes the activity.
	 */
	public int userStatus;
	Button cmmRingbackMonthButton;
	TextView cmmOpenMonthText;
	LinearLayout cmmColorMonthLayout,cmmMonthTextLayout;
	/**
	 * Parsed in onCreate from the cached switch-config JSON. It stays null when the pref is empty
	 * or parsing fails.
	 */
	List<SwitchInfo.SwitchCfgBean> switchConfigs;
	TextView ctmOpenMonthText,ctmOpenMonthPhone;
	Button ctmRingbackMonthButton;
	LinearLayout ctmColorMonthLayout,monthLayout,ctmMonthTextLayout;
	/**
	 * The flags below are written by response handlers and read later by startOrder, the panels
	 * and the verify dialogs. Their values at a given moment depend on which responses have
	 * already arrived.
	 */
	private boolean dialogShown = false;
	private boolean checkboxChecked = true;
	private boolean memberFlag = false;
	/**
	 * Whether the basic color-ringtone function is open. For unc it comes from userStatus (0, 2
	 * and 4 give true; 1 and 3 give false; other values leave it unchanged). For ctm it comes from
	 * whether the status response is useful. A successful open response also sets it.
	 */
	private boolean openedFlag = false;
	/**
	 * No method in this class reads or writes it after this initializer.
	 */
	private boolean hasOrdered = false;
	/**
	 * Becomes true when the ctm phone number or token is missing, or when a ctm open or order call
	 * returns 630001 or 630002. While it is true, startOrder shows the verify dialog instead of
	 * the ctm month panel. The ctm status response (tag 19) consults it and then clears it.
	 */
	private boolean needTokenRefresh = false;
	/**
	 * Set by the access-check response (tag 12) when the request succeeds and isMonthlyOpen equals
	 * 1. In the unc path, colorMonthOpened and openedFlag together let startOrder skip the month
	 * panel and order directly.
	 */
	private boolean colorMonthOpened = false;// 彩铃包月是否已开通
	/**
	 * Written by the free-open check response (tag 13): true when the check succeeds and
	 * isOpenFree equals 1.
	 */
	private boolean freeOpened = false;
	/**
	 * Selects a branch in showOrderOutcome. -1 means a plain order result. 0 means opening the
	 * function failed. 1 means opening succeeded and orderCode now holds the order result. Case 24
	 * and the uncOpenType handler write it; it is never reset to -1, so a later outcome uses the
	 * last value written.
	 */
	private int orderResultType = -1;// 订购结果类型,初始为-1
	/**
	 * These ids have the same values as cases 20, 22, 24 and 272 in handleUiMessage. Only
	 * orderResultMessage is used by name, when the order responses replace any pending result
	 * message.
	 */
	private final int userStatusMessage = 20;
	private final int memberCheckMessage = 22;
	private final int verifyMessage = 24;
	private final int orderResultMessage = 272;
	/**
	 * When true, a 100021 code in UI message 24 shows a wrong-code toast. Nothing in this class
	 * sets it to true.
	 */
	private boolean showVerifyError = false;
	private Uri smsUri = Uri.parse("content://sms/");
	private int queryMode = 1;
	/**
	 * Cleared before every call to startOrder; nothing here reads it.
	 */
	private boolean orderPending = false;
	/**
	 * Whether the ctm monthly package is open. The ctm status query (tag 19) sets it from resCode
	 * 000000, and a successful ctm open (tag 20) sets it to true. With openedFlag it decides
	 * whether startOrder orders the song directly.
	 */
	private boolean ctmMonthOpened = false;// 电信彩铃包月是否开通
	/**
	 * -1 by default and 1 when a verification should lead on to opening the ctm monthly package.
	 * The dialog submit, the dialog get-code handler and the ctm verify response check for 1. A
	 * successful ctm open sets it back to -1.
	 */
	private int verifyStep = -1;
	public final int typeOne = 1;
	public final int typeTwo = 2;
	public final int typeThree = 3;
	public final int typeFour = 4;
	/**
	 * Taken from the intent extra "fromMsg". It is passed unchanged to reportCrbtOperation and
	 * checkCrbtRing.
	 */
	boolean fromMessage = false;
	/**
	 * Set to true by JsBridge.updateUNCbox. Once it is true, the back key and the title back
	 * button no longer intercept the visible confirmation page and behave as usual.
	 */
	boolean webDone = false;
	/**
	 * Host of the confirmation URL, written from the tag 28 response. isConfirmPage compares it
	 * with pageHost. JsBridge methods run on a thread other than the one that writes it, so both
	 * host fields are volatile to make each write visible to that reader.
	 */
	private volatile String confirmHost;
	/**
	 * Host of the page the WebView last started loading, set in onPageStarted.
	 */
	private volatile String pageHost;
	/**
	 * A listener with an empty body; clicks on a view given this listener do nothing.
	 */
	private View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};
	/**
	 * Member discount as tenths. updatePriceDisplay shows price * 7 / 10, so a price of "5"
	 * displays 3.5. Worker message 256 computes price * 10 * 7, so "2" gives 140, while
	 * non-members get price * 100, so "2" gives 200.
	 */
	private int discountRate = 7; // 会员价折扣(7折)
	private int loadingDelayMs = 500;
	private int loadingTimeoutMs = 600;
	/**
	 * Request tags stored in HttpError.code and used as case labels in onSuccess and onError. They
	 * must stay distinct, because duplicate constant labels in one switch do not compile. Tags 26
	 * (switch config) and 28 (confirmation URL) appear as literals rather than fields.
	 */
	private final int userStatusType = 1;
	private final int openColorType = 2;
	private final int phoneNumberType = 3;
	private final int orderRingType = 5;
	private final int memberInfoType = 6;
	private final int setRingtoneType = 7;
	private final int cmmOrderType = 8;
	private final int monthlyOrderType = 9;
	private final int orderAccessType = 10;
	private final int uncOpenType = 11;
	private final int accessCheckType = 12;
	private final int freeOpenType = 13;
	private final int phoneLoginType = 14;
	private final int codeCheckType = 15;
	private final int cmccOrderType = 16;
	private final int cmccOpenType = 17;
	private final int cmmSdkErrorType = 18;
	private final int ctmQueryType = 19;
	private final int ctmOpenType = 20;
	private final int ctmOrderType = 21;
	private final int sendCodeType = 22;
	private final int spareRequestType = 23;
	private final int ctmVerifyType = 24;
	private final int reportType = 25;
	private final int tokenOrderType = 29;
	/**
	 * These ids match the literal cases 256, 1280 and 1792 in handleWorkerMessage.
	 */
	private final int msgOrderRing = 256;
	private final int msgMemberInfo = 1280;
	private final int msgUserStatus = 1792;

	/**
	 * Registered in onCreate for two actions and unregistered in onDestroy. The member-state
	 * broadcast sets memberFlag and redraws the prices with the current openedFlag. The back-state
	 * broadcast closes the screen.
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null && intent.getAction().equals("com.zaltatro.android.movecall.single.color_member_state")) { // 更新会员状态
				memberFlag = true;
				updatePriceDisplay(memberFlag, openedFlag);
			}
			if(intent.getAction()!=null&&intent.getAction().equals("com.zaltatro.android.movecall.single.order_color_back_state")){
				finish();
			}
		}
	};

	/**
	 * An anonymous BaseCallback that overrides nothing.
	 */
	private ColorRingtoneBaseDialog.BaseCallback dialogCallback = new ColorRingtoneBaseDialog.BaseCallback() {
	};

	// 获取验证码的定时器
	private CountDownTimer resendTimer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinishedLong) {
			if(resendText!=null){
				// Integer division truncates, so 59,999 ms left shows as 59.
				int millisUntilFinished = (int) (millisUntilFinishedLong/1000);
				resendText.setText(millisUntilFinished+"重新获取");
			}
		}
		@Override
		public void onFinish() {
			setSendCodeButton(resendText,true);
		}
	};

	/**
	 * The order of steps matters here. The bean must be read from the extras before initViews,
	 * which reads its song name, and initViews must run before refreshOrderState, which toggles
	 * the layouts it finds. getExtras() must be non-null or the first get throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_color_ringtone_activity);
		activityContext = OrderColorRingtone.this;
		EventHelper.register(this);
		isGuest = KGRingApplication.getMyApplication().isGuest();
		colorRingtone = (ColorRingtoneBean) getIntent().getExtras().getSerializable("mColorRingtoneBean");
		getIntent().getExtras().getInt("from");
		fromMessage = getIntent().getExtras().getBoolean("fromMsg");

		requestFactory = new RequestFactory(this);
		// Kind 2 serves the order and carrier calls and kind 1 the user calls, as the casts
		// require.
		orderService = (ContextRequests) requestFactory.createRequest(2);
		queryService = (UserRequests) requestFactory.createRequest(1);

		initTitleBar();

		initViews();
		
		// When the static monthly app id is empty, the switch config is fetched with tag 26. Its
		// handler fills the id from "monthly_id"; failing that it uses the saved pref, and failing
		// that the built-in default.
		if(TextUtils.isEmpty(KGRingApplication.CMM_RINGBACK_MOTHLY_APPID)){
			orderService.requestSwitchConfig(OrderColorRingtone.this, new HttpError(26));
		}
		
		String actionSwitchCfgJsonStr=CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),PrefKeys.actionSwitchCfgKey);
		//解析开关配置json
		try{
			if(!TextUtils.isEmpty(actionSwitchCfgJsonStr)){
				// Parsing the cached JSON with a TypeToken keeps the generic SwitchInfo type. Any
				// failure is caught, leaving switchConfigs null. An empty pref skips parsing
				// altogether.
				RingBackMusicRespone<SwitchInfo> ringBackMusicResult = (RingBackMusicRespone<SwitchInfo>) HttpRequestHelper.fromJsonType(
						actionSwitchCfgJsonStr,new TypeToken<RingBackMusicRespone<SwitchInfo>>() {}.getType());
				if(ringBackMusicResult != null){
					switchConfigs=ringBackMusicResult.getResponse().getSwitch_cfg();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Starts the carrier-specific status chain. It must come after the views exist and after
		// isGuest is read.
		refreshOrderState();
		telephonyManager = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.movecall.single.color_member_state");
		filter.addAction("com.zaltatro.android.movecall.single.order_color_back_state");
		registerReceiver(stateReceiver, filter);
		
		//控制开关
		int controlSwitch=CommonPrefs.getIntOrDefault(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), PrefKeys.uncMonthlyopenSecondConfirmKey, 1);
		// A pref value of 1, which is also the value when the pref is missing, enables the
		// confirmation-page path in requestOrderFlow. Any other value leaves it false.
		if(controlSwitch==1){
			openFreeEnabled=true;
		}
	}

	/**
	 * Finds every panel, wires click listeners and fills in the song details. Panel visibility is
	 * later switched by hidePanels, showNoNetwork, showSuccessPanel, showUncMonthPanel,
	 * showCmmMonthPanel and showWebView, each hiding the others.
	 */
	private void initViews(){
		statusText = (TextView) findViewById(R.id.order_color_ringtone_txt);
		orderMainLayout = (LinearLayout) findViewById(R.id.order_color_ringtone_main);
		noInternetLayout = (LinearLayout) findViewById(R.id.no_internet_id);
		noSearchLayout = (LinearLayout) findViewById(R.id.no_search_id);
		noSearchText = (TextView) findViewById(R.id.common_no_search);
		noSearchText.setText(getResources().getString(R.string.color_no_data));
		songNameText = (TextView) findViewById(R.id.order_color_song_name);
		singerNameText = (TextView) findViewById(R.id.order_color_ringtone_singer_name);
		priceOneText = (TextView) findViewById(R.id.order_color_ringtone_price_one);
		priceTwoText = (TextView) findViewById(R.id.order_color_ringtone_price_two);
		validityText = (TextView) findViewById(R.id.order_color_crbtValidity);
		openMemberText = (TextView) findViewById(R.id.order_color_ringtone_open);
		memberPriceView = findViewById(R.id.color_member_price);
		originalPriceView = findViewById(R.id.color_original_price);
		checkboxImage = (ImageView) findViewById(R.id.order_color_ringtone_iv);
		orderButton = (Button) findViewById(R.id.order_color_ringtone_order_but);
		webView = (WebView) findViewById(R.id.baseWebView);
		webLayout = (RelativeLayout) findViewById(R.id.webview_rl);
		orderButton.setOnClickListener(this);
		checkboxImage.setOnClickListener(this);
		openMemberText.setOnClickListener(this);
		
		//歌名
		songNameText.setText(colorRingtone.getSongName());
		singerNameText.setText(colorRingtone.getSingerName());
		// The validity line is hidden when the value is empty or the literal text "null";
		// otherwise it is shown formatted by DateUtil.
		if (TextUtils.isEmpty(colorRingtone.getCrbtValidity()) || "null".equals(colorRingtone.getCrbtValidity())) {
			validityText.setVisibility(View.GONE);
		}else {
			validityText.setText(DateUtil.formatDate(colorRingtone.getCrbtValidity()));
		}
		
		successItemLayout = (LinearLayout) findViewById(R.id.order_color_ringtone_success_item);// 彩铃订购结果
		successLayout = (LinearLayout) findViewById(R.id.order_color_ringtone_success);
		failLayout = (LinearLayout) findViewById(R.id.order_color_ringtone_fail);
		openOrOrderFailLayout = (LinearLayout) findViewById(R.id.open_or_order_color_ringtone_fail);
		uncColorMonthLayout = (LinearLayout) findViewById(R.id.ring_unc_color_month);
		successText = (TextView) findViewById(R.id.ring_tong_sussect_tv);
		failDisText = (TextView) findViewById(R.id.ringtone_fail_dis);
		successButton = (Button) findViewById(R.id.ringtone_click_item_success);
		successButton.setOnClickListener(this);
		againButton = (Button) findViewById(R.id.ringtone_click_item_again);
		againButton.setOnClickListener(this);
		confirmOpenMonthColorLayout = (LinearLayout) findViewById(R.id.confirmOpenMonthColor);
		confirmOpenMonthColorLayout.setOnClickListener(this);
		confirmOpenUncMonthButton = (Button) findViewById(R.id.confirm_open_unc_month);
		confirmOpenUncMonthButton.setOnClickListener(this);
		uncOpenMonthPhone = (TextView) findViewById(R.id.openMonthUncPhone);
		uncOpenMonthText = (TextView) findViewById(R.id.unc_open_month_text);
		openMonthColorPrice = (TextView) findViewById(R.id.openMonthColorPrice);
		openMonthAndColorPrice = (TextView) findViewById(R.id.openMonthAndColorPrice);
		orderInfoLayout = (RelativeLayout) findViewById(R.id.order_info_rl);
		explanationText = (TextView) findViewById(R.id.order_color_ringtone_order_explanation_text);
		TextView uncStatement = (TextView) findViewById(R.id.unc_statement);
		// The span offsets are fixed character positions in the string resource. If the text is
		// shortened below position 76, setSpan throws IndexOutOfBoundsException, so the offsets
		// must change with the resource. The same spanned text is shown in two views.
		SpannableString ss = new SpannableString(getString(R.string.open_unc_month_explanation));
		ss.setSpan(new ForegroundColorSpan(0xFFFF426A), 9, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(0xFFFF426A), 28, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new StyleSpan(Typeface.BOLD), 40, 76, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		explanationText.setText(ss);
		uncStatement.setText(ss);
		orderFailDisText = (TextView) findViewById(R.id.order_ringtone_fail_dis);
		openOrOrderAgainButton = (Button) findViewById(R.id.open_or_order_ringtone_click_item_again);
		openOrOrderAgainButton.setOnClickListener(this);
		simAbnormalLayout = (LinearLayout) findViewById(R.id.sim_abnormal_layout);
		abnormalSimText = (TextView) findViewById(R.id.color_sub_abnormal_sim_text);
		errorText = (TextView) findViewById(R.id.ring_order_color_error_tv);
		helpText = (TextView) findViewById(R.id.ringtone_click_item_help);
		helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		helpText.setOnClickListener(this);
		cmmOpenMonthText = (TextView) findViewById(R.id.cmm_open_month_text);
		cmmOpenMonthPhone = (TextView) findViewById(R.id.cmm_openMonthPhone);
		cmmRingbackMonthButton = (Button) findViewById(R.id.cmm_ringback_month_bt);
		cmmColorMonthLayout = (LinearLayout) findViewById(R.id.ring_cmm_color_month);
		cmmMonthTextLayout = (LinearLayout) findViewById(R.id.cmm_moth_text);
		cmmOneRingbackText = (TextView) findViewById(R.id.order_cmm_one_ringback);
		cmmOrderButton = (Button) findViewById(R.id.order_cmmgh_color_ringtone_order_but);
		cmmOneRingbackText.setOnClickListener(this);
		cmmOrderButton.setOnClickListener(this);
		cmmRingbackMonthButton.setOnClickListener(this);
		cmmOneRingbackText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线  
		cmmOneRingbackText.getPaint().setAntiAlias(true);//抗锯齿 
		// While the confirmation page is visible and not yet done, back finishes the screen if the
		// function is open, and otherwise returns to the unc month panel. Either way the WebView
		// is then hidden and its history, form data and cache are cleared, and about:blank is
		// loaded so a later confirmation starts clean.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(webLayout.getVisibility()==View.VISIBLE&&!webDone){
					if (openedFlag) {
						finish();
					}else{
						showUncMonthPanel();
					}
					webLayout.setVisibility(View.GONE);
					webView.clearHistory();
					webView.clearFormData();
					webView.clearCache(true);
					webView.loadUrl("about:blank");
				}else{	
					finish();
				}
			}
		});
		orderBgView = findViewById(R.id.order_bg);
		bottomLineView = findViewById(R.id.ringtone_layer_bottom_line);
		bottomLineView.setVisibility(View.GONE);
		// 电信彩铃包月提示框
		ctmOpenMonthText = (TextView) findViewById(R.id.ctm_open_month_text);
		ctmOpenMonthPhone = (TextView) findViewById(R.id.ctm_openMonthPhone);
		ctmRingbackMonthButton = (Button) findViewById(R.id.ctm_ringback_month_bt);
		ctmColorMonthLayout = (LinearLayout) findViewById(R.id.ring_ctm_color_month); //电信彩铃包月
		monthLayout = (LinearLayout) findViewById(R.id.month_rl);
		ctmMonthTextLayout = (LinearLayout) findViewById(R.id.ctm_moth_text);
		ctmRingbackMonthButton.setOnClickListener(this);
		
		webProgressBar = (ProgressBar) findViewById(R.id.webview_ProgressBar);
		// Runs after webProgressBar is found, because the chrome client created there updates it.
		initWebView();
		
		// Tapping the no-network panel reruns the status chain from the beginning.
		noInternetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshOrderState();
			}

		});

	}

	/**
	 * The unc setting gets a fixed literal title; every other setting uses the string resource.
	 */
	public void initTitleBar() {
		if(ImsiUtils.getSimSetting(this).equals("unc")){
			setTitleText("订购酷狗炫铃");
		}else{
			setTitleText(getResources().getString(R.string.order_color_ringtone_title_txt));
		}
		setBackButtonVisible(true);
		setHelpButtonVisible(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the member page and passes "money" from AppPreference "price", defaulting to 600.
		case R.id.order_color_ringtone_open:
			startActivity(new Intent(this, OpenMemberRingtoneActivity.class).putExtra("money", AppPreference.getInstance().getInt("price", 600)));
			break;

		case R.id.order_color_ringtone_iv:
			// Toggles the checkbox image and flips checkboxChecked in both branches.
			if (checkboxChecked) {
				checkboxImage.setImageResource(R.drawable.my_ringtone_checkbox_empty);
				checkboxChecked = !checkboxChecked;
			}else {
				checkboxImage.setImageResource(R.drawable.my_ringtone_checkbox);
				checkboxChecked = !checkboxChecked;
			}
			break;

		case R.id.order_color_ringtone_order_but:
			// Clears orderPending, then runs the same carrier-dependent entry point used after
			// status checks.
			orderPending=false;
			startOrder();
			break;
		case R.id.ctm_ringback_month_bt:
			// If the function is not open, the verify dialog opens it and verifyStep keeps its
			// current value. If only the month package is closed, verifyStep becomes 1 so that
			// submit and the verify response go on to openCtmCrbt. If both are open, only the
			// statistics event fires.
			if(!openedFlag){
				showVerifyDialog("开通彩铃功能需验证手机号");
			}else if(!ctmMonthOpened){
				showVerifyDialog("开通包月需验证手机号");
				verifyStep = 1;
			}
			StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),"V437_dianxin_buypage_buyclick");
			break;
		case R.id.ringtone_click_item_success:
			if (this != null) {
				finish();
			}
			break;

		case R.id.ringtone_click_item_again:
			if (this != null) {
				finish();
			}
			break;
		case R.id.ringtone_click_item_help:

			PageNavigator.openHelpPage(this, true);
			break;
		// Opens the management detail page for color ringtones, with "type" set to
		// "type_color_ringtone".
		case R.id.open_or_order_ringtone_click_item_again:
			Intent intent = new Intent();
			intent.setClass(activityContext, ManageDetailActivity.class);
			intent.putExtra("type", "type_color_ringtone");
			if(activityContext != null){
				activityContext.startActivity(intent);
			}
			break;
		case R.id.confirm_open_unc_month:
			// hidePanels also shows the loading dialog. Worker message 8960 then opens the
			// function first (tag 11) if openedFlag is false, and otherwise goes straight to
			// requestOrderFlow.
			hidePanels();
			postEmptyToWorker(8960);
			StatisticsUtil.onEvent(this, "V437_liantong_buypage_buyclick");
			break;
		case R.id.confirmOpenMonthColor:
			hidePanels();
			postEmptyToWorker(8960);
			StatisticsUtil.onEvent(this, "V437_liantong_buypage_buyclick");
			break;
		default:
			break;
		}

	}

	/**
	 * Runs the UI-side steps of the chain. Network callbacks post these codes, and each case
	 * either shows a panel or starts the next request.
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
			// Posted after the unc access check and directly called after the ctm status query:
			// clears the month and result panels, then starts the order.
			case 18:
				resetAndOrder();
				break;
			// Handles the user-status result. onSuccess posts a null object when JSON parsing
			// failed before the bean was built, so that failure shows the no-network panel. For
			// unc, a default status of 9 leaves openedFlag as it was but still becomes userStatus,
			// and then the access check runs. For ctm, the ctm status query runs next.
			case 20:
				if (msg != null && msg.obj instanceof RingtoneBeanCode) {
					RingtoneBeanCode bean = (RingtoneBeanCode) msg.obj;
					if(ImsiUtils.getSimSetting(activityContext).equals("unc")){
						if(bean !=null){
							if (bean.getUserStatus()==0||bean.getUserStatus()==2||bean.getUserStatus()==4) {
								openedFlag=true;
							}else if(bean.getUserStatus()==1||bean.getUserStatus()==3){
								openedFlag=false;
							}
							userStatus = bean.getUserStatus();
							requestAccessCheck();
						}else{
							postEmptyToUi(278);
						}
					}else if(ImsiUtils.getSimSetting(activityContext).equals("ctm")){
						if(bean!=null&&bean.getResCode()!=null&&bean.isUseful()){
							openedFlag = true;
						}else{
							openedFlag = false;
						}
						
						requestCtmCrbtStatus();
					}
				}else {
					showToast(R.string.no_network);
					showNoNetwork();
				}
				break;
			// Handles the member-info result. A memLevel of "1", "2" or "3" sets memberFlag. Every
			// branch then reruns the user-status request.
			case 22:
				Logger.logDebugTagged("hch-ringtone-cmm", "UI_MSG_QUERY_FOR_IS_MEMBER_RESPONSE");
				if (msg != null && msg.obj instanceof RingtoneBeanCode) {
					Logger.logDebugTagged("hch-ringtone-cmm", "UI_MSG_QUERY_FOR_IS_MEMBER_RESPONSE msg != null && msg.obj instanceof RingtoneBeanCode");
					RingtoneBeanCode bean = (RingtoneBeanCode) msg.obj;
					if (bean != null && bean.isUseful() || bean.getResCode().equals("100007")|| bean.getResCode().equals("100008")||bean.getResCode().equals("100014")) {
						if ((bean.getMemLevel() != null && bean.getMemLevel().equals("1"))||
								(bean.getMemLevel() != null && bean.getMemLevel().equals("2"))||(bean.getMemLevel() != null && bean.getMemLevel().equals("3"))) {
							memberFlag = true;
						}
						requestRefresh();
					}else if(bean.getResCode().equals("109999")){
						requestRefresh();
					}else{
						requestRefresh();
					}
				}else {
					showToast(R.string.no_network);
					showNoNetwork();
				}
				break;

			// Handles the result of opening the function. 100005 counts as success. 100021 is a
			// wrong code: it clears openedFlag. Other failures set orderResultType to 0; ctm shows
			// only a toast, while other settings render the failure. On success, ctm either orders
			// the song or opens the month package, and other settings order through worker message
			// 256.
			case 24:
				if(msg!=null&&msg.obj instanceof RingtoneBeanCode){
					orderCode=(RingtoneBeanCode) (msg.obj);
					if(!orderCode.isUseful()&&!orderCode.getResCode().equals("100005")){
						if("100021".equals(orderCode.getResCode())){
							openedFlag = false;
							dismissLoading();
							if(showVerifyError){
								ToastUtil.showShortToast(activityContext, "验证码错误");
							}
						}else{
							if(ImsiUtils.getSimSetting(activityContext).equals("ctm")){
								orderResultType = 0;
								showToastOnUiThread(orderCode.getResMsg());
							}else{
								orderResultType = 0;
								dismissDialog();
								showOrderOutcome(1);
								dismissLoading();
							}
						}
						
					}else{
						orderResultType = 1;
						openedFlag = true;
						if (ImsiUtils.getSimSetting(activityContext).equals("ctm")) {
							if(openedFlag&&ctmMonthOpened){
								requestCtmOpenWithMusic(colorRingtone.getMusicId());
							}else{
								// Prefixing "" means a null pref would become the text "null" and
								// count as non-empty. Only a stored empty string leads to the
								// verify dialog. In both branches verifyStep becomes 1, so a later
								// verification opens the month package.
								if(!TextUtils.isEmpty(""+CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication(), "ctm_crbt_token"))){
									openCtmCrbt();
								}else{
									showVerifyDialog("开通包月需验证手机号");
								}
								verifyStep = 1;
							}	
						}else{						
							dismissDialog();
							sendHandlerMessage(colorRingtone, 256);
						}
					}
				}
				break;

			// Shows the final order result with source 1, using whatever orderResultType is set.
			// Loading and the auth dialog are dismissed in both the success and failure branches.
			case 272:
				if(msg!=null&&msg.obj instanceof RingtoneBeanCode){
					orderCode=(RingtoneBeanCode) (msg.obj);
					showOrderOutcome(1);
				}else{
					ToolUtils.showToast(activityContext, "无法连接到服务器或网络", Toast.LENGTH_SHORT);
				}
				dismissLoading();
				dismissDialog();
				break;

			// The shared no-network outcome, posted when a response could not be parsed.
			case 278:
				showToast(R.string.no_network);
				showNoNetwork();
				break;

			// Shows the result with source 2. Senders must assign orderCode first.
			case 280:
				showOrderOutcome(2);
				break;

			// Shows the unc month panel, posted when that panel should ask the user to open the
			// monthly package.
			case 528:
				showUncMonthPanel();
				break;

			// Saves the current song as the default ringtone under the latest result code.
			// orderCode must be non-null here.
			case 530:
				OrderedColorRingtoneBean temp = new OrderedColorRingtoneBean();
				temp.setIsDefaultColorRingtone(1);
				temp.setResCode(orderCode.getResCode());
				temp.setToneName(colorRingtone.getSongName());
				temp.setRingId(colorRingtone.getMusicId());
				RingtonePrefs.saveColorRingtone(activityContext, temp);
				break;
			default:
				break;
		}
	}

	/**
	 * Starts requests off the UI thread. Each case maps a message code to one request method whose
	 * response returns through onSuccess or onError.
	 */
	@Override
	protected void handleWorkerMessage(Message msg) {
		switch (msg.what) {
			// Computes a fee from the bean's price: with member pricing, "2" gives 140, otherwise
			// 200. The order request then uses the activity's colorRingtone music id, not the
			// message object.
			case 256:
				Logger.logDebugTagged("hch-ringtone", "开始订购单首彩铃");
				if (msg != null && msg.obj instanceof ColorRingtoneBean) {
					ColorRingtoneBean temp = (ColorRingtoneBean) msg.obj;
					
					String fee = "";
					if (memberFlag) {
						float price = DateUtil.parseFraction(temp.getPrice()) * 10f * discountRate;
						fee = String.valueOf((int) price);
					}else {
						float price = DateUtil.parseFraction(temp.getPrice()) * 100f;
						fee = String.valueOf((int) price);
					}
					startOrderWithType(colorRingtone.getMusicId());
				}
				break;
			case 1280:
				requestMemberInfo();
				break;
			// The user-status request that starts both the unc and the ctm chain.
			case 1792:
				requestUserStatus();
				break;
			case 5888:
				requestAccessCheck();
				break;
			case 6400:
				requestFreeOpenCheck();
				break;
			case 8448:
				requestMonthlyOrder();
				break;
			// Opens the function first when it is closed, sending the dialog's phone number and
			// code with tag 11 so the uncOpenType handler continues the order. Otherwise it goes
			// directly to the order flow.
			case 8960:
				Logger.logDebugTagged("debug", "isOpenColor---====>" + openedFlag);
				if(openedFlag){
					requestOrderFlow();
				}else{
					ApmTracker.getInstance().start(ApmEvent.uncColorOpen, -2L);
					HttpError httpError = new HttpError(uncOpenType);
					orderService.requestUserAccount(this, 1, phoneNumber, verifyCode, this, httpError);
				}
				break;
			case 9472:
				requestOrderWithToken(colorRingtone.getMusicId());
				break;
			// Skipped for cmm. NoClassDefFoundError is an Error, not an Exception, so it needs its
			// own catch to stay inside this case.
			case 9984:
				try{
					if (!ImsiUtils.getSimSetting(activityContext).equals("cmm")) {
						requestSetRingtone(colorRingtone.getMusicId());
					} 
				}catch(Exception e){
					e.printStackTrace();
				}catch(NoClassDefFoundError e){
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * With member pricing the display price is price * 7 / 10, for example "3" gives 2.1, and the
	 * original price is shown greyed. Without it, both branches show the full price and the same
	 * status line whatever colorMonthUseful is.
	 */
	@SuppressLint("ResourceAsColor")
	public void updatePriceDisplay(boolean memberUseful, boolean colorMonthUseful) {
		if (memberUseful) {
			float price = DateUtil.parseFraction(colorRingtone.getPrice()) * discountRate / 10f;
			priceTwoText.setText(price + "元");
			openMemberText.setText("原价：" + DateUtil.parseFraction(colorRingtone.getPrice()) + "元");
			openMemberText.setEnabled(false);
			originalPriceView.setVisibility(View.VISIBLE);
			memberPriceView.setVisibility(View.GONE);
			openMemberText.setTextColor(getResources().getColor(R.color.color_member_price));
			statusText.setText("你已经是移动咪咕特级会员");
		}else {
			if (colorMonthUseful) {
				priceTwoText.setText(DateUtil.parseFraction(colorRingtone.getPrice()) + "元");
				openMemberText.setText("");
				originalPriceView.setVisibility(View.GONE);
				memberPriceView.setVisibility(View.VISIBLE);
				statusText.setText("资费由中国移动收取");
				
			}else {
				priceTwoText.setText(DateUtil.parseFraction(colorRingtone.getPrice()) + "元");
				openMemberText.setText("");
				originalPriceView.setVisibility(View.GONE);
				memberPriceView.setVisibility(View.VISIBLE);
				statusText.setText("资费由中国移动收取");
			}
		}

	}

	/**
	 * Hides every content panel and shows loading. Callers use it before a request whose response
	 * decides which panel comes next.
	 */
	private void hidePanels() {
		setTitleBackgroundResource(R.color.white);
		setBackImageResource(R.drawable.ringtone_back);
		setTitleTextColor(getResources().getColor(R.color.title_color));
		noInternetLayout.setVisibility(View.GONE);
		noSearchLayout.setVisibility(View.GONE);
		orderMainLayout.setVisibility(View.GONE);
		webLayout.setVisibility(View.GONE);
		orderBgView.setVisibility(View.GONE);
		uncColorMonthLayout.setVisibility(View.GONE);
		successItemLayout.setVisibility(View.GONE);
		cmmColorMonthLayout.setVisibility(View.GONE);
		ctmColorMonthLayout.setVisibility(View.GONE);
		monthLayout.setVisibility(View.GONE);
		showLoading(this);
	}
	
	/**
	 * Unlike the other panel methods, this one does not show or dismiss loading. Callers set the
	 * message text afterwards.
	 */
	private void showSimAbnormal() {
		setTitleBackgroundResource(R.color.white);
		setBackImageResource(R.drawable.ringtone_back);
		setTitleTextColor(getResources().getColor(R.color.title_color));
		noInternetLayout.setVisibility(View.GONE);
		noSearchLayout.setVisibility(View.GONE);
		orderMainLayout.setVisibility(View.GONE);
		orderBgView.setVisibility(View.GONE);
		webLayout.setVisibility(View.GONE);
		uncColorMonthLayout.setVisibility(View.GONE);
		cmmColorMonthLayout.setVisibility(View.GONE);
		successItemLayout.setVisibility(View.GONE);
		simAbnormalLayout.setVisibility(View.VISIBLE);
		ctmColorMonthLayout.setVisibility(View.GONE);
		monthLayout.setVisibility(View.GONE);
	}

	@SuppressLint("ResourceAsColor")
	private void resetAndOrder() {
		noInternetLayout.setVisibility(View.GONE);
		noSearchLayout.setVisibility(View.GONE);
		webLayout.setVisibility(View.GONE);
		successItemLayout.setVisibility(View.GONE);
		
		uncColorMonthLayout.setVisibility(View.GONE);
		monthLayout.setVisibility(View.GONE);
		cmmColorMonthLayout.setVisibility(View.GONE);
		ctmColorMonthLayout.setVisibility(View.GONE);
		orderPending=false;
		startOrder();
	}

	/**
	 * Shows the retry panel and dismisses loading. The ctm month panel is not among the panels
	 * hidden here.
	 */
	private void showNoNetwork() {
		setTitleBackgroundResource(R.color.white);
		setBackImageResource(R.drawable.ringtone_back);
		setTitleTextColor(getResources().getColor(R.color.title_color));
		noInternetLayout.setVisibility(View.VISIBLE);
		noSearchLayout.setVisibility(View.GONE);
		dismissLoading();
		orderMainLayout.setVisibility(View.GONE);
		orderBgView.setVisibility(View.GONE);
		webLayout.setVisibility(View.GONE);
		uncColorMonthLayout.setVisibility(View.GONE);
		successItemLayout.setVisibility(View.GONE);
		cmmColorMonthLayout.setVisibility(View.GONE);
		monthLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(stateReceiver!=null){
			unregisterReceiver(stateReceiver);
		}
		EventHelper.unregister(this);
	}

	// 开通彩铃功能
	private void requestCrbtOpen() {
		int which = ImsiUtils.getSimSlotIndexWithPref(this);
		if (which == 3) {
			ApmTracker.getInstance().start(ApmEvent.ctmColorOpen, -2L);
		} else if (which == 2) {
			ApmTracker.getInstance().start(ApmEvent.uncColorOpen, -2L);
		}
		HttpError httpError=new HttpError(openColorType);
		orderService.requestUserAccount(this, 1, phoneNumber, verifyCode, this, httpError);
	}
	
	/**
	 * Call sites pass the music id as "type". It is sent with the dialog's phone number and code
	 * under tag 5, which the orderRingType handler parses. APM setup errors are caught so the
	 * order is still sent.
	 */
	private void startOrderWithType(String type) {
		Logger.logDebugTagged("hch-ringtone", "开始订购单首彩铃");
		try{
			int which = ImsiUtils.getSimSlotIndexWithPref(this);
			if (which == 3) {
				ApmTracker.getInstance().start(ApmEvent.ctmColorOrder, -2L);
			} else if (which == 2) {
				ApmTracker.getInstance().start(ApmEvent.uncColorOrder, -2L);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		HttpError httpError=new HttpError(orderRingType);
		orderService.requestSetRing(this, type, phoneNumber,verifyCode, 1, this, httpError);
	}
	
	/**
	 * Call sites pass the music id. The response goes to the tokenOrderType handler, which sets
	 * the ringtone and posts result message 272.
	 */
	private void requestOrderWithToken(String token){
		ApmTracker.getInstance().start(ApmEvent.uncColorOrder, -2L);
		HttpError httpError=new HttpError(tokenOrderType);
		orderService.requestRingAction(this, token, this, httpError);
	}

	//查询用户状态
	private void requestUserStatus() {
		HttpError httpError=new HttpError(userStatusType);
		orderService.requestPhoneInfo(this, null, this, httpError);
	}

	/**
	 * Tag 3. Its response only produces toasts and may re-enable the send-code label.
	 */
	private void requestPhoneNumber(String phone){
		HttpError httpError=new HttpError(phoneNumberType);
		orderService.requestPhoneNumber(this, phone, this, httpError);
	}

	/**
	 * Tag 6, whose parsed memLevel reaches UI message 22.
	 */
	private void requestMemberInfo() {
		HttpError httpError=new HttpError(memberInfoType);
		orderService.requestPhoneStatus(OrderColorRingtone.this,1,OrderColorRingtone.this, httpError);
	}

	// 设置彩铃
	private void requestSetRingtone(String type) {
		ApmTracker.getInstance().start(ApmEvent.colorRingSetting, -2L);
		HttpError httpError=new HttpError(setRingtoneType);
		orderService.requestRingReport(this, type, this, httpError);
	}
	
	/**
	 * The id travels in httpError.data. The value "unc" makes the setRingtoneType handler store
	 * orderCode and post result message 280; an empty id leaves data unset, so no result panel is
	 * posted.
	 */
	private void requestRingtoneWithType(String ringCode,String id) {
		ApmTracker.getInstance().start(ApmEvent.colorRingSetting, -2L);
		HttpError httpError=new HttpError(setRingtoneType);
		if(!TextUtils.isEmpty(id)){
			httpError.data=id;
		}
		orderService.requestRingShare(this, ringCode, this, httpError);
	}

	/**
	 * Tag 9. onSuccess has no case for it, so a success only dismisses loading; onError shows the
	 * no-network panel.
	 */
	private void requestMonthlyOrder() {
		HttpError httpError=new HttpError(monthlyOrderType);
		orderService.requestPhoneCheck(OrderColorRingtone.this,OrderColorRingtone.this, httpError);
	}
	
	/**
	 * With the confirmation switch on, it fetches the page URL (tag 28). Otherwise it checks the
	 * token status (tag 10), whose success goes on to worker message 9472.
	 */
	private void requestOrderFlow() {
		if(openFreeEnabled){
			requestMonthlyConfirmUrl();
		}else{
			HttpError httpError=new HttpError(orderAccessType);
			orderService.requestTokenStatus(this, this, httpError);
		}
	}
	
	/**
	 * Sends nothing when no access token is stored. In that case no response arrives and message
	 * 18 never follows, so the chain stops here.
	 */
	private void requestAccessCheck() {
		HttpError httpError=new HttpError(accessCheckType);
		if(!TextUtils.isEmpty(CommonPrefs.getString(this, "access_token"))){
			orderService.requestTokenBind(this, this, httpError);
		}
	}

	/**
	 * Tag 13. Both success branches post message 528; a null parse posts 278.
	 */
	private void requestFreeOpenCheck() {
		HttpError httpError=new HttpError(freeOpenType);
		orderService.requestPhoneRegion(this, this, httpError);
	}
	
	/**
	 * The same verifyPhoneCode call as requestVerifyCode, but with tag 14, so a success stores the
	 * token under "access_token" and restarts the status chain.
	 */
	private void requestPhoneLogin(String mobile,String code){
		HttpError httpError=new HttpError(phoneLoginType);
		orderService.verifyPhoneCode(mobile, code, ""+ImsiUtils.getSimSlotIndexWithPref(KGRingApplication.getMyApplication().getApplication()), this, httpError);
	}

	/**
	 * The SIM slot index is sent as a string. The response (tag 22) only produces toasts.
	 */
	private void sendSmsCode(String mobile){
		HttpError httpError=new HttpError(sendCodeType);
		orderService.requestPhoneCode(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),mobile,""+ImsiUtils.getSimSlotIndexWithPref(KGRingApplication.getMyApplication().getApplication()), this, httpError);
	}
	
	/**
	 * Tag 19 with the stored phone number. onSuccess keeps loading visible and calls resetAndOrder
	 * or shows the month panel.
	 */
	private void requestCtmCrbtStatus(){
		HttpError httpError = new HttpError(ctmQueryType);
		orderService.requestCrbtStatus(ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication().getApplicationContext()), this, httpError);
	}
	
	/**
	 * Tag 20. On success the handler orders the song if the function is open, and otherwise opens
	 * the function.
	 */
	private void openCtmCrbt(){
		ApmTracker.getInstance().start(ApmEvent.ctmColorMonth, -2L);
		HttpError httpError = new HttpError(ctmOpenType);
		orderService.openCtmCrbt(ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication().getApplicationContext()), this, httpError);
	}
	
	//彩铃开通成功马上调用订购接口
	private void requestCtmOpenWithMusic(String musicId){
		ApmTracker.getInstance().start(ApmEvent.ctmColorOrder, -2L);
		if(!TextUtils.isEmpty(""+CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication(), "ctm_crbt_token"))){
			HttpError httpError = new HttpError(ctmOrderType);
			orderService.orderCtmRing(ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication().getApplicationContext()), musicId, this, httpError);
		}
	}
	
	/**
	 * Tag 24. On success its handler stores the token as "ctm_crbt_token" and then opens the month
	 * package or reruns the status request.
	 */
	private void requestVerifyCode(String mobile,String code){
		HttpError httpError = new HttpError(ctmVerifyType);
		orderService.verifyPhoneCode(mobile, code, ""+ImsiUtils.getSimSlotIndexWithPref(KGRingApplication.getMyApplication().getApplication()), this, httpError);
	}

	// 上报订购事件
	private void reportOrder(int from, String phone, String orderState,String orderMsg) {
		if (phone != null && !TextUtils.isEmpty(phone) && orderState != null && !TextUtils.isEmpty(orderState)) {
			HttpError httpError = new HttpError(reportType);
			String ringCode = colorRingtone != null && !TextUtils.isEmpty(colorRingtone.getMusicId()) ? colorRingtone.getMusicId() : "";

			orderService.reportCrbtOperation(from, phone,orderState,orderMsg, ringCode, fromMessage, this, httpError);
		}
	}
	
	@Override
	public void onSuccess(String content, HttpError httpError) {
		int type=httpError.code;
		if(type!=userStatusType&&type!=ctmQueryType&&type!=accessCheckType){
			dismissLoading();
		}
		RingtoneBeanCode mCode = null ;
		switch (type) {
			// Missing resCode or resMsg throws, and the post below then carries whatever mCode
			// holds, possibly null. userStatus defaults to 9 and is overwritten only when the
			// nested response object has a userStatus field.
			case userStatusType: {
				try{
					JSONObject json = new JSONObject(content);
					Logger.logDebugTagged("mytest", "oldCode:" + json.optString("oldCode") + ", resCode:" + json.getString("resCode"));
					String resCode = json.getString("resCode");
					String resMsg = json.getString("resMsg");
					mCode = new RingtoneBeanCode();
					mCode.setResCode(resCode);
					// Codes 630001 and 630002 set the token-failure pref that startOrder checks;
					// any other code clears it.
					if(resCode != null && ("630001".equals(resCode) || "630002".equals(resCode))){
						CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", true);
					}else{
						CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", false);
					}
					mCode.setResMsg(resMsg);
					mCode.setUserStatus(9);
					if(!TextUtils.isEmpty(json.optString("response"))){
						JSONObject responseObj = new JSONObject(json.getString("response"));
						if(responseObj.has("userStatus")){
							mCode.setUserStatus(responseObj.getInt("userStatus"));
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				postObjectToUi(mCode, 20);
				break;
			}
			// Reports the outcome and closes the APM timer by SIM slot. In every case it posts
			// mCode to UI message 24, which branches on the code.
			case openColorType: {
				try{
					JSONObject json = new JSONObject(content);
					String resCode = json.getString("resCode");
					String resMsg = json.getString("resMsg");
					mCode = new RingtoneBeanCode();
					mCode.setResCode(resCode);
					if(resCode != null && ("630001".equals(resCode) || "630002".equals(resCode))){
						CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", true);
					}else{
						CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", false);
					}
					mCode.setResMsg(resMsg);
					if(mCode.getResCode() != null && "000000".equals(mCode.getResCode())){
						reportOrder(1, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), "0", mCode.getResMsg());
						int which = ImsiUtils.getSimSlotIndexWithPref(this);
						if (which == 3) {
							ApmReporter.report(ApmEvent.ctmColorOpen);
						} else if (which == 2) {
							ApmReporter.report(ApmEvent.uncColorOpen);
						}
					}else if(mCode.getResCode() != null){
						reportOrder(1, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), mCode.getResCode(), mCode.getResMsg());
						int which = ImsiUtils.getSimSlotIndexWithPref(this);
						if (which == 3) {
							ApmReporter.reportCustom(ApmEvent.ctmColorOpen, "00", mCode.getResCode(), true);
						} else if (which == 2) {
							ApmReporter.reportCustom(ApmEvent.uncColorOpen, "00", mCode.getResCode(), true);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				postObjectToUi(mCode, 24);
				break;
			}
			// 000000 and 100021 produce fixed toasts. Any other message re-enables the send-code
			// label and shows the server text.
			case phoneNumberType: {
				RingBackMusicRespone<Object> ringBackMusicResult = (RingBackMusicRespone<Object>)HttpRequestHelper.fromJsonType(content,
						new TypeToken<RingBackMusicRespone<Object>>() {}.getType());
				Logger.logDebugTagged("debug", "comment--===>"+(ringBackMusicResult != null ? ringBackMusicResult.getResMsg() : null));
				if(ringBackMusicResult!=null && ringBackMusicResult.getResCode()!=null && "000000".equals(ringBackMusicResult.getResCode())){
					ToastUtil.showShortToast(activityContext, "验证码已发送");
				}else if(ringBackMusicResult!=null && "100021".equals(ringBackMusicResult.getResCode())){
					ToastUtil.showShortToast(activityContext, "验证码错误");
				}else if(ringBackMusicResult!=null && !TextUtils.isEmpty(ringBackMusicResult.getResMsg())){
					setSendCodeButton(resendText, true);
					ToastUtil.showShortToast(activityContext, ringBackMusicResult.getResMsg());
				}
				break;
			}
			// optString turns missing fields into "" instead of throwing. For unc with a missing
			// or failed token, a token-failure code opens the phone dialog, and the break leaves
			// the switch, so no result message is sent.
			case orderRingType:
				try {
					JSONObject json  = new JSONObject(content);
					String resCode = json.optString("resCode");
					String resMsg = json.optString("resMsg");
					mCode = new RingtoneBeanCode();
					mCode.setResCode(resCode);
					if(resCode != null && ("630001".equals(resCode) || "630002".equals(resCode))){
						CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", true);
						if(ImsiUtils.getSimSetting(activityContext).equals("unc") && (TextUtils.isEmpty(CommonPrefs.getString(activityContext,
								"access_token")) || CommonPrefs.getBooleanOrDefault(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", false))){
							showPhoneDialog();
							break;
						}
					}else{
						CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", false);
					}
					mCode.setResMsg(resMsg);
				}catch(Exception e){}
				if(mCode!=null){
					// 100003 and 200007 are handled like success. For ctm, 0531 is also reported
					// as success and then the ringtone is set.
					if(!mCode.isUseful() && !"100003".equals(mCode.getResCode()) && !"200007".equals(mCode.getResCode())){
						if("ctm".equals(ImsiUtils.getSimSetting(activityContext)) && "0531".equals(mCode.getResCode())){
							try{
								reportOrder(3, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), "0",mCode.getResMsg());
								int which = ImsiUtils.getSimSlotIndexWithPref(this);
								if (which == 3) {
									ApmReporter.report(ApmEvent.ctmColorOrder);
								} else if (which == 2) {
									ApmReporter.report(ApmEvent.uncColorOrder);
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							requestSetRingtone(colorRingtone.getMusicId());
						}else if(mCode.getResCode()!=null) {
							reportOrder(3, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), mCode.getResCode(),mCode.getResMsg());
							String result = mCode.getResCode(); // 用于上报的订购结果
							int which = ImsiUtils.getSimSlotIndexWithPref(this);
							if (which == 3) {
								ApmReporter.reportCustom(ApmEvent.ctmColorOrder, "00", result, true);
							} else if (which == 2) {
								ApmReporter.reportCustom(ApmEvent.uncColorOrder, "00", result, true);
							}
						}
					}else{
						reportOrder(3, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), "0",mCode.getResMsg());
						try{
							int which = ImsiUtils.getSimSlotIndexWithPref(this);
							if (which == 3) {
								ApmReporter.report(ApmEvent.ctmColorOrder);
							} else if (which == 2) {
								ApmReporter.report(ApmEvent.uncColorOrder);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						requestSetRingtone(colorRingtone.getMusicId());
						dismissDialog();
					}
					// Any pending result message is removed before sending, so only the latest
					// order result reaches showOrderOutcome.
					Message msg = uiHandler.obtainMessage();
					msg.what = orderResultMessage;
					msg.obj = mCode;
					uiHandler.removeMessages(orderResultMessage);
					uiHandler.sendMessage(msg);
				}
				break;
			case memberInfoType:// 判断是否是会员
				try{
					JSONObject json  = new JSONObject(content);
					String resCode = json.getString("resCode");
					String resMsg = json.getString("resMsg");
					Logger.logDebugTagged("debug","resMsg--===>"+resMsg);
					mCode = new RingtoneBeanCode();
					mCode.setResCode(resCode);
					mCode.setResMsg(resMsg);
					// memLevel is read only for success, 100007 or 100008. A missing nested object
					// throws and leaves the level unset.
					if(mCode.isUseful()||"100007".equals(resCode)||"100008".equals(resCode)){
						JSONObject responseObj = json.getJSONObject("response");
						JSONObject memInfoObj = responseObj.getJSONObject("memInfo");
						mCode.setMemLevel(memInfoObj.getString("memLevel"));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				postObjectToUi(mCode, 22);
				break;
			case setRingtoneType:// 设置彩铃
				try{
					JSONObject json  = new JSONObject(content);
					String resCode = json.getString("resCode");
					String resMsg = json.getString("resMsg");
					mCode = new RingtoneBeanCode();
					mCode.setResCode(resCode);
					if(resCode != null && ("630001".equals(resCode) || "630002".equals(resCode))){
						CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", true);
						if(ImsiUtils.getSimSetting(activityContext).equals("unc") && (TextUtils.isEmpty(CommonPrefs.getString(activityContext,
								"access_token")) || CommonPrefs.getBooleanOrDefault(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", false))){
							showPhoneDialog();
							break;
						}
					}else{
						CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", false);
					}
					mCode.setResMsg(resMsg);
				}catch(JSONException e){
					e.printStackTrace();
				}
				// On success the song is saved as the default both in prefs and on the application
				// object, and event code 3 is posted.
				if (mCode != null && mCode.isUseful()) {
					OrderedColorRingtoneBean orderedColorRingtoneBean = new OrderedColorRingtoneBean();
					orderedColorRingtoneBean.setIsDefaultColorRingtone(1);
					orderedColorRingtoneBean.setResCode(mCode.getResCode());
					orderedColorRingtoneBean.setToneName(colorRingtone.getSongName());
					orderedColorRingtoneBean.setRingId(colorRingtone.getMusicId());
					orderedColorRingtoneBean.setRingName(colorRingtone.getSongName());
					RingtonePrefs.saveColorRingtone(activityContext, orderedColorRingtoneBean);
					
					KGRingApplication.getMyApplication().setmDefaultColorRingtoneBean(orderedColorRingtoneBean);
					EventHelper.postCode(3);
					
					reportOrder(4, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), "0",mCode.getResMsg());
					ApmReporter.reportWithInt(ApmEvent.colorRingSetting, ImsiUtils.getSimSlotIndexWithPref(KGRingApplication.getMyApplication().getApplication().getApplicationContext()));
				}else if(mCode != null && mCode.getResCode()!=null){
					reportOrder(4, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), mCode.getResCode(),mCode.getResMsg());
					ApmReporter.reportCustomWithCode(ApmEvent.colorRingSetting, "00",ImsiUtils.getSimSlotIndexWithPref(KGRingApplication.getMyApplication().getApplication().getApplicationContext()) , mCode.getResCode(), true);
				}
				try{
					// Only requestRingtoneWithType with id "unc" sets data to "unc". Only that
					// case turns this response into result message 280.
					if(httpError!=null&&httpError.data!=null&&httpError.data.equals("unc")){
						orderCode=mCode;
						postEmptyToUi(280);// 显示结果
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			// A success also needs "freeToneId" in the response. That id becomes the ring id that
			// is set as the ringtone and appended to the static ordered list.
			case cmmOrderType:
				try{
					JSONObject json = new JSONObject(content);
					String resCode = json.getString("resCode");
					String resMsg = json.getString("resMsg");
					Logger.logDebugTagged("debug","resMsg--===>"+resMsg);
					mCode = new RingtoneBeanCode();
					mCode.setResCode(resCode);
					if(resCode != null && ("630001".equals(resCode) || "630002".equals(resCode))){
						CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", true);
						if(ImsiUtils.getSimSetting(activityContext).equals("unc") && (TextUtils.isEmpty(CommonPrefs.getString(activityContext,
								"access_token")) || CommonPrefs.getBooleanOrDefault(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", false))){
							showPhoneDialog();
							break;
						}
					}else{
						CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", false);
					}
					mCode.setResMsg(resMsg);
					String responseStr = json.optString("response");
					if(!TextUtils.isEmpty(responseStr)){
						JSONObject responseObj = new JSONObject(json.getString("response"));
						if(responseObj.has("freeToneId")){
							mCode.setDiyRingId(responseObj.getString("freeToneId"));
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				if (mCode != null && mCode.isUseful() && mCode.getDiyRingId() != null) {
					orderCode=mCode;
					Ringtone ringtone = new Ringtone();
					ringtone.setSong(colorRingtone.getSongName());
					ringtone.setId(mCode.getDiyRingId());// 设置关联的彩铃ID
					ringtone.setHash(colorRingtone.getMusicId());
					requestSetRingtone(ringtone.getId());
					try{
						// 将订购的彩铃记录到本地列表
						OrderedColorRingtoneBean bean = new OrderedColorRingtoneBean();
						bean.setRingId(ringtone.getId());
						bean.setRingName(colorRingtone.getSongName());
						bean.setSingerName(colorRingtone.getSingerName());
						bean.setUrl(colorRingtone.getCrbtListenDir());
						// isRingtoneOrdered later scans this static list by ring id.
						KGRingApplication.resultList.add(bean);
					}catch(Exception e){
						e.printStackTrace();
					}
					reportOrder(3, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), "0",mCode.getResMsg());
					postEmptyToUi(280);// 显示结果
					showDefaultSetDialog(colorRingtone.getSongName());
				}else if(mCode==null){
					postEmptyToUi(278);
				}else{
					orderCode=mCode;
					reportOrder(3, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), mCode.getResCode(),mCode.getResMsg());
					postEmptyToUi(280);
				}
				break;
			// On success it orders with the token through worker message 9472. For unc with a
			// missing or failed token it shows the phone dialog and the month panel. Other
			// failures show the result. The break inside the success report stops the failure
			// report from running as well.
			case orderAccessType:
				mCode=parseOrderCode(content);
				if(mCode!=null&&mCode.isUseful()){
					orderCode=mCode;
					postEmptyToWorker(9472);
				}else if(mCode==null){
					postEmptyToUi(278);
				}else{
					if(mCode.getResCode()!=null&&("630001".equals(mCode.getResCode()) || "630002".equals(mCode.getResCode()))){
						CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", true);
						if(ImsiUtils.getSimSetting(activityContext).equals("unc") && (TextUtils.isEmpty(CommonPrefs.getString(activityContext,
								"access_token")) || CommonPrefs.getBooleanOrDefault(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", false))){
							showPhoneDialog();
							postEmptyToUi(528);
							break;
						}
					}
					orderCode=mCode;
					postEmptyToUi(280);
				}
				if(mCode!=null){
					if(mCode.isUseful()){
						reportOrder(2, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), "0",mCode.getResMsg());
						StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V420_coloringring_buypage_opensuccess");
						break;
					}
					if(mCode.getResCode()!=null){
						reportOrder(2, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), mCode.getResCode(),mCode.getResMsg());
					}
				}
				break;
			// A successful open sets openedFlag. If the month package is already open it sets or
			// orders the song; otherwise it continues to the order flow. A failure sets
			// orderResultType to 0 before showing the result.
			case uncOpenType:
				mCode=parseOrderCode(content);
				if(mCode!=null&&mCode.isUseful()){
					openedFlag = true;
					if(colorMonthOpened&&openedFlag){
						showLoading(this);
						if(isRingtoneOrdered()){
							requestRingtoneWithType(colorRingtone.getMusicId(), "unc");
						}else{
							postEmptyToWorker(9472);
						}
					}else{
						requestOrderFlow();
					}
				}else if(mCode==null){
					postEmptyToUi(278);
				}else{
					if(mCode!=null&&mCode.getResCode()!=null&&("630001".equals(mCode.getResCode()) || "630002".equals(mCode.getResCode()))){
						CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", true);
						if(ImsiUtils.getSimSetting(activityContext).equals("unc") && (TextUtils.isEmpty(CommonPrefs.getString(activityContext,
								"access_token")) || CommonPrefs.getBooleanOrDefault(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", false))){
							showPhoneDialog();
							postEmptyToUi(528);
							break;
						}
					}else{
						CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", false);
					}
					orderResultType = 0;
					orderCode=mCode;
					postEmptyToUi(280);
				}
				if(mCode!=null&&mCode.isUseful()){
					reportOrder(1, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), "0",mCode.getResMsg());
					ApmReporter.report(ApmEvent.uncColorOpen);
				}else if(mCode!=null&&mCode.getResCode()!=null) {
					reportOrder(1, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), mCode.getResCode(),mCode.getResMsg());
					String result = mCode.getResCode(); // 用于上报的订购结果
					ApmReporter.reportCustom(ApmEvent.uncColorOpen, "00", result, true);
				}
				break;
			// Only "isMonthlyOpen" equal to 1 on a useful result sets colorMonthOpened. Both
			// outcomes continue to message 18, and a null parse posts 278.
			case accessCheckType:
				mCode=parseOrderCode(content);
				try{
					JSONObject json = new JSONObject(content);
					String responseStr = json.optString("response");
					if(!TextUtils.isEmpty(responseStr)){
						JSONObject responseObj = new JSONObject(json.getString("response"));
						if(responseObj.has("isMonthlyOpen")){
							mCode.setState(responseObj.getInt("isMonthlyOpen"));
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				if(mCode!=null&&mCode.isUseful()&& mCode.getState()==1){
					colorMonthOpened = true;
					postEmptyToUi(18);
				}else if(mCode==null){
					postEmptyToUi(278);
				}else{
					colorMonthOpened = false;
					postEmptyToUi(18);
				}
				break;
			case freeOpenType://联通彩铃免费开通检查
				mCode=parseOrderCode(content);
				try{
					JSONObject json  = new JSONObject(content);
					String responseStr = json.optString("response");
					if(!TextUtils.isEmpty(responseStr)){
						JSONObject responseObj = new JSONObject(json.getString("response"));
						if(responseObj.has("isOpenFree")){
							mCode.setState(responseObj.getInt("isOpenFree"));
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				if(mCode!=null&&mCode.isUseful()&& mCode.getState()==1){
					freeOpened = true;
					postEmptyToUi(528);
				}else if(mCode==null){
					postEmptyToUi(278);
				}else{
					freeOpened = false;
					postEmptyToUi(528);
				}
				break;
			// On success the token is stored under "access_token", loading is shown and the status
			// chain restarts. Event code 4 is posted. 610002 produces a fixed toast; other codes
			// show the server message.
			case phoneLoginType: {
				RingBackMusicRespone<Object> ringbackResult = (RingBackMusicRespone<Object>) 
				HttpRequestHelper.fromJsonType(content,new TypeToken<RingBackMusicRespone<Object>>() {}.getType());
				if(ringbackResult!=null){
					if(ringbackResult.getResCode()!=null&&"000000".equals(ringbackResult.getResCode())){
						CommonPrefs.saveString(activityContext, "access_token", ringbackResult.getTk());
						showLoading(activityContext);
						refreshOrderState();
						EventHelper.postCode(4);
					}else if(ringbackResult!=null&&ringbackResult.getResCode()!=null&&"610002".equals(ringbackResult.getResCode())){
						ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "验证码3分钟内有效");
					}else if(!TextUtils.isEmpty(ringbackResult.getResMsg())){
						showToastOnUiThread(ringbackResult.getResMsg());
					}
				}else{
					ToolUtils.showToast(activityContext, "无法连接到服务器或网络", Toast.LENGTH_SHORT);
					dismissLoading();
				}
				break;
			}
			// On failure it clears the stored phone number and SMS code before the toast. The
			// break inside the try skips that clearing on success.
			case codeCheckType:
				try{
					String resCode = new JSONObject(content).optString("resCode");
					Logger.logDebugTagged("debug", "验证码校验返回码-->" + resCode);
					if("000000".equals(resCode)){
						dismissDialog();
						refreshOrderState();
						EventHelper.postCode(4);
						break;
					}
					RingtonePrefs.setCmmPhoneNum(activityContext, "");
					RingtonePrefs.setCmmSmsCode(activityContext, "");
					ToastUtil.showToast(this, "验证码错误");
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case cmccOrderType:
				Logger.logDebugTagged("debug", "data--CMCC_ORDER===>" + content);
				break;
			case cmccOpenType:
				Logger.logDebugTagged("debug", "data--CMCC_OPEN===>" + content);
				break;
			case cmmSdkErrorType:
				Logger.logDebugTagged("debug", "HTTP_CRBT_CMM_SDK_ERROR---==>" + content);
				break;
			// A null parse leaves ctmMonthOpened unchanged. When needTokenRefresh is set and both
			// flags are true, it orders; when either flag is false, it shows the ctm month panel.
			// Otherwise it always orders. needTokenRefresh is cleared afterwards in every case.
			case ctmQueryType: {
				RingBackMusicRespone<Object> ringBackMusicResult = (RingBackMusicRespone<Object>)HttpRequestHelper.fromJsonType(content,
						new TypeToken<RingBackMusicRespone<Object>>() {}.getType());
				if(ringBackMusicResult!=null){
					if(ringBackMusicResult.getResCode()!=null&&"000000".equals(ringBackMusicResult.getResCode())){
						ctmMonthOpened = true;
					}else{
						ctmMonthOpened = false;
					}
				}
				if(needTokenRefresh){
					if(ctmMonthOpened&&openedFlag){
						resetAndOrder();
					}else{
						showCmmMonthPanel();
					}
				}else{
					resetAndOrder();
				}
				needTokenRefresh = false;
				break;
			}
			// Success opens the month package. If the function is also open it resets verifyStep
			// and orders the song; otherwise it opens the function. Token codes clear the ctm
			// token and ask for verification, skipping the reports. Other failures show the result
			// with the current orderResultType.
			case ctmOpenType:
				try {
					RingBackMusicRespone<Object> ringBackMusicResult = (RingBackMusicRespone<Object>)HttpRequestHelper.fromJsonType(content,
							new TypeToken<RingBackMusicRespone<Object>>() {}.getType());
					if(ringBackMusicResult!=null){
						if(ringBackMusicResult.getResCode()!=null&&"000000".equals(ringBackMusicResult.getResCode())){
							ctmMonthOpened = true;
							if(openedFlag&&ctmMonthOpened){
								verifyStep = -1;
								new OpenColorSuccessDialog(activityContext);
								requestCtmOpenWithMusic(colorRingtone.getMusicId());
							}else{
								requestCrbtOpen();
							}
							
						}else{
							if(ringBackMusicResult.getResCode()!=null&&("630001".equals(ringBackMusicResult.getResCode()) || "630002".equals(ringBackMusicResult.getResCode()))){
								needTokenRefresh = true;
								CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),"ctm_crbt_token", "");
								showVerifyDialog("");
								break;
							}
							if(!TextUtils.isEmpty(ringBackMusicResult.getResMsg())){
								showToastOnUiThread(ringBackMusicResult.getResMsg());
							}
							ctmMonthOpened = false;
							orderCode = new OrderedColorRingtoneBean();
							orderCode.setResMsg(ringBackMusicResult.getResMsg());
							orderCode.setResCode(ringBackMusicResult.getResCode());
							showOrderOutcome(1);
						}
						
						if(ringBackMusicResult.getResCode()!=null&&"000000".equals(ringBackMusicResult.getResCode())){
							reportOrder(2, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), "0",ringBackMusicResult.getResMsg());
							StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V420_coloringring_buypage_opensuccess");
							ApmReporter.report(ApmEvent.ctmColorMonth);
						}else if(ringBackMusicResult.getResCode()!=null){
							reportOrder(2, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), ringBackMusicResult.getResCode(),ringBackMusicResult.getResMsg());
							ApmReporter.reportCustom(ApmEvent.ctmColorMonth, "00", ringBackMusicResult.getResCode(), true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 000000 and 0531 both count as ordered: the ringtone is set and the result shown.
			// Token codes clear the ctm token and reopen verification before any report.
			case ctmOrderType: {
				RingBackMusicRespone<Object> ringBackMusicResult = (RingBackMusicRespone<Object>)HttpRequestHelper.fromJsonType(content,
						new TypeToken<RingBackMusicRespone<Object>>() {}.getType());
				if(ringBackMusicResult!=null){
					if(ringBackMusicResult.getResCode()!=null&&("000000".equals(ringBackMusicResult.getResCode()) || "0531".equals(ringBackMusicResult.getResCode()))){
						requestSetRingtone(colorRingtone.getMusicId());
						orderCode = new OrderedColorRingtoneBean();
						orderCode.setResMsg(ringBackMusicResult.getResMsg());
						orderCode.setResCode(ringBackMusicResult.getResCode());
						showOrderOutcome(1);
					}else{
						if(ringBackMusicResult.getResCode()!=null&&("630001".equals(ringBackMusicResult.getResCode()) || "630002".equals(ringBackMusicResult.getResCode()))){
							needTokenRefresh = true;
							CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),"ctm_crbt_token", "");
							showVerifyDialog("");
							break;
						}
						orderCode = new OrderedColorRingtoneBean();
						orderCode.setResMsg(ringBackMusicResult.getResMsg());
						orderCode.setResCode(ringBackMusicResult.getResCode());
						showOrderOutcome(1);
					}
					
					if(ringBackMusicResult.getResCode()!=null&&("000000".equals(ringBackMusicResult.getResCode()) || "0531".equals(ringBackMusicResult.getResCode()))){
						reportOrder(3, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), "0",ringBackMusicResult.getResMsg());
						ApmReporter.report(ApmEvent.ctmColorOrder);
					}else if(ringBackMusicResult.getResCode()!=null){
						reportOrder(3, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), ringBackMusicResult.getResCode(),ringBackMusicResult.getResMsg());
						ApmReporter.reportCustom(ApmEvent.ctmColorOrder, "00", ringBackMusicResult.getResCode(), true);
					}
				}else{
					ToolUtils.showToast(activityContext, "无法连接到服务器或网络", Toast.LENGTH_SHORT);
				}
				dismissLoading();
				break;
			}
			// The same toasts as the phone-number response, except that failures leave the
			// send-code label as it is.
			case sendCodeType: {
				RingBackMusicRespone<Object> ringBackMusicResult = (RingBackMusicRespone<Object>)HttpRequestHelper.fromJsonType(content,
						new TypeToken<RingBackMusicRespone<Object>>() {}.getType());
				Logger.logDebugTagged("debug", "comment--===>"+(ringBackMusicResult != null ? ringBackMusicResult.getResMsg() : null));
				if(ringBackMusicResult!=null&&ringBackMusicResult.getResCode()!=null&&"000000".equals(ringBackMusicResult.getResCode())){
					ToastUtil.showShortToast(activityContext, "验证码已发送");
				}else if(ringBackMusicResult!=null&&"100021".equals(ringBackMusicResult.getResCode())){
					ToastUtil.showShortToast(activityContext, "验证码错误");
				}else if(ringBackMusicResult!=null&&!TextUtils.isEmpty(ringBackMusicResult.getResMsg())){
					ToastUtil.showShortToast(activityContext, ringBackMusicResult.getResMsg());
				}
				break;
			}
			// Stores the token as "ctm_crbt_token". If the function is open, the month package is
			// closed and verifyStep is 1, it opens the month package; otherwise it reruns the
			// user-status chain.
			case ctmVerifyType: {
				RingBackMusicRespone<Object> ringbackResult = (RingBackMusicRespone<Object>) 
				HttpRequestHelper.fromJsonType(content,new TypeToken<RingBackMusicRespone<Object>>() {}.getType());
				if(ringbackResult!=null){
					if(ringbackResult.getResCode()!=null&&"000000".equals(ringbackResult.getResCode())){
						CommonPrefs.saveString(activityContext, "ctm_crbt_token", ringbackResult.getTk());
						showLoading(activityContext);
						if(openedFlag&&!ctmMonthOpened&&verifyStep==1){
							openCtmCrbt();
						}else{
							requestUserStatus();
						}
					}else if(ringbackResult!=null&&ringbackResult.getResCode()!=null&&"610002".equals(ringbackResult.getResCode())){
						ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "验证码3分钟内有效");
					}else if(!TextUtils.isEmpty(ringbackResult.getResMsg())){
						showToastOnUiThread(ringbackResult.getResMsg());
						dismissLoading();
					}
				}else{
					ToolUtils.showToast(activityContext, "无法连接到服务器或网络", Toast.LENGTH_SHORT);
					dismissLoading();
				}
				break;
			}
			// A successful "monthly_id" is saved to prefs so a later failed fetch can fall back to
			// it. With nothing from the server or the pref, the built-in default is used.
			case 26:
				try{
					if (!TextUtils.isEmpty(content)) {
						try{
							JSONObject dataObj = new JSONObject(content);
							KGRingApplication.CMM_RINGBACK_MOTHLY_APPID = dataObj.getString("monthly_id");
						}catch (JSONException e){
							e.printStackTrace();
						}
					}
			
				}catch(JsonSyntaxException | IllegalStateException exception){
					exception.printStackTrace();
				}catch (Exception e){
					e.printStackTrace();
				}
				if(TextUtils.isEmpty(KGRingApplication.CMM_RINGBACK_MOTHLY_APPID)){
					String cmmSdkMonthlyId = CommonPrefs.getString(OrderColorRingtone.this, PrefKeys.cmmSdkMonthlyKey);
					if(TextUtils.isEmpty(cmmSdkMonthlyId)){
						KGRingApplication.CMM_RINGBACK_MOTHLY_APPID = KGRingApplication.CMM_DEFAULT_MOTHLY_APPID;
					}else{
						KGRingApplication.CMM_RINGBACK_MOTHLY_APPID = cmmSdkMonthlyId;
					}
				}else {
					CommonPrefs.saveString(OrderColorRingtone.this, PrefKeys.cmmSdkMonthlyKey, KGRingApplication.CMM_RINGBACK_MOTHLY_APPID);
				}
				break;
			case 28:
				//联通彩铃包月二次确认
				try{
					JSONObject json = new JSONObject(content);
					String resCode = json.optString("resCode");
					String resMsg=json.optString("resMsg");
					if(TextUtils.equals(resCode, "000000")){
						String responseStr = json.optString("response");
						JSONObject responseObject = new JSONObject(responseStr);
						String confirmUrl = responseObject.optString("confirmUrl");
						// An empty confirmUrl leaves confirmHost null, and then isConfirmPage is
						// always false.
						confirmHost = TextUtils.isEmpty(confirmUrl) ? null : Uri.parse(confirmUrl).getHost();
						showWebView();
						webView.loadUrl(confirmUrl);
						StatisticsUtil.onEvent(this, "V426_coloringring_tosecond_success");
					}else {
						orderCode = new OrderedColorRingtoneBean();
						orderCode.setResMsg(resMsg);
						orderCode.setResCode(resCode);
						showOrderOutcome(2);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			// Like orderRingType, but 100003 and 200007 also count as success. It then sets the
			// ring with an empty id, so the set-ringtone response does not post 280. Result
			// message 272 shows the outcome.
			case tokenOrderType:
				try {
					JSONObject json  = new JSONObject(content);
					String resCode = json.optString("resCode");
					String resMsg = json.optString("resMsg");
					mCode = new RingtoneBeanCode();
					mCode.setResCode(resCode);
					if(resCode != null && ("630001".equals(resCode) || "630002".equals(resCode))){
						CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", true);
						if(ImsiUtils.getSimSetting(activityContext).equals("unc") && (TextUtils.isEmpty(CommonPrefs.getString(activityContext,
								"access_token")) || CommonPrefs.getBooleanOrDefault(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", false))){
							showPhoneDialog();
							break;
						}
					}else{
						CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", false);
					}
					mCode.setResMsg(resMsg);
				}catch(Exception e){}
				if(mCode!=null){
					if(mCode.isUseful() || "100003".equals(mCode.getResCode()) || "200007".equals(mCode.getResCode())){
						reportOrder(3, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), "0",mCode.getResMsg());
						ApmReporter.report(ApmEvent.uncColorOrder);
						requestRingtoneWithType(colorRingtone.getMusicId(), "");
						dismissDialog();
					}else if(mCode.getResCode()!=null){
						reportOrder(3, ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication()), mCode.getResCode(),mCode.getResMsg());
						ApmReporter.reportCustom(ApmEvent.uncColorOrder, "00", mCode.getResCode(), true);
					}
					Message msg = uiHandler.obtainMessage();
					msg.what = orderResultMessage;
					msg.obj = mCode;
					uiHandler.removeMessages(orderResultMessage);
					uiHandler.sendMessage(msg);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onError(int errorCode, String errorMsg, HttpError error) {
		int type=error.code;
		dismissLoading();
		switch (type) {
			case userStatusType:
				ErrorHandler.showError(errorCode);
				showNoNetwork();
				break;
			case openColorType: {
				ErrorHandler.showError(errorCode);
				int which = ImsiUtils.getSimSlotIndexWithPref(this);
				if (which == 3) {
					ApmReporter.reportCode(ApmEvent.ctmColorOpen,errorCode, "00");
				} else if (which == 2) {
					ApmReporter.reportCode(ApmEvent.uncColorOpen,errorCode, "00");
				}
				showNoNetwork();
				break;
			}
			case phoneNumberType:
				ErrorHandler.showError(errorCode);
				showNoNetwork();
				break;
			case orderRingType: {
				Logger.logDebugTagged("debug", "HTTP_CRBT_ORDER_RING--==>5");
				ErrorHandler.showError(errorCode);
				showNoNetwork();
				int which = ImsiUtils.getSimSlotIndexWithPref(this);
				if (which == 3) {
					ApmReporter.reportCode(ApmEvent.ctmColorOrder,errorCode, "00");
				} else if (which == 2) {
					ApmReporter.reportCode(ApmEvent.uncColorOrder,errorCode, "00");
				}
				break;
			}
			case memberInfoType:
				ErrorHandler.showError(errorCode);
				showNoNetwork();
				break;
			case setRingtoneType:
				ErrorHandler.showError(errorCode);
				showNoNetwork();
				ApmTracker.getInstance().addParam(ApmEvent.colorRingSetting, "para",String.valueOf(ImsiUtils.getSimSlotIndexWithPref(KGRingApplication.getMyApplication().getApplication().getApplicationContext())));
				ApmReporter.reportCode(ApmEvent.colorRingSetting, errorCode, "00");
				break;
			case monthlyOrderType:
				ErrorHandler.showError(errorCode);
				showNoNetwork();
				break;
			case uncOpenType:
				ApmReporter.reportCode(ApmEvent.uncColorOpen, errorCode, "00");
				break;
			case accessCheckType:
				ErrorHandler.showError(errorCode);
				showNoNetwork();
				break;
			case phoneLoginType:
				ErrorHandler.showError(errorCode);
				showNoNetwork();
				break;
			case codeCheckType:
				ErrorHandler.showError(errorCode);
				showNoNetwork();
				break;
			case cmmSdkErrorType:
				Logger.logDebugTagged("debug", "HTTP_CRBT_CMM_SDK_ERROR-errorCode--==>"+errorCode);
				break;
			case ctmOpenType:
				ApmReporter.reportCode(ApmEvent.ctmColorMonth, errorCode, "00");
				break;
			case ctmOrderType:
				ErrorHandler.showError(errorCode);
				showNoNetwork();
				ApmReporter.reportCode(ApmEvent.ctmColorOrder, errorCode, "00");
				break;
			case sendCodeType:
				Logger.logDebugTagged("debug", "HTTP_GET_RING_SEND_CODE-errorCode--==>"+errorCode);
				ErrorHandler.showError(errorCode);
				break;
			case ctmVerifyType:
				ErrorHandler.showError(errorCode);
				break;
			case tokenOrderType:
				ApmReporter.reportCode(ApmEvent.uncColorOrder, errorCode, "00");
				break;
			default:
				break;
		}
	}
	
	/**
	 * Picks the status chain by SIM setting. A guest with no card, or a cmm setting whose slot
	 * does not match, sees the SIM-abnormal panel. ctm needs a phone number and token; without
	 * them it only sets needTokenRefresh. unc requests status only with an access token. cmm
	 * starts nothing here.
	 */
	public void refreshOrderState() {
		if(TextUtils.isEmpty(carrierType)){
			carrierType = ImsiUtils.getSimSetting(activityContext);
		}
		if(isGuest && "nonecard".equals(carrierType)){
			showSimAbnormal();
			abnormalSimText.setText(
					KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.not_card_show));
		}else if(!isGuest&&"cmm".equals(ImsiUtils.getSimSetting(this)) && !ImsiUtils.isSimSlotMatch(this)&&(!ImsiUtils.isDoubleSim(this)||!ImsiUtils.isImsiTypeMissing(this))){
			showSimAbnormal();
			abnormalSimText.setText(
					KGRingApplication.getMyApplication().getApplication().getResources().getString(R.string.not_change_card));
		}else if (ImsiUtils.getSimSetting(activityContext).equals("ctm")) {
			if(TextUtils.isEmpty(ToolUtils.getPhoneNumber(this)) ||
					TextUtils.isEmpty(""+CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "ctm_crbt_token"))){
				needTokenRefresh = true;
			}else{
				hidePanels();
				requestRefresh();
			}
		}else if (ImsiUtils.getSimSetting(activityContext).equals("unc")) {
			if(!TextUtils.isEmpty((CommonPrefs.getString(activityContext, "access_token")))){
				hidePanels();
				postEmptyToWorker(1792);
			}
		}else{
			if (ImsiUtils.getSimSetting(this).equals("cmm")) {
				
			}
		}
	}

	/**
	 * Shared by the member-info and ctm paths to rerun the user-status request on the worker
	 * handler.
	 */
	public void requestRefresh(){
		postEmptyToWorker(1792);
	}

	/**
	 * Checks the network first and returns with a toast when it is down. ctm orders directly once
	 * both flags are true. unc needs a valid access token or it shows the phone dialog. unc
	 * statuses 2 and 4 block the order, and the remaining unc cases either order or show the month
	 * panel. cmm does nothing here. It is synchronized on the activity.
	 */
	public synchronized void startOrder(){
		if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
			showToast(R.string.ringtone_download_failed);
			return;
		}
		if (ImsiUtils.getSimSetting(this).equals("ctm")) {
			if(openedFlag&&ctmMonthOpened){
				showLoading(this);
				requestCtmOpenWithMusic(colorRingtone.getMusicId());
			}else{
				if(needTokenRefresh){
					showVerifyDialog("");
				}else{
					showCmmMonthPanel();
				}
			}
		}else if(ImsiUtils.getSimSetting(activityContext).equals("unc")&&(TextUtils.isEmpty(CommonPrefs.getString(activityContext,
				"access_token")) || CommonPrefs.getBooleanOrDefault(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", false))){
			showPhoneDialog();
		}else {
			if (ImsiUtils.getSimSetting(this).equals("unc")) {
				if(userStatus==2 || userStatus==4){
					String msg = "";
					if(userStatus==2){
						msg="彩铃基础功能开通中，请稍后再试或拨打10010客服";
					}else if(userStatus==4){
						msg="您已注销彩铃功能，暂无法订购彩铃";
					}

					Dialog alertDialog = DialogFactory.createCommonBuilder().setCancelable(false).
							setMessage(msg).
							setCallback(new DialogCallback(){
								@Override
								public void onFinish() {
									finish();
								}
							}).createDialog(this);
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setCancelable(false);
					// Showing a dialog for a finishing activity can fail with a bad window token,
					// so every dialog here checks isFinishing first.
					if(!isFinishing())
						alertDialog.show();
				}else if (colorMonthOpened&&openedFlag) {
					showLoading(this);
					if(isRingtoneOrdered()){
						requestRingtoneWithType(colorRingtone.getMusicId(), "unc");
					}else{
						postEmptyToWorker(9472);
					}
				}else {
					showLoading(this);
					if(openFreeEnabled){
						postEmptyToUi(528);
					}else {
	           			postEmptyToUi(528);
					}
				}
			}
		}
	}
	
	/**
	 * Submit stores the IMSI and phone number, logs in with the entered code (tag 14) and clears
	 * the token-failure flag. Get-code fills phoneNumber, starts the 60-second timer and sends the
	 * SMS code.
	 */
	private void showPhoneDialog() {
		dialogListener=new DialogUtils.DialogClickListener() {
			
			@Override
			public void onSubmit(View v) {
				String currentImsi = ImsiUtils.getSubscriberId(activityContext);
				RingtonePrefs.setCmmUncCtmImsi(activityContext, currentImsi);
				View dialogView = commonDialog.getDialogView();
				EditText verifyCodeText = (EditText) dialogView.findViewById(R.id.unc_phone_code);
				EditText phoneNumText = (EditText) dialogView.findViewById(R.id.unc_phone_num);

				String phoneNum = phoneNumText.getText().toString().trim();
				String verifyCode = verifyCodeText.getText().toString().trim();
				RingtonePrefs.setUncPhoneNum(activityContext, phoneNum);
				requestPhoneLogin(phoneNum, verifyCode);
				if (commonDialog != null) {
					commonDialog.dismiss();
				}
				CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", false);
				StatisticsUtil.onEvent(OrderColorRingtone.this,"V338_coloringring_buypage_judepage_yes");
				Logger.logDebugTagged("mytest", "验证码确定点击");
			}
			
			@Override
			public void onGetCode(View v) {
				View dialogView = commonDialog.getDialogView();
				EditText phoneNumText = (EditText) dialogView.findViewById(R.id.unc_phone_num);
				EditText verifyCodeText = (EditText) dialogView.findViewById(R.id.unc_phone_code);
			
				phoneNumber=phoneNumText.getText().toString().trim();
				resendText = (TextView) v;
				resendText.setTextColor(Color.parseColor("#a0a0a0"));
				resendTimer.start();
				sendSmsCode(phoneNumber);
			}
			
			@Override
			public void onCancel(View v) {
				commonDialog.dismiss();
				StatisticsUtil.onEvent(OrderColorRingtone.this,"V338_coloringring_buypage_judepage_no");
				Logger.logDebugTagged("mytest", "验证码取消点击");
			}
		};
		commonDialog = DialogUtils.showAuthDialog(activityContext, "获取个人彩铃订购记录需验证手机号", null, null, dialogListener);
		if(!isFinishing())
			commonDialog.show();
	}
	
	/**
	 * Submit stores the entered phone number and code in the fields that requestCrbtOpen sends.
	 * Without a ctm token, or with verifyStep 1 and the month closed, it verifies the code;
	 * otherwise, if the function is closed, it opens it. Get-code sends an SMS code in the same
	 * two cases and otherwise calls requestPhoneNumber.
	 */
	private void showVerifyDialog(String desc) {
		dialogListener=new DialogUtils.DialogClickListener() {
			
			@Override
			public void onSubmit(View v) {
				View dialogView = commonDialog.getDialogView();
				EditText verifyCodeText = (EditText) dialogView.findViewById(R.id.unc_phone_code);
				EditText phoneNumText = (EditText) dialogView.findViewById(R.id.unc_phone_num);
				
				RingtonePrefs.setCmmUncCtmImsi(activityContext, ImsiUtils.getSubscriberId(activityContext));
				
				phoneNumber=phoneNumText.getText().toString().trim();
				verifyCode =verifyCodeText.getText().toString().trim();
				
				RingtonePrefs.setCtmPhoneNum(activityContext, phoneNumber);
				
				if (commonDialog != null) {
					commonDialog.dismiss();
				}
				Logger.logDebugTagged("debug", "onComfirmClick");
				if(TextUtils.isEmpty(CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "ctm_crbt_token"))){
					requestVerifyCode(phoneNumber,verifyCode);
					showLoading(activityContext);
				}else{
					if(verifyStep == 1 && !ctmMonthOpened){
						requestVerifyCode(phoneNumber,verifyCode);
						showLoading(activityContext);
					}else if(!openedFlag){
						showLoading(OrderColorRingtone.this);
						requestCrbtOpen();
						StatisticsUtil.onEvent(OrderColorRingtone.this,"V437_dianxin_buypage_judgewin_yes");
					}
				}
				
				StatisticsUtil.onEvent(OrderColorRingtone.this,"V338_coloringring_buypage_judepage_yes");
			}
			
			@Override
			public void onGetCode(View v) {
				View dialogView = commonDialog.getDialogView();
				EditText phoneNumText = (EditText) dialogView.findViewById(R.id.unc_phone_num);
				phoneNumber=phoneNumText.getText().toString().trim();
				EditText verifyCodeText = (EditText) dialogView.findViewById(R.id.unc_phone_code);
				resendText = (TextView) v;
				resendText.setTextColor(Color.parseColor("#a0a0a0"));
				resendTimer.start();
				if(TextUtils.isEmpty(CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "ctm_crbt_token"))){
					sendSmsCode(phoneNumber);
				}else{
					if(verifyStep == 1 && !ctmMonthOpened){
						sendSmsCode(phoneNumber);
					}else{
						requestPhoneNumber(phoneNumber);
					}
				}
			
			}
			
			@Override
			public void onCancel(View v) {
				dismissLoading();
				commonDialog.dismiss();
				StatisticsUtil.onEvent(OrderColorRingtone.this,"V338_coloringring_buypage_judepage_no");
			}

		};
		String verifyTitle = desc;
		// An empty description falls back to the default verification title.
		if(TextUtils.isEmpty(verifyTitle)){
			verifyTitle = "获取个人彩铃订购记录需验证手机号";
		}
		commonDialog = DialogUtils.showAuthDialog(activityContext, verifyTitle, null, null, dialogListener);
		if(!isFinishing())
			commonDialog.show();
	}

	/**
	 * Created once with the first context passed in and reused afterwards. It is not shown twice
	 * or shown while the activity is finishing.
	 */
	private void showLoading(Context context){
		if(loadingDialog==null){
			loadingDialog=new LoadingDialog(context);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		if(!loadingDialog.isShowing()&&!isFinishing()){
			loadingDialog.show();
		}
	}

	/**
	 * Enabling is delayed 50 ms, while the label text and color reset immediately and the timer is
	 * cancelled. Disabling restarts the 60-second timer.
	 */
	public void setSendCodeButton(final TextView view, boolean enabled){
		if(enabled){
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setEnabled(true);
				}
			}, 50);
			view.setText("获取验证码");
			view.setTextColor(Color.parseColor("#333333"));
			try{
				resendTimer.cancel();
			}catch(Exception e){}
		}else{
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setEnabled(false);
				}
			}, 50);
			resendTimer.start();
		}
	}
	
	/**
	 * Does nothing if the worker handler does not exist; otherwise it delivers obj under msgId to
	 * handleWorkerMessage.
	 */
	protected void sendHandlerMessage(Object obj, int msgId) {
		if (workerHandler != null) {
			Message msg = workerHandler.obtainMessage();
			msg.what = msgId;
			msg.obj = obj;
			workerHandler.sendMessage(msg);
		}
	}

	/**
	 * Each dismiss helper checks the dialog exists, is showing and that the activity is not
	 * finishing.
	 */
	private void dismissLoading(){
		if(loadingDialog!=null&&loadingDialog.isShowing()&&this!=null&&!isFinishing())
			loadingDialog.dismiss();
	}

	private void dismissDialog(){
		if(commonDialog!=null&&commonDialog.isShowing()&&this!=null&&!isFinishing())
			commonDialog.dismiss();
	}

	/**
	 * Shows the result container and hides every other panel; showOrderOutcome then fills in which
	 * result view is visible.
	 */
	private void showSuccessPanel(){
		dismissLoading();
		noInternetLayout.setVisibility(View.GONE);
		noSearchLayout.setVisibility(View.GONE);
		dismissLoading();
		orderMainLayout.setVisibility(View.GONE);
		setTitleBackgroundResource(R.color.white);
		setBackImageResource(R.drawable.ringtone_back);
		setTitleTextColor(getResources().getColor(R.color.title_color));
		orderBgView.setVisibility(View.GONE);
		webLayout.setVisibility(View.GONE);
		successItemLayout.setVisibility(View.VISIBLE);
		uncColorMonthLayout.setVisibility(View.GONE);
		cmmColorMonthLayout.setVisibility(View.GONE);
		monthLayout.setVisibility(View.GONE);
	}

	/**
	 * orderCode must be set. With orderResultType -1, success posts event 2 with the color source
	 * and failure picks text by setting and code. With 0, cmm "P1000" counts as an SMS
	 * confirmation and anything else as an open failure. With 1, success is shown or the order
	 * failure is shown in its own layout.
	 */
	public void showOrderOutcome(int from) {
		Logger.logDebugTagged("mytest", "订购成功type--》"+orderResultType);
		showSuccessPanel();
		if(orderResultType == -1){
			if(orderCode.isUseful()){
				if(ImsiUtils.getSimSetting(this).equals("unc")){
					helpText.setVisibility(View.VISIBLE);
				}
				successLayout.setVisibility(View.VISIBLE);
				failLayout.setVisibility(View.GONE);
				openOrOrderFailLayout.setVisibility(View.GONE);
				successText.setText("订购成功！");
				StatisticsUtil.onEvent(this, "V338_coloringring_buypage_Ordersuccess");
				Logger.logDebugTagged("mytest", "订购成功！！！！！");
				if(colorRingtone!=null){
					// Callers pass 1 from the regular result paths and 2 from message 280 or the
					// confirmation-URL failure; the value is stored on the bean before the event
					// is posted.
					colorRingtone.setColorSource(from);
					EventData eventData = new EventData(2);
					eventData.payload = colorRingtone;
					EventHelper.postEvent(eventData);
				}
			}else{
				successLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
				helpText.setVisibility(View.VISIBLE);
				openOrOrderFailLayout.setVisibility(View.GONE);
				Logger.logDebugTagged("mytest", "订购失败111111！！！！！");
				if(ImsiUtils.getSimSetting(activityContext).equals("cmm") && "302011".equals(orderCode.getResCode())){
					failDisText.setText("彩铃设置成功，可去彩铃管理查看");
					errorText.setText("该彩铃已经订购过");
				}else if(ImsiUtils.getSimSetting(activityContext).equals("cmm") && "CT0002".equals(orderCode.getResCode())) {
					failDisText.setText(orderCode.getResMsg()+"\n 请使用4G网络或同意短信权限，并重启铃声");
				}else if(ImsiUtils.getSimSetting(activityContext).equals("cmm") && ("200003".equals(orderCode.getResCode()) || "400006".equals(orderCode.getResCode()) || "F40006".equals(orderCode.getResCode()) ||
	        			(orderCode != null && !TextUtils.isEmpty(orderCode.getResMsg()) && orderCode.getResMsg().contains("黑名单")))){
					failDisText.setText("开通失败，请拨打10086开通");
				}else if(ImsiUtils.getSimSetting(activityContext).equals("ctm") && "0531".equals(orderCode.getResCode())){
					failDisText.setText("彩铃设置成功，可去彩铃管理查看");
					errorText.setText("该彩铃已经订购过");
				}else if(ImsiUtils.getSettingImsiType(activityContext).equals("cmm")
						&& ("被赠送用户个人铃音库已满".equals(orderCode.getResMsg()) || "批量赠送全部失败".equals(orderCode.getResMsg()) ||
						"303023".equals(orderCode.getResCode()) || "100002".equals(orderCode.getResCode()))){
					failDisText.setText("彩铃库已满，请删除部分彩铃");
				}else if(ImsiUtils.getSimSetting(activityContext).equals("ctm")
						&& ("被赠送用户个人铃音库已满".equals(orderCode.getResMsg()) || "批量赠送全部失败".equals(orderCode.getResMsg()) || "0556".equals(orderCode.getResCode()))){
					failDisText.setText("彩铃库已满，请删除部分彩铃");
				}else{
					failDisText.setText(orderCode.getResMsg());	
				}
			}
		}else if(orderResultType == 0){
			if(ImsiUtils.getSimSetting(this).equals("cmm")&&orderCode.getResCode().equals("P1000")){
				successLayout.setVisibility(View.VISIBLE);
				failLayout.setVisibility(View.GONE);
				openOrOrderFailLayout.setVisibility(View.GONE);
				String phone = cmmOpenMonthPhone.getText().toString().trim();
				successText.setText("移动包月短信已经发到手机号\n"+phone+"\n根据短信提示完成开通后，点击确定");
			}else{
				if(ImsiUtils.getSimSetting(this).equals("unc")){
					helpText.setVisibility(View.VISIBLE);
				}
				successLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
				helpText.setVisibility(View.VISIBLE);
				openOrOrderFailLayout.setVisibility(View.GONE);
				Logger.logDebugTagged("mytest", "开通失败112222！！！！！");
				// A stored unc phone number with this prefix gets the resource message instead of
				// the server text.
				if(!TextUtils.isEmpty(RingtonePrefs.getUncPhoneNum(this)) && RingtonePrefs.getUncPhoneNum(this).startsWith("186")){
					failDisText.setText(getResources().getString(R.string.unc_open_fail));
				}else if(ImsiUtils.getSimSetting(activityContext).equals("cmm") && ("200003".equals(orderCode.getResCode()) || "400006".equals(orderCode.getResCode()) || "F40006".equals(orderCode.getResCode()) ||
	        			(orderCode != null && !TextUtils.isEmpty(orderCode.getResMsg()) && orderCode.getResMsg().contains("黑名单")))){
					failDisText.setText("开通失败，请拨打10086开通");
				}else{
					failDisText.setText(orderCode.getResMsg());
				}
			}
		}else if(orderResultType == 1){
			if(orderCode.isUseful()){
				if(ImsiUtils.getSimSetting(this).equals("unc")){
					helpText.setVisibility(View.VISIBLE);
				}
				successLayout.setVisibility(View.VISIBLE);
				failLayout.setVisibility(View.GONE);
				openOrOrderFailLayout.setVisibility(View.GONE);
				successText.setText("订购成功！");
				StatisticsUtil.onEvent(this, "V338_coloringring_buypage_Ordersuccess");
				Logger.logDebugTagged("mytest", "订购成功2222！！！！！");
				if(colorRingtone != null){
					EventData eventData = new EventData(2);
					eventData.payload = colorRingtone;
					EventHelper.postEvent(eventData);	
				}
			}else{
				successLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.GONE);
				openOrOrderFailLayout.setVisibility(View.VISIBLE);
				orderFailDisText.setText(orderCode.getResMsg());
				if(ImsiUtils.getSimSetting(activityContext).equals("ctm") && "0531".equals(orderCode.getResCode())){
					((TextView) findViewById(R.id.order_ringtone_fail_dis_tv)).setText("彩铃设置成功，可去彩铃管理查看");
					orderFailDisText.setText("该彩铃已经订购过");
				}

				Logger.logDebugTagged("mytest", "订购失败44444");
				
			}
		}
	}
	
	/**
	 * Fills the decrypted unc phone number and picks the prompt from openedFlag and
	 * colorMonthOpened. The span offsets are fixed positions in each resource. The panel is made
	 * visible last inside the try, so any exception, such as a failed decrypt or a span out of
	 * range, leaves it hidden.
	 */
	private void showUncMonthPanel() {
		dismissLoading();
		StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V437_liantong_buypage");
		noInternetLayout.setVisibility(View.GONE);
		noSearchLayout.setVisibility(View.GONE);
		dismissLoading();
		orderMainLayout.setVisibility(View.GONE);
		setTitleBackgroundResource(R.color.white);
		setBackImageResource(R.drawable.ringtone_back);
		setTitleTextColor(getResources().getColor(R.color.title_color));
		orderBgView.setVisibility(View.GONE);
		webLayout.setVisibility(View.GONE);
		successItemLayout.setVisibility(View.GONE);
		cmmColorMonthLayout.setVisibility(View.GONE);
		try{
			uncOpenMonthPhone.setText(AccountCodec.decrypt(RingtonePrefs.getUncPhoneNum(activityContext)));
			if(openedFlag){
				String freeOpenMonthPrice = getResources().getString(R.string.not_open_unc_month_new);
				SpannableString ss = new SpannableString(freeOpenMonthPrice);
				ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				uncOpenMonthText.setText(ss);
			}else if(!openedFlag&&colorMonthOpened){
				SpannableString ss = new SpannableString(getResources().getString(R.string.not_open_unc_month_and_color));
				ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				uncOpenMonthText.setText(ss);
			}else if(!openedFlag&&!colorMonthOpened){
				SpannableString ss = new SpannableString(getResources().getString(R.string.not_open_unc_month_and_color_new));
				ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 25, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				uncOpenMonthText.setText(ss);
			}
			uncColorMonthLayout.setVisibility(View.VISIBLE);
			monthLayout.setVisibility(View.VISIBLE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void showDefaultSetDialog(String songName){
		// The song name is quoted inside a fixed message, and the dialog is skipped while
		// finishing.
		String msg = "“"+songName+"”已设置为默认彩铃，预计24小时内生效";
		CustomDialog showDefaultDialog = DialogUtils.showAskDialog(activityContext, msg);
		if(!isFinishing())
			showDefaultDialog.show();
	}
	
	/**
	 * getString throws when resCode or resMsg is missing, and then null is returned. Every
	 * successful parse also rewrites the token-failure pref: true for 630001 and 630002, false
	 * otherwise.
	 */
	private RingtoneBeanCode parseOrderCode(String content){//订购返回码解析
		RingtoneBeanCode mCode = null;
		try{
			JSONObject json  = new JSONObject(content);
			String resCode = json.getString("resCode");
			String resMsg = json.getString("resMsg");
			mCode = new RingtoneBeanCode();
			mCode.setResCode(resCode);
			if(resCode != null && ("630001".equals(resCode) || "630002".equals(resCode))){
				CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", true);
			}else{
				CommonPrefs.saveBoolean(activityContext, "RINGTON_UNC_TOKEN_IS_FAILURE", false);
			}
			mCode.setOldCode(json.optString("oldCode"));
			mCode.setResMsg(resMsg);
		}catch(Exception e){
			e.printStackTrace();
		}
	
		return mCode;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventData event) {
		switch (event.value) {
			// Fills the SMS verification code from prefs into whichever auth dialog is currently
			// showing. The post runs the update on that view's message queue.
			case 6:// 接收到验证码短信
				if (commonDialog != null && commonDialog.isShowing()) {
					View view = commonDialog.getDialogView();
					if (view != null) {
						final EditText mEditText = (EditText) view.findViewById(R.id.unc_phone_code);
						mEditText.post(new Runnable() {
							@Override
							public void run() {
								mEditText.setFocusable(true);
								String code = RingtonePrefs.getSmsVerifyCode(OrderColorRingtone.this);
								mEditText.setText(code);
							}
						});
					}
				}
				break;
			default:
				break;
		}
	}
	
	// 电信彩铃包月
	private void showCmmMonthPanel() {
		dismissLoading();
		StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V437_dianxin_buypage");
		noInternetLayout.setVisibility(View.GONE);
		noSearchLayout.setVisibility(View.GONE);
		dismissLoading();
		orderMainLayout.setVisibility(View.GONE);
		orderBgView.setVisibility(View.GONE);
		webLayout.setVisibility(View.GONE);
		successItemLayout.setVisibility(View.GONE);
		uncColorMonthLayout.setVisibility(View.GONE);
		cmmColorMonthLayout.setVisibility(View.GONE);
		ctmColorMonthLayout.setVisibility(View.VISIBLE);
		monthLayout.setVisibility(View.VISIBLE);
		try{
			ctmOpenMonthPhone.setText(AccountCodec.decrypt(ToolUtils.getPhoneNumber(KGRingApplication.getMyApplication().getApplication().getApplicationContext())));
			String openMonthPrice = getResources().getString(R.string.not_open_cmm_month_new);
			if(ctmMonthOpened){
				ctmMonthTextLayout.setVisibility(View.GONE);
				String monthAndColorPrice = getResources().getString(R.string.not_open_cmm_month_and_color);
				SpannableString ss = new SpannableString(monthAndColorPrice);
				ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ctmOpenMonthText.setText(ss);
			}else{
				ctmMonthTextLayout.setVisibility(View.VISIBLE);
				String monthAndColorPrice = getResources().getString(R.string.not_open_cmm_month_and_color_new);
				if(openedFlag&&!ctmMonthOpened){//已开通彩铃功能,只需开通包月
					SpannableString ss = new SpannableString(String.format(openMonthPrice, 6+""));
					ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ctmOpenMonthText.setText(ss);
				}else if(ctmMonthOpened&&!openedFlag){
					ctmMonthTextLayout.setVisibility(View.GONE);
					String colorPrice = getResources().getString(R.string.not_open_cmm_month_and_color);
					SpannableString ss = new SpannableString(colorPrice);
					ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ctmOpenMonthText.setText(ss);
				}else{
					SpannableString ss = new SpannableString(String.format(monthAndColorPrice, 6));
					ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 18, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(0xFFFFB74A), 25, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ctmOpenMonthText.setText(ss);
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes back while the confirmation page is visible and not done. With the function
		// open it finishes the screen; otherwise it returns to the month panel and resets the
		// WebView, as the title back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK && webLayout.getVisibility()==View.VISIBLE&&!webDone) {
			if (openedFlag) {
				finish();
			}else{
				showUncMonthPanel();
				webLayout.setVisibility(View.GONE);
				webView.clearHistory();
				webView.clearFormData();
				webView.clearCache(true);
				webView.loadUrl("about:blank");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	/**
	 * Compares each stored bean's ring id with this song's music id, returning on the first match.
	 */
	public boolean isRingtoneOrdered(){
		for(OrderedColorRingtoneBean bean : KGRingApplication.resultList){
			if(bean.getRingId().equals(colorRingtone.getMusicId())){
				return true;
			}
		}
		return false;
	}

	// 获取联通包月二次确认页面地址
	private void requestMonthlyConfirmUrl() {
		orderService.checkCrbtRing(colorRingtone.getMusicId(), fromMessage, this, new HttpError(28));
	}

	/**
	 * Sets up the WebView once, for the confirmation page loaded later by the tag 28 response. The
	 * page reaches Java through JsBridge under the name "listner".
	 */
	private void initWebView() {
		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is set and hidden; any lower value shows it again first.
				if (newProgress == 100) {
					webProgressBar.setProgress(newProgress);
					webProgressBar.setVisibility(View.GONE);
				} else {
					if (webProgressBar.getVisibility() == View.GONE) {
						webProgressBar.setVisibility(View.VISIBLE);
					}
					webProgressBar.setProgress(newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		};
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The String overload loads the URL in the same view. The WebResourceRequest
				// overload returns false, letting the WebView navigate itself.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				// History is cleared after each navigation, so goBack cannot return to earlier
				// confirmation pages.
				if (webView != null) {
					webView.clearHistory();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Records the host before loading starts, so isConfirmPage compares against the
				// page being loaded.
				pageHost = url != null ? Uri.parse(url).getHost() : null;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		};
		webView.getSettings().setDomStorageEnabled(true);
		webView.addJavascriptInterface(new JsBridge(this), "listner");
		webView.getSettings().setJavaScriptEnabled(true);
		// 2 is WebSettings.LOAD_NO_CACHE, so pages always load from the network.
		webView.getSettings().setCacheMode(2);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		// The user agent appends the version name and then "versionCode=" with the code directly
		// after it.
		webView.getSettings().setUserAgentString("kgringtongAndroid,Mobile,Android,versionName="
				+ KGRingApplication.getMyApplication().getVersionName() + "versionCode="
				+ KGRingApplication.getMyApplication().getVersionCode());
	}

	/**
	 * Hides the other panels, dismisses loading and shows the WebView container. The caller loads
	 * the URL afterwards.
	 */
	private void showWebView() {
		noInternetLayout.setVisibility(View.GONE);
		noSearchLayout.setVisibility(View.GONE);
		dismissLoading();
		orderMainLayout.setVisibility(View.GONE);
		setBackImageResource(R.drawable.ringtone_back);
		setTitleTextColor(getResources().getColor(R.color.title_color));
		setTitleBackgroundResource(R.color.white);
		uncColorMonthLayout.setVisibility(View.GONE);
		successItemLayout.setVisibility(View.GONE);
		cmmColorMonthLayout.setVisibility(View.GONE);
		webLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Called by JsBridge.tokenPass before the page is hidden; its body is empty.
	 */
	public void onTokenPass(){
	}

	/**
	 * Matches hosts case-insensitively. A null confirmHost, or a null pageHost, gives false.
	 */
	private boolean isConfirmPage(){
		String expected = confirmHost;
		return expected != null && expected.equalsIgnoreCase(pageHost);
	}

	public class JsBridge{
		Context context;
		
		public JsBridge(Context ctx){
			context=ctx;
		}
		
		@JavascriptInterface
		public void tofinish(){
			 ((Activity) context).finish();
		}
		
		@JavascriptInterface
		public void updateUNCbox(boolean isRingtoneOrdered){
			webDone = true;
			if(isRingtoneOrdered){
				OrderedColorRingtoneBean temp = new OrderedColorRingtoneBean();
				temp.setRingId(colorRingtone.getMusicId());
				temp.setRingName(colorRingtone.getSongName());
				temp.setSingerName(colorRingtone.getSingerName());
				temp.setUrl(colorRingtone.getCrbtListenDir());
				KGRingApplication.resultList.add(temp);
				KGRingApplication.getMyApplication().setmDefaultColorRingtoneBean(temp);
				EventHelper.postCode(3);
			}
		}
		
		@JavascriptInterface
		public String getRingInfo(){
			JSONObject json = new JSONObject();
			try{
				json.put("ringId", colorRingtone.getMusicId());
				if(isConfirmPage()){
					json.put("token", CommonPrefs.getString(context, "access_token"));
					json.put("phno", AccountCodec.decrypt(RingtonePrefs.getUncPhoneNum(KGRingApplication.getMyApplication().getApplication())));
					json.put("phnoEncrypt", RingtonePrefs.getUncPhoneNum(KGRingApplication.getMyApplication().getApplication()));
				}
				json.put("plat", "9");
				json.put("version", ""+KGRingApplication.getMyApplication().getVersionCode());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json.toString();
		}
		
		
		@JavascriptInterface
		public void tokenPass(){
			if(webView.getVisibility()==View.VISIBLE&&context instanceof OrderColorRingtone){
			OrderColorRingtone activity = (OrderColorRingtone)context;
			activity.onTokenPass();
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					webLayout.setVisibility(View.GONE);
					webView.clearHistory();
					webView.clearFormData();
					webView.clearCache(true);
					webView.loadUrl("about:blank");
					CommonPrefs.saveBoolean(context, "RINGTON_UNC_TOKEN_IS_FAILURE", true);
					if(ImsiUtils.getSimSetting(context).equals("unc") && (TextUtils.isEmpty(CommonPrefs.getString(context,
							"access_token")) || CommonPrefs.getBooleanOrDefault(context, "RINGTON_UNC_TOKEN_IS_FAILURE", false))){
						showPhoneDialog();
					}
				}
			});
			}
		}
	}

}
