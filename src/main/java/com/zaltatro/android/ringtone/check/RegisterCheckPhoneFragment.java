/*
 * Collects a phone number and asks the server to send a password-reset code to it; on result code
 * 000000 it moves the host CheckActivity to the new-password step, passing the same phone and
 * mode. In mode 2 the field is prefilled from the logged-in user's stored phone, decoded with
 * AccountCodec. The fragment is its own response listener, so both onSuccess and onError hide the
 * loading view that the click showed.
 */
package com.zaltatro.android.ringtone.check;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.ErrorHandler;

/**
 * 找回/修改密码第一步：输入手机号并发送验证码，成功后进入设置新密码
 *
 * changepwd: 1 忘记密码, 2 修改密码(手机号取当前帐号)
 */
public class RegisterCheckPhoneFragment extends ShowLoadingTitleBarFragment implements HttpRequestHelper.ResponseListener<String> {

    private EditText phoneEdit;
    /**
     * Read from arguments in initData; it picks the title and is passed on unchanged to the next
     * step.
     */
    private int changepwd;
    /**
     * Kept from the click so onSuccess passes on the exact number the code was sent to, even if
     * the field is edited while the request runs.
     */
    private String phone;

    public static RegisterCheckPhoneFragment newInstance(int changepwd) {
        RegisterCheckPhoneFragment fragment = new RegisterCheckPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("changepwd", changepwd);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_check_phone, container, false);
    }

    @Override
    protected void initViews(View view) {
        phoneEdit = (EditText) view.findViewById(R.id.user_phone_et);
    }

    @Override
    protected void initData() {
        // getArguments is non-null only when the fragment was built through newInstance; a missing
        // key yields 0, which every check here treats like mode 1.
        changepwd = getArguments().getInt("changepwd");
        User.UserInfo userInfo = KGRingApplication.getMyApplication().getUserData();
        // The stored phone is kept encoded, so it is decoded before display; prefill happens only
        // in mode 2 with a logged-in user who has a phone, otherwise the field starts empty.
        if (changepwd == 2 && userInfo != null && !TextUtils.isEmpty(userInfo.phone)) {
            phoneEdit.setText(AccountCodec.decode(userInfo.phone));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(changepwd == 2 ? "修改密码" : "找回密码");
    }

    @Override
    protected void bindListeners() {
        bindClickView(rootView.findViewById(R.id.next_btn));
    }

    @Override
    public void onViewClicked(View v) {
        if (v.getId() == R.id.next_btn) {
            // Only the trimmed length is checked: a 10-character entry is rejected, while anything
            // of 11 or more characters is sent.
            phone = phoneEdit.getText().toString().trim();
            if (phone.length() < 11) {
                showToast("请输入正确的手机号");
                return;
            }
            showLoading("", true);
            RingApi.getInstance().requestResetPasswordCode(phone, this, new HttpError(1));
        }
    }

    @Override
    public void onSuccess(String response, HttpError httpError) {
        hideLoading();
        RingBackMusicRespone<Object> result = HttpRequestHelper.fromJsonType(response,
                new TypeToken<RingBackMusicRespone<Object>>() {
                }.getType());
        // A response that does not parse ends with the loading view hidden and no message.
        if (result == null) {
            return;
        }
        // Only 000000 counts as success; any other code shows the server's message and leaves the
        // user on this page to retry.
        if ("000000".equals(result.getResCode())) {
            ((CheckActivity) getActivity()).showRegisterPassword(phone, changepwd);
        } else {
            showToast(result.getResMsg());
        }
    }

    @Override
    public void onError(int code, String msg, HttpError httpError) {
        hideLoading();
        // A failed request shows a message that ErrorHandler picks from the code.
        ErrorHandler.showError(code);
    }
}
