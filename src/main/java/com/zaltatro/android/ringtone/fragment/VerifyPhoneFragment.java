/*
 * Screen for verifying a new device with an SMS code sent to the phone number passed in the
 * arguments. On start it locks the resend button, runs a 60-second countdown and requests a code
 * with type 5. The submit button is enabled only while the code field holds at least six
 * characters. A valid submit shows a loading view and posts a login request. On success it posts
 * event 82 when from is 1, or otherwise event 70 and finishes the activity; the user info found at
 * login is the payload in either case.
 */
package com.zaltatro.android.ringtone.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.util.StringUtils;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.model.Account;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.KugouUserInfo;
import com.zaltatro.android.ringtone.model.SimpleCallback;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetRequest;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.util.NetworkUtils;
import com.zaltatro.android.ringtone.widget.view.ClearEditText;

import org.json.JSONException;

public class VerifyPhoneFragment extends ShowLoadingTitleBarFragment{

    private Button submitButton,getCodeButton;
    private ClearEditText codeEdit;
    private TextView phoneText;

    /**
     * Phone number and caller marker, read from the fragment arguments in initViews.
     */
    String phone ;
    int from;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout parameters on the layout's own root are not
        // applied here.
        View content=inflater.inflate(R.layout.ringtone_verify_phone,null);
        return content;
    }

    @Override
    protected void initViews(View view) {
        Bundle args=getArguments();
        // getArguments must be non-null; missing keys fall back to "" and 0.
        phone=args.getString("bundle_devices","");
        from=args.getInt("bundle_from",0);

        submitButton= (Button) view.findViewById(R.id.submit_btn);
        getCodeButton= (Button) view.findViewById(R.id.get_checknum_btn);
        codeEdit= (ClearEditText) view.findViewById(R.id.user_code_et);
        phoneText= (TextView) view.findViewById(R.id.register_show_phoneNum);
        codeEdit.setSaveEnabled(true);
        codeEdit.setSaveFromParentEnabled(true);
        // append adds the number after any text the layout already holds in this view.
        phoneText.append(phone);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("新设备验证");
        // The button is locked and the timer started before the request is sent; a failed send
        // unlocks it again through the callback.
        updateCountdown(false);
        sendVerifyCode(phone, 5);
    }

    @Override
    protected void bindListeners() {
        bindClickView(submitButton);
        bindClickView(getCodeButton);

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Six or more characters enable submit; the submit check is still run on click.
                if(editable.length()>=6){
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.white));
                }else{
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.com_get_et_unenable));
                }
            }
        });
    }

    /**
     * Runs for 60000 ms with a tick every 1000 ms; l/1000 uses integer division, so 59999 ms left
     * is shown as 59s.
     */
    private CountDownTimer countDownTimer=new CountDownTimer(60000,1000) {
        @Override
        public void onTick(final long l) {
            // Each UI update is posted through the handler rather than applied straight from the
            // timer callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getCodeButton.setText("重新发送("+(int)(l/1000)+"s)");
                }
            });

        }

        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateCountdown(true);
                }
            });
        }
    };
    /**
     * true unlocks the resend button and stops the timer; false locks the button and starts the
     * countdown.
     */
    public void updateCountdown(final boolean enable){
        if(enable){
            // The enabled state changes 50 ms after the call, while the text, background and color
            // change at once.
            getCodeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCodeButton.setEnabled(true);
                }
            },50);
            getCodeButton.setText("重新发送");
            getCodeButton.setBackgroundResource(R.drawable.shape_green_all_bg);
            getCodeButton.setTextColor(Color.WHITE);
            try{
                // Cancelling stops any pending ticks, so a later tick cannot overwrite the
                // "resend" text after an early unlock such as a failed send.
                countDownTimer.cancel();
            }catch (Exception e){

            }

        }else{
            getCodeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCodeButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.com_get_code_tv));
                    getCodeButton.setBackgroundResource(R.drawable.shape_gray_all_bg);
                    getCodeButton.setEnabled(false);
                }
            },50);
            countDownTimer.start();
        }
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);

        switch (view.getId()) {
            case R.id.get_checknum_btn:
                updateCountdown(false);
                sendVerifyCode(phone, 5);
                break;
            case R.id.submit_btn:
                // The code check is done by StringUtils.isValidPassword; if it fails, a toast is
                // shown and no request is sent.
                if (isCodeValid()) {
                    // Both login callbacks hide this loading view.
                    showLoading("",true);
                    String code = codeEdit.getText().toString();
                    loginByCode(phone, code);
                }
                break;
        }
    }

    private boolean isCodeValid(){
        boolean isValid = true;
        String code = codeEdit.getText().toString();
        if (!StringUtils.isValidPassword(code)) {
            showToast("请输入验证码");
            isValid = false;
        }
        return isValid;
    }


    /**
     * type is passed straight into the request body; every caller here passes 5.
     */
    public void sendVerifyCode(final String phone, int type){
        ComCallback callback=new ComCallback() {
            @Override
            public void onFailure(String errorMessage, int code) {
                // A failed send also unlocks resend at once, instead of making the user wait out
                // the countdown.
                showError(errorMessage);
                updateCountdown(true);
            }

            @Override
            public void onResponse(String response) {

            }
        };
        try {
            NetRequest requestId = NetApi.request("https://verifycode.service.example/v4/send_mobile_code", new Account.Kugou().createPostMobileCode(phone, type),callback);
            NetInit.enqueue(requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void loginByCode(final String phone, String code){
        ComCallback callback=new ComCallback() {
            @Override
            public void onFailure(String errorMessage, int code) {
                hideLoading();
                showError(errorMessage);
            }

            @Override
            public void onResponse(String response) {
                hideLoading();
                // A null result means the response did not parse into user info, so it is handled
                // as a failure with the message taken from the response and code 0.
                KugouUserInfo kugouUserInfo= SimpleCallback.parseKgData(response,KugouUserInfo.class);
                if(kugouUserInfo==null){
                    onFailure(SimpleCallback.getErrorMessage(response),0);
                }else{
                    // Records the number used to log in on the returned user info before it is
                    // sent out in the event.
                    kugouUserInfo.loginMobile=phone;
                    // When from is 1 the activity stays open; any other value posts event 70 and
                    // closes it.
                    if (from==1){
                        EventData eventData1=new EventData(82);
                        eventData1.payload = kugouUserInfo;
                        EventHelper.postEvent(eventData1);
                    }else {
                        EventData eventData2 =new EventData(70);
                        eventData2.payload = kugouUserInfo;
                        EventHelper.postEvent(eventData2);
                        getActivity().finish();
                    }
                }

            }
        };
        try {
            NetRequest requestId = NetApi.request("https://login.user.example/v1/login_by_verifycode",new Account.Kugou().createPostLoginBySms(phone,code),callback);
            NetInit.enqueue(requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void showError(String errorMessage) {
        // With no server message, the toast depends on whether the network is available: a
        // server-side error text if it is, or a network error text if it is not.
        if (errorMessage == null) {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                showToast("服务器开小差");
            } else {
                showToast("网络异常，请稍后重试");
            }
        } else {
            showToast(errorMessage);
        }
    }
}
