/*
 * Reads and writes the SMS ringtone in system settings, choosing the settings keys by the device
 * brand. Reading goes through querySystemSetting, which scans the whole system settings table for
 * a name. Writing uses Settings.System.putString. A brand that matches none of the checks gets
 * null from the getter and no write from the setter, which still reports success.
 */
package com.zaltatro.android.ringtone.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

/**
 * 系统铃声获取
 */
public class SystemRingtoneHelper {

	/**
	 * 获取系统短信的URI，按厂商读取对应的设置项
	 */
	public static Uri getSystemSmsRingtone(Context context) {
		context.getContentResolver();
		// Brand names are compared ignoring case, and each brand matches at most one branch. The
		// result therefore comes from a single key lookup, or from one key plus a fallback key
		// when the first value is empty.
		Uri getDefalutSmsRingTong = null;
		try {
			if (android.os.Build.BRAND.equalsIgnoreCase("OPPO")) {
				String oppoSmsRingTong = querySystemSetting(context, "oppo_sms_notification_sound");
				if (TextUtils.isEmpty(oppoSmsRingTong)) {
					oppoSmsRingTong = querySystemSetting(context, "oppo_default_sms_notification_sound");
				}
				getDefalutSmsRingTong = Uri.parse(oppoSmsRingTong);
			}
			if (android.os.Build.BRAND.equalsIgnoreCase("Xiaomi")) {
				String xiaomiSmsRingTong = querySystemSetting(context, "sms_received_sound");
				if (TextUtils.isEmpty(xiaomiSmsRingTong)) {
					xiaomiSmsRingTong = querySystemSetting(context, "mms_sound");
				}
				getDefalutSmsRingTong = Uri.parse(xiaomiSmsRingTong);
			}
			if (android.os.Build.BRAND.equalsIgnoreCase("Meizu")) {
				getDefalutSmsRingTong = Uri.parse(querySystemSetting(context,
						"mms_sound"));// 魅族
			}
			if (android.os.Build.BRAND.equalsIgnoreCase("nubia")) {
				getDefalutSmsRingTong = Uri.parse(querySystemSetting(context,
						"card_one_message_sound"));// nubia
			}
			if (android.os.Build.BRAND.equalsIgnoreCase("vivo")) {
				getDefalutSmsRingTong = Uri.parse(querySystemSetting(context,
						"message_sound"));
			}
			if (android.os.Build.BRAND.equalsIgnoreCase("meitu")) {
				getDefalutSmsRingTong = Uri.parse(querySystemSetting(context,
						"ringtone_sms"));// 美图
			}
			if (android.os.Build.BRAND.equalsIgnoreCase("huawei")
					|| android.os.Build.BRAND.equalsIgnoreCase("honor")
					|| android.os.Build.BRAND.equalsIgnoreCase("samsung")) {
				// For these three brands, the default notification URI from RingtoneManager is
				// returned instead of a settings value.
				getDefalutSmsRingTong = RingtoneManager
						.getActualDefaultRingtoneUri(context,
								RingtoneManager.TYPE_NOTIFICATION);// 华为、荣耀、三星使用默认通知铃声
			}
		} catch (Exception e) {
		}
		// Any exception during the lookup is swallowed and leaves null, and an unmatched brand
		// also returns null.
		return getDefalutSmsRingTong;
	}

	/**
	 * 设置系统短信的URI，按厂商写入对应的设置项
	 * 
	 * @param setDefaultSmsRingTong
	 *            铃声URI
	 * @param realSettingDefaultFile
	 *            铃声文件路径
	 * @return 是否写入成功
	 */
	public static boolean setSystemSmsRingtone(Context context,
			Uri setDefaultSmsRingTong, String realSettingDefaultFile) {
		Logger.logDebugTagged(
				"debug",
				"android.os.Build.BRAND--==>" + android.os.Build.BRAND);
		ContentResolver contentResolver = context.getContentResolver();
		try {
			String realUriString = "";
			// A null URI is written as an empty string.
			if (setDefaultSmsRingTong == null) {
				realUriString = "";
			} else {
				realUriString = setDefaultSmsRingTong.toString();
			}
			if (Build.BRAND.equalsIgnoreCase("OPPO")) {
				// For this brand, a successful primary write returns true at once. If it throws,
				// two fallback keys are written and true is returned, unless those writes throw
				// too.
				try {
					Settings.System.putString(contentResolver,
							"oppo_sms_notification_sound", realUriString);
					return true;
				} catch (Exception errorPut) {
					Settings.System.putString(contentResolver,
							"oppo_default_sms_notification_sound",
							realUriString);
					Settings.System.putString(contentResolver,
							"notification_sim2", realUriString);
					return true;
				}
			}
			if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
				// For this brand, a failed primary write falls back to two keys. It then goes on
				// through the checks below and reaches the final true.
				try {
					Settings.System.putString(contentResolver,
							"sms_received_sound", realUriString);
					return true;
				} catch (Exception errorPut) {
					Settings.System.putString(contentResolver, "mms_sound",
							realUriString);
					Settings.System.putString(contentResolver,
							"mms_sound_file_path",
							realSettingDefaultFile);
				}
			}
			if (Build.BRAND.equalsIgnoreCase("Meizu")) {
				Settings.System.putString(contentResolver, "mms_sound", realUriString);
				Settings.System.putString(contentResolver,
						"mms_sound_file_path",
						realSettingDefaultFile);
			}
			if (Build.BRAND.equalsIgnoreCase("nubia")) {
				Settings.System.putString(contentResolver,
						"card_one_message_sound", realUriString);
			}
			if (Build.BRAND.equalsIgnoreCase("samsung")) {
				Settings.System.putString(contentResolver,
						"notification_sound_2", realUriString);
			}
			if (Build.BRAND.equalsIgnoreCase("vivo")) {
				Settings.System.putString(contentResolver, "message_sound",
						realUriString);
				Settings.System.putString(contentResolver, "message_sound_sim2",
						realUriString);
			}
			if (Build.BRAND.equalsIgnoreCase("meitu")) {
				Settings.System.putString(contentResolver, "ringtone_sms",
						realUriString);// 美图
			}
			// Reached by every brand branch that does not return earlier, and by unmatched brands,
			// which write nothing.
			return true;
		} catch (Exception updateError) {
			// Any write error not caught inside a branch is printed and reported as false.
			updateError.printStackTrace();
		}
		return false;
	}

	/**
	 * 利用 ContentResolver 访问 Settings 数据库
	 * 
	 * @param propertyName
	 *            属性名
	 * @return 属性值，未找到时为 null
	 */
	static String querySystemSetting(Context context, String propertyName) {
		Cursor cursor = null;
		try {
			// Reads the full system settings table and matches names one row at a time, taking
			// column 1 as the name and column 2 as the value.
			cursor = context.getContentResolver().query(
					Uri.parse("content://settings/system"), null, null, null,
					null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Names are compared ignoring case, and the first match is returned. A null
					// name in a row throws, the exception is swallowed and the result is null.
					if (cursor.getString(1).equalsIgnoreCase(propertyName)) {
						return cursor.getString(2);
					}
				}
			}
		} catch (Exception ex) {
		} finally {
			// The cursor is closed on every path, including the early return.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
