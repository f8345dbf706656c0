/*
 * Takes a four-character password and sends it, encoded, to the server to switch kid mode on when
 * type is 0 or off for any other type. newInstance packs type and source info into arguments that
 * onCreateView reads back, and initViews wires the confirm button to submitPassword. Server
 * callbacks are posted to the fragment handler. On success onModeChanged updates the cached user
 * flag, reports a tracking event, posts an app event and pops back.
 */
package com.zaltatro.android.ringtone.firstpage.adolescent;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 青少年模式密码页：type 0 设置密码并开启，type 1 输入密码关闭
 */
public class AdolescentPasswordFragment extends ShowLoadingTitleBarFragment {

    /**
     * Read from the arguments in onCreateView; 0 when missing.
     */
    private int type;
    private String fromInfo;
    private EditText passwordInput;

    public static AdolescentPasswordFragment newInstance(int type, String fromInfo) {
        AdolescentPasswordFragment fragment = new AdolescentPasswordFragment();
        Bundle args = new Bundle();
        args.putInt("TYPE", type);
        args.putString("FROM_INFO", fromInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("TYPE", 0);
            fromInfo = args.getString("FROM_INFO");
        }
        return inflater.inflate(R.layout.fragment_adolescent_password, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        passwordInput = (EditText) rootView.findViewById(R.id.adolescent_password_input);
        TextView tipsText = (TextView) rootView.findViewById(R.id.adolescent_password_tips);
        tipsText.setText(type == 0 ? R.string.adolescent_set_password : R.string.adolescent_input_password);
        rootView.findViewById(R.id.adolescent_password_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword(passwordInput.getText().toString());
            }
        });
    }

    private void submitPassword(String password) {
        // Null, empty or any length other than 4 shows a toast and sends nothing.
        if (TextUtils.isEmpty(password) || password.length() != 4) {
            ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "请输入4位数字密码");
            return;
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("password", AccountCodec.encode(password));
        // Captured as final so the anonymous callback can apply the matching success handling
        // after the request returns.
        final boolean open = type == 0;
        NetInit.enqueue(NetApi.postJson(open ? RingUrls.userKidModeOpen : RingUrls.userKidModeClose, paramMap, new ComCallback() {
            @Override
            public void onFailure(final String result, final int what) {
                // Callbacks come from the network layer, so UI work is posted to handler; a
                // non-null result is shown as text, otherwise the error code goes to ErrorHandler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), result);
                        } else {
                            ErrorHandler.handleError(what);
                        }
                    }
                });
            }

            @Override
            public void onResponse(String result) {
                try {
                    // An empty body is ignored with no toast; malformed JSON is caught and only
                    // printed.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject obj = new JSONObject(result);
                        final String resMsg = obj.optString("resMsg");
                        // Success requires an exact match of resCode; a missing resCode counts as
                        // failure.
                        final boolean success = TextUtils.equals(obj.optString("resCode"), "000000");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    onModeChanged(open);
                                }
                                // The server message is shown whether or not the change succeeded.
                                ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), resMsg);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    private void onModeChanged(boolean open) {
        // When a cached user exists it gets is_kid 1 for open and 0 for close, so local state
        // follows the server's answer.
        if (KGRingApplication.getMyApplication().getUserData() != null) {
            KGRingApplication.getMyApplication().getUserData().is_kid = open ? 1 : 0;
        }
        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                open ? TrackEvent.TEEN_MODE_ENABLE_STAT : TrackEvent.TEEN_MODE_DISABLE_STAT).setFileSize(fromInfo));
        EventHelper.postCode(20);
        // Runs last, after the flag and events are set, clearing the field and leaving the page.
        cancelInput();
    }

    /**
     * 清空输入并回到青少年模式页
     */
    public void cancelInput() {
        if (passwordInput != null) {
            passwordInput.setText("");
        }
        // Popping is skipped once the fragment is no longer added, since it then has no fragment
        // manager to use.
        if (isAdded()) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onMessage(Message msg) {
    }
}
