/*
 * Sends the phone carried over from the previous step, the SMS code and a new password to the
 * reset endpoint. Both inputs are length-checked before the request is made. The server's message
 * is shown for any parsed response, and only on 000000 does the flow move on: mode 2 closes the
 * host activity, any other mode returns CheckActivity to the login page.
 */
package com.zaltatro.android.ringtone.check;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.util.ErrorHandler;

/**
 * 找回/修改密码第二步：输入短信验证码与新密码。修改密码成功后关闭页面，找回密码成功后回到登录
 */
public class RegisterPasswordFragment extends ShowLoadingTitleBarFragment implements HttpRequestHelper.ResponseListener<String> {

    private EditText codeEdit;
    private EditText passwordEdit;
    /**
     * phone and changepwd both come from the arguments set by newInstance and are filled in
     * initData.
     */
    private String phone;
    private int changepwd;

    public static RegisterPasswordFragment newInstance(String phone, int changepwd) {
        RegisterPasswordFragment fragment = new RegisterPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putInt("changepwd", changepwd);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_password, container, false);
    }

    @Override
    protected void initViews(View view) {
        codeEdit = (EditText) view.findViewById(R.id.user_code_et);
        passwordEdit = (EditText) view.findViewById(R.id.user_password_et);
    }

    @Override
    protected void initData() {
        phone = getArguments().getString("phone");
        changepwd = getArguments().getInt("changepwd");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("设置新密码");
    }

    @Override
    protected void bindListeners() {
        bindClickView(rootView.findViewById(R.id.submit_btn));
    }

    @Override
    public void onViewClicked(View v) {
        if (v.getId() == R.id.submit_btn) {
            // The code is trimmed but the password is not, so leading or trailing spaces count
            // toward its length and are sent as part of it.
            String code = codeEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();
            // Checks run in order and stop at the first failure: code "12345" fails here whatever
            // the password, while code "123456" with password "abc12" fails the next check.
            if (code.length() < 6) {
                showToast("请输入验证码");
                return;
            }
            if (password.length() < 6) {
                showToast("密码至少6位");
                return;
            }
            showLoading("", true);
            RingApi.getInstance().resetPassword(phone, code, password, this, new HttpError(1));
        }
    }

    @Override
    public void onSuccess(String response, HttpError httpError) {
        hideLoading();
        RingBackMusicRespone<Object> result = HttpRequestHelper.fromJsonType(response,
                new TypeToken<RingBackMusicRespone<Object>>() {
                }.getType());
        if (result == null) {
            return;
        }
        // Shown before the result code is checked, so the user sees the server's message whether
        // the reset worked or not.
        showToast(result.getResMsg());
        if ("000000".equals(result.getResCode())) {
            // Mode 2 finishes the activity; any other value, including 0 from missing arguments,
            // goes back to the login page.
            if (changepwd == 2) {
                getActivity().finish();
            } else {
                ((CheckActivity) getActivity()).showLogin(false);
            }
        }
    }

    @Override
    public void onError(int code, String msg, HttpError httpError) {
        hideLoading();
        ErrorHandler.showError(code);
    }
}
