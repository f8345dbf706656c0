/*
 * Shows the login screen: two tabs swap a code-login or password-login child fragment into
 * login_content, while buttons start third-party authorization through ShareHelper or open
 * KugouLoginActivity. A finished authorization comes back on a ShareSDK callback, is parsed into a
 * ThirdUser tagged with an oath_type of 1, 2 or 3, and is handed on the UI thread to
 * CheckActivity.showThirdRegisterPhone. The other login path comes back as EventBus event 70
 * carrying a KugouUserInfo, which is mapped to a ThirdUser and sent the same way. initData caches
 * the host activity and registers for events, and onDestroy removes that registration.
 */
package com.zaltatro.android.ringtone.check;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.KugouLoginActivity;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.KugouUserInfo;
import com.zaltatro.android.ringtone.model.ThirdUser;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.ShareHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 登录页：验证码登录与密码登录两个页签，以及微信/QQ/微博和酷狗帐号登录入口。
 * 第三方授权成功后进入手机号绑定页面。
 */
public class LoginFragment extends ShowLoadingTitleBarFragment {

    private TextView codeTab;
    private TextView pwdTab;
    /**
     * Host activity, cast once in initData; both the authorization callback and the event handler
     * use it to move to the phone step.
     */
    private CheckActivity checkActivity;

    public static LoginFragment newInstance() {
        return newInstance(0);
    }

    /**
     * @param from 1: 从手机号绑定页退出登录后回到登录页
     */
    public static LoginFragment newInstance(int from) {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        // Kept in the arguments bundle so the value survives the system recreating the fragment.
        bundle.putInt("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 登录成功后清除第三方平台保存的授权，下次第三方登录重新授权
     */
    public static void clearLoginTokens() {
        String[] names = new String[]{Wechat.NAME, QQ.NAME, SinaWeibo.NAME};
        for (String name : names) {
            Platform platform = ShareSDK.getPlatform(name);
            // A null platform, or one without a valid authorization, is skipped, so calling this
            // when nothing is authorized does nothing.
            if (platform != null && platform.isAuthValid()) {
                platform.removeAccount(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    protected void initViews(View view) {
        codeTab = (TextView) view.findViewById(R.id.login_tab_code);
        pwdTab = (TextView) view.findViewById(R.id.login_tab_pwd);
    }

    @Override
    protected void initData() {
        // The cast assumes the host is always CheckActivity; any other host throws
        // ClassCastException here.
        checkActivity = (CheckActivity) getActivity();
        EventHelper.register(this);
        // On a recreated fragment the child manager has already restored the earlier tab's
        // fragment, so the code tab is installed only when login_content is still empty.
        if (getChildFragmentManager().findFragmentById(R.id.login_content) == null) {
            showTab(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("登录");
    }

    @Override
    protected void bindListeners() {
        bindClickView(codeTab);
        bindClickView(pwdTab);
        bindClickView(rootView.findViewById(R.id.login_wechat));
        bindClickView(rootView.findViewById(R.id.login_qq));
        bindClickView(rootView.findViewById(R.id.login_weibo));
        bindClickView(rootView.findViewById(R.id.login_kugou));
    }

    /**
     * Selects one tab label and clears the other, then replaces login_content with a brand new
     * child, so switching tabs drops anything typed in the old tab.
     */
    private void showTab(boolean code) {
        codeTab.setSelected(code);
        pwdTab.setSelected(!code);
        Fragment fragment = code ? LoginCodeFragment.newInstance() : LoginPwdFragment.newInstance();
        // commitAllowingStateLoss lets the swap run even after state has been saved, at the cost
        // that this change may not be restored with that state.
        getChildFragmentManager().beginTransaction().replace(R.id.login_content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.login_tab_code:
                showTab(true);
                break;
            case R.id.login_tab_pwd:
                showTab(false);
                break;
            case R.id.login_wechat:
                authorize(Wechat.NAME);
                break;
            case R.id.login_qq:
                authorize(QQ.NAME);
                break;
            case R.id.login_weibo:
                authorize(SinaWeibo.NAME);
                break;
            case R.id.login_kugou:
                // This login reports back through event 70, handled in onEventMainThread, since
                // startActivity returns no result here.
                startActivity(new Intent(activity, KugouLoginActivity.class));
                break;
        }
    }

    private void authorize(String platformName) {
        // The loading view stays up until one of the three authListener callbacks hides it.
        showLoading("", true);
        ShareHelper.getInstance().authorizePlatform(platformName, authListener);
    }

    /**
     * Every callback posts its UI work through runOnUiThread, so it works whatever thread ShareSDK
     * calls it on.
     */
    private PlatformActionListener authListener = new PlatformActionListener() {
        @Override
        public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
            // The platform's stored data is exported as JSON and parsed into ThirdUser; empty data
            // gives a null user, and then the loading view is hidden with no message and no next
            // step.
            String data = platform.getDb().exportData();
            final ThirdUser user = TextUtils.isEmpty(data) ? null : HttpRequestHelper.fromJson(data, ThirdUser.class);
            if (user != null) {
                // oath_type records the source: 1 for Wechat.NAME, 2 for QQ.NAME, 3 for
                // SinaWeibo.NAME; for any other platform the parsed value stays.
                if (Wechat.NAME.equals(platform.getName())) {
                    user.oath_type = 1;
                } else if (QQ.NAME.equals(platform.getName())) {
                    user.oath_type = 2;
                } else if (SinaWeibo.NAME.equals(platform.getName())) {
                    user.oath_type = 3;
                }
            }
            // All three outcomes hide the loading view started in authorize; only a parsed user
            // moves the flow on.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    if (user != null) {
                        checkActivity.showThirdRegisterPhone(user);
                    }
                }
            });
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    ToastUtil.showLongToast(activity, "授权失败");
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int action) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    ToastUtil.showLongToast(activity, "取消授权");
                }
            });
        }
    };

    /**
     * 事件70: 酷狗帐号登录结果，成功时进入手机号绑定
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        // Other event values, and event 70 with no payload, are ignored; the payload is cast
        // without a type check, so event 70 must carry a KugouUserInfo.
        if (event.value == 70 && event.payload != null) {
            KugouUserInfo kugouUser = (KugouUserInfo) event.payload;
            ThirdUser user = new ThirdUser();
            user.isFromKugou = true;
            // The numeric userid becomes a string and is used for both kugouId and userID, e.g.
            // 10086 gives "10086" in both fields.
            user.kugouId = String.valueOf(kugouUser.userid);
            user.userID = user.kugouId;
            user.token = kugouUser.token;
            user.nickname = kugouUser.nickname;
            user.icon = kugouUser.pic;
            user.oath_type = ThirdUser.OATH_TYPE_KUGOU_PWD_LOGIN;
            checkActivity.showThirdRegisterPhone(user);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the register call in initData, so event 70 no longer
        // reaches this fragment once it is destroyed.
        EventHelper.unregister(this);
        super.onDestroy();
    }
}
