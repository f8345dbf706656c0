/*
 * Runs a phone-number verification dialog for ordering ringback tones. createAuthDialog builds the
 * dialog, loads three number-prefix lists from a stored JSON preference (the embedded JSON is the
 * default), and routes button taps to the DialogClickListener that showAuthDialog supplies. Before
 * each get-code or submit tap reaches that listener, the click handler checks the number and
 * derives carrierType from its first three digits; requestVerifyCode and verifyAndSubscribe then
 * send that type with their requests. On a successful verification the reply is handled per SIM
 * setting string (cmm, unc or ctm), saving numbers, tokens and the carrier type and possibly
 * opening the next page. State is shared through the singleton's fields, so showAuthDialog must
 * run before any listener callback reads authDialog.
 */
package com.zaltatro.android.ringtone.crbt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbetec.ktv.utils.display.DensityUtils;
import com.lanbetec.ktv.utils.CommonUtils;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.http.api.ContextRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.RingtoneBeanCode;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrbtManager {
    /**
     * Lazily created shared instance returned by getInstance; every caller shares the dialog,
     * timer and carrier fields below.
     */
    private static CrbtManager instance;
    // 输入手机号码 dialog
    private CustomDialog authDialog;
    // 获取验证码
    private TextView getCodeButton;
    // 手机号
    private String phoneNumber;
    // 验证码
    private String verifyCode;
    // loading dialog
    private LoadingDialog loadingDialog;
    // 上次点击提交的时间
    private long lastSubmitTime;
    // 下一页的意图
    public Intent nextIntent;
    // 获取验证码的类型值
    public final int sendCodeType = 7;
    // 提交验证信息的类型值
    public final int submitType = 9;
    /**
     * 手机的类型
     */
    int carrierType = 0;
    /**
     * Carrier type read when showAuthDialog opens the dialog, before any prefix matching. After a
     * successful verification it is compared with carrierType to decide whether the change events
     * and toast fire and, in the unc and ctm branches, whether nextIntent opens.
     */
    int originalCarrierType = 0;

    /**
     * DialogListener
     */
    private DialogUtils.DialogClickListener dialogListener;

    // 所有号段 json
    public final String defaultPhoneTypesJson = "{\"resCounter\": 0, \"state\": 1, \"code\": \"\", \"resCode\": \"\", \"message\": \"\", \"oldCode\": \"\", \"response\": {\"phone_types\": {\"1\": [\"151\", \"150\", \"152\", \"198\", \"157\", \"159\", \"158\", \"134\", \"137\", \"136\", \"135\", \"178\", \"139\", \"138\", \"172\", \"182\", \"183\", \"187\", \"184\", \"188\", \"147\", \"144\", \"148\"], \"2\": [\"155\", \"156\", \"132\", \"131\", \"130\", \"176\", \"175\", \"186\", \"185\", \"146\", \"145\", \"166\"], \"3\": [\"153\", \"199\", \"133\", \"177\", \"173\", \"180\", \"181\", \"189\", \"149\"]}}, \"nextPage\": \"\", \"resMsg\": \"\"}";

    /**
     * One 60-second countdown shared by every dialog this instance creates; it writes into
     * whichever button getCodeButton refers to at the time.
     */
    private CountDownTimer countDownTimer;
    // 点击控制频率 ms
    private int clickIntervalMs = 500;

    /**
     * Only builds the countdown; no dialog or button exists yet, which is why the tick handler
     * checks getCodeButton for null.
     */
    public CrbtManager() {
        // 倒计时
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (getCodeButton != null) {
                    // Shows the whole seconds left followed by the retry label: 59400 ms remaining
                    // becomes 59 by integer division, so the text reads "59重新获取".
                    getCodeButton.setText((int) (millisUntilFinished / 1000) + "重新获取");
                }
            }

            public void onFinish() {
                // When the 60 seconds run out, setCodeButtonCounting(true) puts the button back
                // into its enabled "get code" state.
                setCodeButtonCounting(getCodeButton, true);
            }
        };
    }

    /**
     * Double-checked lazy creation. The outer null check skips locking once the instance exists.
     * The inner check stops two threads that both passed the outer check from each creating an
     * instance.
     */
    public static CrbtManager getInstance() {
        if (instance == null) {
            synchronized ("lock") {
                if (instance == null) {
                    instance = new CrbtManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the phone number, the entered code and the current carrierType for verification and
     * handles the reply. type and orderSource only choose which page opens in the cmm branch and
     * whether nextIntent opens. Exceptions thrown while building or issuing the request are caught
     * and ignored.
     */
    public void verifyAndSubscribe(final Activity activity,
                                   final String phoneNum, final String verifyCode, final int type, final String orderSource) {

        try {
            ContextRequests requests = new ContextRequests(
                    "HttpRingbackMusiclManger");
            HttpError httpError = new HttpError(submitType);
            // carrierType is read here, at request time, so it carries the value the click handler
            // derived from the number prefix just before onSubmit.
            requests.verifyPhoneCode(phoneNum, verifyCode, carrierType + "", new HttpRequestHelper.ResponseListener<String>() {

                @Override
                public void onSuccess(String response, HttpError httpError) {

                    // The loading dialog is closed before parsing, so it closes on every
                    // success-path outcome, including a null bean.
                    dismissLoading(activity);
                    RingBackMusicRespone bean = HttpRequestHelper.fromJsonType(response,
                            new TypeToken<RingBackMusicRespone<Object>>() {
                            }.getType());
                    if (bean != null) {
                        String tmpX = "";
                        // Only result code 000000 counts as verified; the saves, page opens and
                        // change check below happen only in this case.
                        if (bean.getResCode() != null && "000000".equals(bean.getResCode())) {
                            if (!activity.isFinishing() && authDialog != null) authDialog.dismiss();
                            // 记录当前运营商类型
                            CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), PrefKeys.currentTKey, carrierType);

                            // Branches on the SIM setting string, not on carrierType. If the
                            // setting is none of cmm, unc or ctm, nothing else is saved or opened
                            // and tmpX stays empty.
                            if (ImsiUtils.getSimSetting(activity).equals("cmm")) {
                                tmpX = "移动";
                                // Saves the phoneNumber field, not the phoneNum parameter;
                                // onSubmit fills that field from the same input it passes as
                                // phoneNum, so the two match on that path.
                                RingtonePrefs.setCmmPhoneNum(activity, phoneNumber);
                                // Type 1 opens the ringtone order page. Any other type opens the
                                // order page only when ImsiUtils reports that the SIM slot
                                // matches.
                                if (type == 1) {
                                    PageNavigator.openRingtoneOrderPage(activity, false);
                                } else {
                                    if (ImsiUtils.isSimSlotMatch(KGRingApplication.getMyApplication().getApplication())) {

                                        PageNavigator.openOrderRingtone(orderSource, activity, false, new Intent());
                                    }
                                }
                            } else if (ImsiUtils.getSimSetting(activity).equals(
                                    "unc")) {
                                tmpX = "联通";
                                RingtonePrefs.setUncPhoneNum(activity, phoneNumber);
                                // 保存联通彩铃的token
                                CommonPrefs.saveString(KGRingApplication
                                        .getMyApplication().getApplication(), "access_token", bean.getTk());
                                // 置联通token失效标志为false
                                CommonPrefs.saveBoolean(KGRingApplication
                                        .getMyApplication().getApplication(), "RINGTON_UNC_TOKEN_IS_FAILURE", false);

                                // 运营商未变化或类型为1时, 直接打开下一页
                                if (nextIntent != null && (originalCarrierType == carrierType || type == 1)) {
                                    // Opens only when setNextIntent supplied an intent. For
                                    // example, original type 1, derived type 3 and type 2 skips
                                    // the page, while type 1 would open it even after the change.
                                    activity.startActivity(nextIntent);
                                    // 联通彩铃点击设置
                                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V437_liantong_ringlist_set_click");
                                    tmpX = "联通";
                                }
                            } else if (ImsiUtils.getSimSetting(activity).equals("ctm")) {

                                tmpX = "电信";
                                // 保存电信彩铃的token
                                CommonPrefs.saveString(KGRingApplication
                                                .getMyApplication().getApplication()
                                                .getApplicationContext(),
                                        "ctm_crbt_token", bean.getTk());


                                // 运营商未变化或类型为1时, 直接打开下一页
                                if (nextIntent != null && (originalCarrierType == carrierType || type == 1)) {
                                    // Same rule as the unc branch: the page is skipped when the
                                    // number's prefix moved carrierType away from the original
                                    // value, unless type is 1.
                                    activity.startActivity(nextIntent);
                                    // 电信彩铃点击设置
                                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V437_dianxin_ringlist_set_click");
                                }


                            }
                            // Fires whenever prefix matching changed carrierType from the value
                            // read when the dialog opened. The toast uses the label picked above,
                            // so with an unmatched SIM setting the label part is empty.
                            if (originalCarrierType != carrierType) {
                                // 运营商发生变化时发送事件并提示
                                EventHelper.postCode(20);
                                EventHelper.postCode(89);

                                String tipsX = "当前为" + tmpX + "彩铃";
                                ToastUtil.showToast(activity, tipsX);
                            }

                        } else if (bean != null && bean.getResCode() != null
                                && "610002".equals(bean.getResCode())) {
                            // Result code 610002 gets a fixed toast saying the code is valid for
                            // three minutes, whatever message the server sent.
                            ToastUtil.showShortToast(KGRingApplication
                                            .getMyApplication().getApplication()
                                            .getApplicationContext(),
                                    "验证码3分钟内有效");
                        } else {
                            // Any other result code shows the server's resMsg; nothing is shown
                            // when that message is empty or null.
                            if (!TextUtils.isEmpty(bean.getResMsg())) {
                                ToastUtil.showShortToast(KGRingApplication
                                                .getMyApplication().getApplication()
                                                .getApplicationContext(),
                                        bean.getResMsg());
                            }
                        }
                    } else {
                        // When fromJsonType yields null, the user sees the generic
                        // server-or-network message.
                        ToolUtils
                                .showToast(KGRingApplication.getMyApplication()
                                                .getApplication()
                                                .getApplicationContext(),
                                        "无法连接到服务器或网络", 0);
                    }
                }

                @Override
                public void onError(int code, String msg, HttpError httpError) {

                    // Transport errors also close the loading dialog first, matching onSuccess.
                    dismissLoading(activity);
                    ErrorHandler.showError(code);
                }
            }, httpError);
        } catch (Exception e) {

        }

    }

    /**
     * 获取验证码
     *
     * @param phone
     */
    private void requestVerifyCode(String phone) {
        // Asks for a code to be sent to phone for the current carrierType. The result only
        // produces a toast and never touches the countdown, which onGetCode has already started.
        ContextRequests requests = new ContextRequests(
                "HttpRingbackMusiclManger");
        HttpError httpError = new HttpError(sendCodeType);
        requests.requestPhoneCode(KGRingApplication.getMyApplication()
                        .getApplication().getApplicationContext(), phone,
                carrierType + "", new HttpRequestHelper.ResponseListener<String>() {
                    @Override
                    public void onSuccess(String response, HttpError httpError) {

                        RingtoneBeanCode bean = HttpRequestHelper.fromJson(response,
                                RingtoneBeanCode.class);
                        if (bean != null
                                && bean.getResCode() != null
                                && "000000".equals(bean.getResCode())) {
                            ToastUtil.showShortToast(KGRingApplication
                                    .getMyApplication().getApplication(), "验证码已发送");

                        } else if (bean != null
                                && "100021".equals(bean.getResCode())) {
                            ToastUtil.showShortToast(KGRingApplication
                                    .getMyApplication().getApplication(), "验证码错误");

                        } else {

                            ToastUtil.showShortToast(KGRingApplication
                                    .getMyApplication().getApplication(), "获取验证码失败");
                        }
                    }

                    @Override
                    public void onError(int code, String msg, HttpError httpError) {

                        ErrorHandler.showError(code);
                    }
                }, httpError);
    }

    /**
     * 显示手机号验证dialog
     *
     * @param activity
     */
    public void showAuthDialog(final Activity activity, final int type, final String orderSource) {


        // The listener is rebuilt on each call and captures this call's activity, type and
        // orderSource. It reads the authDialog field when a button is tapped, so it sees the
        // dialog assigned below.
        dialogListener = new DialogUtils.DialogClickListener() {
            @Override
            public void onSubmit(View v) {

                View dialogView = authDialog.getDialogView();
                final EditText phoneNumInput = (EditText) dialogView
                        .findViewById(R.id.unc_phone_num);
                final EditText verifyCodeInput = (EditText) dialogView
                        .findViewById(R.id.unc_phone_code);
                // Stores the trimmed inputs in fields. Before this runs, the click handler has
                // already rejected an empty or short number and an empty code.
                phoneNumber = phoneNumInput.getText().toString().trim();
                verifyCode = verifyCodeInput.getText().toString().trim();
                // With no network, only a toast is shown and the dialog stays open for another
                // try.
                if (!CommonUtils.isNetworkAvailable()) {
                    ToolUtils
                            .showToast(KGRingApplication.getMyApplication()
                                            .getApplication(),
                                    KGRingApplication.getMyApplication().getApplication().getResources()
                                            .getString(R.string.error_not_network));
                } else {
                    verifyAndSubscribe(activity, phoneNumber, verifyCode, type, orderSource);
                    // Runs once the request has been issued, whatever its result, so every submit
                    // made with a network saves the entered number as the ctm number.
                    RingtonePrefs.setCtmPhoneNum(activity, phoneNumber);
                }
            }

            @Override
            public void onGetCode(View v) {
                // 获取验证码
                View dialogView = authDialog
                        .getDialogView();
                final EditText phoneNumInput = (EditText) dialogView
                        .findViewById(R.id.unc_phone_num);
                phoneNumber = phoneNumInput.getText().toString().trim();
                // Keeping the tapped view in the field lets the shared countdown update its text
                // and lets onFinish re-enable it.
                getCodeButton = (TextView) v;
                getCodeButton.setTextColor(Color.parseColor("#a0a0a0"));
                // Disables the button and starts the 60-second countdown before the request is
                // sent, so the countdown runs even if sending fails.
                setCodeButtonCounting(getCodeButton, false);
                requestVerifyCode(phoneNumber);
            }

            @Override
            public void onCancel(View v) {
                if (!activity.isFinishing() && authDialog != null) authDialog.dismiss();
            }
        };
        // Both fields start from the same SIM-based value. Only the click handler changes
        // carrierType afterwards, so any difference means the typed number's prefix matched
        // another list.
        carrierType = ImsiUtils.getSimSlotIndexWithPref(activity);
        originalCarrierType = ImsiUtils.getSimSlotIndexWithPref(activity);
        // dialogListener must be assigned before this call because createAuthDialog wires it into
        // the buttons.
        this.authDialog = createAuthDialog(activity,
                "获取个人彩铃订购记录需验证手机号", null, null, dialogListener);
        // A finishing activity gets no dialog, but authDialog is still replaced with the new one.
        if (!activity.isFinishing()) authDialog.show();
    }

    /**
     * 创建一个自定义对话框
     *
     * @param context
     * @param title
     * @param align
     * @param position
     * @param dialogListener
     * @return
     */
    @SuppressWarnings("deprecation")
    public CustomDialog createAuthDialog(final Context context,
                                         String title, int[] align, Integer position, DialogUtils.DialogClickListener dialogListener) {
        // Inflated with a null parent, so the inflater does not apply the root view's layout_
        // attributes.
        View v = LayoutInflater.from(context).inflate(
                R.layout.color_ring_auth_body, null);
        final CustomDialog dialog = CustomDialog.createGravityDialog(context,
                v, new int[Gravity.TOP], position);
        // On the one device model checked here, the window is stretched to full width and screen
        // height, and tapping the body view closes the dialog.
        if ("MI 8".equals(Build.MODEL)) {
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.height = DensityUtils.getScreenHeight(KGRingApplication
                    .getMyApplication().getApplication());
            dialogWindow.setAttributes(lp);
            // MI 8 上点击布局关闭对话框
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        TextView title2 = (TextView) v
                .findViewById(R.id.dialog_phone_title);
        title2.setText(title);

        TextView cancelBtn = (TextView) v
                .findViewById(R.id.dialog_cancel_btn);
        TextView sumbitBtn = (TextView) v
                .findViewById(R.id.dialog_sumbit_btn);
        TextView getCodeButton = (TextView) v
                .findViewById(R.id.unc_get_code_btn);

        // 输入手机号码
        final EditText phoneNumInput = (EditText) v
                .findViewById(R.id.unc_phone_num);
        // 输入的验证码
        final EditText verifyCodeInput = (EditText) v
                .findViewById(R.id.unc_phone_code);
        // 保存输入框状态
        phoneNumInput.setSaveEnabled(true);
        verifyCodeInput.setSaveEnabled(true);
        // 是否保存父容器中每一个视图的状态
        phoneNumInput.setSaveFromParentEnabled(true);
        verifyCodeInput.setSaveFromParentEnabled(true);


        // These three lists are filled once per dialog and captured by the click handler. If
        // parsing throws or state is not "1", they stay empty and every tap leaves carrierType at
        // its previous value.
        final List<String> cmmNumPrefixList = new ArrayList<String>();
        final List<String> utNumPrefixList = new ArrayList<String>();
        final List<String> ctNumPrefixList = new ArrayList<String>();

        String phoneNumberTmp = CommonPrefs.getStringOrDefault(context, PrefKeys.phoneTypeKey,
                defaultPhoneTypesJson);
        if (!TextUtils.isEmpty(phoneNumberTmp)) {
            try {

                JSONObject jsonOb = new JSONObject(phoneNumberTmp);
                // org.json's getString returns a number as text, so the default's numeric state 1
                // equals "1". Any other value leaves state false. A missing key throws and is
                // caught below.
                String stateString = jsonOb.getString("state");
                boolean state = false;
                if (TextUtils.isEmpty(stateString)) {
                    state = false;
                } else if (stateString.equals("1")) {
                    state = true;
                }

                if (state) {

                    JSONObject phoneTypesString = jsonOb.getJSONObject("response").getJSONObject("phone_types");
                    if (!TextUtils.isEmpty(phoneTypesString.toString())) {


                        // Key "1" fills the cmm list, "2" the ct list and "3" the ut list. The
                        // click handler searches ut, then ct, then cmm, and sets carrierType to
                        // the key of the list that matched. A missing key throws and skips the
                        // remaining lists.
                        JSONArray cmmNumPrefixArray = phoneTypesString.getJSONArray("1");
                        JSONArray ctNumPrefixArray = phoneTypesString.getJSONArray("2");
                        JSONArray utNumPrefixArray = phoneTypesString.getJSONArray("3");

                        if (cmmNumPrefixArray != null) {
                            for (int i = 0; i < cmmNumPrefixArray.length(); i++) {
                                String cmmNumPrefix = cmmNumPrefixArray.optString(i);
                                if (cmmNumPrefix != null)
                                    cmmNumPrefixList.add(cmmNumPrefix);
                            }
                        }

                        if (utNumPrefixArray != null) {
                            for (int i = 0; i < utNumPrefixArray.length(); i++) {
                                String utNumPrefix = utNumPrefixArray.optString(i);
                                if (utNumPrefix != null)
                                    utNumPrefixList.add(utNumPrefix);
                            }
                        }

                        if (ctNumPrefixArray != null) {
                            for (int i = 0; i < ctNumPrefixArray.length(); i++) {
                                String ctNumPrefix = ctNumPrefixArray.optString(i);
                                if (ctNumPrefix != null)
                                    ctNumPrefixList.add(ctNumPrefix);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        // The focus listeners only record analytics events and debug logs; they do no validation.
        phoneNumInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticsUtil.onEvent(context, "V338_coloringring_buypage_judepage_phonenumber");
                    Logger.logDebugTagged("mytest", "手机号码点击");
                }
            }
        });

        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticsUtil.onEvent(context, "V338_coloringring_buypage_judepage_verificationumber");
                    Logger.logDebugTagged("mytest", "验证码点击");
                }
            }
        });


        // 设置手机默认的号码
        try {
            // Prefills the number saved by ToolUtils after AccountCodec decodes it. If decoding
            // throws, setText is never reached and the box stays empty.
            String oldPhone = ToolUtils.getSavedPhone(context);
            if (!TextUtils.isEmpty(oldPhone))
                phoneNumInput.setText(AccountCodec
                        .decode(oldPhone));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设置光标位置
        phoneNumInput.setSelection(phoneNumInput.getText().toString()
                .length());

        // 弹出键盘
        final InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(phoneNumInput, 0);

        // A logged-in user with a saved number gets a locked, greyed number field, so the
        // prefilled number is submitted unchanged. Guests, and users without a saved number, can
        // edit it.
        if (!KGRingApplication.getMyApplication().isGuest() && !TextUtils.isEmpty(ToolUtils.getSavedPhone(context))) {
            phoneNumInput.setEnabled(false);
            phoneNumInput.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.ring_item_times_text));
        } else {
            phoneNumInput.setEnabled(true);
            phoneNumInput.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.comon_ringtong_name_text));
        }

        /**
         * 点击事件
         */
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // One listener serves all three buttons and tells them apart by view id.
                switch (v.getId()) {
                    case R.id.dialog_cancel_btn:
                        if (null != dialogListener) {
                            dialogListener.onCancel(v);
                        }
                        break;
                    case R.id.dialog_sumbit_btn:

                        // Drops a submit that comes within clickIntervalMs (500 ms) of the last
                        // accepted one. For example, with a submit accepted at 10000 ms, a tap at
                        // 10300 (diff 300) is dropped without updating lastSubmitTime, so a tap at
                        // 10600 passes.
                        if (Math.abs(System.currentTimeMillis()
                                - lastSubmitTime) < clickIntervalMs) {

                            break;
                        }
                        lastSubmitTime = System.currentTimeMillis();

                        String number = phoneNumInput.getText().toString()
                                .trim();

                        // 号码不能为空
                        if (TextUtils.isEmpty(number)) {
                            ToastUtil.showShortToast(context, "请输入手机号");
                            // return only leaves onClick; the dialog stays open with the toast
                            // showing.
                            return;
                        } else {
                            // Only a length under 11 is rejected. Longer input passes, and only
                            // the first three characters take part in matching.
                            if (number.length() < 11) {
                                ToastUtil.showShortToast(context, "手机号不存在, 请输入正确手机号");
                                return;
                            }

                            boolean ut = false;
                            boolean ct = false;


                            // With the default table, "13312345678" gives prefix "133", which is
                            // in the ut list from key "3", so carrierType becomes 3. "13512345678"
                            // misses the ut and ct lists and matches the cmm list, giving 1. A
                            // prefix found in no list keeps the earlier carrierType.
                            String numPrefix = number.substring(0, 3);
                            if (utNumPrefixList.size() > 0) {
                                for (int i = 0; i < utNumPrefixList.size(); i++) {
                                    if (utNumPrefixList.get(i).equals(numPrefix)) {
                                        carrierType = 3;
                                        ut = true;
                                        break;
                                    }
                                }
                            }

                            // The ut and ct flags make the search stop at the first list that
                            // matches; later lists are not checked.
                            if (ctNumPrefixList.size() > 0 && !ut) {
                                for (int i = 0; i < ctNumPrefixList.size(); i++) {
                                    if (ctNumPrefixList.get(i).equals(numPrefix)) {
                                        carrierType = 2;
                                        ct = true;
                                        break;
                                    }
                                }
                            }


                            if (cmmNumPrefixList.size() > 0 && !ut && !ct) {
                                for (int i = 0; i < cmmNumPrefixList.size(); i++) {
                                    if (cmmNumPrefixList.get(i).equals(numPrefix)) {
                                        carrierType = 1;
                                        break;
                                    }
                                }
                            }
                        }


                        // 验证码不能为空
                        if (TextUtils.isEmpty(verifyCodeInput.getText())) {
                            // The code is checked after prefix matching, so carrierType may
                            // already have changed even when this toast stops the submit.
                            ToastUtil.showShortToast(context, "请输入验证码");
                            return;
                        }

                        // This dialogListener is the createAuthDialog parameter, that is, the
                        // listener showAuthDialog passed in.
                        if (null != dialogListener) {
                            dialogListener.onSubmit(v);
                        }
                        break;
                    // Get-code repeats the number checks and prefix matching but has no throttle
                    // and no code check. Once the disable posted by setCodeButtonCounting takes
                    // effect, the button stops delivering clicks during the countdown.
                    case R.id.unc_get_code_btn:
                        String number1 = phoneNumInput.getText().toString()
                                .trim();

                        // 号码不能为空
                        if (TextUtils.isEmpty(number1)) {
                            ToastUtil.showShortToast(context,
                                    "请输入手机号, 再获取验证码");
                            return;
                        } else {
                            if (number1.length() < 11) {
                                ToastUtil.showShortToast(context, "手机号不存在, 请输入正确手机号");
                                return;
                            }

                            boolean ut = false;
                            boolean ct = false;


                            String numPrefix = number1.substring(0, 3);
                            if (utNumPrefixList.size() > 0) {
                                for (int i = 0; i < utNumPrefixList.size(); i++) {
                                    if (utNumPrefixList.get(i).equals(numPrefix)) {
                                        carrierType = 3;
                                        ut = true;
                                        break;
                                    }
                                }
                            }

                            if (ctNumPrefixList.size() > 0 && !ut) {
                                for (int i = 0; i < ctNumPrefixList.size(); i++) {
                                    if (ctNumPrefixList.get(i).equals(numPrefix)) {
                                        carrierType = 2;
                                        ct = true;
                                        break;
                                    }
                                }
                            }


                            if (cmmNumPrefixList.size() > 0 && !ut && !ct) {
                                for (int i = 0; i < cmmNumPrefixList.size(); i++) {
                                    if (cmmNumPrefixList.get(i).equals(numPrefix)) {
                                        carrierType = 1;
                                        break;
                                    }
                                }
                            }
                        }
                        if (null != dialogListener) {
                            dialogListener.onGetCode(v);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        cancelBtn.setOnClickListener(clickListener);
        sumbitBtn.setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);
        // Listeners are attached, but the dialog is not shown here; showAuthDialog does that.
        return dialog;
    }

    /**
     * 发送验证码后改变相应控件可用状态
     *
     * @param getCodeButton
     * @param output
     */
    public void setCodeButtonCounting(final TextView getCodeButton,
                                      boolean output) {
        // true restores the idle state: enabled, default label, dark text and timer cancelled.
        // false disables the button and starts the 60-second countdown. The enable and disable are
        // posted on the button 50 ms later, not applied at once.
        if (output) {
            getCodeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCodeButton.setEnabled(true);
                }
            }, 50L);
            getCodeButton.setText("获取验证码");
            getCodeButton.setTextColor(Color.parseColor("#333333"));
            try {
                // Also runs from onFinish, when the timer has already ended.
                countDownTimer.cancel();
            } catch (Exception e) {
            }
        } else {
            getCodeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCodeButton.setEnabled(false);
                }
            }, 50L);
            countDownTimer.start();
        }
    }

    public void dismissLoading(final Activity activity) {

        // Checks the activity and the dialog before dismissing, so a response that arrives after
        // the activity is finishing does nothing here.
        if (null != activity && !activity.isFinishing() && null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }


    /**
     * 设置验证成功后打开的意图
     *
     * @param intent
     */
    public void setNextIntent(Intent intent) {
        // verifyAndSubscribe opens this intent only in the unc and ctm branches. It stays set
        // across later verifications until it is replaced.
        nextIntent = intent;
    }
}
