/*
 * Static helpers that build intents for the app's screens and start them. Most wrappers pack a
 * screen's extras into a Bundle under fixed string keys and pass it to openActivityWithIntent.
 * That method attaches the optional action, extras and flag, adds a new-task flag for non-Activity
 * contexts, and can finish the calling Activity. The receiving screens must read the same key
 * strings and the same int codes. Some paths also keep state outside the intent: an
 * application-wide video list, login and phone preferences, and wallpaper preferences and
 * repositories. The two ringtone-order flows check guest state, phone numbers and the SIM setting
 * first. Each then opens an order web page, starts a caller-supplied intent, or shows the
 * CrbtManager authorization dialog.
 */
package com.zaltatro.android.ringtone.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;

import com.lanbetec.ktv.basics.KTVApplication;
import com.lanbetec.ktv.message.MessageCenterActivity;
import com.zaltatro.android.ringtone.OutCall.OutCallCutVideoActivity;
import com.zaltatro.android.ringtone.OutCall.OutCallVideoActivity;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.activity.AlarmRingtoneActivity;
import com.zaltatro.android.ringtone.activity.BillActivity;
import com.zaltatro.android.ringtone.activity.ColockRepeatActivity;
import com.zaltatro.android.ringtone.activity.ExchangeBillActivity;
import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.activity.KGMusicMakeActivity;
import com.zaltatro.android.ringtone.activity.KGTopicRingtoneActivity;
import com.zaltatro.android.ringtone.activity.ModifyBackgroundActivity;
import com.zaltatro.android.ringtone.activity.PackRingtoneHomePageActivity;
import com.zaltatro.android.ringtone.activity.QuitActivity;
import com.zaltatro.android.ringtone.activity.RingtoneDetailActivity;
import com.zaltatro.android.ringtone.activity.ServOpenPageTryActivity;
import com.zaltatro.android.ringtone.activity.SingerHomePageActivity;
import com.zaltatro.android.ringtone.activity.VideoPreviewActivity;
import com.zaltatro.android.ringtone.activity.VideoSelectActivity;
import com.zaltatro.android.ringtone.activity.VideoSetActivity;
import com.zaltatro.android.ringtone.activity.WithdrawDetailActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.buyRingtone.PayChecker;
import com.zaltatro.android.ringtone.check.CheckActivity;
import com.zaltatro.android.ringtone.crbt.CrbtManager;
import com.zaltatro.android.ringtone.database.repository.VideoShowRepository;
import com.zaltatro.android.ringtone.firstpage.adolescent.AdolescentActivity;
import com.zaltatro.android.ringtone.firstpage.classify.ClassifySongTabActivity;
import com.zaltatro.android.ringtone.firstpage.life.LiveListActivity;
import com.zaltatro.android.ringtone.firstpage.video.VideoListActivity;
import com.zaltatro.android.ringtone.firstpage.video.VideoRingcenterListActivity;
import com.zaltatro.android.ringtone.help.HelpActivity;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.message.msgcenter.MessageListActivity;
import com.zaltatro.android.ringtone.model.ClassiflyTabList;
import com.zaltatro.android.ringtone.model.MakeMusic;
import com.zaltatro.android.ringtone.model.MergeVideo;
import com.zaltatro.android.ringtone.model.OutCallHistoryBean;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.model.WithDraw;
import com.zaltatro.android.ringtone.ringcommon.entity.OutCallUser;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.search.SearchActivity;
import com.zaltatro.android.ringtone.songSheet.collect.CollectionActivity;
import com.zaltatro.android.ringtone.space.SpaceActivity;
import com.zaltatro.android.ringtone.uploadring.DiyToUploadActivity;
import com.zaltatro.android.ringtone.uploadring.MakeMusicActivity;
import com.zaltatro.android.ringtone.video.VideoToGuideActivity;
import com.zaltatro.android.ringtone.video.detail.VideoDetailActivity;
import com.zaltatro.android.ringtone.video.detail.dialog.ResultCallback;
import com.zaltatro.android.ringtone.video.merge.HandlerHolder;
import com.zaltatro.android.ringtone.video.merge.VideoMergeActivity;
import com.zaltatro.android.ringtone.video.upload.VideoChoseUploadActivity;
import com.zaltatro.android.ringtone.video.upload.VideoUploadActivity;
import com.zaltatro.android.ringtone.webview.WebViewActivity;
import com.zaltatro.android.ringtone.webview.WebViewForClientActivity;
import com.zaltatro.android.ringtone.webview.WebViewHActivity;
import com.zaltatro.android.ringtone.withdraw.WithdrawBankActivity;
import com.zaltatro.android.util.StringUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.common.permission.PermissionChecker;
import com.zaltatro.sourcemix.entity.VideoPhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class has no fields, and every method in it is public and static, so callers use it without
 * creating an instance.
 */
public class PageNavigator {
	public static void openActivity(Context context, Class<?> target,
			boolean finish) {
		openActivityWithIntent(context, target, null, null, -1, finish);
	}

	public static void openActivityWithAction(Context context,
			Class<?> target, String action, boolean finish) {
		openActivityWithIntent(context, target, null, action, -1, finish);
	}

	public static void openActivityWithBundle(Context context,
			Class<?> target, Bundle bundle, boolean finish) {
		openActivityWithIntent(context, target, bundle, null, -1, finish);
	}

	/**
	 * Central launcher that the other wrappers delegate to. The action is applied only when
	 * non-null and the extras only when the bundle is non-null. extFlag is added only when it
	 * differs from -1, which is why openActivity, openActivityWithAction and
	 * openActivityWithBundle all pass -1 to mean "no extra flag".
	 */
	public static void openActivityWithIntent(Context context,
			Class<?> target, Bundle bundle, String action, int extFlag,
			boolean finish) {
		Intent i = new Intent(context, target);

		if (action != null)
			i.setAction(action);

		if (bundle != null)
			i.putExtras(bundle);

		if (extFlag != -1)
			i.addFlags(extFlag);

		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity, such as the application context.
		if (!(context instanceof Activity)) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		context.startActivity(i);
		// The caller is finished only after startActivity has been issued. A non-Activity context
		// ignores finish, so passing true there has no effect.
		if (finish && context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/**
	 * SearchActivity receives page_type 1 from this entry. openSearchPageForOutCall sends
	 * page_type 3 together with an out-call user, and that int is what separates the two entries.
	 */
	public static void openSearchPage(Activity mActivity, boolean finish) {
		Bundle bundle = new Bundle();
		bundle.putInt("page_type", 1);
		openActivityWithIntent(mActivity, SearchActivity.class, bundle, null,
				-1, finish);
	}

	/**
	 * WebViewActivity gets the address under key_url. openWebPageWithTitle uses the same key but
	 * targets WebViewForClientActivity and adds key_title.
	 */
	public static void openWebPage(Context mContext, String url,
			boolean finish) {
		Bundle bundle = new Bundle();
		bundle.putString("key_url", url);
		openActivityWithBundle(mContext, WebViewActivity.class, bundle, finish);
	}

	public static void openWebPageWithTitle(Context mContext, String title,
			String url, boolean finish) {
		Bundle bundle = new Bundle();
		bundle.putString("key_url", url);
		bundle.putString("key_title", title);
		openActivityWithBundle(mContext, WebViewForClientActivity.class,
				bundle, finish);
	}

	/**
	 * Builds an implicit ACTION_VIEW intent for the parsed URI, so the system picks the app that
	 * handles it. Unlike openActivityWithIntent, this path adds no new-task flag for a
	 * non-Activity context.
	 */
	public static void openUrlInBrowser(Context mContext, String url,
			boolean finish) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(it);
	}

	public static void openSingerHomePage(Activity mActivity, String singerName,
			boolean finish) {
		Bundle mBundleData = new Bundle();
		mBundleData.putString("singerName", singerName);

		PageNavigator.openActivityWithBundle(mActivity,
				SingerHomePageActivity.class, mBundleData, finish);
	}

	/**
	 * Same bundle as openSingerHomePage plus behName and the play id. The key is spelled
	 * umend_id_play while the parameter is umen_id_play; receivers read the key.
	 */
	public static void openSingerHomePageWithBehavior(Activity mActivity,
			String singerName, String umen_id_play, String behName,
			boolean finish) {
		Bundle mBundleData = new Bundle();
		mBundleData.putString("singerName", singerName);
		mBundleData.putString("behName", behName);
		mBundleData.putString("umend_id_play", umen_id_play);

		PageNavigator.openActivityWithBundle(mActivity,
				SingerHomePageActivity.class, mBundleData, finish);
	}

	public static void openPackRingtoneHomePage(Activity mActivity, int ctid,
			String chartname, String url, boolean finish) {
		Bundle mBundleData = new Bundle();
		mBundleData.putInt("ctId", ctid);
		mBundleData.putString("chartname", chartname);
		mBundleData.putString("url", url);

		PageNavigator.openActivityWithBundle(mActivity,
				PackRingtoneHomePageActivity.class, mBundleData, finish);
	}

	/**
	 * The color argument is stored under the key "type", the banner under bannerUrl and appId
	 * under umend_id_play. isFromPush is always false on this path, so KGTopicRingtoneActivity
	 * never sees a push entry from here.
	 */
	public static void openKGTopicRingtonePage(Context mContext, int topicid,
			String name, String bannerurl, String appId, boolean finish,
			String color) {
		Bundle mBundleData = new Bundle();
		mBundleData.putInt("topicid", topicid);
		mBundleData.putString("name", name);
		mBundleData.putString("type", color);
		mBundleData.putString("bannerUrl", bannerurl);
		mBundleData.putString("umend_id_play", appId);
		mBundleData.putBoolean("isFromPush", false);

		PageNavigator.openActivityWithBundle(mContext,
				KGTopicRingtoneActivity.class, mBundleData, finish);
	}

	/**
	 * The song info travels as a Serializable under song_info. openClassifySongTabPage sends an
	 * empty bundle instead, so that screen sees no song_info key.
	 */
	public static void openClassifySongTabWithInfo(Activity mActivity,
			ClassiflyTabList.SonInfot songInfo, boolean finish) {
		Bundle mBundleData = new Bundle();
		mBundleData.putSerializable("song_info", songInfo);
		PageNavigator.openActivityWithBundle(mActivity,
				ClassifySongTabActivity.class, mBundleData, finish);
	}

	public static void openClassifySongTabPage(Activity mActivity, boolean finish) {
		PageNavigator.openActivityWithBundle(mActivity,
				ClassifySongTabActivity.class, new Bundle(), finish);
	}

	/**
	 * 帮助
	 */
	public static void openHelpPage(Activity mActivity, boolean finish) {
		PageNavigator.openActivity(mActivity, HelpActivity.class, finish);
	}

	/**
	 * 打开登录页面
	 */
	public static void openCheckPageForResult(Activity mContext, int requestCode) {
		// Opens the login screen with song_info 0 through startActivityForResult. The outcome
		// therefore returns to mContext's onActivityResult with the same requestCode. This path
		// bypasses openActivityWithIntent, so no caller is finished.
		Intent i = new Intent(mContext, CheckActivity.class);
		Bundle mBundleData = new Bundle();
		mBundleData.putInt("song_info", 0);
		if (mBundleData != null) {
			i.putExtras(mBundleData);
		}
		mContext.startActivityForResult(i, requestCode);
	}

	/**
	 * 打开登录页面 没有依赖页面结果
	 */
	public static void openCheckPage(Context mContext, int type,
			boolean isSwitch, boolean finish) {
		// Type 0 resets guest state through LoginStateCleaner before the login screen starts;
		// other types leave the current session alone. The type is forwarded to CheckActivity as
		// song_info.
		if (type == 0) {
			LoginStateCleaner.clearGuestState();
		}
		if (isSwitch) {
			// Event code 20 is posted through EventHelper when isSwitch is true, before the login
			// screen is launched.
			EventHelper.postCode(20);
		}
		Bundle mBundleData = new Bundle();
		mBundleData.putInt("song_info", type);
		openActivityWithBundle(mContext, CheckActivity.class, mBundleData,
				finish);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is set unconditionally, so this works from services, receivers or the
	 * application context.
	 */
	public static void openServOpenPageTry(Context context) {
		Intent i = new Intent(context, ServOpenPageTryActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * The flag is also set unconditionally here. The contact-permission extra is added only when
	 * readContacts is true, and as the string "true" rather than a boolean, so the receiver sees
	 * either that string or no key at all.
	 */
	public static void openMainPage(Context context, boolean readContacts) {
		Intent i = new Intent(context, KGMainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (readContacts)
			i.putExtra("show_read_contact_perm", "" + readContacts);
		context.startActivity(i);
	}

	public static void openCheckPageWithVideo(Context context,
			VideoShow videoShow, int type, boolean isSwitch, boolean finish) {
		// Type 0 clears the login state inline before launch: auto_login false, guest flag on,
		// session_id and login_user_id set to null, and the current key reset to 0 in both
		// CommonPrefs and the global preferences.
		if (type == 0) {
			CommonPrefs.saveBoolean(context, "auto_login", false);
			KGRingApplication.getMyApplication().setIsGuest(true);
			CommonPrefs.saveString(context, "session_id", null);
			CommonPrefs.saveString(context, "login_user_id", null);
			CommonPrefs.saveInt(context, PrefKeys.currentTKey, 0);
			RingtoneGlobalPreferences.getInstance().setUserKey(0);
		}

		if (isSwitch) {
			EventHelper.postCode(20);
		}

		Bundle mBundleData = new Bundle();
		mBundleData.putInt("song_info", type);
		// Besides the login type, the VideoShow goes to CheckActivity as a Parcelable under
		// collect_vshow.
		mBundleData.putParcelable("collect_vshow", videoShow);
		openActivityWithBundle(context, CheckActivity.class, mBundleData,
				finish);
	}

	/**
	 * 退出登录
	 */
	public static void openQuitPageWithFlag(Activity mActivity, int flag,
			boolean finish) {
		// The flag is sent under the key isPersion. openQuitPage opens the same screen with no
		// extras.
		Bundle mBundleData = new Bundle();
		mBundleData.putInt("isPersion", flag);

		PageNavigator.openActivityWithBundle(mActivity, QuitActivity.class,
				mBundleData, finish);
	}

	public static void openQuitPage(Activity mActivity, boolean finish) {
		PageNavigator.openActivity(mActivity, QuitActivity.class, finish);
	}

	public static void openColockRepeatPage(Activity mActivity, boolean finish) {
		PageNavigator.openActivity(mActivity, ColockRepeatActivity.class,
				finish);
	}

	public static void openAlarmRingtonePage(Activity mActivity, boolean finish) {
		PageNavigator.openActivity(mActivity, AlarmRingtoneActivity.class,
				finish);
	}

	public static void openWithdrawDetailPage(Activity mActivity,
			String time, String tip, boolean finish) {
		Bundle bundle = new Bundle();
		bundle.putString("time", time);
		bundle.putString("tip", tip);
		PageNavigator.openActivityWithBundle(mActivity,
				WithdrawDetailActivity.class, bundle, finish);
	}

	public static void openSpacePage(Context mContext, String info_id,
			boolean finish) {
		// The statistic is logged with the application context on every call, before navigation.
		// user_type is always 1 here.
		StatisticsUtil.onEvent(KTVApplication.getAppContext(),
				"V390_userhome_click");
		Bundle mBundleData = new Bundle();
		mBundleData.putString("User_Info", info_id);
		mBundleData.putInt("user_type", 1);
		openActivityWithBundle(mContext, SpaceActivity.class, mBundleData,
				finish);
	}

	/**
	 * Same target and user_type as openSpacePage, plus user_message 1 and a title. No statistic is
	 * logged on this path.
	 */
	public static void openSpacePageWithMessage(Activity mActivity,
			String info_id, String title, boolean finish) {
		Bundle mBundleData = new Bundle();
		mBundleData.putString("User_Info", info_id);
		mBundleData.putInt("user_type", 1);
		mBundleData.putInt("user_message", 1);
		mBundleData.putString("user_message_title", title);
		openActivityWithBundle(mActivity, SpaceActivity.class, mBundleData,
				finish);
	}

	public static void openModifyBackgroundPage(Activity mActivity,
			boolean finish) {
		PageNavigator
				.openActivity(mActivity, ModifyBackgroundActivity.class, finish);
	}

	public static void openExchangeBillPage(Activity mActivity, boolean finish) {
		PageNavigator.openActivity(mActivity, ExchangeBillActivity.class,
				finish);
	}

	public static void openBillPage(Activity mActivity, boolean finish) {
		PageNavigator.openActivity(mActivity, BillActivity.class, finish);
	}

	/**
	 * type is fixed to 3 and no ringtone is sent. The three variants below let the caller choose
	 * type and pass the ringtone under the key RINGTONG.
	 */
	public static void openDiyToUploadPage(Activity mContext, boolean finish) {
		Bundle mBundleData = new Bundle();
		mBundleData.putInt("type", 3);
		openActivityWithBundle(mContext, DiyToUploadActivity.class, mBundleData,
				finish);
	}

	public static void openDiyToUploadWithRingtone(Activity mActivity,
			int type, Ringtone ringtone, boolean finish) {
		Bundle mBundleData = new Bundle();
		mBundleData.putSerializable("RINGTONG", ringtone);
		mBundleData.putInt("type", type);
		PageNavigator.openActivityWithBundle(mActivity,
				DiyToUploadActivity.class, mBundleData, finish);
	}

	/**
	 * Adds the source string under "from" to the ringtone and type extras.
	 */
	public static void openDiyToUploadWithSource(Activity mActivity, int type,
			Ringtone ringtone, String from, boolean finish) {
		Bundle mBundleData = new Bundle();
		mBundleData.putSerializable("RINGTONG", ringtone);
		mBundleData.putInt("type", type);
		mBundleData.putString("from", from);
		PageNavigator.openActivityWithBundle(mActivity,
				DiyToUploadActivity.class, mBundleData, finish);
	}

	/**
	 * Adds makeType under finishmake to the ringtone and type extras.
	 */
	public static void openDiyToUploadWithFinishFlag(Activity mActivity,
			int type, Ringtone ringtone, int makeType, boolean finish) {
		Bundle mBundleData = new Bundle();
		mBundleData.putSerializable("RINGTONG", ringtone);
		mBundleData.putInt("type", type);
		mBundleData.putInt("finishmake", makeType);

		PageNavigator.openActivityWithBundle(mActivity,
				DiyToUploadActivity.class, mBundleData, finish);
	}

	/**
	 * The String id is stored with putSerializable, which compiles because String is Serializable;
	 * the stored value is still the String.
	 */
	public static void openLiveListPage(Activity activity,
			String livd_app_id, boolean finish) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("live_app_id", livd_app_id);
		openActivityWithBundle(activity, LiveListActivity.class, bundle, finish);
	}

	public static void openMessageListPage(Context context, boolean finish) {
		PageNavigator.openActivity(context, MessageListActivity.class, finish);
	}

	/**
	 * An empty bundle is passed, so MessageCenterActivity receives no extras from this path.
	 */
	public static void openMessageCenterPage(Activity activity,boolean finish){
		Bundle mBundleData = new Bundle();
		PageNavigator.openActivityWithBundle(activity, MessageCenterActivity.class, mBundleData,
				finish);
	}

	public static void openCollectionPage(Activity activity, boolean finish) {
		PageNavigator.openActivity(activity, CollectionActivity.class, finish);
	}

	/**
	 * 智能彩铃
	 */
	public static void openOrderRingtone(String mSongId, Activity activity,
			boolean finish, Intent pendingIntent) {
		// Entry gate. && binds tighter than ||, so this passes for a logged-in user whose user
		// data has a phone, or for anyone, guest or not, when ToolUtils reports an operator phone.
		// For example, a guest with an operator phone passes, while a logged-in user with neither
		// phone falls to the final else.
		if (!KGRingApplication.getMyApplication().isGuest()
				&& !TextUtils.isEmpty(KGRingApplication.getMyApplication().getUserData().phone)
				|| !TextUtils.isEmpty(ToolUtils.getOperatorPhone(activity))) {
			// The "cmm" SIM setting leads to the order web page with a songId query. Any other
			// value goes through the token checks below and then starts pendingIntent directly.
			if (ImsiUtils.getSimSetting(KGRingApplication.getMyApplication().getApplication()).equals("cmm")) {

				// The id is prefixed with an empty string, so a null mSongId becomes the text
				// "null" in the query rather than a null map value.
				Map<String, String> otherParams = new HashMap<String, String>();
				otherParams.put("songId", "" + mSongId);

				// A guest without an operator phone gets the auth dialog, type 0 with the song id,
				// and returns before any page opens.
				if (KGRingApplication.getMyApplication().isGuest()) {
					if (TextUtils.isEmpty(ToolUtils.getOperatorPhone(activity))) {
						CrbtManager
								.getInstance()
								.showAuthDialog(activity,
										0,
										mSongId);
						return;
					}
				} else {

					// Any exception while resolving the phone is printed and swallowed. Control
					// then falls through to opening the order page.
					try {
						if (!TextUtils
								.isEmpty(KGRingApplication.getMyApplication().getUserData().phone)
								|| !TextUtils.isEmpty(ToolUtils
										.getOperatorPhone(activity))) {

							// Phone resolution when user data has a phone: the stored login_acount
							// preference comes first. If that is empty and there is no operator
							// phone, the user-data phone is used. If it is empty and an operator
							// phone exists, RingtonePrefs.getCmmPhoneNum is used. When user data
							// has no phone, getCmmPhoneNum is used directly.
							String phone = "";
							if (!TextUtils
									.isEmpty(KGRingApplication.getMyApplication().getUserData().phone)) {
								phone = CommonPrefs
										.getString(
												KGRingApplication.getMyApplication()
														.getApplication().getApplicationContext(),
												"login_acount");

								if (TextUtils.isEmpty(phone)) {
									if (TextUtils.isEmpty(ToolUtils
											.getOperatorPhone(activity))) {
										phone = KGRingApplication.getMyApplication().getUserData().phone;
										// No phone from any source leads to the auth dialog with
										// type 1 and an empty id.
										if (TextUtils.isEmpty(phone)) {
											CrbtManager.getInstance().showAuthDialog(
													activity,
													1, "");
											return;
										}
									} else {
										phone = RingtonePrefs
												.getCmmPhoneNum(KGRingApplication
														.getMyApplication().getApplication());
									}
								}
							} else {
								phone = RingtonePrefs
										.getCmmPhoneNum(KGRingApplication
												.getMyApplication().getApplication());
							}

							// Validity is checked on AccountCodec.encode(phone), not on the raw
							// number.
							boolean isValidPhoneNum = ToolUtils
									.isValidPhone(AccountCodec
											.encode(phone));
							// An invalid number is wiped from login_acount so later attempts don't
							// reuse it. Then the auth dialog opens with type 0 and no song id.
							if (!isValidPhoneNum) {
								// 无效则移出
								CommonPrefs.saveString(KGRingApplication
										.getMyApplication().getApplication()
										.getApplicationContext(),
										"login_acount", "");
								CrbtManager.getInstance().showAuthDialog(
										activity,
										0,
										"");
								return;
							}

						} else {

							// Neither a user-data phone nor an operator phone: the auth dialog
							// opens with the song id, and nothing else happens.
							CrbtManager.getInstance().showAuthDialog(activity,
									0,
									mSongId);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				RingApi.getInstance();
				// The query string built from otherParams, whose only entry is songId, is appended
				// to the fixed page address. The page opens in WebViewHActivity under key_url, and
				// finish is honored here.
				String url = "http://ringtone.example/order/rAndroid/index.html";
				url = url
						+ RingApi.buildQuery(otherParams);
				Bundle b = new Bundle();
				b.putString("key_url", url);
				PageNavigator.openActivityWithBundle(activity,
						WebViewHActivity.class, b, finish);
				return;
			} else {

				String tokenExit = CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication(),
						"access_token");

				// "unc" SIM: a missing access_token, or the stored failure flag set to true, stops
				// the flow. pendingIntent is handed to CrbtManager.setNextIntent before the auth
				// dialog, as in the final else.
				if (ImsiUtils.getSimSetting(KGRingApplication.getMyApplication().getApplication())
						.equals("unc")
						&& (TextUtils.isEmpty(tokenExit) || CommonPrefs
								.getBoolean(KGRingApplication.getMyApplication().getApplication(),
										"RINGTON_UNC_TOKEN_IS_FAILURE"))) {
					CrbtManager.getInstance().setNextIntent(pendingIntent);

					CrbtManager.getInstance().showAuthDialog(activity,
							0, mSongId);
					return;
				}
				// "ctm" SIM: the flow needs both an operator phone and a stored ctm_crbt_token. If
				// either is missing, pendingIntent is handed to CrbtManager and the auth dialog
				// opens.
				if (ImsiUtils.getSimSetting(KGRingApplication.getMyApplication().getApplication())
						.equals("ctm")
						&& (TextUtils
								.isEmpty(ToolUtils.getOperatorPhone(KGRingApplication.getMyApplication().getApplication()))
								|| TextUtils.isEmpty(""
										+ CommonPrefs.getString(
												KGRingApplication.getMyApplication().getApplication()
														.getApplicationContext(),
												"ctm_crbt_token")))) {
					CrbtManager.getInstance().setNextIntent(pendingIntent);

					CrbtManager.getInstance().showAuthDialog(activity,
							0, mSongId);
					return;
				}
				// Once the checks pass, the caller's pendingIntent is started directly. SIM values
				// other than unc and ctm reach this line with no token check. Only unc and ctm
				// then log a click statistic.
				activity.startActivity(pendingIntent);
				if (ImsiUtils.getSimSetting(KGRingApplication.getMyApplication().getApplication())
						.equals("unc")) {
					StatisticsUtil.onEvent(KGRingApplication.getMyApplication()
							.getApplication().getApplicationContext(),
							"V437_liantong_ringlist_set_click");
				} else if (ImsiUtils.getSimSetting(
						KGRingApplication.getMyApplication().getApplication()).equals(
						"ctm")) {
					StatisticsUtil.onEvent(KGRingApplication.getMyApplication()
							.getApplication().getApplicationContext(),
							"V437_dianxin_ringlist_set_click");
				}
			}
		} else {
			// Failing the entry gate stores pendingIntent in CrbtManager and shows the auth dialog
			// with type 0 and the song id.
			CrbtManager.getInstance().setNextIntent(pendingIntent);
			CrbtManager.getInstance().showAuthDialog(activity,
					0, mSongId);
		}
	}

	/**
	 * 智能彩铃
	 */
	public static void openRingtoneOrderPage(Activity activity, boolean finish) {
		// Nothing is ever put into this map, so the appended query is whatever RingApi.buildQuery
		// yields for an empty map.
		Map<String, String> otherParams = new HashMap<String, String>();

		// Every auth dialog in this method uses type 1 with an empty id. openOrderRingtone mostly
		// passes type 0 with the song id.
		if (KGRingApplication.getMyApplication().isGuest()) {
			if (TextUtils.isEmpty(ToolUtils.getOperatorPhone(activity))) {
				CrbtManager.getInstance().showAuthDialog(activity,
						1,
						"");
				return;
			}
		} else {
			// There is no SIM check here. A non-guest's phone is validated only when user data has
			// a phone; otherwise an operator phone alone is enough to continue.
			try {
				if (!TextUtils
						.isEmpty(KGRingApplication.getMyApplication().getUserData().phone)
						|| !TextUtils
								.isEmpty(ToolUtils.getOperatorPhone(activity))) {

					if (!TextUtils
							.isEmpty(KGRingApplication.getMyApplication().getUserData().phone)) {
						String phone = CommonPrefs.getString(
								KGRingApplication.getMyApplication()
										.getApplication().getApplicationContext(),
								"login_acount");

						// Same fallback order as openOrderRingtone. The stored login_acount is
						// used when present; otherwise the user-data phone if there is no operator
						// phone, else getCmmPhoneNum.
						if (TextUtils.isEmpty(phone)) {
							if (TextUtils.isEmpty(ToolUtils
									.getOperatorPhone(activity))) {
								phone = KGRingApplication.getMyApplication().getUserData().phone;
								if (TextUtils.isEmpty(phone)) {
									CrbtManager.getInstance().showAuthDialog(activity,
											1, "");
									return;
								}
							} else {
								phone = RingtonePrefs
										.getCmmPhoneNum(KGRingApplication
												.getMyApplication().getApplication());
							}
						}

						boolean isValidPhoneNum = ToolUtils
								.isValidPhone(AccountCodec.encode(phone));
						// An invalid number clears login_acount and shows the auth dialog instead
						// of the order page.
						if (!isValidPhoneNum) {
							// 无效则移出
							CommonPrefs.saveString(KGRingApplication
									.getMyApplication().getApplication()
									.getApplicationContext(), "login_acount", "");
							CrbtManager.getInstance().showAuthDialog(activity,
									1, "");
							return;
						}
					} else {
						RingtonePrefs
								.getCmmPhoneNum(KGRingApplication
										.getMyApplication().getApplication());
					}

				} else {
					CrbtManager.getInstance().showAuthDialog(activity,
							1, "");
					return;
				}
			} catch (Exception e) {
				// A swallowed exception still leads on to the order page below.
				e.printStackTrace();
			}
		}
		
		RingApi.getInstance();
		// Reached by guests with an operator phone and by non-guests who passed the checks. The
		// fixed address plus the query opens in WebViewHActivity.
		String url = "http://ringtone.example/order/raWork/index.html";
		url = url
				+ RingApi.buildQuery(otherParams);
		Bundle b = new Bundle();
		b.putString("key_url", url);

		PageNavigator.openActivityWithBundle(activity,
				WebViewHActivity.class, b, finish);
	}

	/**
	 * Opens CheckActivity, not DiyToUploadActivity, with song_info 3 and the source under
	 * login_fo. openCheckPageForLogin is identical except that it sends song_info 4.
	 */
	public static void openDiyToUploadEdit(Context context, String from,
			boolean finish) {
		Bundle mBundleData = new Bundle();
		mBundleData.putInt("song_info", 3);
		mBundleData
				.putString("login_fo", from);
		openActivityWithBundle(context, CheckActivity.class, mBundleData,
				finish);
	}

	public static void openCheckPageForLogin(Context context, String from,
			boolean finish) {
		Bundle mBundleData = new Bundle();
		mBundleData.putInt("song_info", 4);
		mBundleData
				.putString("login_fo", from);
		openActivityWithBundle(context, CheckActivity.class, mBundleData,
				finish);
	}

	/**
	 * The WithDraw record is passed as a Parcelable under recharge, with the history int beside
	 * it.
	 */
	public static void openWithdrawBankPage(Context context, WithDraw recharge,
			int history, boolean finish) {
		Bundle mBundleData = new Bundle();
		mBundleData.putParcelable("recharge", recharge);
		mBundleData.putInt("history", history);
		openActivityWithBundle(context, WithdrawBankActivity.class,
				mBundleData, finish);
	}

	public static void openMusicMakeEditor(Context context, String path,
			int duration, int ring_name, Ringtone ringtone) {
		// Uses the EDIT action with a data URI parsed from path. setClass then makes the intent
		// explicit, so only KGMusicMakeActivity receives it.
		Intent intent = new Intent("android.intent.action.EDIT",
				Uri.parse(path));
		intent.setClass(context, KGMusicMakeActivity.class)
				.putExtra("duration", duration)
				.putExtra("from_ring_type", ring_name)
				.putExtra("DETAIL_RINGTONE", ringtone);
		context.startActivity(intent);
	}

	public static boolean playOrEditRingtone(Context context,
			Ringtone ringtone, int mIsCollect) {

		// Returns whether anything was done. mIsCollect 2 applies the ringtone through
		// HandlerHolder.handler, but only while that handler is set. mIsCollect 1 opens the
		// editor. For example, 2 with a null handler skips both branches and returns false.
		boolean hasHandleAction = false;
		if (HandlerHolder.handler != null && mIsCollect == 2) {
			hasHandleAction = true;
			HandlerHolder.handler.applyRingtone(context, ringtone);
		} else if (mIsCollect == 1) {
			hasHandleAction = true;
			PageNavigator.openMusicMakeEditor(context, ringtone.getFilePath(),
					ringtone.getDuration(), ringtone.from_ring_type, ringtone);
		}
		return hasHandleAction;
	}

	/**
	 * Always opens without finishing the caller. tag and from are boxed ints stored with
	 * putSerializable. openRingtoneDetailWithMessage fixes DETAIL_FROM to 1, and
	 * openRingtoneDetailPage also omits DETAIL_TAG.
	 */
	public static void openRingtoneDetailWithTag(Context context,
			Ringtone ringtone, int from, boolean show, int tag) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("DETAIL_SHOW_MESSAGE", show);
		bundle.putSerializable("DETAIL_RINGTONE", ringtone);
		bundle.putSerializable("DETAIL_TAG", tag);
		bundle.putSerializable("DETAIL_FROM", from);
		openActivityWithBundle(context, RingtoneDetailActivity.class, bundle,
				false);
	}

	public static void openRingtoneDetailWithMessage(Context context,
			Ringtone ringtone, boolean show, int tag, boolean finish) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("DETAIL_SHOW_MESSAGE", show);
		bundle.putSerializable("DETAIL_RINGTONE", ringtone);
		bundle.putSerializable("DETAIL_TAG", tag);
		bundle.putSerializable("DETAIL_FROM", 1);
		openActivityWithBundle(context, RingtoneDetailActivity.class, bundle,
				finish);
	}

	public static void openRingtoneDetailPage(Context context,
			Ringtone ringtone, boolean show) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("DETAIL_SHOW_MESSAGE", show);
		bundle.putSerializable("DETAIL_RINGTONE", ringtone);
		bundle.putSerializable("DETAIL_FROM", 1);
		PageNavigator.openActivityWithBundle(context,
				RingtoneDetailActivity.class, bundle, false);
	}

	/**
	 * These video helpers call startActivity directly. No new-task flag is added and the caller is
	 * never finished.
	 */
	public static void openVideoSetPage(Context context, VideoShow videoShow,
			String fo) {
		Intent intent = new Intent(context, VideoSetActivity.class);
		intent.putExtra("video_data", videoShow);
		intent.putExtra("from_info", fo);
		context.startActivity(intent);
	}

	public static void openVideoSetPageForOutCall(Context context,
			VideoShow videoShow, OutCallUser user, String fo) {
		Intent intent = new Intent(context, VideoSetActivity.class);
		intent.putExtra("video_data", videoShow);
		// video_target 1 goes with out_call_user_data to mark the out-call variant;
		// openVideoSetPage sends neither.
		intent.putExtra("video_target", 1);
		intent.putExtra("out_call_user_data", user);
		intent.putExtra("from_info", fo);
		context.startActivity(intent);
	}

	public static void openOutCallCutVideoPage(Context context,
			VideoShow videoData, String fo) {
		Intent intent = new Intent(context, OutCallCutVideoActivity.class);
		intent.putExtra("video_data", videoData);
		intent.putExtra("from_info", fo);
		context.startActivity(intent);
	}

	public static void openOutCallCutVideoPageForUser(Context context,
			VideoShow videoData, OutCallUser outCallUserData, String fo) {
		Intent intent = new Intent(context, OutCallCutVideoActivity.class);
		intent.putExtra("video_data", videoData);
		intent.putExtra("video_target", 1);
		intent.putExtra("out_call_user_data", outCallUserData);
		intent.putExtra("from_info", fo);
		context.startActivity(intent);
	}

	public static void openVideoPreviewPage(Context context, VideoShow videoData) {
		Intent intent = new Intent(context, VideoPreviewActivity.class);
		// VideoPreviewActivity gets an int under preview. This entry sends 2, and the other
		// entries send 3 for cover, 4 for playback, 5 for out-call and 6 for call back.
		intent.putExtra("preview", 2);
		intent.putExtra("video_data", videoData);
		context.startActivity(intent);
	}

	public static void openVideoPreviewForOutCall(Context context,
			VideoShow videoData, OutCallHistoryBean history, String fo) {
		Intent intent = new Intent(context, VideoPreviewActivity.class);
		// The out-call history record rides along under out_call_video_data; the call-back variant
		// uses the same key with preview 6.
		intent.putExtra("preview", 5);
		intent.putExtra("video_data", videoData);
		intent.putExtra("out_call_video_data", history);
		intent.putExtra("from_info", fo);
		context.startActivity(intent);
	}

	public static void openVideoPreviewForCallBack(Context context,
			VideoShow videoData, OutCallHistoryBean history, String fo) {
		Intent intent = new Intent(context, VideoPreviewActivity.class);
		intent.putExtra("preview", 6);
		intent.putExtra("video_data", videoData);
		intent.putExtra("out_call_video_data", history);
		intent.putExtra("from_info", fo);
		context.startActivity(intent);
	}

	public static void openVideoSelectPage(Context context,
			OutCallUser outCallUserData, String fo) {
		Intent intent = new Intent(context, VideoSelectActivity.class);
		intent.putExtra("out_call_user_data", outCallUserData);
		intent.putExtra("from_info", fo);
		// The new-task flag is always set here, unlike the neighbouring video helpers.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openSearchPageForOutCall(Context context,
			OutCallUser outCallUserData) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("page_type", 3);
		intent.putExtra("out_call_user_data", outCallUserData);
		context.startActivity(intent);
	}

	public static void openVideoPreviewPlayback(Context context,
			VideoShow videoData) {
		Intent intent = new Intent(context, VideoPreviewActivity.class);
		intent.putExtra("preview", 4);
		intent.putExtra("video_data", videoData);
		context.startActivity(intent);
	}

	public static void openVideoPreviewCover(Context context, VideoShow videoData) {
		Intent intent = new Intent(context, VideoPreviewActivity.class);
		intent.putExtra("preview", 3);
		intent.putExtra("video_data", videoData);
		context.startActivity(intent);
	}

	/**
	 * The list is not put in the bundle. It is copied into the application-wide
	 * videoDetailShowList, cleared then filled, before launch, so VideoDetailActivity reads the
	 * shared list. If that shared list is null, the copy is skipped and the screen still opens.
	 * The statistic is logged after launch with fo.
	 */
	public static void openVideoDetailList(Activity context,
			List<VideoShow> list, String nextPage, int pos, int showShare, String fo) {
		Bundle bundle = new Bundle();
		bundle.putInt("PAGE_INDEX", 0);
		bundle.putInt("VIDEO_POS", pos);
		bundle.putInt("IS_SHOW_SHARE", showShare);
		bundle.putString("NEXT_PAGE", nextPage);
		bundle.putString("FROM_INFO", fo);
		if (KGRingApplication.getMyApplication().videoDetailShowList != null) {
			KGRingApplication.getMyApplication().videoDetailShowList.clear();
			KGRingApplication.getMyApplication().videoDetailShowList.addAll(list);
		}

		openActivityWithBundle(context, VideoDetailActivity.class, bundle, false);
		StatisticsUtil.onEventWithValue(context, "V430_videoring_click", fo);
	}

  /**
   * Same flow as openVideoDetailList, but with the caller's page index and the extra
   * IS_COMMENT_SHOW. The shared list is not null-checked here, and no statistic is logged.
   */
  public static void openVideoDetailListWithComments(Activity context, int pageIndex, ArrayList<VideoShow> list,
      String nextPage, int pos, int showShare, int showComment, String fo) {
    Bundle bundle = new Bundle();
    bundle.putInt("PAGE_INDEX", pageIndex);
    bundle.putInt("VIDEO_POS", pos);
    bundle.putInt("IS_SHOW_SHARE", showShare);
    bundle.putString("NEXT_PAGE", nextPage);
    bundle.putString("FROM_INFO", fo);

    bundle.putInt("IS_COMMENT_SHOW", showComment);
    // Clearing first means each launch replaces whatever list an earlier detail launch left in the
    // shared field.
    KGRingApplication.getMyApplication().videoDetailShowList.clear();
    KGRingApplication.getMyApplication().videoDetailShowList.addAll(list);

    openActivityWithBundle(context, VideoDetailActivity.class, bundle, false);
  }
	/**
	 * PAGE_INDEX -2 is sent with only VIDEO_ID, leaving the screen to work from the id.
	 */
	public static void openVideoDetailById(Activity context, String id, int showShare, String fo) {
		Bundle bundle = new Bundle();
		bundle.putInt("PAGE_INDEX", -2);
		bundle.putInt("IS_SHOW_SHARE", showShare);
		bundle.putString("VIDEO_ID", id);
		bundle.putString("FROM_INFO", fo);

		openActivityWithBundle(context, VideoDetailActivity.class, bundle, false);
	}

	/**
	 * PAGE_INDEX -1 with share flag 1 and a VideoShow under VIDEO_INFO. openVideoDetailWithShare
	 * sends -3 with share flag 2.
	 */
	public static void openVideoDetailWithShow(Activity context,
			VideoShow show, String fo) {
		Bundle bundle = new Bundle();
		bundle.putInt("PAGE_INDEX", -1);
		bundle.putInt("IS_SHOW_SHARE", 1);
		bundle.putParcelable("VIDEO_INFO", show);
		bundle.putString("FROM_INFO", fo);

		openActivityWithBundle(context, VideoDetailActivity.class, bundle, false);
	}

	public static void openVideoDetailWithShare(Activity context,
			VideoShow show, String fo) {
		Bundle bundle = new Bundle();
		bundle.putInt("PAGE_INDEX", -3);
		bundle.putInt("IS_SHOW_SHARE", 2);
		bundle.putParcelable("VIDEO_INFO", show);
		bundle.putString("FROM_INFO", fo);

		openActivityWithBundle(context, VideoDetailActivity.class, bundle, false);
	}

	/**
	 * Uses the caller's page with share 0 and sends both VIDEO_INFO and VIDEO_ID. show must be
	 * non-null because its video_id is read.
	 */
	public static void openVideoDetailAtPage(Activity context, int page,
			VideoShow show, String fo) {
		Bundle bundle = new Bundle();
		bundle.putInt("PAGE_INDEX", page);
		bundle.putInt("IS_SHOW_SHARE", 0);
		bundle.putParcelable("VIDEO_INFO", show);
		bundle.putString("VIDEO_ID", show.video_id);
		bundle.putString("FROM_INFO", fo);

		openActivityWithBundle(context, VideoDetailActivity.class, bundle, false);
	}

	/**
	 * The photo and the merge variant both go to VideoUploadActivity under their own keys, with
	 * VIDEO_TYPE beside them.
	 */
	public static void openVideoUploadWithPhoto(Activity mActivity,
			VideoPhoto photo, int videoType) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("VIDEO_PHOTO", photo);
		bundle.putInt("VIDEO_TYPE", videoType);
		openActivityWithBundle(mActivity, VideoUploadActivity.class, bundle,
				false);
	}

	public static void openVideoUploadWithMerge(Activity mActivity,
			MergeVideo merge, int videoType) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("VIDEO_MERGE", merge);
		bundle.putInt("VIDEO_TYPE", videoType);
		openActivityWithBundle(mActivity, VideoUploadActivity.class, bundle,
				false);
	}

	/**
	 * Sends the same VIDEO_PHOTO or VIDEO_MERGE keys to VideoSetActivity, plus from_info.
	 */
	public static void openVideoSetWithPhoto(Activity mActivity,
			VideoPhoto photo, int videoType, String fo) {
		Intent intent = new Intent(mActivity, VideoSetActivity.class);
		intent.putExtra("VIDEO_PHOTO", photo);
		intent.putExtra("VIDEO_TYPE", videoType);
		intent.putExtra("from_info", fo);
		mActivity.startActivity(intent);

	}

	public static void openVideoSetWithMerge(Activity mActivity,
			MergeVideo merge, int videoType, String fo) {
		Intent intent = new Intent(mActivity, VideoSetActivity.class);
		intent.putExtra("VIDEO_MERGE", merge);
		intent.putExtra("VIDEO_TYPE", videoType);
		intent.putExtra("from_info", fo);
		mActivity.startActivity(intent);

	}

	public static void openVideoToGuidePage(Activity mActivity,
			VideoShow videoData, String fo) {
		Intent intent = new Intent(mActivity, VideoToGuideActivity.class);
		intent.putExtra("video_data", videoData);
		intent.putExtra("from_info", fo);
		mActivity.startActivity(intent);
		// the guide opens once: the readers of this key (call-ringtone sets, the search tabs) skip it from now on
		CommonPrefs.saveBoolean(mActivity, PrefKeys.videoCallGuildKey, true);
		// overridePendingTransition comes right after startActivity so the guide screen uses these
		// slide animations.
		mActivity.overridePendingTransition(R.anim.apps_buttom_in, R.anim.apps_buttom_out);

	}

	/**
	 * The list pages share the VIDEO_TYPE and VIDEO_FROM keys and differ only in target class.
	 */
	public static void openVideoListPage(Context context, int type, String from) {
		Bundle bundle = new Bundle();
		bundle.putInt("VIDEO_TYPE", type);
		bundle.putString("VIDEO_FROM", from);
		openActivityWithBundle(context, VideoListActivity.class, bundle, false);
	}

	public static void openVideoRingcenterListPage(Context context, int type, String from) {
		Bundle bundle = new Bundle();
		bundle.putInt("VIDEO_TYPE", type);
		bundle.putString("VIDEO_FROM", from);
		openActivityWithBundle(context, VideoRingcenterListActivity.class, bundle, false);
	}

	public static void openOutCallVideoPage(Context context, int type, String from) {
		Bundle bundle = new Bundle();
		bundle.putInt("VIDEO_TYPE", type);
		bundle.putString("VIDEO_FROM", from);
		openActivityWithBundle(context, OutCallVideoActivity.class, bundle, false);
	}

	/**
	 * Same as openVideoRingcenterListPage plus PAGE_TYPE.
	 */
	public static void openVideoRingcenterListWithPage(Context context, int type,
			String from, int pageType) {
		Bundle bundle = new Bundle();
		bundle.putInt("VIDEO_TYPE", type);
		bundle.putString("VIDEO_FROM", from);
		bundle.putInt("PAGE_TYPE", pageType);
		openActivityWithBundle(context, VideoRingcenterListActivity.class, bundle, false);
	}

	public static void openVideoListById(Context context, int type, String id, String fo) {
		Bundle bundle = new Bundle();
		bundle.putInt("VIDEO_TYPE", type);
		bundle.putString("VIDEO_ID", id);
		openActivityWithBundle(context, VideoListActivity.class, bundle, false);
	}

	public static void openVideoListByIdFrom(Context context, int type, String id, String from) {
		Bundle bundle = new Bundle();
		bundle.putInt("VIDEO_TYPE", type);
		bundle.putString("VIDEO_ID", id);
		// VIDEO_FROM is added only when from is non-empty, so for null or "" the receiver finds no
		// key.
		if (!TextUtils.isEmpty(from))
			bundle.putString("VIDEO_FROM", from);
		openActivityWithBundle(context, VideoListActivity.class, bundle, false);
	}

	public static void openVideoListWithShow(Context context, int type, VideoShow show, String from) {
		Bundle bundle = new Bundle();
		bundle.putInt("VIDEO_TYPE", type);
		bundle.putParcelable("VIDEO_INFO", show);
		if (!TextUtils.isEmpty(from))
			bundle.putString("VIDEO_FROM", from);
		openActivityWithBundle(context, VideoListActivity.class, bundle, false);
	}

	public static void openVideoListByClassify(Context context, int type, String classifyId) {
		Bundle bundle = new Bundle();
		bundle.putInt("VIDEO_TYPE", type);
		bundle.putString("VIDEO_ClASSIFY_ID", classifyId);
		openActivityWithBundle(context, VideoListActivity.class, bundle, false);
	}

	/**
	 * 设置为动态壁纸
	 */
	public static void setVideoAsWallpaper(final Activity activity,
			final VideoShow show, final ResultCallback callback) {
		// path and the application context are captured as finals for the runnable and click
		// listener below. The application context keeps those callbacks from holding the activity.
		final String path = show.url;
		final Context context = KGRingApplication.getMyApplication().getApplication();
		// When dynamic wallpaper is supported: the path is saved, the used-video list is cleared,
		// and the show is saved with the callback. The callback is used only in this branch.
		if (AppUtil.isDynamicWallpaperSupported()) {
			ToolUtils.saveLiveWallpaperPath(context, path);
			VideoShowRepository.getInstance().clearUsedVideos();
			VideoShowRepository.getInstance().saveVideoShow(show, callback);

			// The stored wallpaper name falls back to a fixed label when the show has no content.
			RingtoneGlobalPreferences.getInstance().putString(
					PrefKeys.liveWallpaperNameKey,
					TextUtils.isEmpty(show.content) ? "已设置" : show.content);
			// Event 85 carries the show as its payload to any EventHelper listeners.
			EventData eventData = new EventData(85);
			eventData.payload = show ;
			EventHelper.postEvent(eventData);
			StatisticsUtil.onEvent(context, "V443_livewallpaper_set");

			// Reporting runs inside try, so a failure here leaves the settings saved above in
			// place. The id string is "userId:encodedId"; with no account both parts stay empty
			// and it becomes ":".
			try{
				String userId="";
				String kugouId="";
				if(show.account != null){
					userId = show.account.getUser_id();
					kugouId = show.account.kugou_id ;
					// The second account id is encoded only when non-empty.
					if(!StringUtils.isEmptyOrNull(kugouId)){
						kugouId = AccountCodec.encode(kugouId);
					}
				}
				ReportEvent event = new ReportEvent(KGRingApplication.getContext(), TrackEvent.SET_DYNAMIC_WALLPAPER_PAGE_EXPOSURE)
						.setIntVar1(show.video_id)
						.setStringVar1(userId + ":" + kugouId)
						.setStringVar4(show.getRecommendInfo())
						.setFromSource(show.fo);
				EventReporter.getInstance().report(event);
			}catch(Exception e){
				e.printStackTrace();
			}
		} else {
			// When dynamic wallpaper is not supported, the show is stored in RingtonePrefs and the
			// wallpaper is set through ToolUtils.setVideoWallpaper.
			RingtonePrefs.setWallpaperVideoShow(show);
			final Runnable settingRunnable = new Runnable() {

				@Override
				public void run() {
					ToolUtils.setVideoWallpaper(context, path, show.content);
				}
			};

			// Without SET_WALLPAPER and with an activity available, the permission is requested
			// with a rationale. The grant runnable and the click listener both end in
			// setVideoWallpaper. With no activity it is called directly, and return stops a second
			// call below.
			if (!PermissionChecker.hasPermissions(context,
					Manifest.permission.SET_WALLPAPER)) {
				if (activity != null) {
					String permTitle = "温馨提醒:\n\n动态壁纸设置需要设置壁纸权限\n\n开启权限后动来电才能正常运作";
					String permText = "不赋予相关权限，动来电无法正常设置动态壁纸";
					com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper
							.requestPermissionWithRationale(activity,
							permTitle, permText,settingRunnable, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ToolUtils.setVideoWallpaper(context, path, show.content);
								}
							});
				} else {
					ToolUtils.setVideoWallpaper(context, path, show.content);
				}
				return;
			}
			ToolUtils.setVideoWallpaper(context, path, show.content);
		}
	}
	
	// 调用系统壁纸设置页面
		public static void openWallpaperChooser(Context context){
			// Wraps ACTION_SET_WALLPAPER in a chooser with a title, so the user picks the
			// wallpaper app. No new-task flag is added.
			Intent it=new Intent(Intent.ACTION_SET_WALLPAPER);
			Intent wall=new Intent(Intent.ACTION_CHOOSER);
			wall.putExtra(Intent.EXTRA_INTENT, it);
			wall.putExtra(Intent.EXTRA_TITLE,"选择壁纸");
			context.startActivity(wall);
		}


	public static void openVideoChoseUploadPage(Activity activity, String from) {
		Bundle bundle = new Bundle();
		bundle.putString("fo",from);
		openActivityWithBundle(activity, VideoChoseUploadActivity.class,
				bundle, false);
		// The transition is applied right after the launch so the upload chooser slides in from
		// the bottom.
		activity.overridePendingTransition(R.anim.apps_buttom_in, R.anim.apps_buttom_out);
    }

	
	/**
	 * The annotation only marks the API level for callers; the body itself does no version check.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static void openVideoMergePage(Activity mActivity,VideoShow video){
		Intent intent = new Intent(mActivity, VideoMergeActivity.class);
		intent.putExtra("video_data",video);
		mActivity.startActivity(intent);
	}

	public static void openAdolescentPage(Activity activity,String from) {
		Bundle bundle = new Bundle();
		bundle.putString("FROM_INFO", from);
		PageNavigator.openActivityWithBundle(activity,
				AdolescentActivity.class, bundle, false);
	}

	public static void buyAndMakeRingtone(final Context context,
			final Ringtone ringtone) {
		// The caller's ringtone object is changed before the pay check, so checkAndPay and the
		// make screen both see the new source.
		ringtone.source = "串烧";
		PayChecker.checkAndPay(ringtone, context, new PayChecker.PayCallback() {
			@Override
			public void onResult(boolean succeed) {
				// A failed payment ends here and opens nothing.
				if (!succeed) {
					return;
				}
				// The ringtone becomes a one-element MakeMusic list. The list goes out with type 1
				// and the original ringtone under RINGTONG, and the statistic is logged after
				// launch.
				ArrayList<MakeMusic> list = new ArrayList<MakeMusic>();
				list.add(MakeMusic.ringtoneToMakeMusi(ringtone));
				Intent intent = new Intent(context, MakeMusicActivity.class);
				intent.putParcelableArrayListExtra("RINGLIST", list);
				intent.putExtra("type", 1);
				intent.putExtra("RINGTONG", ringtone);
				context.startActivity(intent);
				StatisticsUtil.onEvent(KGRingApplication.getMyApplication()
						.getApplication().getApplicationContext(),
						"V410_ring_list_menu_DIY");
			}
		});
	}
}
