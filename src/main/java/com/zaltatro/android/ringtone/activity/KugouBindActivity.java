/*
 * Binds an external login account to the current user. The user's name and password are posted to
 * a password login. On success, the returned user id is encoded with AccountCodec and sent in a
 * bind request. Some login error codes lead to an image slide check, which re-runs the login with
 * its answer, or to a phone verification fragment. An account can also arrive as event 82 on the
 * event bus. The bind step closes the page through finishWithResult, which posts event 83 with the
 * account only when binding succeeded.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.dialog.SlideVerifyDialog;
import com.zaltatro.android.ringtone.fragment.VerifyPhoneFragment;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.model.Account;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.KugouUserInfo;
import com.zaltatro.android.ringtone.model.SimpleCallback;
import com.zaltatro.android.ringtone.model.VerifyInfo;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.NetworkUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定账号页面
 */
public class KugouBindActivity extends BaseUmengActivity implements View.OnClickListener {

    private EditText usernameInput, passwordInput;

    private UserRequests loginService;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_kugou);
        // The factory result is cast to UserRequests, which supplies the bind request.
        loginService = (UserRequests) (new RequestFactory(this))
                .createRequest(1);
        initViews();
        // Registration happens after initViews and is undone in onDestroy.
        EventHelper.register(this);
    }

    private void initViews() {
        setTitleText("绑定乐享号");
        setHelpButtonVisible(false);
        // Going back passes null, so no success event is posted.
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(null);
            }
        });
        usernameInput = (EditText) findViewById(R.id.ringtone_user_name);
        passwordInput = (EditText) findViewById(R.id.ringtone_user_password);
        findViewById(R.id.ringtone_user_login).setOnClickListener(this);

        // The saved account name is filled in unless the page was opened with from_quit set.
        String userName = CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication(), "kg_login_acount");
        // fromQuit is true only when the from_quit extra is present and true. A missing extra or a
        // null intent gives false.
        boolean fromQuit = getIntent() == null ? false : !getIntent().hasExtra("from_quit") ? false : getIntent().getBooleanExtra("from_quit", true);
        if (!TextUtils.isEmpty(userName) && !fromQuit) {
            usernameInput.setText(userName);
        }
    }

    @Override
    public void onClick(View v) {
        String userName = usernameInput.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showToast(getApplicationContext(), "用户名不能为空");
            return;
        }
        final String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(getApplicationContext(), "密码不能为空");
            return;
        }
        showLoading(this);
        login(userName, password);
    }


    public void login(final String userName, final String password) {
        // The first attempt sends no verification key or code.
        doLogin(userName, password, null, null);
    }

    /**
     * A null verifyKey picks the plain login body; otherwise the key and code are added. A
     * JSONException raised while building the body is caught and printed.
     */
    public void doLogin(final String userName, final String password, String verifyKey, String verifyCode) {
        Account.Kugou kugou = new Account.Kugou();
        try {
            NetInit.enqueue(NetApi.postString("https://login.user.example/v6/login_by_pwd", verifyKey == null ? kugou.createPostLoginStr(userName, password) :
                    kugou.createPostLoginStr(userName, password, verifyKey, verifyCode), new ComCallback() {

                @Override
                public void onFailure(String msg, int errCode) {
                    // Codes 30709 and 30791 lead to the image verification request. The loading
                    // dialog stays up until that request's callbacks hide it. Code 30768 opens
                    // phone verification; other codes show a login error.
                    if (errCode == 30709 ||
                            errCode == 30791) {
                        requestVerifyCode(userName, password);
                    } else if (errCode == 30768) {
                        showVerifyPhone(msg);
                        hideLoading();
                    } else {
                        showLoginError(msg);
                        hideLoading();
                    }

                }

                @Override
                public void onResponse(String response) {
                    String msg = "";
                    int errCode = 0;
                    if (response != null) {
                        boolean noSuccess = SimpleCallback.parseKgStatus(response) != 1;
                        if (noSuccess) {
                            errCode = SimpleCallback.parseKgCode(response);
                            msg = SimpleCallback.loginErrorCodeToString(errCode);
                            if (msg == null) {
                                msg = SimpleCallback.parseKgData(response, String.class);
                            }
                        } else {
                            KugouUserInfo info = SimpleCallback.parseKgData(response, KugouUserInfo.class);
                            bindAccount(info);
                            return;
                        }
                    }
                    if (errCode == 30709 ||
                            errCode == 30791) {
                        requestVerifyCode(userName, password);
                    } else if (errCode == 30768) {
                        showVerifyPhone(msg);
                        hideLoading();
                    } else {
                        showLoginError(msg);
                        hideLoading();
                    }
                }

            }));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Event 82 with a payload binds that account through the same path as a direct login. Other
     * values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(com.zaltatro.android.ringtone.ringcommon.event.EventData data) {
        switch (data.value) {
            case 82:
                if (data.payload != null) {
                    bindAccount((KugouUserInfo) data.payload);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 后台告知绑定
     */
    private void bindAccount(final KugouUserInfo info) {
        // The numeric user id is turned into a string and encoded before it is sent. resCode 0 is
        // success. Any other code shows resMsg and closes the page. A parse failure shows a
        // failure toast and closes the page. An empty result leaves the page open. A null info
        // shows the failure toast and closes the page.
        if (info != null)
            loginService.bindKugouAccount(AccountCodec.encode(info.userid + ""), null, new com.zaltatro.android.ringtone.http.framework.HttpRequestHelper.ResponseListener<String>() {
                @Override
                public void onSuccess(String result, HttpError error) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            int ret = obj.getInt("resCode");
                            if (ret == 0) {
                                ToastUtil.showToast(getApplicationContext(), "绑定成功");
                                StatisticsUtil.onEvent(getApplicationContext(), "V428_kugoulogin_bind_success");
                                finishWithResult(info);
                            } else {
                                String msg = obj.getString("resMsg");
                                ToolUtils.showToast(getApplicationContext(), "" + msg);
                                finishWithResult(null);
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(getApplicationContext(), "绑定失败");
                            finishWithResult(null);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(int ec, String em, HttpError error) {
                    if (!TextUtils.isEmpty(em))
                        ToastUtil.showToast(getApplicationContext(), em);
                    else ToastUtil.showToast(getApplicationContext(), "绑定失败");
                    finishWithResult(null);
                }
            }, new HttpError());
        else {
            ToastUtil.showToast(getApplicationContext(), "绑定失败");
            finishWithResult(null);

        }
    }

    /**
     * A null message is explained by network state: a server-side message when the network is
     * available, a network error otherwise.
     */
    private void showLoginError(String msg) {
        if (msg == null) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                showToast("服务器开小差");
            } else {
                showToast("网络异常，请稍后重试");
            }
        } else {
            showToast(msg);
        }
    }

    /**
     * The message goes to the fragment as "bundle_devices" with bundle_from set to 1. The fragment
     * is added over the content and to the back stack, so back removes it. commitAllowingStateLoss
     * lets this run from a network callback even after state is saved.
     */
    private void showVerifyPhone(String msg) {
        VerifyPhoneFragment fragment = new VerifyPhoneFragment();
        Bundle args = new Bundle();
        args.putString("bundle_devices", msg);
        args.putInt("bundle_from", 1);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commitAllowingStateLoss();
    }


    /**
     * This fetches image verification info, and its url becomes the slide dialog's token. When the
     * user finishes the slide, the dialog's message is sent back through doLogin as the code, with
     * the key "ThirdCode". The dialog is not shown if the activity is finishing. A missing url
     * falls back to the generic login error.
     */
    private void requestVerifyCode(final String userName, final String password) {
        String requestUrl = new Account.Kugou().createGetVerifyCode("http://verifycode.service.example/v2/get_img_code_ex");
        NetInit.enqueue(NetApi.get(requestUrl, new ComCallback() {
            @Override
            public void onFailure(String msg, int errCode) {
                showLoginError(msg);
                hideLoading();
            }

            @Override
            public void onResponse(String response) {
                hideLoading();
                VerifyInfo info = SimpleCallback.parseKgData(response, VerifyInfo.class);
                if (info != null && info.url != null) {
                    if (!isFinishing()) {
                        SlideVerifyDialog dialog = new SlideVerifyDialog(KugouBindActivity.this, new DialogCallback() {
                            @Override
                            public void onMessage(String message, String extraMessage) {
                                doLogin(userName, password, "ThirdCode", message);
                            }
                        });
                        dialog.setToken(info.url);
                        dialog.show();
                    }
                } else {
                    showLoginError(null);
                }
            }
        }));
    }


    /**
     * The dialog is hidden before the event is posted and the page finished. Only a non-null info
     * produces event 83.
     */
    private void finishWithResult(KugouUserInfo info) {
        hideLoading();
        if (info != null) {
            EventData data = new EventData(83);
            data.payload = info;
            EventHelper.postEvent(data);
        }
        finish();
    }

    /**
     * The dialog is created once and reused, not shown while finishing, and any Error from show is
     * caught and printed.
     */
    private void showLoading(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        try {
            if (!loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.show();
            }
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // This matches the register call in onCreate, so events stop reaching a destroyed
        // activity.
        super.onDestroy();
        EventHelper.unregister(this);
    }
}
