/*
 * Drives a login screen that uses a phone number and a verification code. initData and loadOnStart
 * prefill the fields from stored preferences, and two text watchers decide whether the login
 * button is enabled. onViewClicked either requests a code or calls loginWithCode. A successful
 * login response writes session and user data to CommonPrefs, RingtoneGlobalPreferences and the
 * application object, then chains into queryPhoneType, whose result comes back through this
 * class's own ResponseListener callbacks, told apart by an HttpError tag of 2. The account field
 * carries the unmasked number between these steps, because the name field may show only a masked
 * copy.
 */
package com.zaltatro.android.ringtone.check;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbetec.ktv.basics.AppInfo;
import com.lanbetec.ktv.provider.user.UserContract;
import com.lanbetec.ktv.utils.UriBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.net.RequestHelper;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.check.logout.CallMode;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.PhoneType;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.view.ClearEditText;
import com.zaltatro.android.util.StringUtils;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;

import java.util.Hashtable;

public class LoginCodeFragment extends ShowLoadingTitleBarFragment implements HttpRequestHelper.ResponseListener<String> {

    public static LoginCodeFragment newInstance() {
        return new LoginCodeFragment();
    }

    private TextView loginButton;
    private ClearEditText userNameEditText;
    private ClearEditText passwordEditText;
    /**
     * Set from the code field on each login click and then passed as the code argument of
     * loginWithCode.
     */
    private String password;
    /**
     * Holds the number typed for the send-code request and is later overwritten by queryPhoneType.
     * Both listener callbacks derive the fallback carrier code from it.
     */
    private String phone;
    /**
     * User parsed from the latest login response. onSuccess passes it to updateUserData, so the
     * login response must have set it before the carrier query returns.
     */
    private User user;
    /**
     * Full, unmasked phone number, taken either from the decoded stored account or from typed
     * text. Every request encodes this value, and it is what gets saved after a successful login.
     */
    private String account;
    private TextView sendCodeButton;
    private UserRequests httpRequest;
    private CheckActivity checkActivity;
    /**
     * Key of the previously signed-in user, read in initData and compared with the new user's key
     * after login.
     */
    private String userKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_verify, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initViews(View view) {
        // setSaveEnabled keeps each field's text across state restore. setSaveFromParentEnabled
        // exists only from API 11, hence the version guard.
        loginButton = (TextView) view.findViewById(R.id.login_button);
        userNameEditText = (ClearEditText) view.findViewById(R.id.login_user_name_et);
        passwordEditText = (ClearEditText) view.findViewById(R.id.login_user_password_et);
        sendCodeButton = (TextView) view.findViewById(R.id.login_send_verify_code);
        this.userNameEditText.setSaveEnabled(true);
        this.passwordEditText.setSaveEnabled(true);
        if (Build.VERSION.SDK_INT >= 11) {
            this.passwordEditText.setSaveFromParentEnabled(true);
            this.userNameEditText.setSaveFromParentEnabled(true);
        }
    }

    @Override
    protected void initData() {
        // The host is cast to CheckActivity, so attaching this fragment to any other activity
        // throws here.
        checkActivity = (CheckActivity) getActivity();
        String str = CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                "login_acount");
        userKey = CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                "user_key");
        if (!StringUtils.isEmptyOrNull(str)) {
            try {
                if (!StringUtils.isEmptyOrNull(str)) {
                    // The stored account is AccountCodec-encoded. It is decoded and kept whole in
                    // account, while the field shows only a masked copy.
                    account = AccountCodec.decode(str);
                    // Keeps the first three characters and everything from index 7 on, replacing
                    // indices 3 to 6 with four asterisks: 12345678901 becomes 123****8901. An
                    // account shorter than 7 characters makes substring throw; the catch prints it
                    // and the field stays empty.
                    String cache = account.substring(0, 3) + "****" + account.substring(7, account.length());
                    userNameEditText.setText(cache);
                    // The cursor move is posted so that it runs after setText has reached the
                    // view, placing the cursor at the end of the masked text.
                    userNameEditText.post(new Runnable() {
                        public void run() {
                            if (userNameEditText.getText().length() > 0) {
                                userNameEditText.setSelection(userNameEditText.getText().length());
                            }

                        }
                    });
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            // With no stored account nothing is prefilled, so the login button starts disabled and
            // greyed until the watchers enable it.
            loginButton.setEnabled(false);
            loginButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources()
                    .getColor(R.color.com_get_login_unenable));
        }
        // queryPhoneType uses this request object, so initData must run before any login can
        // complete.
        httpRequest = (UserRequests) getHttpManager().createRequest(1);
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean isResume) {
        if (visible) {
            // The exposure event is reported only when the page becomes visible, not when it is
            // hidden.
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOGIN_PAGE_EXPOSURE).setStringVar1("验证码登录页面"));
        }
        super.onVisibilityChanged(visible, isResume);
    }

    @Override
    public void loadOnStart() {
        super.loadOnStart();
        String password = CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                "login_password");
        if (!StringUtils.isEmptyOrNull(password)) {
            try {
                // The stored code is decoded like the account. A null result leaves the field
                // untouched, and any decode exception is printed and ignored.
                String cache = AccountCodec.decode(password);
                if (cache != null) {
                    passwordEditText.setText(cache);
                    passwordEditText.post(new Runnable() {
                        public void run() {
                            if (passwordEditText.getText().length() > 0) {
                                passwordEditText.setSelection(passwordEditText.getText().length());
                            }
                        }
                    });
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void bindListeners() {
        bindClickView(loginButton);
        bindClickView(sendCodeButton);
        // Both watchers apply the same rule from their own side: login is enabled only when the
        // name has at least 11 characters and the code at least 6. A masked prefill such as
        // 123****8901 is 11 characters long, so it counts as complete.
        userNameEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() >= 11 && passwordEditText.getText().length() >= 6) {
                    loginButton.setEnabled(true);
                    loginButton.setTextColor(
                            KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.white));
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources()
                            .getColor(R.color.com_get_login_unenable));
                }
            }
        });
        // Mirror of the watcher above, triggered by edits to the code field, so the button state
        // follows whichever field changed last.
        passwordEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() >= 6 && userNameEditText.getText().length() >= 11) {
                    loginButton.setEnabled(true);
                    loginButton.setTextColor(
                            KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.white));
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources()
                            .getColor(R.color.com_get_login_unenable));
                }
            }
        });
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()) {
            case R.id.login_button:
                String name = userNameEditText.getText().toString();
                password = passwordEditText.getText().toString();
                // If the name still contains the mask, the user kept the prefilled account, so
                // account keeps its decoded value. Any edited text replaces it. For example,
                // leaving 123****8901 untouched submits the full stored number.
                if (!name.contains("****")) {
                    account = name;
                }
                // checkInput only rejects empty values. Length limits are applied only through the
                // watchers disabling the button.
                if (checkInput(account, password)) {
                    showLoading("", true);
                    loginWithCode(account, password);
                }
                break;
            case R.id.login_send_verify_code:
                // Validation checks only for emptiness and a minimum length of 11, with asterisks
                // counted. A masked prefill therefore passes and is swapped for the stored account
                // below.
                if (userNameEditText.getText() != null) {
                    phone = userNameEditText.getText().toString();
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(activity, "请输入手机号码");
                    break;
                }
                if (phone.length() < 11) {
                    ToastUtil.showToast(activity, "请输入正确的手机号");
                    break;
                }
                if (!phone.contains("****")) {
                    account = phone;
                }
                // The resend button is disabled and the 60-second countdown started before the
                // request is sent, so the countdown runs however the request ends.
                setResendButtonState(false);
                showLoading("", true);
                Hashtable params = new Hashtable<>();
                // The number is sent AccountCodec-encoded, the same as in loginWithCode.
                params.put("phoneNumber", AccountCodec.encode(account));
                NetInit.enqueue(NetApi.postJson(RingUrls.userLoginSendCode, params, new ComCallback() {

                    @Override
                    public void onFailure(String e, int code) {
                        Log.e("ss", "---e:" + e);
                        hideLoading();
                        // A message supplied by the callback is shown as is. With no message,
                        // ErrorHandler turns the numeric code into one.
                        if (e != null) {
                            ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(), e);
                        } else {
                            ErrorHandler.showError(code);
                        }
                    }

                    @Override
                    public void onResponse(String data) {
                        Log.e("ss", "---data:" + data);
                        try {
                            hideLoading();
                            RingBackMusicRespone<Object> obj = (RingBackMusicRespone<Object>) HttpRequestHelper
                                    .fromJsonType(data, new TypeToken<RingBackMusicRespone<Object>>() {
                                    }.getType());
                            if (obj != null) {
                                // Any parsed response shows its message as a toast, whatever its
                                // result code.
                                ToastUtil.showShortToast(activity, obj.getResMsg());
                                if (obj.getResCode().equals("000000")) {

                                }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }));
                break;

        }
    }

    /**
     * Shows a toast and returns false when either the account or the code is empty or null. The
     * format is not checked.
     */
    private boolean checkInput(String account, String password2) {
        if (StringUtils.isEmptyOrNull(account) || StringUtils.isEmptyOrNull(password2)) {
            showToast("帐号/验证码不能为空");
            return false;
        }
        return true;
    }

    /**
     * Posts the encoded number, the raw code and the device parameters to the code-login endpoint.
     * It starts an APM login trace, and the failure callback and most response branches then
     * report on ApmEvent.login, passing 7.
     */
    public void loginWithCode(final String account, final String password) {
        StatisticsUtil.onEvent(activity, "V370_UGC_login_signin_click");
        ApmTracker.getInstance().start(ApmEvent.login, -2L);
        showLoading("", true);
        Hashtable params = new Hashtable<>();
        params.put("phoneNumber", AccountCodec.encode(account));
        params.put("checkCode", password);
        RequestHelper.addDeviceParams(params);
        NetInit.enqueue(NetApi.postJson(RingUrls.userLoginByVerifyCode, params, new ComCallback() {

            @Override
            public void onFailure(String e, int code) {
                Log.e("ss", "---e:" + e);
                hideLoading();
                if (e != null) {
                    ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(), e);
                } else {
                    ErrorHandler.showError(code);
                }
                // On a transport failure the trace gets parameter para=7 and is reported with the
                // callback's code.
                ApmTracker.getInstance().addParam(ApmEvent.login, "para", "7");
                ApmReporter.reportCode(ApmEvent.login, code, "00");
            }

            @Override
            public void onResponse(String data) {
                // the login response carries the session id, so it is not written to the log
                Log.e("ss", "---data received");
                // A parse error leaves obj null, which falls to the final else: loading is hidden
                // and nothing is shown or reported.
                RingBackMusicRespone<User> obj = null;
                try {
                    obj = (RingBackMusicRespone<User>) HttpRequestHelper.fromJsonType(data, new TypeToken<RingBackMusicRespone<User>>() {
                    }.getType());
                } catch (IllegalStateException | JsonSyntaxException e1) {
                    e1.printStackTrace();
                }
                // Success needs result code 000000 and a non-null user payload. A 000000 response
                // without a payload falls through to the final else branch.
                if (obj != null && obj.getResCode().equals("000000") && obj.getResponse() != null) {
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                            "V370_login_signin_success");
                    user = obj.getResponse();
                    CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                            "session_id", user.getSession_id());
                    CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                            "user_key", user.getUser_info().getKey());
                    // The full account is saved re-encoded, so the next initData can prefill and
                    // mask it.
                    CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                            "login_acount", AccountCodec.encode(LoginCodeFragment.this.account));
                    CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                            "login_password", "");
                    CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                            "login_user_id", user.getUser_info().getUser_id());
                    // contact_friend_time is reset to 0 only when both the previous and the new
                    // user keys are non-empty and differ. If either key is empty, it is left
                    // alone.
                    if (!TextUtils.isEmpty(userKey) && !TextUtils.isEmpty(user.getUser_info().getKey())
                            && !userKey.equals(user.getUser_info().getKey())) {
                        AppInfo.application.getSharedPreferences("contact_friend_time", 0).edit()
                                .putLong("contact_friend_time", 0L).commit();
                    }
                    CommonPrefs.saveBoolean(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                            "auto_login", true);
                    try {
                        RingtoneGlobalPreferences.getInstance().setUserId(user.getUser_info().getUser_id());
                        RingtoneGlobalPreferences.getInstance().setSessionId(user.getSession_id());
                        RingtoneGlobalPreferences.getInstance().setAutoLogin(false);
                        RingtoneGlobalPreferences.getInstance().setKugouId(user.getUser_info().kugou_id);
                        RingtoneGlobalPreferences.getInstance().setOauthType(user.getUser_info().oauth_type);
                        // setUserKey takes an int, so the key is parsed only when ToolUtils
                        // reports it as numeric. A numeric key too large for an int throws here
                        // and is swallowed by the catch, after the earlier preference writes have
                        // already happened.
                        if (ToolUtils.isNumeric(user.getUser_info().getKey())) {
                            RingtoneGlobalPreferences.getInstance().setUserKey(Integer.parseInt(user.getUser_info().getKey()));
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // Marks the app as non-guest and gives it the user info now. updateUserData
                    // sets the same info again once the carrier lookup succeeds.
                    KGRingApplication.getMyApplication().setIsGuest(false);
                    KGRingApplication.getMyApplication().setUserData(user.getUser_info());
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOGIN_PAGE_LOGIN).setIntVar1("7").setStringVar1("登录").setFromSource(CallMode.mode));
                    ApmReporter.reportWithInt(ApmEvent.login, 7);
                    // The loading indicator stays up here. On this path it is hidden only by
                    // onSuccess or onError of the carrier query started next.
                    LoginFragment.clearLoginTokens();
                    queryPhoneType(LoginCodeFragment.this.account);
                } else if (obj != null && obj.getResCode().equals("200001")) {
                    hideLoading();
                    user = obj.getResponse();
                    if (user != null && user.getReport_info() != null) {
                        showToast(user.getReport_info().getReason());
                        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                                "V412_login_fail", "账户-" + user.getReport_info().getReason());
                        ApmReporter.reportCustomWithCode(ApmEvent.login, "00", 7, obj.getResCode(), true);
                    }
                } else if (obj != null && obj.getResCode().equals("100001")) {
                    // For 100001, the host activity receives the full account and the submitted
                    // code. No APM report is made on this branch.
                    hideLoading();
                    if (checkActivity != null) {
                        checkActivity.showLoginFirstRegisterPair(LoginCodeFragment.this.account, password);
                    }
                } else {
                    // Covers unparsed responses, other result codes and a 000000 response with a
                    // null payload. The message is shown only if present, and the APM report is
                    // made only when a response was parsed.
                    hideLoading();
                    if (obj != null && obj.getResMsg() != null) {
                        showToast(obj.getResMsg());
                        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                                "V412_login_fail", "账户-" + obj.getResMsg());
                    }
                    if (obj != null) {
                        ApmReporter.reportCustomWithCode(ApmEvent.login, "00", 7, obj.getResCode(), true);
                    }
                }
            }
        }));
    }

    /**
     * Stores the account in phone, where both listener callbacks read it for the fallback carrier
     * code. It then sends the carrier query with an HttpError tagged 2, and this fragment as the
     * listener.
     */
    public void queryPhoneType(String account) {
        this.phone = account;
        HttpError findExtra = new HttpError(2);// 查询运营商
        httpRequest.requestPhoneType(this.phone, this, findExtra);
    }

    @Override
    public void onSuccess(String response, HttpError error) {
        // error is the tag passed with the request, so error.code tells which request this
        // response belongs to.
        switch (error.code) {
            case 2: {
                try {
                    RingBackMusicRespone<PhoneType> obj = (RingBackMusicRespone<PhoneType>) HttpRequestHelper.fromJsonType(response,
                            new TypeToken<RingBackMusicRespone<PhoneType>>() {
                            }.getType());
                    // State 1 stores the server's phone type. Any other state, or a null parse,
                    // falls back to the code ImsiUtils derives from the number. A null payload
                    // under state 1 throws inside the try, which skips both the write and the
                    // statistics event.
                    if (obj != null && obj.getState() == 1) {
                        PhoneType pType = obj.getResponse();
                        CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                                PrefKeys.currentTKey, pType.getPhone_type());
                    } else {
                        int keytype_ = ImsiUtils.getSimTypeCode(phone);
                        CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                                PrefKeys.currentTKey, keytype_);
                    }
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                            "V370_UGC_login_signin_success");
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs whatever happened in the try: it hides loading, sets result -1
                // (Activity.RESULT_OK), finishes the host activity, then refreshes user data from
                // the user saved by the login response.
                hideLoading();
                activity.setResult(-1);
                activity.finish();
                updateUserData(user);
                break;
            }

        }
    }

    @Override
    public void onError(int errorCode, String errorMsg, HttpError error) {
        // error is the request tag, so requestType is 2 for the carrier query. The loading
        // indicator is hidden for every type.
        int requestType = error.code;
        hideLoading();
        switch (requestType) {
            case 2:
                // A failed carrier lookup falls back to the locally derived code so the carrier
                // pref (currentTKey) is always written. In this path the activity is not finished.
                int keytype = ImsiUtils.getSimTypeCode(phone);
                CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                        PrefKeys.currentTKey, keytype);
                LoginFragment.clearLoginTokens();
                break;
            case 3:
                // Type 3 shows only the error code through ErrorHandler.
                ErrorHandler.showError(errorCode);
                break;
        }
    }

    /**
     * Sets the application's user info, posts event code 20 through EventHelper and notifies
     * observers of the user content URI with what set to 102. model must be non-null, because
     * getUser_info is called on it directly.
     */
    public void updateUserData(User model) {
        KGRingApplication.getMyApplication().setUserData(model.getUser_info());
        EventHelper.postCode(20);
        activity.getContentResolver().notifyChange(UriBuilder.of(UserContract._URI_).
                setWhat(102).build(), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs for 60 seconds with one-second ticks. Each tick shows the whole seconds left,
     * truncated, so 42500 ms shows 42s. Both callbacks post their view updates through handler,
     * and onFinish restores the button through setResendButtonState(true).
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        public void onTick(final long millisUntilFinished) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    sendCodeButton.setText("重新发送(" + ((int) (millisUntilFinished / 1000)) + "s)");
                }
            });
        }

        public void onFinish() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    setResendButtonState(true);
                }
            });
        }
    };

    /**
     * With true, the button is re-enabled 50 ms later, its text and colour are reset at once, and
     * the countdown is cancelled, ignoring any exception from cancel. With false, the button is
     * greyed and disabled 50 ms later and the countdown starts immediately.
     */
    public void setResendButtonState(boolean state) {
        if (state) {
            sendCodeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCodeButton.setEnabled(true);
                }
            }, 50);
            sendCodeButton.setText("重新发送");
            sendCodeButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources()
                    .getColor(R.color.first_tab_text_color));
            try {
                countDownTimer.cancel();
            } catch (Exception e) {
            }
        } else {
            sendCodeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCodeButton.setTextColor(Color.parseColor("#E8E8E8"));
                    sendCodeButton.setEnabled(false);
                }
            }, 50);
            countDownTimer.start();
        }
    }

}
