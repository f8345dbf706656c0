/*
 * Lets a user who signed in through a third party choose a nickname and register an account, then
 * stores the login state and closes the host activity. The ThirdUser given to newInstance reaches
 * onCreate through the arguments bundle. initData asks the server for a suggested nickname, which
 * fills the edit box and, through the text watcher, enables the register button. Registration and
 * both lookups answer through onSuccess or onError, which tell requests apart by the code in each
 * HttpError. After registering, a carrier query may run before the activity finishes.
 */
package com.zaltatro.android.ringtone.check;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanbetec.ktv.basics.AppInfo;
import com.lanbetec.ktv.provider.user.UserContract;
import com.lanbetec.ktv.utils.UriBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.check.logout.CallMode;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.PhoneType;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.ThirdUser;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.view.ClearEditText;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

/**
 * description:添加昵称后的注册
 */
public class ThirdRegisterFragment extends ShowLoadingTitleBarFragment implements HttpRequestHelper.ResponseListener<String> {

    /**
     * Builds the fragment with the third-party user stored under the "mThirdUser" key, which
     * onCreate reads back, so the user survives fragment recreation along with the arguments.
     */
    public static ThirdRegisterFragment newInstance(ThirdUser user) {
        ThirdRegisterFragment fragment = new ThirdRegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mThirdUser", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initData, which reads thirdUser for the avatar, the nickname lookup and
        // every later request.
        thirdUser = (ThirdUser) getArguments().getSerializable("mThirdUser");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_third_login_register, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * View references are bound in initViews. api and checkActivity are set in initData, before
     * any request can be sent.
     */
    private ClearEditText nicknameEdit;
    private Button registerButton;
    private TextView copyrightButton, privacyButton;
    private RoundedImageView avatarImage;
    private ThirdUser thirdUser;
    private UserRequests api;
    private CheckActivity checkActivity;

    @Override
    protected void initViews(View rootView) {
        nicknameEdit = rootView.findViewById(R.id.user_nickname_et);
        registerButton = rootView.findViewById(R.id.third_register);
        copyrightButton = rootView.findViewById(R.id.text_copyright_btn);
        privacyButton = rootView.findViewById(R.id.text_secret_btn);
        // Lets the edit box save and restore its own text when the view hierarchy is rebuilt, so a
        // typed nickname is kept.
        nicknameEdit.setSaveEnabled(true);
        nicknameEdit.setSaveFromParentEnabled(true);
        avatarImage = rootView.findViewById(R.id.head_third_icon);

    }

    @Override
    protected void initData() {
        setTitle("设置昵称");
        // checkActivity is only set when the host is a CheckActivity and stays null otherwise.
        if (hostActivity instanceof CheckActivity) {
            checkActivity = (CheckActivity) hostActivity;
        }
        // Request type 1 gives the UserRequests instance used by all three calls in this fragment.
        api = (UserRequests) getHttpManager().createRequest(1);

        // The button starts disabled and greyed. Only the text watcher enables it, once the box
        // holds at least one character.
        registerButton.setEnabled(false);
        registerButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.com_get_et_unenable));

        copyrightButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        copyrightButton.getPaint().setAntiAlias(true);

        privacyButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyButton.getPaint().setAntiAlias(true);

        // Reads the key of any earlier login before registering. onSuccess compares it with the
        // new key to decide whether to reset the contact friend time.
        savedUserKey = CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "user_key");

        ImageLoader.loadUserAvatar(thirdUser.icon, avatarImage);

        // With a third-party nickname present, a loading dialog is shown and the nickname lookup
        // (code 1) starts. Its reply is written into the edit box, which fires the watcher below.
        if (thirdUser != null && !TextUtils.isEmpty(thirdUser.nickname)) {
            showLoading("", true);
            requestNickname(thirdUser.nickname);
        }
    }

    @Override
    protected void bindListeners() {
        bindClickView(registerButton);
        bindClickView(copyrightButton);
        bindClickView(privacyButton);

        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even a single space, enables the button. The click handler
                // checks emptiness again with the raw, untrimmed text.
                if (s.length() >= 1) {
                    registerButton.setEnabled(true);
                    registerButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.white));
                } else {
                    registerButton.setEnabled(false);
                    registerButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.com_get_et_unenable));
                }
            }
        });
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()) {
            case R.id.third_register:
                // The untrimmed text is sent to the server, but onSuccess stores the trimmed text
                // as the local nickname.
                String nickname = nicknameEdit.getText().toString();
                if (TextUtils.isEmpty(nickname)) {
                    showToast("请输入昵称");
                } else {
                    showLoading("", true);
                    // The loading dialog shown here is dismissed by hideLoading at the start of
                    // onSuccess or onError for code 2.
                    submitRegister(nickname);
                    //添加统计
                    try {
                        // The flag is true when the submitted nickname differs from the one the
                        // server suggested, and false if no suggestion arrived.
                        boolean differsFromServerNickName = !TextUtils.isEmpty(serverNickname) && !TextUtils.isEmpty(nickname) && !nickname.equals(serverNickname);
                        // Example: the server suggested "abc" and the user submitted "abcd", so
                        // the event is logged. If both were "abc", or no suggestion arrived,
                        // nothing is logged.
                        if (differsFromServerNickName) {
                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V395_thirdlogin_register_submit_nickname");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.text_copyright_btn:
                PageNavigator.openWebPage(hostActivity, "https://web.app.example/help/protocol9.html", false);
                break;

            case R.id.text_secret_btn:
                PageNavigator.openWebPage(hostActivity, "https://web.app.example/help/privacy9.html", false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String response, HttpError errorInfo) {
        // The HttpError code set by the caller routes the response: 1 is the nickname lookup, 2
        // the registration, 5 the operator query. The same routing applies in onError.
        int what = errorInfo.code;
        // hideLoading runs before routing, so every reply dismisses the dialog, whatever its code
        // or content.
        this.hideLoading();
        switch (what) {
            case 1:
                try {
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    // Only resCode "000000" fills the box. Any other code, or a parse failure
                    // caught below, leaves the box as the user left it.
                    if ("000000".equals(jsonObject.getString("resCode"))) {
                        JSONObject responseNickname = jsonObject.getJSONObject("response");
                        String nickname = responseNickname.getString("nickname");
                        //记住后台本来用户昵称
                        serverNickname = nickname;
                        // setText triggers afterTextChanged, which enables the register button
                        // when the nickname is not empty.
                        nicknameEdit.setText(nickname);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // The reply is parsed with Gson into a generic wrapper. Malformed JSON
                    // surfaces as the two exceptions caught at the end of this case.
                    RingBackMusicRespone<User> info = (RingBackMusicRespone<User>) HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<User>>() {
                    }.getType());
                    if (info != null && info.getResCode() != null && info.getResCode().equals("000000")) {
                        if (null != info.getResponse()) {
                            //user_id为加密后的数据
                            User user = info.getResponse();
                            User.UserInfo userInfo = new User.UserInfo();
                            userInfo.setUser_id(AccountCodec.encode(thirdUser.userID));
                            if ((thirdUser.oath_type != 9 || thirdUser.oath_type != 10) && !TextUtils.isEmpty(thirdUser.phoneNum)) {
                                userInfo.phone = AccountCodec.encode(thirdUser.phoneNum);
                                //当是第三方绑定了手机号，则存储登录帐号用于再次登录直接使用把加密的号码格式为铃声加密格式
                                CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "login_acount", AccountCodec.encode(thirdUser.phoneNum));
                            }
                            if (null != user) {
                                // The session id is stored against the host activity, while most
                                // other values below use the application context.
                                CommonPrefs.saveString(hostActivity, "session_id", user.getSession_id());
                                //用户昵称采用前台用户填写的昵称
                                userInfo.setNickname(nicknameEdit.getText().toString().trim());
                                userInfo.setImage_url(user.image_url);
                                userInfo.setKey(user.key);
                                if (!TextUtils.isEmpty(thirdUser.kugouId)) {
                                    userInfo.kugou_id = thirdUser.kugouId;
                                    Log.e("ss", "---id:" + userInfo.kugou_id);
                                }
                                userInfo.setUser_id(user.user_id);
                                //当前用户的Key值
                                CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "user_key", userInfo.getKey());
                                //当前用户明文的user_id
                                CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "login_user_id", user.user_id);
                                // Example: the saved key is "100" and the new key is "200", so
                                // contact_friend_time is reset to 0. If either key is empty, or
                                // both match, the stored time is kept.
                                if (!TextUtils.isEmpty(savedUserKey) && !TextUtils.isEmpty(user.key)
                                        && !savedUserKey.equals(user.key)) {
                                    AppInfo.application.getSharedPreferences("contact_friend_time", Context.MODE_PRIVATE).edit().putLong("contact_friend_time", 0).commit();
                                }
                            }
                            // These calls sit in their own try, so a failure here does not stop
                            // the guest flag, auto-login flag and navigation below.
                            try {
                                KGRingApplication.getMyApplication().setUserData(userInfo);
                                // Only a key accepted by ToolUtils.isNumeric is stored as an int.
                                // For example, "12345" becomes 12345. A numeric string beyond int
                                // range would make parseInt throw, and the catch below absorbs it.
                                if (ToolUtils.isNumeric(userInfo.getKey())) {
                                    RingtoneGlobalPreferences.getInstance().setUserKey(Integer.parseInt(userInfo.getKey()));
                                }
                                // thirdPartyType was set in submitRegister before this request was
                                // sent, so the report matches the oath_type that was registered.
                                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOGIN_PAGE_LOGIN)
                                        .setIntVar1(thirdPartyType + "").setStringVar1("注册后登录").setFromSource(CallMode.mode));
                                ApmReporter.reportWithInt(ApmEvent.login, thirdPartyType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs for every "000000" result, even when the response body is null and
                        // no user data was stored.
                        KGRingApplication.getMyApplication().setIsGuest(false);
                        CommonPrefs.saveBoolean(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "auto_login", true);// 登录后设置自动登录
                        // With a phone number and an oath_type other than 9 or 10, finishing is
                        // left to the code 5 reply in onSuccess or onError. Otherwise the carrier
                        // key is set to 0 and the same finishing steps run here.
                        if (!TextUtils.isEmpty(thirdUser.phoneNum) && thirdUser.oath_type != 9 && thirdUser.oath_type != 10) {
                            //查询运营商类型
                            queryPhoneType(thirdUser.phoneNum);
                        } else {
                            //没有手机号，不请求运营商类型接口
                            CommonPrefs.saveInt(hostActivity, PrefKeys.currentTKey, 0);
                            clearLoginCache();
                            EventHelper.postCode(20);
                            // Notifies observers of the user content URI with what 102 before the
                            // activity closes.
                            hostActivity.getContentResolver().notifyChange(UriBuilder.of(UserContract._URI_).setWhat(102).build(), null);
                            hostActivity.finish();
                        }
                        // These statistics run after navigation has been started or finished. They
                        // only log events and change no state.
                        if (thirdUser.oath_type == 9 || thirdUser.oath_type == 10) {
                            StatisticsUtil.onEventWithValue(hostActivity, "V412_kugoulogin_success", "注册新铃声帐号");
                            if (thirdUser.isFromKugou) {
                                StatisticsUtil.onEvent(getContext(), "V426_kugoulogin_shortcut_success");
                            }
                        }

                        showToast(info.getResMsg());
                        StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V395_thirdlogin_register_success");
                        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V370_UGC_login_register_success", "第三方登录注册");
                    } else {
                        // On any non-success code the server message is shown if there is one. The
                        // activity stays open so the user can try again.
                        if (null != info && null != info.getResMsg()) {
                            showToast(info.getResMsg());
                        }
                        if (null != info && !TextUtils.isEmpty(info.getResCode())) {
                            //登录失败/第三方绑定手机号失败
                            ApmReporter.reportCustom(ApmEvent.login, "00", info.getResCode(), true);
                        }
                        if (thirdUser.isFromKugou) {
                            StatisticsUtil.onEvent(getContext(), "V426_kugoulogin_shortcut_fail");
                        }
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    if (thirdUser.isFromKugou) {
                        StatisticsUtil.onEvent(getContext(), "V426_kugoulogin_shortcut_fail");
                    }
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    RingBackMusicRespone<PhoneType> info = (RingBackMusicRespone<PhoneType>) HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<PhoneType>>() {
                    }.getType());
                    // State 1 with a response body stores the carrier type the server gave. Any
                    // other reply falls back to a type worked out locally from the phone number.
                    if (info != null && info.getState() == 1 && info.getResponse() != null) {
                        PhoneType phoneType = info.getResponse();
                        CommonPrefs.saveInt(hostActivity, PrefKeys.currentTKey, phoneType.getPhone_type());
                    } else {
                        //按手机号判断运营商类型
                        int simTypeCode = ImsiUtils.getSimTypeCode(thirdUser.phoneNum);
                        CommonPrefs.saveInt(hostActivity, PrefKeys.currentTKey, simTypeCode);
                    }
                    // Success and failure of the carrier query both end the same way: phone and
                    // token caches are cleared, event 20 is posted, observers are notified, and
                    // the activity finishes.
                    clearLoginCache();
                    EventHelper.postCode(20);
                    KGRingApplication.getMyApplication().getApplication().getContentResolver().notifyChange(UriBuilder.of(UserContract._URI_).setWhat(102).build(), null);
                    hostActivity.finish();
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(int statusCode, String errorInfo, HttpError errorInfo2) {
        // The same codes as in onSuccess: 1 nickname lookup, 2 registration, 5 carrier query.
        int what = errorInfo2.code;
        this.hideLoading();
        switch (what) {
            case 1:
                // A failed nickname lookup only shows an error. The user can still type a nickname
                // by hand.
                ErrorHandler.showError(statusCode);
                break;
            case 2:
                if (thirdUser.isFromKugou) {
                    StatisticsUtil.onEvent(getContext(), "V426_kugoulogin_shortcut_fail");
                }

                ErrorHandler.showError(statusCode);

                // The type parameter is added before the status code is reported, so the login
                // event carries which third party failed.
                ApmTracker.getInstance().addParam(ApmEvent.login, "para", thirdPartyType + "");
                ApmReporter.reportCode(ApmEvent.login, statusCode, "00");
                break;
            case 5:
                //按手机号判断运营商类型
                CommonPrefs.saveInt(hostActivity, PrefKeys.currentTKey, ImsiUtils.getSimTypeCode(thirdUser.phoneNum));
                clearLoginCache();
                EventHelper.postCode(20);
                KGRingApplication.getMyApplication().getApplication().getContentResolver().notifyChange(UriBuilder.of(UserContract._URI_).setWhat(102).build(), null);
                hostActivity.finish();
                break;
            default:
                break;
        }

    }

    /**
     * 获取第三方昵称
     */
    private void requestNickname(String openKey) {
        // Code 1 marks this request as the nickname lookup in the shared callbacks. The parameter
        // named openKey receives the third-party nickname from initData.
        HttpError errorInfo = new HttpError(1);
        api.getThirdNickname(openKey, this, errorInfo);
    }

    /**
     * description:登录注册请求
     */
    private void submitRegister(String nickname) {
        // Starts the login timing that onSuccess or onError for code 2 reports.
        ApmTracker.getInstance().start(ApmEvent.login, -2L);
        String gender;
        // Gender codes are mapped differently by oath_type. For 9 or 10: "1" to "1", "0" to "2",
        // "2" or anything else to "0". For the rest: "1" to "2", "0" to "1", anything else to "0".
        // Example: oath_type 1 with gender "0" sends "1".
        if (thirdUser.oath_type == 9 || thirdUser.oath_type == 10) {
            if ("1".equals(thirdUser.gender)) {
                gender = "1";
            } else if ("0".equals(thirdUser.gender)) {
                gender = "2";
            } else if ("2".equals(thirdUser.gender)) {
                gender = "0";
            } else {
                gender = "0";
            }
        } else {
            if ("1".equals(thirdUser.gender)) {
                gender = "2";
            } else if ("0".equals(thirdUser.gender)) {
                gender = "1";
            } else {
                gender = "0";
            }

        }
        // Maps oath_type 1, 2, 3, 9, 10 to 5, 4, 6, 2, 3. Any other oath_type leaves
        // thirdPartyType at its previous value, 0 on the first attempt.
        if (thirdUser.oath_type == 1) {
            thirdPartyType = 5;
        } else if (thirdUser.oath_type == 2) {
            thirdPartyType = 4;
        } else if (thirdUser.oath_type == 3) {
            thirdPartyType = 6;
        } else if (thirdUser.oath_type == 9) {
            thirdPartyType = 2;
        } else if (thirdUser.oath_type == 10) {
            thirdPartyType = 3;
        }
        // Code 2 routes this reply to the registration branches of onSuccess and onError.
        HttpError errorInfo2 = new HttpError(2);
        api.thirdRegister(thirdUser.kugouId, thirdUser.userID, thirdUser.password, thirdUser.oath_type + "", thirdUser.token, thirdUser.icon, nickname, gender, thirdUser.phoneNum, this, errorInfo2);
    }

    /**
     * 查询运营商类型
     */
    public void queryPhoneType(String phone) {
        // Code 5 routes the reply to the carrier branches. It is only called from onSuccess after
        // a successful registration.
        HttpError errorInfo = new HttpError(5);
        api.getPhoneType(phone, this, errorInfo);
    }

    /**
     * savedUserKey holds the key stored before this registration. serverNickname holds the
     * suggestion from the code 1 reply and stays null if none arrived.
     */
    String savedUserKey;
    String serverNickname;

    /**
     * Empties the stored phone numbers for each carrier and the two tokens, and marks the third
     * token as failed. This runs on every path that finishes the activity after a successful
     * registration.
     */
    private void clearLoginCache() {
        RingtonePrefs.setCmmPhoneNum(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "");
        RingtonePrefs.setCtmPhoneNum(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "");
        RingtonePrefs.setUncPhoneNum(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "");
        CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "access_token", "");
        CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "ctm_crbt_token", "");
        CommonPrefs.saveBoolean(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "RINGTON_UNC_TOKEN_IS_FAILURE", true);
    }

    /**
     * Set by submitRegister and read when reporting the registration result in onSuccess and
     * onError.
     */
    int thirdPartyType = 0;
}
