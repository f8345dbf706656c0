/*
 * Shows the account's gold and ring counts and asks the user to confirm giving them up before the
 * account is deleted. newInstance stores a Logout object in the arguments, initViews reads it
 * back, and initData puts its jb and ld values into the two text views. The confirm button opens a
 * dialog that cannot be dismissed, and its onFinish callback calls doLogout. doLogout hands
 * destroy_session to the host LogoutActivity, or shows a failure toast when the session is empty.
 */
package com.zaltatro.android.ringtone.check.logout;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbetec.ktv.dialog.ConfirmDialog;
import com.lanbetec.ktv.dialog.DialogFactory;
import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.LogoutActivity;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.model.Logout;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;

/**
 * 注销确认页面
 */
public class LogoutConfirmFragment extends ShowLoadingTitleBarFragment {

	private String tag = LogoutConfirmFragment.class.getName();

	/**
	 * Read from the arguments in initViews. It is null if the fragment was not created through
	 * newInstance, and initData and doLogout would then throw.
	 */
	private Logout logoutInfo;

	private TextView goldText;
	private TextView ringText;

	private TextView confirmButton;

	/**
	 * Built on the first click and kept, so later clicks show the same dialog again.
	 */
	private ConfirmDialog confirmDialog;

	public static LogoutConfirmFragment newInstance(Logout logoutInfo) {
		LogoutConfirmFragment logoutFragment = new LogoutConfirmFragment();
		Bundle args = new Bundle();
		args.putSerializable("logout_info", logoutInfo);
		logoutFragment.setArguments(args);
		return logoutFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_logout_confirm,
				container, false);
		return view;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		logoutInfo = (Logout) getArguments().getSerializable("logout_info");
		confirmButton = (TextView) view.findViewById(R.id.logout_confirm);
		goldText = (TextView) view.findViewById(R.id.logout_gold);
		ringText = (TextView) view.findViewById(R.id.logout_ring);
	}

	@Override
	protected void initData() {
		super.initData();
		initTitleBar();
		setTitle("资产确认");
		// String concatenation turns the value into text whatever its type; a null shows as the
		// word "null".
		goldText.setText(""+logoutInfo.jb);
		ringText.setText(""+logoutInfo.ld);
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		bindClickView(confirmButton);
	}

	@Override
	public void onViewClicked(View v) {
		super.onViewClicked(v);
		switch (v.getId()) {
		case (R.id.logout_confirm):
			showConfirmDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Casts the host to LogoutActivity, so this fragment only works inside that activity. An empty
	 * or null session shows a toast and sends no logout.
	 */
	private void doLogout() {
		if (!TextUtils.isEmpty(logoutInfo.destroy_session)) {
			((LogoutActivity) hostActivity).logoutSession(logoutInfo.destroy_session);
		} else {
			ToastUtil.showToast(hostActivity, "注销失败");
		}
	}

	private void showConfirmDialog() {
		if (null == confirmDialog) {
			confirmDialog = (ConfirmDialog) DialogFactory.createCommonBuilder()
					.setNegativeButton("确定")
					.setPositiveButton("我再想想")
					.setMessage("确定放弃帐号资产并继续注销吗？")
					.setCallback(new DialogCallback() {
						@Override
						public void onFinish() {
							doLogout();
						}
					})
					.createDialog(getActivity());
		}
		// Styling and the cancel settings are applied again on every show, including when the
		// dialog is reused.
		confirmDialog.setContentStyle(R.color.color_black_text, 15);
		confirmDialog.setCancelStyle(R.color.color_gray_text, 15);
		// With both flags off, neither the back key nor a tap outside closes the dialog; the user
		// must choose a button.
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.setCancelable(false);
		confirmDialog.show();
	}
}
