/*
 * Signs a user in with account name and password against a remote login endpoint; on success it
 * fetches the user's profile, broadcasts it as an event and closes. A tap on the login button
 * checks both fields, stores the encoded account for prefilling, then calls loginWithVerification.
 * The response handler branches on status and error code: it goes on to a profile fetch, opens a
 * slide-verification dialog that retries the login with the obtained value, opens a
 * phone-verification fragment, or shows a toast. The loading dialog stays up across these chained
 * requests and is hidden only in their final callbacks.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.dialog.SlideVerifyDialog;
import com.zaltatro.android.ringtone.fragment.VerifyPhoneFragment;
import com.zaltatro.android.ringtone.model.Account;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.KugouUserInfo;
import com.zaltatro.android.ringtone.model.SimpleCallback;
import com.zaltatro.android.ringtone.model.VerifyInfo;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.net.RequestHelper;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.NetworkUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.fanxing.allinone.base.net.core.Response;
import com.zaltatro.fanxing.allinone.base.net.service.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class KugouLoginActivity extends BaseUmengActivity implements View.OnClickListener {

    private EditText usernameInput;
    private EditText passwordInput;
    private CheckedTextView passwordCheck;

    /**
     * Created on the first showProgress call and reused afterwards, so repeated taps do not stack
     * dialogs.
     */
    private LoadingDialog progressDialog;

    /**
     * The real account sent to the server. The input field may show a masked form, so this keeps
     * the unmasked value: initViews fills it from preferences and onClick replaces it with typed
     * text.
     */
    String accountName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_activity_kugou_login);
        initViews();
    }

    private void initViews() {
        setTitleText("悦音登录");
        setHelpButtonVisible(false);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by back still posts the login event, with a null payload, so whoever
                // waits on it learns that no user signed in before the activity finishes.
                notifyLoginSuccess(null);
            }
        });

        usernameInput = (EditText) findViewById(R.id.ringtone_user_name);
        passwordInput = (EditText) findViewById(R.id.ringtone_user_password);
        passwordCheck = (CheckedTextView) findViewById(R.id.password_check);

        findViewById(R.id.ringtone_user_login).setOnClickListener(this);
        // A plain account stored under kg_login_acount takes precedence over the encoded one saved
        // by earlier logins. It is wiped right after reading, so it is used only once.
        String acct = CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "kg_login_acount");
        try {
            if (!TextUtils.isEmpty(acct)) {
                accountName = acct;
                //用完后清空
                CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "kg_login_acount", "");
            } else {
                // Otherwise the account encoded by onClick on an earlier login is used.
                // accountName takes the decoded value so the masking below does not lose it.
                acct = CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "kg_login_acount_code");
                accountName = AccountCodec.decode(acct);
                acct = accountName;
            }

            if (!TextUtils.isEmpty(acct)) {
                // An 11-digit mobile number has its middle four digits hidden. For example,
                // 13800001111 becomes 138****1111: the first three characters, four stars, then
                // the characters from index 7 on. accountName still holds the full number.
                if (ToolUtils.isNumeric(acct) && ToolUtils.isMobileNumber(acct)) {
                    acct = acct.substring(0, 3) + "****" + acct.substring(7, acct.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        usernameInput.setText(acct);
        // The checked state is flipped explicitly on click.
        passwordCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordCheck.toggle();
            }
        });
    }

    /**
     * Checks both fields, then stores the account and starts the login. An empty field only shows
     * a toast, and no request is made.
     */
    @Override
    public void onClick(View v) {

        String username = usernameInput.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToast(getApplicationContext(), "用户名不能为空");
        } else {
            // 带****的是掩码后的用户名，保留原账号
            if (!username.contains("****")) {
                accountName = username;
            }
            String password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showToast(getApplicationContext(), "密码不能为空");
            } else {
                // The loading dialog shown here is hidden only by the final callbacks of the
                // login, verification-code or profile requests.
                showProgress(this);
                // Saved before the request completes, so the next visit prefills this account even
                // if the login then fails.
                CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "kg_login_acount_code", AccountCodec.encode(accountName));
                login(accountName, password);
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V412_kugoulogin_loginpage_login_click");
            }
        }
    }

    /**
     * 登录
     *
     * @param username 账号
     * @param password 密码
     */
    public void login(String username, String password) {
        // Null cert fields make loginWithVerification build a password-only body.
        loginWithVerification(username, password, null, null);
    }

    /**
     * 带验证码的登录
     */
    public void loginWithVerification(final String username, final String password, String certType, String certId) {
        // A null certType selects the password-only body. The slide dialog calls back with
        // ThirdCode and its result as certId to retry with verification data.
        Account.Kugou kugou = new Account.Kugou();
        try {
            String json;
            if (certType == null) {
                json = kugou.createPostLoginStr(username, password);
            } else {
                json = kugou.createPostLoginStr(username, password, certType, certId);
            }
            // If building the body throws JSONException, it is printed and no request is sent.
            NetInit.enqueue(
                    RequestHelper.postRequest("https://login.api.example/v6/login_by_pwd", json, new ResponseCallback() {

                        @Override
                        public void onSuccess(final Response response) {
                            // Work is posted to the activity's uiHandler before any dialog, toast
                            // or fragment is touched.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // showError starts true and is cleared only on status 1, so
                                    // every other outcome reaches the switch below.
                                    boolean showError = true;
                                    String error = null;
                                    int errorCode = 0;
                                    String data = new String(response.body);
                                    if (data != null) {
                                        int status = parseStatus(data);
                                        // Status 1 counts as success. The parsed user goes to
                                        // fetchUserInfo, which keeps the loading dialog up until
                                        // the profile request ends.
                                        if (status == 1) {
                                            KugouUserInfo user = SimpleCallback.parseKgData(data, KugouUserInfo.class);
                                            fetchUserInfo(user);
                                            showError = false;
                                        } else {
                                            // getErrorMessage returns null for codes it does not
                                            // map, so the message then comes from the response's
                                            // own data. A code of 0 from a missing field runs the
                                            // default branch below.
                                            errorCode = parseErrorCode(data);
                                            error = getErrorMessage(errorCode);
                                            if (error == null) {
                                                error = SimpleCallback.parseKgData(data, String.class);
                                            }
                                        }
                                    }
                                    if (showError) {
                                        // Codes 30709 and 30791 open the slide-verification flow
                                        // and leave the loading dialog for that flow to hide. For
                                        // 30768, getErrorMessage has no case, so the
                                        // phone-verification fragment receives the response data
                                        // parsed as a string.
                                        switch (errorCode) {
                                            case (30709):
                                            case (30791): {
                                                showVerifyCodeDialog(username, password);
                                                break;
                                            }
                                            case 30768: {
                                                startVerifyPhone(error);
                                                hideProgress();
                                                break;
                                            }
                                            default: {
                                                showError(error);
                                                // The failure event is logged only when a message
                                                // exists. A null message still gets a generic toast
                                                // from showError.
                                                if (error != null) {
                                                    StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                                                            "V412_login_fail", "悦音-" + error);
                                                }
                                                hideProgress();
                                            }
                                        }
                                    }
                                }
                            });

                        }

                        @Override
                        public void onFailure(Response response) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A transport failure only hides the dialog, and no message is
                                    // shown.
                                    hideProgress();
                                }
                            });

                        }
                    }));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns 0 for empty text, unparsable JSON, a missing status key or a non-integer value. The
     * caller accepts only 1, so each of these counts as a failed login.
     */
    public int parseStatus(String json) {
        int status = 0;
        if (!TextUtils.isEmpty(json)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (obj != null) {
                if (obj.has("status")) {
                    try {
                        status = obj.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return status;
    }

    /**
     * Uses the same fallback as parseStatus: 0 when error_code cannot be read, which sends the
     * caller to its default branch.
     */
    public int parseErrorCode(String json) {
        int code = 0;
        if (!TextUtils.isEmpty(json)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (obj != null) {
                if (obj.has("error_code")) {
                    try {
                        code = obj.getInt("error_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return code;
    }

    /**
     * Maps known server codes to user-facing text. Unmapped codes, including the ones the caller's
     * switch handles, return null so the caller can fall back to the server's own message.
     */
    public String getErrorMessage(int errorCode) {
        String error = null;
        switch (errorCode) {
            case 20020:// 手机验证码错误
            case 20021:// 手机验证码错误
            case 34111: {// 图形验证码错误
                error = "验证码错误";
                break;
            }
            case 30702: {// 密码错误
                error = "密码错误";
                break;
            }
            case 30703: {// 用户帐号不存在
                error = "用户帐号不存在";
                break;
            }
            case 30733: {// 手机号已被占用
                error = "手机号已被占用";
                break;
            }
            case 30706: {// 登录失败次数太多
                error = "登录失败次数太多";
                break;
            }
            case 30712: {// 手机号已存在
                error = "手机号已存在";
                break;
            }
            case 20018: {// token过期
                error = "token过期";
                break;
            }
            case 30786: {// 帐号被锁定
                error = "帐号被锁定";
                break;
            }
        }
        return error;
    }

    /**
     * A null message gets a generic toast whose wording depends on whether the network is
     * available. Any other message is shown as it is.
     */
    private void showError(String error) {
        if (error == null) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                showToast("服务器开小差");
            } else {
                showToast("网络异常，请稍后重试");
            }
        } else {
            showToast(error);
        }
    }

    /**
     * Receives the login response's data as parsed in the failure branch and hands it to the
     * fragment under bundle_devices.
     */
    private void startVerifyPhone(String json) {
        VerifyPhoneFragment verifyPhoneFragment = new VerifyPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_devices", json);
        verifyPhoneFragment.setArguments(bundle);
        // The fragment is layered over the whole content view and added to the back stack, so back
        // removes it. commitAllowingStateLoss avoids an exception if this runs after the state has
        // been saved.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, verifyPhoneFragment).addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Fetches a verification url, then shows the slide dialog. When the user completes it, the
     * dialog's message becomes certId in a retry with the same credentials.
     */
    private void showVerifyCodeDialog(final String username, final String password) {
        Account.Kugou kugou = new Account.Kugou();
        NetInit.enqueue(NetApi.get(kugou.createGetVerifyCode("https://verifycode.api.example/v2/get_img_code_ex"), new ComCallback() {
            @Override
            public void onFailure(String error, int errorCode) {
                showError(error);
                hideProgress();
            }

            @Override
            public void onResponse(String response) {
                // The loading dialog is hidden before the slide dialog appears. A retry from that
                // dialog goes through loginWithVerification, which does not show the loading
                // dialog again.
                hideProgress();
                VerifyInfo verifyInfo = SimpleCallback.parseKgData(response, VerifyInfo.class);
                if (verifyInfo != null && verifyInfo.url != null) {
                    // The slide dialog is not shown when the activity is already finishing.
                    if (!isFinishing()) {
                        SlideVerifyDialog slideVerifyDialog = new SlideVerifyDialog(KugouLoginActivity.this, new DialogCallback() {
                            @Override
                            public void onMessage(String message, String info) {
                                loginWithVerification(username, password, "ThirdCode", message);
                            }
                        });
                        slideVerifyDialog.setToken(verifyInfo.url);
                        slideVerifyDialog.show();
                    }
                } else {
                    // A missing body or url falls back to the generic message.
                    showError(null);
                }
            }
        }));
    }

    /**
     * Looks up the login mobile using the user id and token from the login response, then reports
     * success. A null user sends nothing and leaves the activity open.
     */
    private void fetchUserInfo(final KugouUserInfo user) {
        if (user != null) {
            try {
                NetInit.enqueue(NetApi.postString("https://userinfo.api.example/get_user_info", new Account.Kugou().createPostUserInfo(String.valueOf(user.userid), user.token), new ComCallback() {
                    @Override
                    public void onFailure(String error, int errorCode) {
                        // On failure the activity stays open and no login event is posted, so the
                        // user can try again.
                        showError(error);
                        hideProgress();
                    }

                    @Override
                    public void onResponse(String response) {
                        hideProgress();
                        // If data.login_mobile cannot be read, the error is printed and success is
                        // still reported with loginMobile unchanged.
                        try {
                            JSONObject data = new JSONObject(response).getJSONObject("data");
                            user.loginMobile = data.getString("login_mobile");
                            Log.d("LoginTrace", "++loginMobile:" + user.loginMobile);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        notifyLoginSuccess(user);
                    }
                }));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts event 70 carrying the user, then closes. A null payload comes only from the
     * back-button path in initViews.
     */
    private void notifyLoginSuccess(KugouUserInfo user) {
        EventData event = new EventData(70);
        event.payload = user;
        EventHelper.postEvent(event);
        finish();
    }

    private void showProgress(final Context context) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        try {
            // The isShowing check prevents a second show on repeated taps. An Error thrown by show
            // is caught and printed.
            if (!progressDialog.isShowing() && !isFinishing()) {
                progressDialog.show();
            }
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
