/*
 * Static helpers that inflate dialog layouts, wire their buttons and return an unshown
 * CustomDialog. The auth dialog checks a phone number and SMS code before it forwards clicks to a
 * DialogClickListener. That check uses carrier prefix lists read from a JSON string in
 * preferences, with ToolUtils checks as a fallback. The delete and uploading dialogs share the
 * common OK/cancel button ids. No factory here dismisses the dialog on submit or cancel; the
 * listener must do it.
 */
package com.zaltatro.android.ringtone.base.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbetec.ktv.utils.display.DensityUtils;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtils {

	/**
	 * Relabels the buttons of a dialog that uses the auth layout's ids. A null string, or a button
	 * missing from the layout, leaves that button unchanged.
	 */
	public static void setDialogButtonTexts(CustomDialog dialog, String submitStr, String cancelStr) {
		TextView cancelBtn = (TextView) dialog.findViewById(R.id.dialog_cancel_btn);
		TextView sumbitBtn = (TextView) dialog.findViewById(R.id.dialog_sumbit_btn);
		if (submitStr != null && sumbitBtn != null) {
			sumbitBtn.setText(submitStr);
		}
		if (cancelStr != null && cancelBtn != null) {
			cancelBtn.setText(cancelStr);
		}
	}
	
	/**
	 * Same as setDialogButtonTexts, but for layouts that use the common OK/cancel ids, such as the
	 * delete and uploading dialogs.
	 */
	public static void setCommonButtonTexts(CustomDialog dialog, String submitStr, String cancelStr) {
		TextView cancelBtn = (TextView) dialog.findViewById(R.id.ringtone_common_dialog_btn_cancel);
		TextView sumbitBtn = (TextView) dialog.findViewById(R.id.ringtone_common_dialog_btn_ok);
		if (submitStr != null && sumbitBtn != null) {
			sumbitBtn.setText(submitStr);
		}
		if (cancelStr != null && cancelBtn != null) {
			cancelBtn.setText(cancelStr);
		}
	}

	/**
	 * 手机号与验证码输入对话框
	 * 
	 * @param context
	 *            上下文
	 * @param msg
	 *            标题文字
	 */
	public static CustomDialog showAuthDialog(final Context context, String msg, int gravity[], Integer windowAnimations,
			final DialogClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View container = inflater.inflate(R.layout.color_ring_auth_body, null);
		// An int array of length 48 doesn't match any case from 1 to 4 in createGravityDialog, so
		// the window is centred.
		final CustomDialog dialog = CustomDialog.createGravityDialog(context, container, new int[48],
				windowAnimations);
		// On this one device model the window is stretched to full screen height, and a tap
		// anywhere on the container dismisses the dialog.
		if ("MI 8".equals(Build.MODEL)) {
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			p.width = WindowManager.LayoutParams.MATCH_PARENT;
			p.height = DensityUtils.getScreenHeight(KGRingApplication.getMyApplication().getApplication());
			dialogWindow.setAttributes(p);
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		TextView titleView = (TextView) container.findViewById(R.id.dialog_phone_title);
		titleView.setText(msg);
		TextView cancelBtn = (TextView) container.findViewById(R.id.dialog_cancel_btn);
		TextView sumbitBtn = (TextView) container.findViewById(R.id.dialog_sumbit_btn);
		TextView getSmsCode = (TextView) container.findViewById(R.id.unc_get_code_btn);
		final EditText phoneView = (EditText) container.findViewById(R.id.unc_phone_num);
		final EditText phoneCode = (EditText) container.findViewById(R.id.unc_phone_code);
		phoneView.setSaveEnabled(true);
		phoneCode.setSaveEnabled(true);
		phoneView.setSaveFromParentEnabled(true);
		phoneCode.setSaveFromParentEnabled(true);
		final List<String> actuallyCmmPhoneTypes = new ArrayList<>();
		final List<String> actuallyCtmPhoneTypes = new ArrayList<>();
		final List<String> actuallyUncPhoneTypes = new ArrayList<>();

		// Carrier prefix lists come from preferences. If the string is empty or the JSON fails to
		// parse, all three lists stay empty and the ToolUtils checks are used instead.
		String jsonString = CommonPrefs.getString(context, PrefKeys.phoneTypeKey);
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				String stateStr = jsonObject.getString("state");
				// The lists are filled only when "state" is exactly "1". Otherwise they stay
				// empty.
				boolean state = !TextUtils.isEmpty(stateStr) && stateStr.equals("1") ? true : false;
				if (state) {
					JSONObject response = jsonObject.getJSONObject("response");
					JSONObject phone_types = response.getJSONObject("phone_types");
					if (!TextUtils.isEmpty(phone_types.toString())) {
						// The keys map "1" to cmm, "2" to unc and "3" to ctm. All three
						// getJSONArray calls run before any list is filled, so if any key is
						// missing, a JSONException leaves all three lists empty.
						JSONArray cmmPhoneTypes = phone_types.getJSONArray("1");
						JSONArray uncPhoneTypes = phone_types.getJSONArray("2");
						JSONArray ctmPhoneTypes = phone_types.getJSONArray("3");

						if (cmmPhoneTypes != null) {
							for (int i = 0; i < cmmPhoneTypes.length(); i++) {
								String optString = cmmPhoneTypes.optString(i);
								actuallyCmmPhoneTypes.add(optString);
							}

						}

						if (ctmPhoneTypes != null) {
							for (int i = 0; i < ctmPhoneTypes.length(); i++) {
								String optString = ctmPhoneTypes.optString(i);
								actuallyCtmPhoneTypes.add(optString);
							}
						}

						if (uncPhoneTypes != null) {
							for (int i = 0; i < uncPhoneTypes.length(); i++) {
								String optString = uncPhoneTypes.optString(i);
								actuallyUncPhoneTypes.add(optString);
							}
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Focus on either field only logs a statistics event and a debug message; it doesn't
		// change any input.
		phoneView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					StatisticsUtil.onEvent(context, "V338_coloringring_buypage_judepage_phonenumber");
					Logger.logDebugTagged("mytest", "手机号码点击");
				}
			}
		});

		phoneCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					StatisticsUtil.onEvent(context, "V338_coloringring_buypage_judepage_verificationumber");
					Logger.logDebugTagged("mytest", "验证码点击");

				}
			}
		});

		// Pre-fills the decoded stored phone number. Any decode failure is swallowed and the field
		// keeps its inflated text.
		try {
			phoneView.setText(AccountCodec.decode(ToolUtils.getUserPhone(context)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Puts the cursor after the pre-filled text so the user can keep typing.
		phoneView.setSelection(phoneView.getText().toString().length());
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(phoneView, 0);
		// The number is editable for guests, or when the stored user phone is empty. Otherwise the
		// field is disabled and greyed, since the account's number is used as is.
		if (KGRingApplication.getMyApplication().isGuest() || (!KGRingApplication.getMyApplication().isGuest() && TextUtils.isEmpty(ToolUtils.getUserPhone(context)))) {
			phoneView.setEnabled(true);
			int color = KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.comon_ringtong_name_text);
			phoneView.setTextColor(color);
		} else {
			phoneView.setEnabled(false);
			int color = KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.ring_item_times_text);
			phoneView.setTextColor(color);
		}

		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View btnView) {
				switch (btnView.getId()) {
				case R.id.dialog_sumbit_btn:
					// Submit checks run in order, and the first failure shows a toast and returns
					// without calling the listener: empty number, number too short, carrier
					// mismatch, empty code.
					String phoneNumberString = phoneView.getText().toString().trim();
					if (TextUtils.isEmpty(phoneNumberString)) {
						ToastUtil.showShortToast(context, "请输入手机号");
						return;
					}
					// Only a minimum length is enforced. Longer input passes this check.
					if (phoneNumberString.length() < 11) {
						ToastUtil.showShortToast(context, "手机号不存在, 请输入正确手机号");
						return;
					}
					// && binds tighter than ||, so this reads as guest, or account phone empty.
					// This check reads getUserData().phone, while the field's enable state above
					// reads ToolUtils.getUserPhone.
					if (KGRingApplication.getMyApplication().isGuest() || (!KGRingApplication.getMyApplication().isGuest()) && TextUtils
							.isEmpty(KGRingApplication.getMyApplication().getUserData().phone)) {
						// Safe because the length is at least 11. Example: "13912345678" gives the
						// tag "139", which passes only if the list for the SIM's carrier holds
						// "139".
						String phoneTag = phoneNumberString.substring(0, 3);

						// The carrier comes from the SIM setting. Only "ctm", "unc" and "cmm" are
						// checked; any other value skips the carrier check.
						if (ImsiUtils.getSimSetting(context).equals("ctm")) {
							if (actuallyCtmPhoneTypes.size() > 0) {
								boolean isCtmPhoneType = false;
								for (int i = 0; i < actuallyCtmPhoneTypes.size(); i++) {
									if (actuallyCtmPhoneTypes.get(i).equals(phoneTag)) {
										isCtmPhoneType = true;
										break;
									}
								}

								if (isCtmPhoneType == false) {
									ToastUtil.showShortToast(context, "请输入正确的电信手机号");
									return;
								}

							} else {
								// With no server list for this carrier, the check falls back to
								// ToolUtils.
								if (!ToolUtils.isTelecomPhone(phoneNumberString)) {
									ToastUtil.showShortToast(context, "请输入正确的电信手机号");
									return;
								}
							}

						} else if (ImsiUtils.getSimSetting(context).equals("unc")) {
							if (actuallyUncPhoneTypes.size() > 0) {
								boolean isUncPhoneType = false;
								for (int i = 0; i < actuallyUncPhoneTypes.size(); i++) {
									if (actuallyUncPhoneTypes.get(i).equals(phoneTag)) {
										isUncPhoneType = true;
										break;
									}
								}

								if (isUncPhoneType == false) {
									ToastUtil.showShortToast(context, "请输入正确的联通手机号");
									return;
								}

							} else {
								if (!ToolUtils.isUnicomPhone(phoneNumberString)) {
									ToastUtil.showShortToast(context, "请输入正确的联通手机号");
									return;
								}
							}

						} else if (ImsiUtils.getSimSetting(context).equals("cmm")) {
							if (actuallyCmmPhoneTypes.size() > 0) {
								boolean isCmmPhoneType = false;
								for (int i = 0; i < actuallyCmmPhoneTypes.size(); i++) {
									if (actuallyCmmPhoneTypes.get(i).equals(phoneTag)) {
										isCmmPhoneType = true;
										break;
									}
								}

								if (isCmmPhoneType == false) {
									ToastUtil.showShortToast(context, "请输入正确的移动手机号");
									return;
								}

							} else {
								if (!ToolUtils.isMobilePhone(phoneNumberString)) {
									ToastUtil.showShortToast(context, "请输入正确的移动手机号");
									return;
								}
							}
						}
					}

					// Only emptiness of the code is checked, not its length or format.
					if (TextUtils.isEmpty(phoneCode.getText())) {
						ToastUtil.showShortToast(context, "请输入验证码");
						return;
					}
					// The dialog stays open; closing it after a good submit is left to the
					// listener.
					if (listener != null) {
						listener.onSubmit(btnView);
					}
					break;
				case R.id.dialog_cancel_btn:
					if (listener != null) {
						listener.onCancel(btnView);
					}
					break;
				// Runs the same number and carrier checks as submit, but doesn't look at the code
				// field, then asks the listener to send a code.
				case R.id.unc_get_code_btn:
					String phoneNumberStr = phoneView.getText().toString().trim();
					if (TextUtils.isEmpty(phoneNumberStr)) {
						ToastUtil.showShortToast(context, "请输入手机号, 再获取验证码");
						return;
					}
					if (phoneNumberStr.length() < 11) {
						ToastUtil.showShortToast(context, "手机号不存在, 请输入正确手机号");
						return;
					}

					if (KGRingApplication.getMyApplication().isGuest() || (!KGRingApplication.getMyApplication().isGuest()) && TextUtils
							.isEmpty(KGRingApplication.getMyApplication().getUserData().phone)) {

						String phoneTag = phoneNumberStr.substring(0, 3);
						if (ImsiUtils.getSimSetting(context).equals("ctm")) {
							if (actuallyCtmPhoneTypes.size() > 0) {
								boolean isCtmPhoneType = false;
								for (int i = 0; i < actuallyCtmPhoneTypes.size(); i++) {
									if (actuallyCtmPhoneTypes.get(i).equals(phoneTag)) {
										isCtmPhoneType = true;
										break;
									}
								}

								if (isCtmPhoneType == false) {
									ToastUtil.showShortToast(context, "请输入正确的电信手机号");
									return;
								}

							} else {
								if (!ToolUtils.isTelecomPhone(phoneNumberStr)) {
									ToastUtil.showShortToast(context, "请输入正确的电信手机号");
									return;
								}
							}

						} else if (ImsiUtils.getSimSetting(context).equals("unc")) {
							if (actuallyUncPhoneTypes.size() > 0) {
								boolean isUncPhoneType = false;
								for (int i = 0; i < actuallyUncPhoneTypes.size(); i++) {
									if (actuallyUncPhoneTypes.get(i).equals(phoneTag)) {
										isUncPhoneType = true;
										break;
									}
								}

								if (isUncPhoneType == false) {
									ToastUtil.showShortToast(context, "请输入正确的联通手机号");
									return;
								}

							} else {
								if (!ToolUtils.isUnicomPhone(phoneNumberStr)) {
									ToastUtil.showShortToast(context, "请输入正确的联通手机号");
									return;
								}
							}

						} else if (ImsiUtils.getSimSetting(context).equals("cmm")) {
							if (actuallyCmmPhoneTypes.size() > 0) {
								boolean isCmmPhoneType = false;
								for (int i = 0; i < actuallyCmmPhoneTypes.size(); i++) {
									if (actuallyCmmPhoneTypes.get(i).equals(phoneTag)) {
										isCmmPhoneType = true;
										break;
									}
								}

								if (isCmmPhoneType == false) {
									ToastUtil.showShortToast(context, "请输入正确的移动手机号");
									return;
								}

							} else {
								if (!ToolUtils.isMobilePhone(phoneNumberStr)) {
									ToastUtil.showShortToast(context, "请输入正确的移动手机号");
									return;
								}
							}
						}
					}

					if (listener != null) {
						listener.onGetCode(btnView);
					}
					break;
				}
			}
		};

		sumbitBtn.setOnClickListener(l);
		cancelBtn.setOnClickListener(l);
		getSmsCode.setOnClickListener(l);

		return dialog;
	}

    public static CustomDialog showAskDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View container = inflater.inflate(R.layout.ring_ask_dialog_layout, null);
        // Centred, because the array's length of 48 hits createGravityDialog's default case. The
        // only button just dismisses the dialog, and no callback is made.
        final CustomDialog dialog = CustomDialog.createGravityDialog(context, container, new int[48], null);
        TextView tv = (TextView) container.findViewById(R.id.text);
        tv.setText(msg);
        Button btn=(Button)container.findViewById(R.id.positiveBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public static CustomDialog showDeleteDialog(Context context, String msg, Integer windowAnimations,
                                                final DialogClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View container = inflater.inflate(R.layout.common_delete_dialog, null);
        // An array of length 17 also hits createGravityDialog's default case, so this dialog is
        // centred too.
        final CustomDialog dialog = CustomDialog.createGravityDialog(context, container, new int[17], windowAnimations);

        TextView titleView = (TextView) container.findViewById(R.id.comment_detele_content);
        titleView.setText(msg);
        TextView cancelBtn = (TextView) container.findViewById(R.id.ringtone_common_dialog_btn_cancel);
        TextView sumbitBtn = (TextView) container.findViewById(R.id.ringtone_common_dialog_btn_ok);

        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View btnView) {
                switch (btnView.getId()) {
                    case R.id.ringtone_common_dialog_btn_ok:
                        // OK goes to onSubmit and cancel to onCancel. Neither branch dismisses the
                        // dialog.
                        listener.onSubmit(btnView);
                        break;
                    case R.id.ringtone_common_dialog_btn_cancel:
                        if (listener != null) {
                            listener.onCancel(btnView);
                        }
                        break;
                }
            }
        };

        sumbitBtn.setOnClickListener(l);
        cancelBtn.setOnClickListener(l);

        return dialog;
    }

    public static CustomDialog showUploadingDialog(Context context, String msg, Integer windowAnimations,
                                                   final DialogClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View container = inflater.inflate(R.layout.common_uploading_dialog, null);
        final CustomDialog dialog = CustomDialog.createGravityDialog(context, container, new int[17], windowAnimations);

        TextView titleView = (TextView) container.findViewById(R.id.comment_detele_content);
        titleView.setText(msg);
        TextView cancelBtn = (TextView) container.findViewById(R.id.ringtone_common_dialog_btn_cancel);
        // The OK button is hidden, so the user can only reach the cancel path. Its text is
        // replaced with the upload-cancel string.
        cancelBtn.setText(R.string.upload_cancel);
        TextView sumbitBtn = (TextView) container.findViewById(R.id.ringtone_common_dialog_btn_ok);
        sumbitBtn.setVisibility(View.GONE);

        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View btnView) {
                switch (btnView.getId()) {
                    case R.id.ringtone_common_dialog_btn_ok:
                        listener.onSubmit(btnView);
                        break;
                    case R.id.ringtone_common_dialog_btn_cancel:
                        if (listener != null) {
                            listener.onCancel(btnView);
                        }
                        break;
                }
            }
        };

        sumbitBtn.setOnClickListener(l);
        cancelBtn.setOnClickListener(l);

        return dialog;
    }

    /**
     * onGetCode is called only by the auth dialog's get-code button. The other dialogs use only
     * onSubmit and onCancel.
     */
    public interface DialogClickListener {
        public void onGetCode(View view);

        public void onSubmit(View view);

        public void onCancel(View view);
    }
}
