/*
 * Lets the user attach a phone number either to a pending third-party sign-in profile (type 0 and
 * any type other than 3 or 4) or to the current signed-in user (types 3 and 4, which also set a
 * password). The user requests an SMS code, which starts a 60-second countdown on the code button,
 * then submits phone, code and password. Every request passes this fragment as listener and an
 * HttpError whose code tags the request, so onSuccess and onError switch on that tag to pick the
 * handler. Successful binding chains into a phone-type lookup that finishes the host activity. A
 * re-login dialog can instead sign the user out and swap in a login fragment.
 */
package com.zaltatro.android.ringtone.check;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanbetec.ktv.dialog.DialogFactory;
import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.lanbetec.ktv.provider.user.UserContract;
import com.lanbetec.ktv.utils.UriBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.PhoneType;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.ThirdUser;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.LoginStateCleaner;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.view.ClearEditText;
import com.zaltatro.android.util.StringUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives every network reply through the ResponseListener callbacks; request tags 1 to 6 are
 * chosen by the private sender methods below.
 */
public class ThirdRegisterPhoneFragment extends ShowLoadingTitleBarFragment implements HttpRequestHelper.ResponseListener {

    /**
     * Set in initData only when the host activity is a CheckActivity; stays null otherwise, so
     * each navigation call checks it first.
     */
    private CheckActivity activity;
    /**
     * Created in initData, so no request may be sent before initData has run.
     */
    private UserRequests requestService;

    private EditText phoneEditText;
    private EditText passwordEditText;
    private TextView showPasswordButton;
    private ClearEditText codeEditText;
    private Button getCodeButton;
    private Button submitButton;
    private TextView loginPhoneView;
    private RoundedImageView headIcon;


    /**
     * Read from the arguments only when type is 0; for every other type it stays null unless set
     * elsewhere.
     */
    private ThirdUser thirdUser = null;

    /**
     * Loaded from the application's user data only for types 3 and 4, and updated in place after a
     * successful password registration.
     */
    private User.UserInfo userInfo = null;

    /**
     * 3 and 4 mean the current user registers a password; 4 also shows the login-with-phone link.
     * Any other value takes the third-party bind path.
     */
    private int type;
    private boolean passwordVisible = false;

    /**
     * The keys "mThirdUser", "mType" and "fo" must match the ones onCreate reads back.
     */
    public static ThirdRegisterPhoneFragment newInstance(ThirdUser thirdUser, int type, String source) {
        ThirdRegisterPhoneFragment fragment = new ThirdRegisterPhoneFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("mThirdUser", thirdUser);
        arguments.putInt("mType", type);
        arguments.putString("fo", source);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        type = arguments.getInt("mType");
        source = arguments.getString("fo");
        // Only type 0 unpacks the third-party profile.
        if (type == 0) {
            thirdUser = (ThirdUser) arguments.getSerializable("mThirdUser");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_third_login_phonenum, container, false);
    }

    @Override
    protected void initViews(View view) {
        this.submitButton = (Button) view.findViewById(R.id.submit_btn);
        this.getCodeButton = (Button) view.findViewById(R.id.get_checknum_btn);
        this.passwordEditText = view.findViewById(R.id.user_check_password_et);
        this.codeEditText = (ClearEditText) view.findViewById(R.id.user_code_et);
        this.phoneEditText = (EditText) view.findViewById(R.id.user_phone_et);
        this.showPasswordButton = view.findViewById(R.id.register_isshow_password);
        this.loginPhoneView = view.findViewById(R.id.login_phone);
        // Saving the password and code fields' state lets their text survive view recreation.
        passwordEditText.setSaveEnabled(true);
        codeEditText.setSaveEnabled(true);
        codeEditText.setSaveFromParentEnabled(true);
        passwordEditText.setSaveFromParentEnabled(true);
        headIcon = view.findViewById(R.id.head_third_icon);
    }

    @Override
    protected void initData() {
        setTitle("手机号绑定");
        if (type == 3 || type == 4) {
            userInfo = KGRingApplication.getMyApplication().getUserData();
        }
        // Must stay paired with the unregister call in onDestroy; registering is what delivers the
        // SMS-code event to onEventMainThread.
        EventHelper.register(this);
        if (hostActivity instanceof CheckActivity) {
            activity = (CheckActivity) hostActivity;

        }
        requestService = (UserRequests) getHttpManager().createRequest(1);
        // Submit starts disabled and grey; only the two text watchers turn it on.
        submitButton.setEnabled(false);
        submitButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.com_get_et_unenable));

        // The empty branch means types 3 and 4 skip the skip-bind query; every other type asks the
        // server about skipping and shows the third-party avatar, which needs thirdUser set.
        if (type == 3 || type == 4) {
        } else {
            checkCanSkipBind();
            ImageLoader.loadUserAvatar(thirdUser.icon, headIcon);
        }


        if (type == 3 || type == 4) {
            if (userInfo != null) {
                ImageLoader.loadUserAvatar(userInfo.getImage_url(), headIcon);
            }
            if (type == 4) {
                loginPhoneView.setVisibility(View.VISIBLE);
            }
        }
        // Records the page visit with the caller's source tag.
        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOGIN_BIND_PHONE_CLICK).setFromSource(source));
    }


    @Override
    protected void bindListeners() {
        bindClickView(this.submitButton);
        bindClickView(this.getCodeButton);
        bindClickView(this.showPasswordButton);
        bindClickView(this.loginPhoneView);
        // Submit is enabled only while both fields hold at least 6 characters. For example, code
        // "12345" with password "abcdef" keeps it disabled, and typing a sixth digit enables it.
        // Each watcher checks the other field, so typing order does not matter.
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 6 && passwordEditText.getText().length() >= 6) {
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.white));
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.com_get_et_unenable));
                }
            }
        });
        // Mirrors the code watcher with the fields swapped, so editing either field re-evaluates
        // the same rule.
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 6 && codeEditText.getText().length() >= 6) {
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.white));
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.com_get_et_unenable));
                }
            }
        });
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()) {
            case R.id.get_checknum_btn:
                // Kept in a field because the tag 4 success handler reads the number again after
                // the reply arrives.
                phoneNumber = phoneEditText.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    showToast(" 请输入手机号");
                    return;
                }
                // Empty and malformed numbers are rejected before any request, so no countdown
                // starts for them.
                if (!ToolUtils.isValidPhone(phoneNumber)) {
                    showToast("手机号不存在, 请输入正确手机号");
                    return;
                }
                // The button is disabled and the 60-second countdown starts before the request is
                // sent. If the send fails, response 2 or onError turns the button back on.
                setCheckCodeButtonState(false);
                sendCheckCode(phoneNumber);
                break;
            case R.id.register_isshow_password:
                // Switches between masked and plain password display and keeps the eye icon in
                // step.
                if (passwordVisible) {
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordButton.setBackgroundResource(R.drawable.login_icon_eye_close);
                    passwordVisible = false;
                } else {

                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordButton.setBackgroundResource(R.drawable.login_icon_eye_open);
                    passwordVisible = true;
                }
                break;
            case R.id.submit_btn:
                // Re-read at submit, so the number sent and later stored is whatever the field
                // holds now, even if it changed after the code was requested.
                phoneNumber = phoneEditText.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    showToast(" 请输入手机号");
                    return;
                }
                if (!ToolUtils.isValidPhone(phoneNumber)) {
                    showToast("手机号不存在, 请输入正确手机号");
                    return;
                }
                // The password is validated on both paths; on the third-party path it is only
                // stored on thirdUser and passed on.
                if (checkPasswordValid()) {

                    String code = codeEditText.getText().toString();
                    password = passwordEditText.getText().toString();
                    // Types 3 and 4 register a password (tag 4); all others bind the phone to the
                    // third-party profile (tag 1).
                    if (type == 3 || type == 4) {
                        registerPhoneWithPassword(phoneNumber, code, password);
                    } else {
                        bindPhoneWithCode(phoneNumber, code);
                    }
                }

                break;
            case R.id.login_phone:
                showReLoginDialog();
                break;

        }
    }

    /**
     * Returns false and shows the invalid-password toast when StringUtils.isValidPassword rejects
     * the text; the 6-character minimum is already enforced by the watchers.
     */
    private boolean checkPasswordValid() {
        String password = passwordEditText.getText().toString();
        boolean valid = true;
        if (!StringUtils.isValidPassword(password)) {
            valid = false;
            showToastById(R.string.passwordInvalid);
        }


        return valid;
    }

    @Override
    public void onFirstClick(View view) {
        super.onFirstClick(view);
        switch (view.getId()) {
        }
    }

    /**
     * Assigned in onCreate from the "fo" argument and attached to every report event as the
     * source.
     */
    String source = "";

    /**
     * 发送验证码
     */
    private void sendCheckCode(final String phoneNumber) {
        // Tag 2 routes the reply to the code-send branches of onSuccess and onError.
        HttpError error = new HttpError(2);
        requestService.requestBindPhoneCode(phoneNumber, this, error);
    }

    /**
     * Reuses the code request with an empty phone number under tag 3, whose handler reads only the
     * can_skip_bind flag.
     */
    private void checkCanSkipBind() {
        HttpError error = new HttpError(3);
        requestService.requestBindPhoneCode("", this, error);
    }

    /**
     * Tag 4, handled by the branch that updates the stored user and queries the phone type.
     */
    private void registerPhoneWithPassword(final String phoneNumber, String checkNum, final String password) {
        HttpError error = new HttpError(4);
        requestService.setPassword(phoneNumber, checkNum, password, this, error);
    }

    /**
     * Tag 1, handled by the branch that hands the filled-in third-party profile to the activity.
     */
    private void bindPhoneWithCode(final String phoneNumber, String checkNum) {
        HttpError error = new HttpError(1);
        requestService.bindPhone(phoneNumber, checkNum, this, error);
    }


    private String phoneNumber;
    /**
     * Captured at submit so the tag 1 handler can copy it onto thirdUser.
     */
    String password;

    /**
     * The HttpError passed back is the same object built by the sender, so error.code identifies
     * which request this reply belongs to.
     */
    @Override
    public void onSuccess(Object result, HttpError error) {
        switch (error.code) {
            case 1:
                try {
                    RingBackMusicRespone<User> res = (RingBackMusicRespone<User>) HttpRequestHelper.fromJsonType((String) result, new TypeToken<RingBackMusicRespone<User>>() {
                    }.getType());
                    // "000000" is the success result code checked by every handler in this file.
                    if (res != null && res.getResCode() != null && res.getResCode().equals("000000")) {
                        // With no third-party profile, a successful bind only shows the server
                        // message.
                        if (thirdUser != null) {
                            thirdUser.phoneNum = phoneNumber;
                            thirdUser.password = password;
                            if (activity != null) {
                                activity.showThirdRegister(thirdUser);
                            }
                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V395_thirdlogin_register_submit");
                        }
                        showToast(res.getResMsg());
                    } else if (res != null && res.getResMsg() != null) {
                        showToast(res.getResMsg());
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // On success the countdown keeps running; on failure the button is re-enabled
                    // at once and the countdown cancelled.
                    RingBackMusicRespone res = HttpRequestHelper.fromJson((String) result, RingBackMusicRespone.class);
                    if (null != res) {
                        if ("000000".equals(res.getResCode())) {
                            showToast(res.getResMsg());
                        } else {
                            setCheckCodeButtonState(true);
                            showToast(res.getResMsg());
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    // Parsed with fastjson rather than the helper. When response.can_skip_bind is
                    // 1, a skip label appears at the right of the title bar, and onRightClick
                    // handles taps on it.
                    JSONObject jsonObject = JSONObject.parseObject((String) result);
                    if ("000000".equals(jsonObject.getString("resCode"))) {
                        int status = jsonObject.getJSONObject("response").getIntValue("can_skip_bind");
                        if (status == 1) {

                            setRightTextSize(14);
                            setRightTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.title_color));
                            setRightText(R.string.skip_phone);


                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    RingBackMusicRespone<User> res = (RingBackMusicRespone<User>) HttpRequestHelper.fromJsonType((String) result, new TypeToken<RingBackMusicRespone<User>>() {
                    }.getType());
                    if (res != null && res.getResCode() != null && res.getResCode().equals("000000")) {
                        if (userInfo != null) {
                            // Both values are stored encoded. The display form keeps the first 3
                            // and the characters from index 7 on: "13812345678" becomes
                            // "138****5678".
                            userInfo.phone = AccountCodec.encode(phoneNumber);
                            String phone_show = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, phoneNumber.length());
                            userInfo.phone_show = AccountCodec.encode(phone_show);
                            KGRingApplication.getMyApplication().setUserData(userInfo);
                            // Posts event code 56 only after the updated user data is saved.
                            EventHelper.postCode(56);
                        }

                        // Continues to tag 5; the fragment's host activity is finished only when
                        // that reply arrives.
                        queryPhoneType(phoneNumber);
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V395_mine_register_submit");
                        // Success and failure report the same event and are told apart only by the
                        // label passed to setFileSize.
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOGIN_BIND_PHONE_SUCCESS).setFromSource(source).setFileSize("绑定成功"));
                        showToast(res.getResMsg());
                    } else {
                        if (res != null && res.getResMsg() != null) {
                            showToast(res.getResMsg());
                        }
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOGIN_BIND_PHONE_SUCCESS).setFromSource(source).setFileSize("绑定失败"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    RingBackMusicRespone<PhoneType> resphoneType = (RingBackMusicRespone<PhoneType>) HttpRequestHelper.fromJsonType((String) result, new TypeToken<RingBackMusicRespone<PhoneType>>() {
                    }.getType());
                    // With state 1 the server's phone type is saved. Otherwise the type is derived
                    // from the number with ImsiUtils, but only when a third-party profile exists.
                    if (resphoneType.getState() == 1) {
                        PhoneType response = resphoneType.getResponse();
                        CommonPrefs.saveInt(hostActivity, PrefKeys.currentTKey, response.getPhone_type());
                    } else {
                        if (thirdUser != null) {
                            int type = ImsiUtils.getSimTypeCode(thirdUser.phoneNum);
                            CommonPrefs.saveInt(hostActivity, PrefKeys.currentTKey, type);
                        }
                    }
                    // Both branches post event 20 and close the host activity, so the flow ends
                    // here whichever branch ran.
                    EventHelper.postCode(20);
                    hostActivity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    // The message is shown if present, and the user is signed out whatever the
                    // result code is.
                    RingBackMusicRespone<PhoneType> res = (RingBackMusicRespone<PhoneType>) HttpRequestHelper.fromJsonType((String) result, new TypeToken<RingBackMusicRespone<PhoneType>>() {
                    }.getType());
                    if (res != null) {
                        showToast(res.getResMsg());
                    }
                    logoutAndReturnToLogin();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(final int errCode, String errMessage, HttpError error) {
        // Only tags 1, 2 and 6 react to errors; other tags are ignored here.
        switch (error.code) {
            case 1:
                ErrorHandler.handleError(errCode);
                break;
            case 2:
                // The label and colours change at once, but enabling waits 50 ms, matching the
                // delay used in setCheckCodeButtonState.
                getCodeButton.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getCodeButton.setEnabled(true);
                    }
                }, 50);
                getCodeButton.setText("重新发送");
                getCodeButton.setBackgroundResource(R.drawable.shape_green_all_bg);
                getCodeButton.setTextColor(Color.WHITE);
                ErrorHandler.handleError(errCode);
                break;
            case 6:
                ErrorHandler.handleError(errCode);
                break;
        }
    }

    /**
     * Passing true re-enables the button after 50 ms and cancels the countdown. Passing false
     * greys and disables it after 50 ms and starts the countdown immediately, so the first tick
     * may relabel the button before it turns grey.
     */
    public void setCheckCodeButtonState(boolean flag) {
        if (flag) {
            getCodeButton.postDelayed(new Runnable() {

                @Override
                public void run() {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText("重新发送");
                    getCodeButton.setBackgroundResource(R.drawable.shape_green_all_bg);
                    getCodeButton.setTextColor(Color.WHITE);

                }
            }, 50);
            // The cancel call is wrapped so any exception from it is swallowed.
            try {
                countDownTimer.cancel();
            } catch (Exception e) {
            }
        } else {
            getCodeButton.postDelayed(new Runnable() {

                @Override
                public void run() {
                    getCodeButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.com_get_code_tv));
                    getCodeButton.setBackgroundResource(R.drawable.shape_gray_all_bg);
                    getCodeButton.setEnabled(false);
                }
            }, 50);
            countDownTimer.start();
        }
    }

    /**
     * Parsed once when the fragment is constructed.
     */
    private Uri smsUri = Uri.parse("content://sms/");

    /**
     * Runs 60 s in 1 s steps. The label shows whole seconds left, e.g. 59400 ms becomes "59s" by
     * integer division. On finish it restores the button through setCheckCodeButtonState(true). It
     * is built with the fragment, so it exists before any click.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setText("重新发送(" + (int) (millisUntilFinished / 1000) + "s)");
        }

        @Override
        public void onFinish() {
            setCheckCodeButtonState(true);
        }
    };

    /**
     * Cancelling stops ticks from touching the button after destruction, and unregistering stops
     * further event delivery.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        EventHelper.unregister(this);
    }

    /**
     * Event value 6 fills the code field with the SMS code saved in RingtonePrefs. This runs
     * through a post on the field, and the cursor is moved to the end when text is present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        switch (eventData.value) {
            case 6:
                codeEditText.post(new Runnable() {

                    @Override
                    public void run() {
                        codeEditText.setText(RingtonePrefs.getSmsVerifyCode(hostActivity));
                        codeEditText.setFocusable(true);
                        // Guards the selection call so an empty saved code leaves the cursor
                        // alone.
                        if (codeEditText.getText().length() > 0) {
                            codeEditText.setSelection(codeEditText.getText().length());
                        }
                    }
                });
                break;
            default:
        }
    }


    /**
     * Tapping the skip label passes thirdUser on unchanged, without phone or password, and records
     * a skip statistic. Nothing happens when the host is not a CheckActivity.
     */
    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        if (activity != null) {
            activity.showThirdRegister(thirdUser);
            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V395_thirdlogin_register_skip");
        }
    }

    /**
     * Tag 5; its handler saves the phone type and finishes the host activity.
     */
    public void queryPhoneType(String phoneNumber) {
        HttpError error = new HttpError(5);
        requestService.requestPhoneLookup(phoneNumber, this, error);
    }


    /**
     * 解绑
     */
    private void unbindAccount() {
        HttpError error = new HttpError(6);
        requestService.requestPing("", this, error);
    }

    /**
     * Built lazily on first use and reused for later taps.
     */
    Dialog confirmDialog;

    /**
     * Reset to -1 on each show; the callback sets 1 for the continue path and 2 for cancel. The
     * dismiss listener reads it but currently acts on no value.
     */
    int dialogResult = -1;

    public void showReLoginDialog() {
        dialogResult = -1;
        if (confirmDialog == null) {
            confirmDialog = DialogFactory.createCommonBuilder().setMessage("用已在动来电注册的手机号登录，将会退出当前正在使用的账号")
                    .setPositiveButton("取消").setNegativeButton("继续")
                    .setCancelable(true)
                    .setContentRes(R.color.first_tab_recommed_text_color)
                    .setCallback(new DialogCallback() {

                        // Choosing to continue starts the tag 6 request; sign-out waits for its
                        // reply.
                        @Override
                        public void onFinish() {
                            dialogResult = 1;
                            unbindAccount();
                        }

                        @Override
                        public void onCancel() {
                            dialogResult = 2;
                        }

                    })
                    .createDialog(hostActivity);

            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    switch (dialogResult) {
                        default:
                            break;
                    }
                }
            });
        }
        // Showing only when not already visible keeps repeated taps from stacking the dialog.
        if (confirmDialog != null && !confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    private void logoutAndReturnToLogin() {
        // Login state, event 20 and the cleared user data come first, outside the try, so they
        // apply even if the screen switch fails.
        LoginStateCleaner.clearLoginState();
        EventHelper.postCode(20);
        KGRingApplication.getMyApplication().setUserData(null);
        try {
            // Notifies observers of the user content URI with what 103, then clears guest state.
            hostActivity.getContentResolver().notifyChange(UriBuilder.of(UserContract._URI_).setWhat(103).build(), null);
            LoginStateCleaner.clearGuestState();
            //切换到登录页面
            LoginFragment loginFragment = LoginFragment.newInstance(1);
            // The cast is inside the try, so a host that is not a CheckActivity only logs the
            // exception, and no login fragment is added.
            final CheckActivity checkActivity = (CheckActivity) hostActivity;
            checkActivity.addFragment(loginFragment, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
