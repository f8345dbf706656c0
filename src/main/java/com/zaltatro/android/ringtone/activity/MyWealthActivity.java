/*
 * Runs the wallet screen. On start it loads the user's balances and recharge packages from the
 * server and shows the ring bean and ring coin amounts. The user then picks a package and pays
 * with Alipay or WeChat. UI steps go through onMessage (1 loads the wallet, 2 places an Alipay
 * order, 3 a WeChat order), and every server reply comes back to onSuccess or onError, routed by
 * the HttpError code given to the request. A paid Alipay result arrives as worker message 5 and
 * event 37 covers the other payment path; both add the selected package's price plus bonus to the
 * local balance and to the application's cached user data.
 */
package com.zaltatro.android.ringtone.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.RechargeBillAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.dialog.DialogButtonInfo;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.dialog.SelectItemDialog;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.OrderInfo;
import com.zaltatro.android.ringtone.model.Rechargephonebill;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.WealthInfo;
import com.zaltatro.android.ringtone.pay.alipay.AlipayAuthResult;
import com.zaltatro.android.ringtone.pay.alipay.AlipayPayResult;
import com.zaltatro.android.ringtone.pay.wechat.WxInstallChecker;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.NetworkUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The activity is its own click, list-item and HTTP listener, so each request passes this as the
 * listener and the replies are told apart only by the request code stored in their HttpError.
 */
public class MyWealthActivity extends BaseWorkerShowFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		HttpRequestHelper.ResponseListener<String> {
	// Request codes for the wallet info, Alipay order and WeChat order requests
	private final int recordRequestCode = 1001;
	private final int alipayRequestCode = 1002;
	private final int wxRequestCode = 1003;
	/**
	 * Order name sent with Alipay orders; WeChat orders pass their own literal name instead.
	 */
	private String chargeName = "支付宝充值"; // 充值名称
	private UserRequests rechargeApi; // 充值请求
	private RequestFactory apiFactory; // 充值请求
	/**
	 * Sent as the charge mode argument of both Alipay and WeChat orders.
	 */
	private int chargeMode = 1; // 充值方式
	private String userId;
	private String remark;
	private String extraInfo;
	/**
	 * Filled in initData from the SIM slot index and sent with both order types.
	 */
	private int channelId;
	private int sourceType;
	private int rechargeId;
	private int payMode;
	private int quantity;
	/**
	 * Holds the local IPv4 address from NetworkUtils and is sent only with WeChat orders.
	 */
	private String deviceId;
	private User.UserInfo userInfo;

	/**
	 * The same list instance is handed to rechargeAdapter, so clearing it and calling
	 * notifyDataSetChanged changes what the list shows.
	 */
	private List<Rechargephonebill> rechargeItems;
	private RechargeBillAdapter rechargeAdapter;

	private LoadingDialog loadingDialog;
	private TextView withdrawCashText; // 提现
	private TextView ringBeanText;
	private TextView ringCoinText; // 铃币
	private ListView rechargeList;

	private LinearLayout withdrawCashLayout; // 提现及余额layout
	private RelativeLayout wealthLayout; // 余额layout

	private WxInstallChecker wxInstallChecker;

	/**
	 * Two decimals, rounded down: 12.349 becomes "12.34" and 5.0 becomes "5.00", which the callers
	 * turn into "5" by removing ".00".
	 */
	private DecimalFormat moneyFormat; // 数字格式器
	private SelectItemDialog payDialog; // 支付方式选择器
	private Rechargephonebill selectedRecharge;
	private ImageButton backButton;
	private ImageView redTipView;
	private Button recordButton;
	private View emptyLayout;
	private TextView emptyTipText;
	private TextView emptyTipText2;
	private TextView emptyTipText3;
	private ImageView emptyImage;
	/**
	 * Read from the "isfinish" extra; when true the screen closes after a payment succeeds.
	 */
	private boolean finishOnPaid;
	/**
	 * Overwritten in onCreate by the "type" extra, which can be null; null, like any value other
	 * than "0" or "1", gets the third statistics label in onItemClick.
	 */
	private String entryType = "0";
	/**
	 * Set by the wallet reply and read when a payment succeeds, so a paid path that runs before
	 * that reply would find it null.
	 */
	private WealthInfo wealthInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_wealth_fragment);

		Intent intent = getIntent();
		finishOnPaid = intent.getBooleanExtra("isfinish", false);
		entryType = intent.getStringExtra("type");

		// bindViews must run first, because initData sets the adapter on rechargeList and toggles
		// emptyLayout, and the retry listener is attached to emptyLayout.
		bindViews();
		initData();
		setEmptyClickListener();
	}

	@Override
	public void onResume() {
		super.onResume();
	}



	private void bindViews() {
		backButton = (ImageButton) findViewById(R.id.ringtone_layer_back_button);
		backButton.setOnClickListener(this);

		recordButton = (Button) findViewById(R.id.record_btn);
		recordButton.setOnClickListener(this);

		redTipView = (ImageView) findViewById(R.id.red_tip);
		Logger.logDebugTagged("mytest", "MyWealthActivity-->推送--" + KGRingApplication.isShowRedTip);
		// The red dot mirrors an application-wide flag, which is cleared by the record button or
		// by event 36.
		if (KGRingApplication.isShowRedTip) {
			redTipView.setVisibility(View.VISIBLE);
		} else {
			redTipView.setVisibility(View.GONE);
		}

		rechargeList = (ListView) findViewById(R.id.time_change_list);
		rechargeList.setOnItemClickListener(this);

		withdrawCashLayout = (LinearLayout) findViewById(R.id.dj_withdraw_cash_ll);
		wealthLayout = (RelativeLayout) findViewById(R.id.my_wealth);

		withdrawCashText = (TextView) findViewById(R.id.withdraw_cash_tv);
		ringBeanText = (TextView) findViewById(R.id.my_ku_cash);
		ringCoinText = (TextView) findViewById(R.id.dj_cash);

		emptyLayout = findViewById(R.id.empty_layout);

		// These tip views are looked up inside emptyLayout rather than the whole window.
		emptyTipText = (TextView) emptyLayout
				.findViewById(R.id.my_refresh_layout_textview_tip);
		emptyTipText2 = (TextView) emptyLayout
				.findViewById(R.id.my_refresh_layout_textview_tip2);
		emptyTipText3 = (TextView) emptyLayout
				.findViewById(R.id.my_refresh_layout_textview_tip3);
		emptyImage = (ImageView) emptyLayout.findViewById(R.id.my_refresh_img);

		withdrawCashText.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void initData() {
		wxInstallChecker = new WxInstallChecker(this);

		// Registers for event-bus events handled in onEventMainThread; onDestroy unregisters.
		EventHelper.register(this);

		apiFactory = new RequestFactory(this);
		// The factory's request for type 1 is cast to UserRequests, which carries the wallet and
		// order calls.
		rechargeApi = (UserRequests) apiFactory.createRequest(1);

		// The cached user supplies userId for orders, and the same userInfo object is later read
		// by event 32.
		userInfo = KGRingApplication.getMyApplication().getUserData();
		userId = userInfo.getUser_id();
		channelId = ImsiUtils.getSimSlotIndexWithPref(this);
		sourceType = 3;
		payMode = 1;
		quantity = 1;
		deviceId = NetworkUtils.getLocalIpv4();
		moneyFormat = new DecimalFormat("#0.00");
		moneyFormat.setRoundingMode(RoundingMode.FLOOR);

		rechargeItems = new ArrayList<Rechargephonebill>();
		rechargeAdapter = new RechargeBillAdapter(this, rechargeItems);
		rechargeList.setAdapter(rechargeAdapter);

		// Offline, the empty layout is shown and no request is made; tapping it retries through
		// setEmptyClickListener.
		if (!ToolUtils.isNetworkAvailable(this)) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			// Message 1 reaches onMessage, which shows the loading dialog and calls
			// requestWealthInfo.
			sendEmptyMessage(1);
		}
	}

	private void setEmptyClickListener() {
		emptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only when the network is back: it hides the empty layout and queues
				// message 1 again; otherwise a toast is shown.
				if (!ToolUtils.isNetworkAvailable(MyWealthActivity.this)) {
					Toast.makeText(
							MyWealthActivity.this,
							"网络连接不可用，请检查网络连接",
							Toast.LENGTH_SHORT).show();
				} else {
					emptyLayout.setVisibility(View.GONE);
					sendEmptyMessage(1);
				}
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onMessage(Message msg) {
		// A worker message is obtained before the switch and sent after it in every case; only the
		// WeChat branch sets its what, to 4.
		Message message = workerHandler.obtainMessage();
		switch (msg.what) {
		case 1:
			showLoadingDialog(this);
			requestWealthInfo();
			break;
		case 2:
			// msg.obj is the package put there by the pay dialog; its id must be stored in
			// rechargeId before requestAlipayOrder, which reads that field.
			Rechargephonebill recharge = (Rechargephonebill) msg.obj;
			Logger.logDebugTagged("debug", "下单");
			rechargeId = recharge.id;
			requestAlipayOrder();
			break;
		case 3:
			message.what = 4;
			Rechargephonebill _recharge = (Rechargephonebill) msg.obj;
			rechargeId = _recharge.id;
			requestWxOrder();
			break;
		}
		sendWorkerMessage(message);
	}

	@Override
	protected void onWorkerMessage(Message msg) {
		super.onWorkerMessage(msg);
		switch (msg.what) {
		case 5:
			// Worker message 5 carries the raw result string posted by the thread in
			// startAlipayPay.
			AlipayPayResult alipayPayResult = new AlipayPayResult((String) msg.obj);
			alipayPayResult.parse();
			String resultStatus = alipayPayResult.getResultStatus();

			// Alipay reports success with status "9000". Example: a bean balance of 10 with a
			// package of price 30 and plus 5 becomes 45, shown as "45".
			if (TextUtils.equals(resultStatus, "9000")) {
				// 本地更新金额
				double price = wealthInfo.user.getRing_bean() + selectedRecharge.price + selectedRecharge.plus;
				wealthInfo.user.setRing_bean(price);
				ringBeanText
						.setText(moneyFormat.format(price).replace(".00", ""));

				// The new balance is written back to the application's cached user as well as this
				// screen's copy.
				User.UserInfo userInfo = KGRingApplication.getMyApplication().getUserData();
				userInfo.setRing_bean(price);
				KGRingApplication.getMyApplication().setUserData(userInfo);

				Logger.logDebugTagged("debug", "支付成功");
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
				if (finishOnPaid) {
					this.finish();
				}

			} else {
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();

			}
			break;
		case 6:
			AlipayAuthResult alipayAuthResult = new AlipayAuthResult((Map<String, String>) msg.obj, true);
			String resultStatus2 = alipayAuthResult.getResultStatus();

			// resultStatus 为“9000”且result_code 为“200”则代表授权成功
			if (TextUtils.equals(resultStatus2, "9000") && TextUtils.equals(alipayAuthResult.getResultCode(), "200")) {
				Toast.makeText(
						this,
						"授权成功\n" + String.format("authCode:%s", alipayAuthResult.getAuthCode()),
						Toast.LENGTH_SHORT).show();

			} else {
				// 其他状态值则为授权失败
				Toast.makeText(
						this,
						"授权失败" + String.format("authCode:%s", alipayAuthResult.getAuthCode()),
						Toast.LENGTH_SHORT).show();

			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ringtone_layer_back_button:
			finish();
			break;

		case R.id.record_btn:
			StatisticsUtil.onEvent(this, "V380_mywallet_record_click");
			// Clears both the view and the global flag, so the dot stays hidden when the screen is
			// rebuilt.
			redTipView.setVisibility(View.GONE);
			KGRingApplication.isShowRedTip = false;
			PageNavigator.openBillPage(this, false);
			break;
		case R.id.withdraw_cash_tv:
			StatisticsUtil.onEvent(this, "V380_mywallet_cash_click");
			Intent intent = new Intent(this, WithdrawActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picks the statistics label by entry type: "0" gives the wallet label, "1" the tipping
        // label, and anything else the download label.
        if ("0".equals(entryType)){
            StatisticsUtil.onEventWithValue(this, "V380_mywallet_charge_click", "我的钱包");
        }else if("1".equals(entryType)){
            StatisticsUtil.onEventWithValue(this, "V380_mywallet_charge_click", "打赏");
        }else{
            StatisticsUtil.onEventWithValue(this, "V380_mywallet_charge_click", "下载");
        }

		// The pay dialog is built once, and its listeners read this field when pressed, so the
		// package tapped last is the one ordered.
		selectedRecharge = rechargeAdapter.getItem(position);

		// The dialog is built on first use and reused; each button dismisses it only after queuing
		// its order message.
		if (payDialog == null) {
			ArrayList<DialogButtonInfo> dialogButtonList = new ArrayList<DialogButtonInfo>();

			DialogButtonInfo alipayButton = new DialogButtonInfo();
			alipayButton.text = "支付宝支付";
			alipayButton.listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 统计
					StatisticsUtil.onEvent(MyWealthActivity.this, "V380_mywallet_charge_buy_click");
					Message msg = uiHandler.obtainMessage();
					msg.what = 2;
					msg.obj = selectedRecharge;
					sendMessage(msg);
					payDialog.dismiss();
				}
			};

			DialogButtonInfo wxButton = new DialogButtonInfo();
			wxButton.text = "微信支付";
			wxButton.listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The WeChat button queues no order when the app is not installed; it only
					// shows a toast.
					if (!wxInstallChecker.isInstalled()) {
						showToast("你的手机未安装微信");
					} else {
						// 统计
						StatisticsUtil.onEvent(MyWealthActivity.this, "V380_mywallet_charge_buy_click");
						Message msg = uiHandler.obtainMessage();
						msg.what = 3;
						msg.obj = selectedRecharge;
						sendMessage(msg);
						payDialog.dismiss();
					}
				}
			};

			dialogButtonList.add(alipayButton);
			dialogButtonList.add(wxButton);

			payDialog = new SelectItemDialog(this, dialogButtonList);
		}
		payDialog.show();
	}

	public void requestWealthInfo() {
		// The code given here comes back in onSuccess or onError and selects the wallet branch
		// there.
		HttpError mError = new HttpError(
				recordRequestCode);
		rechargeApi.requestWealth(userInfo.getUser_id(),this,mError);
	}

	public void requestAlipayOrder() {
		Logger.logDebugTagged("debug", "下单11" + chargeName + "--" + chargeMode + "--" + userId + "--" + channelId + "--" + sourceType + "--" + remark + "--" + extraInfo + "--" + rechargeId + "--" + payMode+"--"+quantity);
		HttpError mError = new HttpError(
				alipayRequestCode);
		// The order remark comes from ToolUtils, and the fixed 7 is passed as given; the reply is
		// handled under alipayRequestCode.
		rechargeApi.createOrder(chargeName, chargeMode,userId,channelId,sourceType,
				ToolUtils.getOrderRemark(this), rechargeId, payMode, 7,this,mError);
	}

	public void requestWxOrder() {
		Logger.logDebugTagged("debug", "微信下单11" + chargeName + "--" + chargeMode + "--" + userId + "--" + channelId + "--" + sourceType + "--" + remark + "--" + extraInfo
				+ "--" + rechargeId+"--"+deviceId+"--"+quantity);
		HttpError mError = new HttpError(
				wxRequestCode);

		// Uses a literal order name and sends deviceId plus the fixed 2; the reply is handled
		// under wxRequestCode.
		rechargeApi.createWechatOrder("微信充值", chargeMode,userId,channelId,sourceType,ToolUtils.getOrderRemark(this),rechargeId,
				deviceId, 2,this,mError);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with EventHelper.register in initData so the bus stops calling this destroyed
		// activity.
		EventHelper.unregister(this);
	}

	@Override
	public void onSuccess(String content, HttpError mError) {
		switch (mError.code) {
			case recordRequestCode:
				Logger.logDebugTagged("debug", "充值金额" + "---===>" + content);
				try {
					// The loading dialog is dismissed before parsing, so a parse exception caught
					// below still leaves it closed.
					if (!TextUtils.isEmpty(content)) {
						dismissLoadingDialog();
						RingBackMusicRespone<WealthInfo> wl = (RingBackMusicRespone<WealthInfo>) HttpRequestHelper
								.fromJsonType(content, new TypeToken<RingBackMusicRespone<WealthInfo>>() {
								}.getType());
						if (wl != null) {
							wealthInfo = wl.getResponse();
							// Success needs state 1 and a non-null response; any other state shows
							// the server's message as a toast.
							if (1 == wl.getState() && wealthInfo != null) {
								List<Rechargephonebill> rechargeList1 = wealthInfo.recharge;
								if (rechargeList1 != null && rechargeList1.size() != 0) {
									rechargeItems.clear();
									rechargeAdapter.notifyDataSetChanged();
									rechargeList.setVisibility(View.GONE);
									wealthLayout.setVisibility(View.GONE);
									// Balances are shown with moneyFormat, e.g. 8.5 shows as
									// "8.50", and are then copied into the cached user.
									ringBeanText.setText(moneyFormat.format(wealthInfo.user.getRing_bean()).replace(
											".00", ""));
									ringCoinText.setText(moneyFormat.format(wealthInfo.user.getRing_coin()).replace(
											".00", ""));
									// 更新到缓存
									User.UserInfo userInfo = KGRingApplication.getMyApplication()
											.getUserData();
									userInfo.setRing_coin(wealthInfo.user.getRing_coin());
									userInfo.setRing_bean(wealthInfo.user.getRing_bean());
									KGRingApplication.getMyApplication().setUserData(userInfo);
								} else {
									// With no packages the withdraw layout is also hidden, which
									// the non-empty branch leaves alone.
									rechargeList.setVisibility(View.GONE);
									withdrawCashLayout.setVisibility(View.GONE);
									wealthLayout.setVisibility(View.GONE);
								}
								emptyLayout.setVisibility(View.GONE);
							} else {
								ToolUtils.showToast(this, wl.getMessage());
							}
						}
					} else {
						dismissLoadingDialog();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case alipayRequestCode:
				// The reply is parsed with Gson only for its state; the raw text is then parsed as
				// JSON at each level, response then order then request_parameter, each stored as a
				// string.
				RingBackMusicRespone chargeResponse = HttpRequestHelper.fromJson(
						content, RingBackMusicRespone.class);
				Logger.logDebugTagged("debug", "充值" + "---===>" + chargeResponse.getState() + "message--" + chargeResponse.getMessage());
				if (chargeResponse != null && chargeResponse.getState() == 1) {
					try {
						JSONObject mJsonobject = new JSONObject(content);
						if (!TextUtils.isEmpty(mJsonobject.optString(
								"response"))) {
							JSONObject remessageJson = new JSONObject(
									mJsonobject.optString("response"));
							if (remessageJson.has("order")) {
								JSONObject mm = new JSONObject(
										remessageJson.optString("order"));
								// A missing key at any level ends the branch with no message, and
								// an empty request_parameter shows the order-failure toast.
								if (mm.has("request_parameter")) {
									String orderInfo = mm
											.optString("request_parameter");
									if (!TextUtils.isEmpty(orderInfo)){
										startAlipayPay(orderInfo);
									}else {
										ToolUtils
												.showToast(this,
														"无法生成订单，请稍后再试");
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
                    ToolUtils.showToast(this,
                            chargeResponse.getMessage());
                }
				break;
            case wxRequestCode:
                Logger.logDebugTagged("debug", "微信充值" + "---===>" + content);
                try {
                    if (!TextUtils.isEmpty(content)) {
                        // The typed reply gives OrderInfo, whose pay_info string holds the fields
                        // copied one by one into PayReq.
                        RingBackMusicRespone<OrderInfo> wxOrder = (RingBackMusicRespone<OrderInfo>) HttpRequestHelper
                                .fromJsonType(content, new TypeToken<RingBackMusicRespone<OrderInfo>>() {
                                }.getType());
                        OrderInfo orderInfo = wxOrder.getResponse();
                        if (1 == wxOrder.getState() && orderInfo != null) {
                            // A new checker is made here; if WeChat is not installed, no request
                            // is sent and no toast is shown.
                            if (new WxInstallChecker(MyWealthActivity.this).isInstalled()) {
                                // pay_info carries the chat-app pay parameters of this order
                                JSONObject payInfo = new JSONObject(orderInfo.pay_info);
                                PayReq payReq = new PayReq();
                                payReq.appId = payInfo.optString("appid");
                                payReq.partnerId = payInfo.optString("partnerid");
                                payReq.prepayId = payInfo.optString("prepayid");
                                payReq.nonceStr = payInfo.optString("noncestr");
                                payReq.timeStamp = payInfo.optString("timestamp");
                                payReq.packageValue = payInfo.optString("package");
                                payReq.sign = payInfo.optString("sign");
                                IWXAPI wxApi = WXAPIFactory.createWXAPI(MyWealthActivity.this, "YOUR_WECHAT_APP_ID");
                                // sendReq only hands the request to WeChat; the payment outcome is
                                // not handled in this method.
                                wxApi.sendReq(payReq);
                            }
                        } else {
                            ToolUtils.showToast(this, "无法生成订单，请稍后再试");
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
			default:
				break;
		}
	}

	@Override
	public void onError(int code, String error, HttpError mError) {
		switch (mError.code) {
			case recordRequestCode:
				// Only the wallet request shows the loading dialog, so only its error branch
				// dismisses it before ErrorHandler runs.
				dismissLoadingDialog();
				ErrorHandler.handleError(code);
				break;
			case alipayRequestCode:
				ErrorHandler.handleError(code);
				break;
			case wxRequestCode:
				ErrorHandler.handleError(code);
				break;
			default:
				break;
		}

	}

	/**
	 * 支付
	 *
	 * @param payInfo 支付信息
	 */
	public void startAlipayPay(final String payInfo) {
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread; its result is
		// posted to workerHandler as message 5 and handled in onWorkerMessage.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
			    Message msg = workerHandler.obtainMessage();
				// 构造PayTask 对象
				PayTask alipay = new PayTask(MyWealthActivity.this);
				// 调用支付接口，获取支付结果
				Logger.logDebugTagged("debug", "payInfo-->" + payInfo);
				String result = alipay.pay(payInfo, true);
				Logger.logDebugTagged("debug", result.toString());
				msg.what = 5;
				msg.obj = result;
				workerHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventData event) {
		switch (event.value) {
			case 32:// 更新铃币
				// Reads the userInfo object kept from initData, which is not the copy fetched in
				// the wallet reply.
				ringCoinText.setText(moneyFormat.format(userInfo.getRing_coin()).replace(".00", ""));
				break;
			case 36:// 隐藏小红点
				redTipView.setVisibility(View.GONE);
				KGRingApplication.isShowRedTip = false;
				break;
			case 37:// 支付成功，更新金额
				// Same local update as Alipay success, using the package kept by onItemClick and
				// the wallet from the last reply.
				double price = wealthInfo.user.getRing_bean() + selectedRecharge.price + selectedRecharge.plus;
				wealthInfo.user.setRing_bean(price);
				ringBeanText
						.setText(moneyFormat.format(price).replace(".00", ""));

				User.UserInfo userInfo = KGRingApplication.getMyApplication().getUserData();
				userInfo.setRing_bean(price);
				KGRingApplication.getMyApplication().setUserData(userInfo);
				if (finishOnPaid) {
					this.finish();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The dialog is created once with outside touches disabled, and it is shown only when not
	 * already showing and the activity is not finishing; Errors from show are caught.
	 */
	private void showLoadingDialog(Context context) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.setCanceledOnTouchOutside(false);
		}

		try {
			if (!loadingDialog.isShowing() && !this.isFinishing()) {
				loadingDialog.show();
			}
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	private void dismissLoadingDialog() {
		// Checks for null because the dialog exists only after showLoadingDialog has run once.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
