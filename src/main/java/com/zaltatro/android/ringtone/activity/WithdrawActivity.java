/*
 * Lets the signed-in user turn their coin balance into a cash withdrawal. On create it shows the
 * cached balance and the saved account and name, then posts worker message 101 to request the
 * wallet balance. The balance reply rebuilds one radio button per withdraw option and checks the
 * first, which fills withdrawOption, selectedId and selectedPrice. Confirm validates the balance
 * and fields, then shows a dialog whose OK posts worker message 102 to create the order. Each
 * request carries an HttpError whose code tells onSuccess and onError which reply arrived, and a
 * successful order subtracts the price from the locally stored balance.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetec.ktv.utils.CommonUtils;
import com.lanbetec.ktv.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.dialog.CommonDialog;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.CashInfo;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.WithDraw;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要提现页面
 */

public class WithdrawActivity extends BaseWorkerShowFragmentActivity implements View.OnClickListener, HttpRequestHelper.ResponseListener<String> {


    /**
     * walletRequest comes from requestFactory.createRequest(1) cast to UserRequests. Both requests
     * below go through it with this activity as the listener.
     */
    private RequestFactory requestFactory;
    private UserRequests walletRequest;

    /**
     * 请求用户信息
     */
    private final int loadCashRequestCode = 1001;

    /**
     * 提现
     */
    private final int withdrawRequestCode = 1002;

    /**
     * 判断是否需要身份证认证 然后调到绑定银行卡页面
     */
    private final int identityRequestCode = 1003;

    /**
     * Cached user from the application, read once in initViews. Its coin count drives the first
     * balance display, the balance check on confirm and the subtraction after a withdrawal.
     */
    private User.UserInfo userInfo;

    /**
     * Null until a balance reply with state 1 arrives. The option buttons, and so the
     * checked-change listener that reads this field, exist only after that.
     */
    private CashInfo cashInfo;

    private TextView cashText;

    private RadioGroup cashGroup;

    private EditText aliAccountInput;

    private EditText nameInput;

    private ImageButton backButton;


    private Button withdrawButton;

    private DecimalFormat moneyFormat;

    private TextView tipsView;

    /**
     * Price in coins of the checked option. It stays 0 until the options load, so until then the
     * confirm balance check passes for any non-negative balance.
     */
    private double selectedPrice;

    /**
     * Id of the checked option, sent with the order in requestWithdraw.
     */
    private int selectedId;

    /**
     * Created on the first confirm and reused afterwards, so its OK listener is bound only once.
     */
    private CommonDialog tipDialog;
    /**
     * Checked withdraw option. The identityRequestCode branch of onSuccess writes
     * need_identity_card into it and passes it to the bank page.
     */
    WithDraw withdrawOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_fragment);
        initViews();
        // onWorkerMessage routes message 101 to requestCashInfo.
        sendEmptyWorkerMessage(101);
    }

    private void initViews() {
        requestFactory = new RequestFactory(this);
        walletRequest = (UserRequests) requestFactory.createRequest(1);
        userInfo = KGRingApplication.getMyApplication().getUserData();
        // The pattern #0.00, followed by replacing ".00", prints whole amounts without decimals:
        // 12.0 becomes "12.00" and then "12", while 12.5 stays "12.50".
        moneyFormat = new DecimalFormat("#0.00");
        backButton = (ImageButton) findViewById(R.id.ringtone_layer_back_button);
        backButton.setOnClickListener(this);
        withdrawButton = (Button) findViewById(R.id.withdraw_btn);
        withdrawButton.setOnClickListener(this);
        cashGroup = (RadioGroup) findViewById(R.id.cash_layout);
        cashText = (TextView) findViewById(R.id.cash_num);
        // Shows the cached balance at once; the balance reply later overwrites it with the server
        // value.
        cashText.setText(moneyFormat.format(userInfo.getRing_coin()).replace(".00", ""));
        cashGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View btn = group.findViewById(checkedId);
                // Tags are the option indexes, set before setChecked in onSuccess, so this read
                // also works for the programmatic check of option 0. Indexes start at 0, so the
                // num >= 0 test always passes.
                int num = (Integer) btn.getTag();
                if (num >= 0) {
                    withdrawOption = cashInfo.withdraw.get(num);
                    selectedId = cashInfo.withdraw.get(num).id;
                    selectedPrice = cashInfo.withdraw.get(num).price;
                }

                // 记录姓名
                CommonPrefs.saveString(WithdrawActivity.this, PrefKeys.alipayNameKey, nameInput.getText().toString());

            }
        });
        View confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        aliAccountInput = (EditText) findViewById(R.id.ali_id);
        Logger.logDebugTagged("mytest", "帐号->" + CommonPrefs.getStringOrDefault(this, PrefKeys.alipayAccountKey, ""));

        aliAccountInput.setText(CommonPrefs.getStringOrDefault(this, PrefKeys.alipayAccountKey, ""));
        // The account and the name are each saved to prefs whenever their field loses focus, so
        // edits survive without pressing confirm or back.
        aliAccountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    CommonPrefs.saveString(WithdrawActivity.this, PrefKeys.alipayAccountKey, (aliAccountInput).getText().toString());
                }
            }
        });

        // 真实姓名
        nameInput = (EditText) findViewById(R.id.name);
        nameInput.setText(CommonPrefs.getStringOrDefault(this, PrefKeys.alipayNameKey, ""));
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    CommonPrefs.saveString(WithdrawActivity.this, PrefKeys.alipayNameKey, nameInput.getText().toString());
                }
            }
        });

        tipsView = (TextView) findViewById(R.id.tips);

        aliAccountInput.setSaveEnabled(true);
        nameInput.setSaveEnabled(true);

        // setSaveFromParentEnabled exists only from API 11, hence the HONEYCOMB gate;
        // setSaveEnabled above runs on every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            aliAccountInput.setSaveFromParentEnabled(true);
            nameInput.setSaveFromParentEnabled(true);
        }
    }

    @Override
    protected void onWorkerMessage(Message msg) {
        // After every worker message, including unmatched codes, an empty message obtained from
        // handler (what 0) is sent.
        Message message = handler.obtainMessage();
        switch (msg.what) {
            case 101:
                requestCashInfo();
                break;
            case 102:
                requestWithdraw();
                break;
            default:
                break;
        }
        sendMessage(message);
    }




    public void requestCashInfo() {
        // The reply comes back to onSuccess or onError under loadCashRequestCode.
        HttpError error = new HttpError(loadCashRequestCode);
        this.walletRequest.requestWalletBalance(userInfo.getUser_id(), this, error);
    }

    public void requestWithdraw() {
        HttpError error = new HttpError(withdrawRequestCode);
        // Sends the checked option's selectedId with the current name and account text, the user
        // id, the SIM slot index and the IMEI. The reply comes back under withdrawRequestCode.
        this.walletRequest.createWithdrawOrder("提现", 2, userInfo.getUser_id(), ImsiUtils.getSimSlotIndexWithPref(this), 3, ToolUtils.getImei(this), selectedId, 1, nameInput.getText().toString(), aliAccountInput.getText().toString(), this, error);
    }

    @Override
    public void onClick(View v) {
        // Only the option radio buttons carry a tag, so only they are marked selected here. They
        // then pass through the switch like any other view.
        if (null != v.getTag()) {
            v.setSelected(true);
        }
        switch (v.getId()) {
            case R.id.ringtone_layer_back_button:
                // Leaving by the top back button saves both fields before finishing.
                CommonPrefs.saveString(WithdrawActivity.this, PrefKeys.alipayNameKey, nameInput.getText().toString());
                CommonPrefs.saveString(WithdrawActivity.this, PrefKeys.alipayAccountKey, aliAccountInput.getText().toString());
                finish();
                break;
            case R.id.confirm:
                // Checks run in this order: the balance against the checked option's price, then
                // both fields non-empty, then the account format. A phone-number account goes
                // straight to the dialog. An email account must also pass the name character
                // check, and only that path saves both fields first. Any other account shows an
                // error toast.
                if (userInfo.getRing_coin() >= selectedPrice) {
                    if (TextUtils.isEmpty(aliAccountInput.getText()) || TextUtils.isEmpty(nameInput.getText().toString())) {
                        Toast.makeText(this, "支付宝帐号和姓名不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        if (ToolUtils.isPhoneNumber(aliAccountInput.getText().toString())) {
                            //输入的是手机号，不验证
                            showAlipayConfirm();
                        } else if (ToolUtils.isEmail(aliAccountInput.getText().toString())) {
                            if (CommonUtils.containsInvalidChar(nameInput.getText().toString())) {
                                ToastUtils.showToast("姓名请勿输入表情").show();
                            } else {
                                CommonPrefs.saveString(WithdrawActivity.this, PrefKeys.alipayNameKey, nameInput.getText().toString());
                                CommonPrefs.saveString(WithdrawActivity.this, PrefKeys.alipayAccountKey, aliAccountInput.getText().toString());
                                showAlipayConfirm();
                            }
                        } else {
                            Toast.makeText(this, "您输入的支付宝帐号有误", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(this, "余额不足", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.withdraw_btn:
                // Logs a statistics event, then opens the withdrawal record page.
                StatisticsUtil.onEvent(this, "V380_mywallet_cashrecord_click");
                PageNavigator.openExchangeBillPage(this, false);
                break;
            default:
                break;

        }

    }

    public void showAlipayConfirm() {
        // The dialog and its OK listener are built once. Each call only refreshes the text with
        // the current account and shows the dialog again.
        if (tipDialog == null) {
            tipDialog = new CommonDialog(this);
            tipDialog.setSureListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK posts worker message 102, which onWorkerMessage routes to
                    // requestWithdraw, and then closes the dialog.
                    sendEmptyWorkerMessage(102);
                    tipDialog.dismiss();
                }
            });
        }
        tipDialog.setCancelable(true);
        tipDialog.setContent("您的支付宝帐号是：\n\n" + aliAccountInput.getText());
        tipDialog.show();
    }

    @Override
    public void onSuccess(String response, HttpError error) {
        // error.code is the request code given to the HttpError when the request was made, so it
        // tells which reply this is.
        switch (error.code) {
            case loadCashRequestCode:
                try {
                    if (!TextUtils.isEmpty(response)) {
                        // The TypeToken keeps the generic CashInfo type, so Gson builds the
                        // response field as CashInfo and the cast below holds.
                        RingBackMusicRespone ringBackMusicRespone = HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<CashInfo>>() {
                        }.getType());
                        if (null != ringBackMusicRespone) {
                            if (1 == ringBackMusicRespone.getState()) {
                                cashInfo = (CashInfo) ringBackMusicRespone.getResponse();
                                // A reply without a withdraw list throws here, before the old
                                // buttons are removed. The catch below only prints the trace.
                                int size = cashInfo.withdraw.size();
                                // Clearing first keeps a repeated load from stacking a second set
                                // of options.
                                cashGroup.removeAllViews();
                                for (int i = 0; i < size; i++) {
                                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                    RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.item_withdraw, cashGroup, false);
                                    cashGroup.addView(radioButton);

                                    // A 1-pixel divider follows each of the first five buttons
                                    // only. With seven options, buttons six and seven get none.
                                    if (i < 5) {
                                        // 添加分切线
                                        View diver = new View(this);
                                        ViewGroup.LayoutParams diverLayoutParams = new ViewGroup.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                1
                                        );
                                        diver.setBackgroundColor(getResources().getColor(R.color.linear));
                                        diver.setLayoutParams(diverLayoutParams);
                                        cashGroup.addView(diver);
                                    }

                                    // The tag must be set before setChecked below, because
                                    // checking fires the listener in initViews, and that listener
                                    // unboxes this tag.
                                    radioButton.setTag(i);
                                    radioButton.setOnClickListener(this);
                                    radioButton.setText(cashInfo.withdraw.get(i).price + "个金币=" + cashInfo.withdraw.get(i).rmb + "人民币");

                                    // Checking the first option runs the listener, so selectedId,
                                    // selectedPrice and withdrawOption are filled without a tap.
                                    if (i == 0) {
                                        radioButton.setChecked(true);
                                    }
                                }
                                cashText.setText(moneyFormat.format(cashInfo.user.getRing_coin()).replace(".00", ""));
                                // 保存余额到本地
                                User.UserInfo data = KGRingApplication.getMyApplication().getUserData();
                                // The server balance replaces the cached one in the application's
                                // user data.
                                data.setRing_coin(cashInfo.user.getRing_coin());
                                KGRingApplication.getMyApplication().setUserData(data);

                                // The notice replaces the tips text only when it is non-empty;
                                // otherwise the layout's text stays.
                                if (!TextUtils.isEmpty(cashInfo.notice)) {
                                    tipsView.setText(cashInfo.notice);
                                }
                            } else {
                                showToast(ringBackMusicRespone.getMessage());

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 提现
            case withdrawRequestCode:
                // Parsed without a type token, since only the state and the message are read.
                RingBackMusicRespone musicRespone = HttpRequestHelper.fromJson(response, RingBackMusicRespone.class);
                if (null != musicRespone) {
                    Logger.logDebugTagged("debug", "提现---===>" + musicRespone.getState() + "message--" + musicRespone.getMessage());
                }
                if (null != musicRespone && 1 == musicRespone.getState()) {
                    // The new balance is worked out locally: with 50 coins and an option priced
                    // 30, coin becomes 20 and is shown as "20".
                    double coin = userInfo.getRing_coin();
                    Logger.logDebugTagged("debug", "剩余金币——-》" + coin);
                    coin = coin - selectedPrice;
                    Logger.logDebugTagged("debug", "提现金币price——-》" + selectedPrice);
                    Logger.logDebugTagged("debug", "coin——-》" + coin);
                    cashText.setText(moneyFormat.format(coin).replace(".00", ""));
                    // 保存余额到本地
                    User.UserInfo data = KGRingApplication.getMyApplication().getUserData();
                    data.setRing_coin(coin);
                    KGRingApplication.getMyApplication().setUserData(data);
                    Toast.makeText(this, R.string.withdraw_success, Toast.LENGTH_SHORT).show();
                    StatisticsUtil.onEvent(this, "V380_mywallet_cashsuccess_click");

                    CommonPrefs.saveString(this, PrefKeys.alipayNameKey, nameInput.getText().toString());
                    CommonPrefs.saveString(this, PrefKeys.alipayAccountKey, aliAccountInput.getText().toString());

                    // Event 32 is posted only after a successful order, once the balance and
                    // fields are saved.
                    EventData data2 = new EventData(32);   //发送提取现金成功的事件
                    EventHelper.postEvent(data2);
                } else {
                    // A reply with another state shows its message; a reply that does not parse
                    // shows nothing.
                    if (musicRespone != null) {
                        ToolUtils.showToastMessage(this, musicRespone.getMessage());
                    }
                }
                break;
            case identityRequestCode:
                try {
                    // Loading is hidden before parsing, so it closes whatever the reply holds.
                    hideLoading();
                    RingBackMusicRespone ringBackMusicRespone = new RingBackMusicRespone();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("state")) {
                        int state = jsonObject.optInt("state");
                        ringBackMusicRespone.setState(state);
                        if (state == 1) {
                            // The response field is itself a JSON string and is parsed again.
                            // need_identity_card is written into withdrawOption, which must
                            // already be set by the checked listener. The bank page then opens
                            // with 1 when total_withdraw_amount is above 0, and with 0 otherwise.
                            jsonObject = new JSONObject(jsonObject.optString("response"));
                            boolean need_identity_card = jsonObject.optBoolean("need_identity_card");
                            int total_withdraw_amount = jsonObject.optInt("total_withdraw_amount");
                            withdrawOption.need_identity_card = need_identity_card;
                            if (total_withdraw_amount > 0) {
                                PageNavigator.openWithdrawBankPage(this, withdrawOption, 1, false);
                            } else {
                                PageNavigator.openWithdrawBankPage(this, withdrawOption, 0, false);
                            }
                        }
                    }

                    // On state 1 nothing more happens. Otherwise jsonObject is still the outer
                    // reply, so its message is copied into the response and shown, and the method
                    // returns.
                    if (ringBackMusicRespone != null && ringBackMusicRespone.getState() == 1) {
                    } else {
                        // 请求失败  显示 toast tip

                        if (jsonObject.has("message")) {
                            ringBackMusicRespone.setResMsg(jsonObject.optString("message"));
                        }
                        ToolUtils.showToastMessage(this, ringBackMusicRespone.getMessage());
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:

                break;
        }

    }

    @Override
    public void onError(int status, String message, HttpError error) {
        // Every code passes the HTTP status to ErrorHandler; the identity request also hides the
        // loading view first.
        switch (error.code) {
            case loadCashRequestCode:
                ErrorHandler.handleError(status);
                break;
            case withdrawRequestCode:
                ErrorHandler.handleError(status);
                break;
            case identityRequestCode:
                hideLoading();
                ErrorHandler.handleError(status);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page before the key reaches the base class. Unlike the top back
        // button, this path does not save the fields itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
