/*
 * Runs a quick login through another app and turns its answer into a logged-in user. onCreate
 * reads a parcelable token from the launching intent, opens the other app's quick-login screen and
 * keeps this activity open. The other app answers with a new intent: onNewIntent decodes its
 * Base64 "params" and passes the text to requestThirdToken. That request's "data" object becomes a
 * third token for loginByToken, and that request's "data" object becomes the user posted on the
 * event bus. Cancel and failure paths end in finishLogin, which posts the same event code with no
 * payload and closes the activity.
 */
package com.zaltatro.android.ringtone.check;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.model.Account;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.KugouThirdToken;
import com.zaltatro.android.ringtone.model.KugouUserInfo;
import com.zaltatro.android.ringtone.model.KugouUserInfoToken;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.QuickLoginHelper;
import com.zaltatro.android.ringtone.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理快登
 */
public class TokenActivity extends BaseWorkerShowFragmentActivity {

    /**
     * Set only in onCreate from the "params" parcelable extra; onNewIntent needs it to supply
     * kg_userId, so a reply that arrives while it is null starts no request.
     */
    private KugouUserInfoToken userToken; //一个酷狗的对象序列化信息

    /**
     * Receives the quick-login reply as a new intent, because this activity is still open after
     * onCreate started the other app.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // 快登返回的信息
            String params = intent.getStringExtra("params");
            if (!TextUtils.isEmpty(params)) {
                // Base64解码快登返回的信息
                byte[] encodedPath = Base64.decode(params, Base64.DEFAULT);
                // Builds the decoded bytes into a String with the platform default charset; this
                // text is sent unchanged as the token in the next request.
                params = new String(encodedPath);
                if (null != userToken) {
                    //请求酷狗三方令牌
                    requestThirdToken(params, userToken.kg_userId);
                }
                // Returning here keeps the activity open while the request runs; the network
                // callbacks close it later.
                return;
            } else {
                // An empty reply counts as a cancel. The "quick" flag is read from the intent that
                // first started this activity, not from the new one.
                boolean r = getIntent().getBooleanExtra("quick", false);
                if (r) {
                    Toast.makeText(this, "取消登录", Toast.LENGTH_SHORT).show();
                    finishLogin();
                }
            }
        }
        // Reached on a null intent and after the cancel branch, so the cancel branch runs
        // finishLogin twice.
        finishLogin();
    }

    /**
     * First of two chained requests: it sends the decoded reply and user id and expects a JSON
     * body whose "data" object maps onto KugouThirdToken.
     */
    private void requestThirdToken(String token, long userId) {
        try {
            if (token != null) {
                // The request body is built before enqueueing, so a JSONException from
                // createPostThirdToken is caught by the outer catch and shown as a login failure.
                NetInit.enqueue(NetApi.postJson("http://token.user.account.example/v1/get_third_token", new Account.Kugou().createPostThirdToken(token, userId), new ComCallback() {
                    // Keeps a non-empty server message as it is. Otherwise actionType 20010 gets
                    // its own fixed text and any other code gets the generic failure text. desc is
                    // therefore never null when it reaches showErrorMessage.
                    @Override
                    public void onFailure(String desc, int actionType) {
                        if (!TextUtils.isEmpty(desc)) {
                        } else if (actionType == 20010) {
                            desc = "酷狗没有登录";
                        } else {
                            desc = "登录失败";
                        }
                        showErrorMessage(desc);//弹框
                        finishLogin();
                    }

                    // An empty body, a missing or null "data" key, or any parse or mapping
                    // exception all end in the same generic error.
                    @Override
                    public void onResponse(String content) {
                        if (TextUtils.isEmpty(content)) {
                            showLoginError();
                        } else {
                            try {
                                JSONObject contentJs = new JSONObject(content);
                                if (contentJs.isNull("data")) {
                                    showLoginError();
                                } else {
                                    JSONObject data = contentJs.getJSONObject("data");
                                    Gson gson = new Gson();
                                    // Gson maps the "data" object's fields onto the token type by
                                    // name; missing fields stay at their defaults and are sent on
                                    // as they are.
                                    KugouThirdToken thirdToken = gson.fromJson(data.toString(), KugouThirdToken.class);
                                    loginByToken(thirdToken);
                                }
                            } catch (Exception e) {
                                showLoginError();
                                e.printStackTrace();
                            }
                        }
                    }
                }));
            } else {
                showLoginError();
            }
        } catch (JSONException e) {
            showLoginError();
            e.printStackTrace();
        }
    }

    /**
     * Second request: it trades third_token and userid for the user profile. A null token ends at
     * once in the generic error.
     */
    private void loginByToken(KugouThirdToken thirdToken) {
        if (thirdToken != null) {
            try {
                NetInit.enqueue(NetApi.postJson("http://login.user.account.example/v1/login_by_token", new Account.Kugou().createPostLoginByToken(thirdToken.third_token, thirdToken.userid), new ComCallback() {
                    // Unlike requestThirdToken, desc is passed on unchanged here, so a null desc
                    // leads showErrorMessage to choose its text from network state.
                    @Override
                    public void onFailure(String desc, int actionType) {
                        showErrorMessage(desc);
                        finishLogin();
                    }

                    @Override
                    public void onResponse(String content) {
                        if (TextUtils.isEmpty(content)) {
                            showLoginError();
                        } else {
                            try {
                                JSONObject contentJs = new JSONObject(content);
                                if (contentJs.isNull("data")) {
                                    showLoginError();
                                } else {
                                    JSONObject data = contentJs.getJSONObject("data");
                                    Gson gson = new Gson();
                                    KugouUserInfo user = gson.fromJson(data.toString(), KugouUserInfo.class);
                                    // Success posts the same event code as finishLogin, but with
                                    // the user as payload, and then calls finish directly, so only
                                    // this one event is posted.
                                    EventData eventData = new EventData(69);
                                    eventData.payload = user;
                                    EventHelper.postEvent(eventData);
                                    finish();
                                }
                            } catch (Exception e) {
                                showLoginError();
                                e.printStackTrace();
                            }
                        }
                    }
                }));
            } catch (JSONException e) {
                showLoginError();
                e.printStackTrace();
            }
        } else {
            showLoginError();
        }
    }

    /**
     * Generic failure: shows a toast, then posts the empty event and closes.
     */
    private void showLoginError() {
        ToastUtil.showToast(TokenActivity.this, "登录失败");
        finishLogin();
    }

    /**
     * Only shows a message and does not close. For a null desc it shows a server-problem text when
     * a network is available and a network-error text when none is.
     */
    private void showErrorMessage(String desc) {
        if (null == desc) {
            if (NetworkUtils.isNetworkAvailable(TokenActivity.this)) {
                ToastUtil.showToast(this, "服务器开小差");
            } else {
                ToastUtil.showToast(this, "网络异常，请稍后重试");
            }
        } else {
            ToastUtil.showToast(this, desc);
        }
    }

    /**
     * Starts the quick login only when QuickLoginHelper reports a user id and the intent carries
     * the token; otherwise it goes straight to finishLogin.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (QuickLoginHelper.getInstance().loadUserId(this)) {
            //获取传入的令牌信息
            userToken = getIntent().getParcelableExtra("params");
            if (null != userToken) {
                // The extras tell the other app to skip its splash screen, give the source code 2
                // and the display name, and name the URI used to return here.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("key_open_app_without_splash", true);//不等闪屏
                intent.putExtra("quick_login_source", 2); //source标示动来电发送过去
                intent.putExtra("quick_login_uri", "movecall://start.quicklogin");
                intent.putExtra("quick_login_app_name", "动来电");
                intent.setClassName("com.zaltatro.android", "com.zaltatro.android.fx.QuickLoginActivity");
                intent.setData(Uri.parse("kugou://start.quicklogin"));
                // On success this returns and leaves the activity open to wait for onNewIntent.
                try {
                    //打开酷狗快登页面
                    startActivity(intent);
                    StatisticsUtil.onEvent(TokenActivity.this, "V426_kugoulogin_shortcutpage");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Fallback if the explicit component cannot be started: the same intent
                    // without a class name, resolved only by its action and data URI.
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("key_open_app_without_splash", true);
                    intent.putExtra("quick_login_source", 2);
                    intent.putExtra("quick_login_uri", "movecall://start.quicklogin");
                    intent.putExtra("quick_login_app_name", "动来电");
                    intent.setData(Uri.parse("kugou://start.quicklogin"));
                    try {
                        startActivity(intent);
                        StatisticsUtil.onEvent(TokenActivity.this, "V426_kugoulogin_shortcutpage");
                        return;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        // Reached when no user id is loaded, when no token was passed, or when both launch
        // attempts threw.
        finishLogin();
    }

    /**
     * Public end point for cancel and failure: the event carries no payload, which sets it apart
     * from the success event in loginByToken.
     */
    public void finishLogin() {
        EventHelper.postEvent(new EventData(69));
        finish();
    }
}
