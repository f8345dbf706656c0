/*
 * Runs the account-deletion verification screen: a signed-in user proves ownership with an SMS
 * code sent to their bound phone, or by re-authorizing the third-party account they signed in
 * with. initData registers for events and calls initAccountView, which picks the path from whether
 * the user has a phone and sends guests to the check page. Both paths post to a
 * destroy-verification endpoint with the shared responseCallback. That callback stores the
 * returned Logout and hands it to the host LogoutActivity, or shows a blocking error dialog. A
 * CountDownTimer and an app-wide timestamp limit SMS code requests to one per 60 seconds.
 */
package com.zaltatro.android.ringtone.check.logout;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lanbetec.ktv.dialog.ConfirmDialog;
import com.lanbetec.ktv.dialog.DialogFactory;
import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.activity.LogoutActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.check.TokenActivity;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.KugouUserInfo;
import com.zaltatro.android.ringtone.model.KugouUserInfoToken;
import com.zaltatro.android.ringtone.model.Logout;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.ThirdUser;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.QuickLoginHelper;
import com.zaltatro.android.ringtone.util.ShareHelper;
import com.zaltatro.android.ringtone.widget.view.ClearEditText;
import com.zaltatro.framework.component.api.RingUrls;

import java.util.HashMap;
import java.util.Hashtable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogoutPersonFragment extends ShowLoadingTitleBarFragment {

	private String logTag = LogoutPersonFragment.class.getName();
	/**
	 * Set only for non-guests in initAccountView; onViewClicked treats null as an account view
	 * that was never resolved.
	 */
	private User.UserInfo userInfo;
	/**
	 * A non-empty value selects the SMS path in onViewClicked; an empty one selects the
	 * third-party path.
	 */
	private String phoneNumber;
	/**
	 * Payload of the last successful destroy-verification response, read by handleLogoutResult.
	 */
	private Logout logoutInfo;
	private View messageLayout, thirdLayout;
	private TextView phoneText, sendCodeButton, confirmButton, thirdNameText, thirdHintText;
	private ImageView thirdIcon;
	private ClearEditText passwordEdit;
	/**
	 * Built on first use by showLogoutError and reused for later errors.
	 */
	private ConfirmDialog dialog;
	/**
	 * Recreated by startCountdown for each request; setVerifyCodeButtonState starts or cancels
	 * whichever instance is current.
	 */
	private CountDownTimer countDownTimer;
	private boolean isDestroyed;

	public static LogoutPersonFragment newInstance() {
		return new LogoutPersonFragment();
	}

	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater
				.inflate(R.layout.fragment_logout_person, container, false);
		return contentView;
	}

	@Override
	protected void initViews(View containerView) {
		super.initViews(containerView);
		messageLayout = containerView.findViewById(R.id.message_layout);
		thirdLayout = containerView.findViewById(R.id.third_layout);
		passwordEdit = (ClearEditText) containerView.findViewById(R.id.login_user_password_et);
		passwordEdit.clearFocus();
		sendCodeButton = (TextView) containerView.findViewById(R.id.login_send_verify_code);
		confirmButton = (TextView) containerView.findViewById(R.id.logout_confirm);
		thirdIcon = (ImageView) containerView.findViewById(R.id.logout_third_icon);
		thirdNameText = (TextView) containerView.findViewById(R.id.logout_third_name);
		thirdHintText = (TextView) containerView.findViewById(R.id.logout_third_text);
		phoneText = (TextView) containerView.findViewById(R.id.logout_phone);
	}

	@Override
	protected void initData() {
		super.initData();
		// Cleared on each initData so a countdown created afterwards can update the button again.
		isDestroyed = false;
		initTitleBar();
		setTitle("帐号注销");
		// Registered here and unregistered in onDestroy; needed to receive the event handled in
		// onEventMainThread.
		EventHelper.register(this);
		initAccountView();
	}

	private void initAccountView() {
		boolean isGuest = KGRingApplication.getMyApplication().isGuest();
		if (!isGuest) {
			// userInfo is dereferenced directly below, so getUserData must return a user for any
			// non-guest.
			userInfo = KGRingApplication.getMyApplication().getUserData();
			phoneNumber = userInfo.phone;
			if (!TextUtils.isEmpty(phoneNumber)) {
				setTitle("短信验证");
				passwordEdit.setSaveEnabled(true);
				// setSaveFromParentEnabled exists only from Honeycomb, hence the version guard.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					passwordEdit.setSaveFromParentEnabled(true);
				}
				try {
					// A decode failure is logged and leaves the phone text unchanged; the SMS flow
					// still continues.
					this.phoneText.setText(AccountCodec.decode(userInfo.phone_show));
				} catch (Exception e) {
					e.printStackTrace();
				}
				messageLayout.setVisibility(View.VISIBLE);
				thirdLayout.setVisibility(View.GONE);
				// Asks for a code as soon as the SMS path opens, subject to the 60-second limit in
				// requestVerifyCode.
				requestVerifyCode();
			} else {
				// 使用第三方的账户注销
				ImageLoader.loadRoundedImage(userInfo.getImage_url(), thirdIcon, R.drawable.user_novip);
				thirdNameText.setText("" + userInfo.getNickname());
				messageLayout.setVisibility(View.GONE);
				thirdLayout.setVisibility(View.VISIBLE);
				String platform = "第三方";
				// Maps oauth_type to a title and platform label, with 9 and 10 sharing one label;
				// any other value keeps the generic label and the current title.
				switch (userInfo.oauth_type) {
					case 1:
						setTitle("微信验证");
						platform = "微信";
						break;
					case 2:
						setTitle("QQ验证");
						platform = "QQ";
						break;
					case 3:
						setTitle("微博验证");
						platform = "微博";
						break;
					case 9:
					case 10:
						setTitle("酷狗验证");
						platform = "酷狗";
						break;
				}
				String content = "为确保安全，\n请验证您绑定的" + platform + "号：";
				thirdHintText.setText(content);
			}
		} else {
			// 需要登录的
			PageNavigator.openCheckPage(activity, 0, false, false);
		}

	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		bindClickView(confirmButton);
		bindClickView(sendCodeButton);
	}

	@Override
	public void onViewClicked(View view) {
		super.onViewClicked(view);
		switch (view.getId()) {
			case R.id.login_send_verify_code:
				requestVerifyCode();
				break;
			case R.id.logout_confirm:
				// Phone users submit the typed code; an unresolved account retries setup;
				// otherwise authorization starts behind a spinner that the auth callbacks hide.
				if (!TextUtils.isEmpty(phoneNumber)) {
					submitVerifyCode();
				} else if (userInfo == null) {
					initAccountView();
				} else {
					showLoading("", true);
					startThirdPartyAuth();
				}
				break;
		}
	}

	/**
	 * When both jb and ld are zero, the host ends the session with destroy_session, or a failure
	 * toast shows if that value is empty; any non-zero value shows the confirm fragment instead.
	 * If the host is not a LogoutActivity the cast throws, and the exception is caught and logged.
	 */
	private void handleLogoutResult() {
		try {
			LogoutActivity activity = (LogoutActivity) this.activity;
			activity.setLogoutInfo(logoutInfo);
			if (logoutInfo.jb == 0 && logoutInfo.ld == 0) {
				if (!TextUtils.isEmpty(logoutInfo.destroy_session)) {
					activity.logoutSession(logoutInfo.destroy_session);
				} else {
					ToastUtil.showToast(this.activity, "注销失败");
				}
			} else {
				activity.showConfirmFragment(logoutInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog cannot be cancelled, and its single button finishes the host activity. The
	 * placeholder message is replaced through setContent on every call.
	 */
	private void showLogoutError(String message) {
		if (dialog == null) {
			dialog = (ConfirmDialog) DialogFactory.createCommonBuilder()
					.setCancelable(false)
					.setTitle("您的帐号暂时无法注销")
					.setNegativeButton("我知道了")
					.setMessage(".")
					.setCallback(new DialogCallback() {
						@Override
						public void onFinish() {
							activity.finish();
						}
					}).createDialog(getActivity());

		}
		dialog.setTitleBold();
		dialog.alignContentLeft();
		dialog.setContent(message);
		dialog.setContentStyle(R.color.color_black_text, 15f);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void submitVerifyCode() {
		String code = passwordEdit.getText().toString();
		// An empty field only shows a toast and sends nothing.
		if (!TextUtils.isEmpty(code)) {
			showLoading("", true);
			gotoSustain(code);
		} else {
			ToastUtil.showToast(activity, "请输入验证码");
		}
	}

	private void gotoSustain(String code) {
		showLoading("", true);
		Hashtable<String, String> hashtable = new Hashtable<>();
		hashtable.put("phone", phoneNumber);
		hashtable.put("code", code);
		// check_type matches the send-code request in requestVerifyCode, and plat matches
		// bindThirdPartyAccount.
		hashtable.put("check_type", "4");
		hashtable.put("plat", "3");
		NetInit.enqueue(NetApi.postJson(
				RingUrls.userPhoneVerifyDestroy, hashtable,
				responseCallback));
	}

	/**
	 * Shared by the SMS and third-party submissions. A failure shows errorMsg, or falls back to
	 * ErrorHandler by type when it is null. A response is parsed as RingBackMusicRespone<Logout>.
	 */
	private ComCallback responseCallback = new ComCallback() {
		@Override
		public void onFailure(String errorMsg, int type) {
			hideLoading();
			if (errorMsg != null) {
				ToastUtil.showShortToast(KGRingApplication.getMyApplication()
						.getApplication(), errorMsg);
			} else {
				ErrorHandler.handleError(type);
			}
		}

		@Override
		public void onResponse(String data) {
			Log.e("ss", "---data received");
			try {
				hideLoading();
				RingBackMusicRespone<Logout> resp = HttpRequestHelper
						.fromJsonType(
								data,
								new TypeToken<RingBackMusicRespone<Logout>>() {
								}.getType());
				// A null parse result changes nothing beyond the spinner, which is already hidden.
				if (resp != null) {
					// Codes 100003, 100004 and 100005 set reason codes 1, 2 and 3 on the activity
					// and open the blocking dialog. For example, 100004 sets reason 2 and then
					// calls showLogoutError(msg). Any other non-success code only toasts its
					// message.
					if (!resp.getResCode().equals("000000")) {
						String msg = resp.getResMsg();
						String resCode = resp.getResCode();
						if ("100003".equals(resCode)
								|| "100004".equals(resCode)
								|| "100005".equals(resCode)) {
							try {
								LogoutActivity activity = (LogoutActivity) LogoutPersonFragment.this.activity;
								if ("100003".equals(resCode)) {
									activity.setReasonCode(1);
								}
								if ("100004".equals(resCode)) {
									activity.setReasonCode(2);
								}
								if ("100005".equals(resCode)) {
									activity.setReasonCode(3);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							showLogoutError(msg);
						} else {
							if (msg != null) {
								ToastUtil.showLongToast(KGRingApplication.getMyApplication()
										.getApplication(), msg);
							}
						}
					} else {
						// Success: store the payload and route it through handleLogoutResult.
						logoutInfo = resp.getResponse();
						handleLogoutResult();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Checked by the countdown's onTick so the timer cancels itself instead of touching the
		// destroyed view.
		isDestroyed = true;
		EventHelper.unregister(this);
	}

	/**
	 * 用第三方账户信息申请注销
	 */
	private void bindThirdPartyAccount(String openId, String accessToken, int type) {
		// If encoding open_id throws, the key is left out and the request still goes out with the
		// token and type.
		showLoading("", true);
		Hashtable<String, String> hashtable = new Hashtable<>();
		try {
			hashtable.put("open_id", AccountCodec.encode(openId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		hashtable.put("access_token", accessToken);
		// type is 1, 2 or 3 from authListener, or 9 from onEventMainThread.
		hashtable.put("oauth_type", "" + type);
		hashtable.put("plat", "3");
		NetInit.enqueue(NetApi.postJson(
				RingUrls.userAuthVerifyDestroy,
				hashtable, responseCallback));
	}

	/**
	 * Types 1 to 3 authorize through ShareHelper with authListener. Types 4, 5, 9 and 10 need the
	 * com.zaltatro.android package installed and a true result from launchTokenCheck. If either
	 * check fails, the spinner is hidden and a toast gives the reason.
	 */
	private void startThirdPartyAuth() {
		switch (userInfo.oauth_type) {
			case 1:
				ShareHelper.getInstance().authorizePlatform(
						Wechat.NAME,
						authListener);
				break;
			case 2:
				ShareHelper.getInstance().authorizePlatform(
						QQ.NAME,
						authListener);
				break;
			case 3:
				ShareHelper.getInstance().authorizePlatform(SinaWeibo.NAME,
						authListener);
				break;
			case 4:
			case 5:
			case 9:
			case 10:
				if (AppUtil.isAppInstalled(KGRingApplication.getContext(), "com.zaltatro.android")) {
					if (!launchTokenCheck()) {
						hideLoading();
						ToastUtil.showToast(activity, "您未登录酷狗客户端或客户端版本过低");
					}
				} else {
					hideLoading();
					ToastUtil.showToast(activity, "酷狗客户端未安装");
				}
				break;
		}
	}

	/**
	 * Receives authorization results from ShareHelper. Each callback posts its UI work through
	 * runOnUiThread, so that work runs on the main thread whatever thread delivers the result.
	 */
	PlatformActionListener authListener = new PlatformActionListener() {
		public void onComplete(Platform platform, int action,
		                       HashMap<String, Object> res) {
			Log.e(logTag, "授权成功--==>" + platform.getName());
			try {
				// Empty exported data or a null parse skips the submission, and the spinner is
				// still hidden below.
				if (!TextUtils.isEmpty(platform.getDb().exportData())) {
					ThirdUser user = HttpRequestHelper.fromJson(
							platform.getDb().exportData(), ThirdUser.class);
					if (user != null) {
						// oath_type is chosen from the platform name: Wechat gives 1, QQ gives 2
						// and SinaWeibo gives 3. The user's id and token are then submitted.
						if (Wechat.NAME.equals(platform.getDb()
								.getPlatformNname())) {
							user.oath_type = 1;
						}
						if (QQ.NAME.equals(platform.getDb().getPlatformNname())) {
							user.oath_type = 2;
						}
						if (SinaWeibo.NAME.equals(platform.getDb()
								.getPlatformNname())) {
							user.oath_type = 3;
						}
						bindThirdPartyAccount(user.userID, user.token,
								user.oath_type);
					}
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						hideLoading();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onError(Platform platform, int action, Throwable t) {
			Log.e(logTag,
					"error 授权失败--==>" + platform.getName());
			activity.runOnUiThread(new Runnable() {
				public void run() {
					hideLoading();
					// WeChat and QQ users get no toast when the client check fails; in every other
					// case the failure toast is shown.
					switch (userInfo.oauth_type) {
						case 1:
							if (!ShareHelper.isWechatClientValid()) {
								return;
							}
							break;
						case 2:
							if (!ShareHelper.isQQClientValid()) {
								return;
							}
							break;
					}
					ToastUtil.showLongToast(activity, "授权失败");
				}
			});
		}

		public void onCancel(Platform platform, int action) {
			Log.e(logTag, "取消授权--==>" + platform.getName());
			activity.runOnUiThread(new Runnable() {
				public void run() {
					hideLoading();
					ToastUtil.showLongToast(activity, "取消授权");
				}
			});
		}
	};

	/**
	 * 订阅
	 **/
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventData event) {
		// Only value 69 is handled. A non-null payload is cast and its userid and token are
		// submitted as oauth type 9; a null payload only hides the spinner.
		switch (event.value) {
			case 69: {
				if (event.payload != null) {
					KugouUserInfo userInfo = (KugouUserInfo) event.payload;
					bindThirdPartyAccount("" + userInfo.userid, userInfo.token,
							9);
				} else {
					hideLoading();
				}
			}
			break;
		}
	}

	/**
	 * Returns true only when QuickLoginHelper loads a user id. In that case the id is saved under
	 * the kg_login_acount preference, TokenActivity is started for result with request code 102,
	 * and the spinner is shown. A false result makes startThirdPartyAuth hide the spinner and
	 * toast.
	 */
	private boolean launchTokenCheck() {
		boolean needShowLoading = false;
		if (QuickLoginHelper.getInstance().loadUserId(getContext())) {
			needShowLoading = true;
			KugouUserInfoToken kugouUserInfo = new KugouUserInfoToken();
			kugouUserInfo.kg_userId = QuickLoginHelper.getInstance().getUserId();
			String pre = "kg_login_acount";
			CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
					pre, String.valueOf(kugouUserInfo.kg_userId));
			Intent intent = new Intent(getContext(),
					TokenActivity.class);
			intent.putExtra("params", kugouUserInfo);
			activity.startActivityForResult(intent, 102);
		}
		if (needShowLoading) {
			showLoading("", true);
		}
		return needShowLoading;
	}

	/**
	 * 请求验证码信息
	 */
	private void requestVerifyCode() {
		// The limit uses the app-wide logoutPhoneVerifyTime. Example: a code sent 20 s ago gives
		// delta 40000, so only a 40 s countdown restarts and no request is sent. A timestamp of 0,
		// or one 60 s or more in the past, gives delta <= 0 and a new request.
		long outTime = KGRingApplication.getMyApplication().logoutPhoneVerifyTime + 60000l;
		long delta = outTime - System.currentTimeMillis();
		if (delta > 0l && delta < 60000l) {
			// startCountdown must run first, because setVerifyCodeButtonState(false) starts the
			// newly created timer.
			startCountdown(delta);
			setVerifyCodeButtonState(false);
		} else {
			startCountdown(60000l);
			setVerifyCodeButtonState(false);
			showLoading("", true);
			Hashtable<String, String> hashtable = new Hashtable<>();
			hashtable.put("phone", phoneNumber);
			hashtable.put("check_type", "4");
			NetInit.enqueue(NetApi.postJson(
					RingUrls.userModifySendCode, hashtable,
					new ComCallback() {
						@Override
						public void onFailure(String errorMsg, int type) {
							Log.e("ss", "---error:" + errorMsg);
							// The timestamp is set on both failure and response, so the 60-second
							// window counts from when the call ended.
							KGRingApplication.getMyApplication().logoutPhoneVerifyTime = System.currentTimeMillis();
							hideLoading();
							if (errorMsg != null) {
								ToastUtil.showShortToast(KGRingApplication.getMyApplication()
										.getApplication(), errorMsg);
							} else {
								ErrorHandler.handleError(type);
							}
						}

						@Override
						public void onResponse(String data) {
							Log.e("ss", "---data:" + data);
							try {
								hideLoading();
								KGRingApplication.getMyApplication().logoutPhoneVerifyTime = System.currentTimeMillis();
								RingBackMusicRespone<Object> resp = HttpRequestHelper
										.fromJsonType(
												data,
												new TypeToken<RingBackMusicRespone<Object>>() {
												}.getType());
								if (resp != null) {
									// The server message is toasted for any parsed response,
									// whether or not it succeeded.
									ToastUtil.showShortToast(activity,
											resp.getResMsg());
									if (resp.getResCode().equals(
											"000000")) {

									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}));
		}
	}

	/**
	 * true re-enables the button after 50 ms, shows the resend label and cancels the timer,
	 * swallowing any exception from a missing timer. false greys and disables the button after 50
	 * ms and starts the current timer, so startCountdown must have run first.
	 */
	public void setVerifyCodeButtonState(boolean state) {
		if (state) {
			sendCodeButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					sendCodeButton.setEnabled(true);
				}
			}, 50);
			sendCodeButton.setText("重新发送");
			sendCodeButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(
					R.color.first_tab_text_color));
			try {
				countDownTimer.cancel();
			} catch (Exception e) {
			}
		} else {
			sendCodeButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					sendCodeButton.setTextColor(Color.parseColor("#888888"));
					sendCodeButton.setEnabled(false);
				}
			}, 50);
			countDownTimer.start();
		}
	}

	/**
	 * Replaces any running timer with one of total milliseconds that ticks each second; it is not
	 * started here.
	 */
	private void startCountdown(long total) {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		countDownTimer = new CountDownTimer(total, 1000l) {

			@Override
			public void onTick(final long millisUntilFinished) {
				// After onDestroy, a tick cancels the timer instead of updating the button.
				if (isDestroyed) {
					LogoutPersonFragment.this.countDownTimer.cancel();
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Seconds are truncated, so 59999 ms left shows 59s.
							sendCodeButton.setText("重新发送(" + ((int) (millisUntilFinished / 1000l))
									+ "s)");
						}
					});
				}
			}

			@Override
			public void onFinish() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Clearing the timestamp lets the next request send at once instead of
						// resuming a countdown.
						KGRingApplication.getMyApplication().logoutPhoneVerifyTime = 0;
						setVerifyCodeButtonState(true);
					}
				});
			}
		};
	}

}
