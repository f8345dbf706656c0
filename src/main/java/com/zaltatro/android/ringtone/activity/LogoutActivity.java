/*
 * Runs the account-cancellation flow as fragments swapped in one container, starting with
 * LogoutFragment; public methods replace it with confirm and person steps. setLogoutInfo and
 * setReasonCode store values that feed only the analytics reports. logoutSession sends the cancel
 * request. On result code 000000 it sets logoutSucceeded, wipes local login state, finishes and
 * reports success. onDestroy reports an interrupted cancellation whenever that flag is still
 * false.
 */
package com.zaltatro.android.ringtone.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;

import com.lanbetec.ktv.provider.user.UserContract;
import com.lanbetec.ktv.utils.UriBuilder;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.check.logout.LogoutConfirmFragment;
import com.zaltatro.android.ringtone.check.logout.LogoutFragment;
import com.zaltatro.android.ringtone.check.logout.LogoutPersonFragment;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.Logout;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class LogoutActivity extends BaseWorkerShowFragmentActivity {
	 /**
	  * Holds jb and ld, which label the success and interruption reports. When it is null, both
	  * labels stay empty.
	  */
	 private Logout logoutInfo;
	 /**
	  * Defaults to 0. Values 0 to 3 map to report labels in reportWriteoffBreak.
	  */
	 private int reasonCode;
	/**
	 * Set only after a 000000 result and before finish, so onDestroy skips the interruption report
	 * for a completed cancellation.
	 */
	private boolean logoutSucceeded; //注销标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first screen is placed here; later steps replace it through showConfirmFragment
		// and showPersonFragment.
		FragmentSwitcher.replaceFragment(getSupportFragmentManager(), getContainerId(),
				LogoutFragment.newInstance());
	}

	/**
	 * 显示注销确认
	 */
    public void showConfirmFragment(Logout logout) {
		LogoutConfirmFragment fragment = LogoutConfirmFragment
				.newInstance(logout);
		FragmentSwitcher.replaceFragmentWithAnimation(
				getSupportFragmentManager(), getContainerId(), fragment, R.anim.activity_alpha_enter, R.anim.activity_alpha_exit);
	}

    public void showPersonFragment() {
		LogoutPersonFragment fragment = LogoutPersonFragment
				.newInstance();
		FragmentSwitcher.replaceFragmentWithAnimation(
				getSupportFragmentManager(), getContainerId(), fragment, R.anim.activity_alpha_enter, R.anim.activity_alpha_exit);
	}

	public void setLogoutInfo(Logout info) {
		this.logoutInfo = info;
	}

	public void setReasonCode(int code) {
		this.reasonCode = code;
	}



	/**
	 * 注销
	 */
    public void logoutSession(String session) {

		// The loading indicator is hidden at the start of both callbacks.
		showLoading("");
		Hashtable<String, String> para = new Hashtable<String, String>();
		para.put("destroy_session", session);
		NetInit.enqueue(NetApi.postJson(RingUrls.userDestroy,
				para, new ComCallback() {
					@Override
					public void onFailure(String error, int errorCode) {
						hideLoading();
						// A server message is shown directly. Without one, ErrorHandler handles
						// the numeric code.
						if (error != null) {
							ToastUtil.showShortToast(KGRingApplication
									.getMyApplication().getApplication(), error);
						} else {
							ErrorHandler.showError(errorCode);
						}
					}

					@Override
					public void onResponse(String data) {
						Log.e("ss", "---data:" + data);
						// Any exception while parsing or handling the reply is printed, and the
						// screen stays open.
						try {
							hideLoading();
							RingBackMusicRespone<Object> dto = (RingBackMusicRespone<Object>) HttpRequestHelper
									.fromJsonType(data,
											new TypeToken<RingBackMusicRespone<Object>>() {
											}.getType());
							if(dto != null){
								// The server's message is shown for every parsed reply; only
								// result code 000000 counts as a completed cancellation.
								ToastUtil.showShortToast(LogoutActivity.this, dto.getResMsg());
								if(dto.getResCode().equals("000000")){
									// Set before finish, so the onDestroy that follows skips the
									// interruption report.
									logoutSucceeded=true;
									//注销成功的情况下，存储到本地的手机号需要清除
									clearUserData();
									finish();
									reportWriteoffSuccess();

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}


				}));

	}

	/**
	 * Labels the success event by which of jb and ld are positive. For example, jb 5 with ld 0
	 * picks the first label, and both zero picks the no-asset label. With no logoutInfo the label
	 * is empty.
	 */
	private void reportWriteoffSuccess() {
		String type="";
		if(logoutInfo!=null){
			if(logoutInfo.jb > 0 && logoutInfo.ld == 0){
					type="存在金币";
			}else if(logoutInfo.jb == 0 && logoutInfo.ld > 0){
				type="存在铃铛";
			}else if(logoutInfo.jb >0 && logoutInfo.ld > 0){
				type="存在金币和铃铛";
			}else{
				type ="无资产";
			}
		}
		EventReporter.getInstance().report(
				new ReportEvent(KGRingApplication

						.getMyApplication().getApplication(),
						TrackEvent.ACCOUNT_CANCEL_SUCCESS_STAT)
						.setStringVar1(type));
		StatisticsUtil.onEventWithValue(KGRingApplication
						.getMyApplication().getApplication(),
				"V452_writeoff_success",type);
	}

	/**
	 * Called from onDestroy when the cancellation did not complete. A reasonCode outside 0 to 3
	 * leaves reason1 empty. jb and ld go out as strings, with ld in the first int slot and jb in
	 * the second.
	 */
	private void reportWriteoffBreak() {
		String reason1="";
		String type="";
		String jb="";
		String ld="";
		if(logoutInfo!=null) {
			if (logoutInfo.jb > 0 && logoutInfo.ld == 0) {
				type = "仅有金币";
			} else if (logoutInfo.jb == 0 && logoutInfo.ld > 0) {
				type = "仅有铃铛";
			} else if (logoutInfo.jb > 0 && logoutInfo.ld > 0) {
				type ="有金币和铃铛";
			} else {
				type = "无资产";
			}
			 jb =""+logoutInfo.jb;
			 ld =""+logoutInfo.ld;
		}

			switch (reasonCode) {
				case 0:
					reason1 ="主动退出";
					break;
				case 1:
					reason1 ="不满足密码或手机号期限要求";
					break;
				case 2:
					reason1="不满足资产要求";
					break;
				case 3:
					reason1="不满足全部要求";
					break;
			}
		EventReporter.getInstance().report(
				new ReportEvent(KGRingApplication
						.getMyApplication().getApplication(),
						TrackEvent.ACCOUNT_CANCEL_INTERRUPT_STAT)
						.setIntVar1(ld)
						.setIntVar2(jb)
						.setStringVar1(reason1));
		Map<String, String> map = new HashMap<>();
		map.put("reason1",reason1);
		map.put("reason2",type);
		StatisticsUtil.onEventWithMap(this,
				"V452_writeoff_break",map);
	}

	/**
	 * Resets the signed-in account's local state: bind and auto-login flags, carrier phone
	 * numbers, adolescent-mode timers, global session fields and cached user data. Observers are
	 * then notified.
	 */
	public void clearUserData() {
		// The bind-flag key includes the current user id, so it is read here, before the later
		// steps clear the id and the user data.
		CommonPrefs.saveBoolean(this, KGRingApplication
				.getMyApplication().getUserId() + "have_bind", false);
		CommonPrefs.saveBoolean(this, "auto_login", false);
		CommonPrefs.saveString(KGRingApplication
				.getMyApplication().getApplication(),
				PrefKeys.cmmDefaultColorRingKey, "");

		RingtonePrefs.setCmmPhoneNum(KGRingApplication
				.getMyApplication().getApplication().getApplicationContext(), "");
		RingtonePrefs.setCtmPhoneNum(KGRingApplication
				.getMyApplication().getApplication().getApplicationContext(), "");
		RingtonePrefs.setUncPhoneNum(KGRingApplication
				.getMyApplication().getApplication().getApplicationContext(), "");

		CommonPrefs.saveLong(KGRingApplication.getMyApplication().getApplication(), PrefKeys.ringAdolescentTimeKey, 0L);
		CommonPrefs.saveLong(KGRingApplication.getMyApplication().getApplication(), PrefKeys.ringAdolescentFirstTimeKey, 0L);

		CommonPrefs.saveLong(KGRingApplication.getMyApplication().getApplication(), PrefKeys.ringVideoAdolescentOutTimeKey, 0L);
		// Exceptions from the global preferences are printed, so the clears below still run.
		try {
			RingtoneGlobalPreferences.getInstance().setUserId("");
			RingtoneGlobalPreferences.getInstance().setSessionId("");
			RingtoneGlobalPreferences.getInstance().setAutoLogin(false);
			RingtoneGlobalPreferences.getInstance().setKugouId("0");
			RingtoneGlobalPreferences.getInstance().setOauthType(-1);
			RingtoneGlobalPreferences.getInstance().setUserKey(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Guest mode is what LookupOrShareActivity checks before it allows an upload.
		KGRingApplication.getMyApplication().setIsGuest(true);
		CommonPrefs.saveString(this, "session_id", null);
		CommonPrefs.saveString(this, "login_user_id", null);
		CommonPrefs.saveInt(this, PrefKeys.currentTKey, 0);
		EventHelper.postCode(20);
		KGRingApplication
				.getMyApplication().setUserData(null);

		try {
			// Observers of the user URI are told about the change with what code 103. A failure
			// here is printed and ignored.
			getContentResolver().notifyChange(
					UriBuilder
							.of(UserContract._URI_)
							.setWhat(103)
							.build(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes first to the top back-stack fragment, found by using the entry's name as its
		// tag. LogoutFragment handles it through goBack, and any other fragment is popped. With an
		// empty stack or no matching fragment, the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment f = null;
			int count = fm.getBackStackEntryCount();
			if (count > 0) {
				f = fm.findFragmentByTag(fm.getBackStackEntryAt(
						count - 1).getName());
			}

			if (f != null) {
				if (f instanceof LogoutFragment) {
					((LogoutFragment) f).goBack();
					return true;
				}

				FragmentSwitcher.popBackStack(getSupportFragmentManager());
				return true;
			}

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exit that did not complete the cancellation, such as the back key, sends the
		// interruption report.
		if (!logoutSucceeded) {
			reportWriteoffBreak();
		}
	}
}
