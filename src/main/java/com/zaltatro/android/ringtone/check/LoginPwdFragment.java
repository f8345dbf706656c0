/*
 * Drives a login screen that takes an account and password, sends them to the server and, on
 * success, stores the session and sets up the app's user state before closing the host activity.
 * initData prefills the fields from saved preferences, showing the stored account masked, and the
 * two text watchers enable the login button only once both fields are long enough. A click on the
 * button calls login, which tags its request with code 1; onSuccess stores the session data for
 * that tag and then starts a phone lookup tagged with code 2. The activity is finished and
 * onLoginComplete runs only after that second request returns, whether it succeeds or fails, so
 * the loading indicator stays up across both requests.
 */
package com.zaltatro.android.ringtone.check;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbetec.ktv.basics.AppInfo;
import com.lanbetec.ktv.provider.user.UserContract;
import com.lanbetec.ktv.utils.UriBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.check.logout.CallMode;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.PhoneType;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.view.ClearEditText;
import com.zaltatro.android.util.StringUtils;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.TrackEvent;

/**
 * 手机号/密码登陆界面
 */
public class LoginPwdFragment extends ShowLoadingTitleBarFragment implements
        HttpRequestHelper.ResponseListener<String> {
    /** 登陆按钮 */
    private TextView loginButton;
    /** 用户手机号码输入框 */
    private ClearEditText userNameEdit;
    /** 密码输入框 */
    private EditText passwordEdit;
    /** 当前登陆的用户 */
    private User user;
    /**
     * 登录用户的用户名
     */
    private String userName;
    /**
     * 密码
     */
    private String password;
    /**
     * 登录请求帮助类
     */
    private UserRequests httpHelper;
    /** 是否显示密码按钮 */
    private View showPasswordButton;
    /** 是否可见 */
    private boolean passwordVisible = false;
    /**
     * Host activity, cast in initData; the forgot-password action relies on it being a
     * CheckActivity.
     */
    private CheckActivity checkActivity;
    /**
     * Number passed to the phone lookup, kept so a failed or unusable lookup can still derive a
     * type from it.
     */
    private String phoneNumber;
    /**
     * Key saved by an earlier login, read in initData and compared with the newly returned key
     * after this login succeeds.
     */
    private String userKey;

    public static LoginPwdFragment newInstance() {
        LoginPwdFragment f = new LoginPwdFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_pwd, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Both fields have state saving turned on, so their text can survive view recreation.
     */
    @Override
    protected void initViews(View view) {
        loginButton = (TextView) view.findViewById(R.id.login_button);
        userNameEdit = (ClearEditText) view
                .findViewById(R.id.login_user_name_et);
        passwordEdit = (EditText) view.findViewById(R.id.login_user_password_et);
        showPasswordButton = view.findViewById(R.id.login_isshow_password);
        bindClickView(view.findViewById(R.id.login_forget_pwd));
        userNameEdit.setSaveEnabled(true);
        passwordEdit.setSaveEnabled(true);
        // setSaveFromParentEnabled only exists from API level 11, so it is called behind this
        // check.
        if (Build.VERSION.SDK_INT >= 11) {
            passwordEdit.setSaveFromParentEnabled(true);
            userNameEdit.setSaveFromParentEnabled(true);
        }
    }

    /**
     * Reads the saved account, password and user key from preferences, prefills the fields, and
     * creates the request helper that login and fetchPhoneType use.
     */
    @Override
    protected void initData() {
        checkActivity = (CheckActivity) getActivity();
        String tempUserName = CommonPrefs.getString(KGRingApplication
                .getMyApplication().getApplication().getApplicationContext(),
                "login_acount");
        String tempPassword = CommonPrefs.getString(KGRingApplication
                .getMyApplication().getApplication().getApplicationContext(),
                "login_password");
        userKey = CommonPrefs.getString(KGRingApplication
                .getMyApplication().getApplication().getApplicationContext(),
                "user_key");
        // With nothing saved, the button starts disabled and greyed; the text watchers enable it
        // once input is long enough.
        if (StringUtils.isEmptyOrNull(tempPassword)
                && StringUtils.isEmptyOrNull(tempUserName)) {
            loginButton.setEnabled(false);
            loginButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources()
                    .getColor(R.color.com_get_login_unenable));
        } else {
            try {
                // 有账户名
                if (!StringUtils.isEmptyOrNull(tempUserName)) {
                    // userName keeps the full decoded account, while the field shows only the
                    // masked form; onViewClicked uses this stored value whenever the field still
                    // holds the mask.
                    userName = AccountCodec.decode(tempUserName);
                    String switchName = userName;
                    // Keeps the first three and last characters from index 7, for example
                    // 13812345678 becomes 138****5678. A decoded name shorter than seven
                    // characters throws here, and the catch below then skips restoring the
                    // password as well.
                    tempUserName = switchName.substring(0, 3) + "****"
                            + switchName.substring(7, switchName.length());
                    userNameEdit.setText(tempUserName);
                    // Posted so the cursor moves to the end after the field has applied the new
                    // text.
                    userNameEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            if (userNameEdit.getText().length() > 0) {
                                userNameEdit.setSelection(userNameEdit
                                        .getText().length());
                            }
                        }
                    });
                }
                // 还原密码
                tempPassword = AccountCodec.decode(tempPassword);
                // A null decode result leaves the password field unchanged.
                if (tempPassword != null) {
                    passwordEdit.setText(tempPassword);
                    passwordEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            if (passwordEdit.getText().length() > 0) {
                                passwordEdit.setSelection(passwordEdit.getText()
                                        .length());
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Must be created here because login and fetchPhoneType both call it, so initData has to
        // run before any click.
        httpHelper = (UserRequests) getHttpManager().createRequest(1);
    }

    /**
     * Reports an exposure event each time the page becomes visible, then passes the change on to
     * the parent.
     */
    @Override
    public void onVisibilityChanged(boolean visible, boolean isAnimation) {
        if (visible) {
            EventReporter.getInstance().report(new ReportEvent(
                    KGRingApplication.getContext(),TrackEvent.LOGIN_PAGE_EXPOSURE).setStringVar1("帐号密码登陆页面"));
        }
        super.onVisibilityChanged(visible, isAnimation);
    }

    /**
     * Refills the password field from preferences when loading starts. A successful login saves an
     * empty password, so after that this step finds nothing to restore.
     */
    @Override
    public void loadOnStart() {
        super.loadOnStart();
        String tempPassword = CommonPrefs.getString(KGRingApplication
                .getMyApplication().getApplication().getApplicationContext(),
                "login_password");
        // 还原密码
        if (StringUtils.isEmptyOrNull(tempPassword) == false) {
            try {
                tempPassword = AccountCodec.decode(tempPassword);
                if (tempPassword != null) {
                    passwordEdit.setText(tempPassword);
                    passwordEdit.post(new Runnable() {

                        @Override
                        public void run() {
                            if (passwordEdit.getText().length() > 0) {
                                passwordEdit.setSelection(passwordEdit.getText()
                                        .length());
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both watchers apply the same rule, at least 11 characters of account and at least 6 of
     * password, so whichever field changes last decides the button state.
     */
    @Override
    protected void bindListeners() {
        bindClickView(loginButton);
        bindClickView(showPasswordButton);
        userNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, a 10-character account with an 8-character password leaves the
                // button disabled until one more account character is typed.
                if (s.length() >= 11 && passwordEdit.getText().length() >= 6) {
                    loginButton.setEnabled(true);
                    loginButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources()
                            .getColor(R.color.white));
                } else {
                    loginButton.setEnabled(false);
                    loginButton
                            .setTextColor(KGRingApplication.getMyApplication().getApplication().getResources()
                                    .getColor(R.color.com_get_login_unenable));
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() >= 6 && userNameEdit.getText().length() >= 11) {
                    loginButton.setEnabled(true);
                    loginButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources()
                            .getColor(R.color.white));
                } else {
                    loginButton.setEnabled(false);
                    loginButton
                            .setTextColor(KGRingApplication.getMyApplication().getApplication().getResources()
                                    .getColor(R.color.com_get_login_unenable));
                }
            }
        });

    }

    /**
     * Handles the login button, the password visibility toggle and the forgot-password link.
     */
    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()) {
        case R.id.login_button:
            String inputPhone = userNameEdit.getText().toString();
            password = passwordEdit.getText().toString();
            // A field still containing the mask means the user did not retype the account, so
            // userName keeps the decoded value set in initData; any other text replaces it.
            if (!inputPhone.contains("****")) {
                userName = inputPhone;
            }
            // Only empty input is rejected here, and the loading indicator is shown before the
            // request so that onSuccess or onError can hide it.
            if (validateInput(userName, password)) {
                showLoading("", true);
                login(userName, password);
            }
            break;

        case R.id.login_isshow_password:
            // Switches between hidden and plain text, swaps the eye icon to match and flips
            // passwordVisible, so each click reverses the last one.
            if (passwordVisible) {
                passwordEdit
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                showPasswordButton
                        .setBackgroundResource(R.drawable.login_icon_eye_close);
                passwordVisible = false;
            } else {
                passwordEdit
                        .setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                showPasswordButton
                        .setBackgroundResource(R.drawable.login_icon_eye_open);
                passwordVisible = true;
            }

            // Changing the transformation method can reset the cursor, so it is put back at the
            // end.
            if (passwordEdit.getText() != null) {
                passwordEdit.setSelection(passwordEdit.getText().length());// 设置光标在文本框末端
            }
            break;
        case R.id.login_forget_pwd:
            onForgetPassword();
            break;

        default:
            break;
        }
    }

    /**
     * 验证输入项，只对信息输入是否为空做验证
     */
    private boolean validateInput(String userName, String userPassword) {
        // The length limits are kept only by the button state, and this check just rejects empty
        // values, for example when the account field was cleared and prefs held nothing.
        if (StringUtils.isEmptyOrNull(userName)
                || StringUtils.isEmptyOrNull(userPassword)) {
            showToast("帐号/密码不能为空");
            return false;
        }
        return true;
    }

    /**
     * 发起登陆请求
     */
    public void login(String count, String pwd) {
        // Records the attempt before sending; tag code 1 is how onSuccess and onError recognise
        // this response as the login result.
        ApmReporter.report(ApmEvent.login);
        StatisticsUtil.onEvent(activity,"V370_UGC_login_signin_click");// 密码登录
        HttpError tag = new HttpError(1);
        httpHelper.login(count, pwd, this, tag);
    }

    /**
     * Saves the number for the fallback in onSuccess and onError, then sends a lookup tagged with
     * code 2.
     */
    public void fetchPhoneType(String count) {
        this.phoneNumber = count;
        HttpError tag = new HttpError(2);
        httpHelper.requestPhoneLookup(count, this, tag);
    }

    /**
     * Dispatches on the tag code: 1 is the login response, 2 is the phone lookup that follows a
     * successful login.
     */
    @Override
    public void onSuccess(String data, HttpError tag) {
        switch (tag.code) {
        case 1:
            RingBackMusicRespone<User> response = null;
            try {
                // A parse failure is only logged, leaving response null, which falls through to
                // the final branch where the loading indicator is hidden and nothing is shown or
                // reported.
                response = HttpRequestHelper.fromJsonType(data,
                        new TypeToken<RingBackMusicRespone<User>>() {
                        }.getType());
            } catch (IllegalStateException | JsonSyntaxException e) {
                e.printStackTrace();
            }
            // Result code "000000" with a body is treated as success; the user field set here is
            // what onLoginComplete later reads.
            if (response != null && response.getResCode().equals("000000")
                    && response.getResponse() != null) {
                // 请求成功
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication()
                        .getApplicationContext(),"V370_login_signin_success");// 登陆成功
                user = response.getResponse();
                // Session id, user key, encoded account and user id are stored for later launches,
                // and the saved password is overwritten with an empty string.
                CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication()
                        .getApplicationContext(), "session_id",
                        user.getSession_id());
                CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication()
                        .getApplicationContext(), "user_key",
                        user.getUser_info().getKey());
                CommonPrefs.saveString(
                        KGRingApplication.getMyApplication().getApplication()
                                .getApplicationContext(),
                        "login_acount",
                        AccountCodec.encode(userName));
                CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication()
                        .getApplicationContext(),
                        "login_password", "");
                CommonPrefs.saveString(KGRingApplication.getMyApplication()
                        .getApplication().getApplicationContext(),
                        "login_user_id", user.getUser_info()
                                .getUser_id());
                // When a different, non-empty key was stored before this login, the
                // "contact_friend_time" value is reset to 0; a first login with no stored key
                // leaves it alone.
                if (!TextUtils.isEmpty(userKey)
                        && !TextUtils.isEmpty(user.getUser_info().getKey())
                        && !userKey.equals(user.getUser_info().getKey())) {
                    AppInfo.application.getSharedPreferences("contact_friend_time",
                            Context.MODE_PRIVATE).edit().putLong("contact_friend_time", 0).commit();
                }
                CommonPrefs.saveBoolean(KGRingApplication.getMyApplication().getApplication()
                        .getApplicationContext(),
                        "auto_login", true);

                // Copies the session into the global preferences; any exception here is only
                // logged so the login still proceeds. The user key is stored only when it parses
                // as a number.
                try {
                    RingtoneGlobalPreferences.getInstance().setUserId(
                            user.getUser_info().getUser_id());
                    RingtoneGlobalPreferences.getInstance().setSessionId(
                            user.getSession_id());
                    RingtoneGlobalPreferences.getInstance().setAutoLogin(
                            false);
                    RingtoneGlobalPreferences.getInstance().setKugouId(
                            user.getUser_info().kugou_id);
                    RingtoneGlobalPreferences.getInstance().setOauthType(
                            user.getUser_info().oauth_type);
                    if(ToolUtils.isNumeric(user.getUser_info().getKey()))
                    RingtoneGlobalPreferences.getInstance().setUserKey(
                            Integer.parseInt(user.getUser_info().getKey()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Marks the app as logged in with this user's data before the success event and
                // the APM result are reported.
                KGRingApplication.getMyApplication().setIsGuest(false);
                KGRingApplication.getMyApplication().setUserData(
                        user.getUser_info());
                EventReporter.getInstance().report(
                        new ReportEvent(KGRingApplication.getContext(),
                                TrackEvent.LOGIN_PAGE_LOGIN)
                                .setIntVar1("1").setStringVar1("登录").setFromSource(CallMode.mode));

                ApmReporter.reportWithInt(ApmEvent.login, "1");
                // Login tokens are cleared here, and the phone lookup that follows keeps the
                // loading indicator up until its response arrives.
                LoginFragment.clearLoginTokens();
                fetchPhoneType(userName);
            } else if (response != null
                    && response.getResCode().equals("200001")) {
                hideLoading();
                user = response.getResponse();
                if (user != null && user.getReport_info() != null) {
                    showToast(user.getReport_info().getReason());
                    StatisticsUtil
                            .onEventWithValue(
                                    KGRingApplication.getMyApplication().getApplication()
                                            .getApplicationContext(),
                                    "V412_login_fail",
                                    "账户-"
                                            + user.getReport_info().getReason());
                }
                ApmReporter.reportCustomWithCode(ApmEvent.login, "00", 1,
                        response.getResCode(), true);
            } else {
                // Any other result shows the server message when present. A null response skips
                // the toast and the APM report, and only hides the loading indicator.
                hideLoading();
                if (response != null && response.getResMsg() != null) {
                    showToast(response.getResMsg());
                    StatisticsUtil.onEventWithValue(
                            KGRingApplication.getMyApplication().getApplication()
                                    .getApplicationContext(),
                            "V412_login_fail", "账户-" + response.getResMsg());
                }
                if (response != null) {
                    ApmReporter.reportCustomWithCode(ApmEvent.login, "00", 1,
                            response.getResCode(), true);
                }
            }
            break;
        // Stores the phone type when the lookup state is 1, otherwise a type derived from the
        // saved number; if parsing throws, nothing is stored but the activity still finishes
        // below.
        case 2:
            try {
                RingBackMusicRespone<PhoneType> responseType = HttpRequestHelper
                        .fromJsonType(data,
                                new TypeToken<RingBackMusicRespone<PhoneType>>() {
                                }.getType());
                if (responseType != null && responseType.getState() == 1) {
                    PhoneType phoneType = responseType.getResponse();
                    CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication()
                            .getApplicationContext(),
                            PrefKeys.currentTKey, phoneType.getPhone_type());
                } else {
                    final int simType = ImsiUtils
                            .getSimTypeCode(phoneNumber);
                    CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication()
                            .getApplicationContext(),
                            PrefKeys.currentTKey, simType);
                }
                StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication()
                        .getApplicationContext(),"V370_UGC_login_signin_success");
            } catch (IllegalStateException | JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Finishing with RESULT_OK tells the caller the login went through; onLoginComplete
            // then uses the user saved by the code 1 branch.
            hideLoading();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            onLoginComplete(user);
            break;
        }
    }

    @Override
    public void onError(int errorCode, String message, HttpError tag) {
        // Loading is hidden first for every tag, since either request may fail.
        int code = tag.code;
        hideLoading();
        switch (code) {
        // A failed phone lookup does not block login: a type is derived from the number, tokens
        // are cleared and the activity finishes as on success.
        case 2:
            final int simType = ImsiUtils.getSimTypeCode(phoneNumber);
            CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication()
                    .getApplicationContext(), PrefKeys.currentTKey, simType);
            LoginFragment.clearLoginTokens();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            onLoginComplete(user);
            break;
        // Login failures leave the screen open so the user can retry, and report the error code to
        // the error handler and APM.
        case 1:
        case 3:
            ErrorHandler.handleError(errorCode);
            ApmTracker.getInstance().addParam(ApmEvent.login, "para", "1");
            ApmReporter.reportCode(ApmEvent.login, errorCode, "00");
            break;
        }
    }

    /**
     * Sets the user data, posts event code 20 and notifies observers of the user content URI that
     * the account changed. It expects user to be non-null, which holds only after a successful
     * code 1 response.
     */
    public void onLoginComplete(User user) {
        KGRingApplication.getMyApplication().setUserData(user.getUser_info());
        EventHelper.postCode(20);
        // 账号变更
        activity.getContentResolver().notifyChange(
                UriBuilder.of(UserContract._URI_).setWhat(102)
                        .build(), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Logs the click, then asks the host activity to switch to its phone-check screen, so this
     * fragment needs a CheckActivity host.
     */
    public void onForgetPassword() {
        StatisticsUtil.onEvent(activity,"V370_UGC_login_forgetpassword_click");// 忘记密码

        checkActivity.showRegisterCheckPhone(1);

    }
}
