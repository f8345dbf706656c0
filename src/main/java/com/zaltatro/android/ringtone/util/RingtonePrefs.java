/*
 * Stores ringtone settings in three places. Scalar values such as current ringtone ids, SIM id,
 * counters and carrier phone numbers go to the "ringtonePref" SharedPreferences file, reached
 * through the application context. Whole Ringtone and OrderedColorRingtoneBean objects go through
 * ToolUtils.saveObject/readObject into files named by the static file-name fields, with one file
 * for the current setting and one for the previous setting of each kind. The wallpaper video show
 * is kept as Gson JSON in the RingtoneGlobalPreferences singleton. Pending ringtones live only in
 * static fields for the life of the process. Carrier phone numbers are stored encoded with
 * AccountCodec, and each getter re-encodes a plain number it finds before returning.
 */
package com.zaltatro.android.ringtone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.model.BuyInfo;
import com.zaltatro.android.ringtone.model.OrderedColorRingtoneBean;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.VideoShow;

import java.util.Date;

/**
 * 应用设置参数存取类
 */
public class RingtonePrefs {
    /**
     * 短信铃声储存文件
     */
    public static String messageFileName = "message.data";
    /**
     * 来电铃声储存文件
     */
    public static String callFileName = "call.data";
    /**
     * 闹钟铃声储存文件
     */
    public static String alarmFileName = "alarm.data";
    /**
     * 彩铃储存文件
     */
    private static String colorRingtoneFileName = "colorringtones.data";
    /**
     * 通知铃声储存文件
     */
    public static String notificationFileName = "notification.data";

    /**
     * 上一次短信铃声储存文件
     */
    public static String lastMessageFileName = "lastmessage.data";
    /**
     * 上一次来电铃声储存文件
     */
    public static String lastCallFileName = "lastcall.data";
    /**
     * 上一次闹钟铃声储存文件
     */
    public static String lastAlarmFileName = "lastalarm.data";
    /**
     * 上一次通知铃声储存文件
     */
    public static String lastNotificationFileName = "lastnotification.data";

    /**
     * 保存上一次设置的卡的id
     */
    public static void setLastSetSimCard(Context context, int simId) {
        // Going through the application context means any Context the caller has reaches the same
        // "ringtonePref" file.
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        Editor editor = prefs.edit();

        editor.putInt("last_set_sim_card", simId);
        // commit blocks until the value is written, and its success flag is not passed back to the
        // caller.
        editor.commit();
    }

    /**
     * 获取上一次设置的卡的id
     */
    public static int getLastSetSimCard(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        // Returns -1 when no SIM id has ever been saved.
        return prefs.getInt("last_set_sim_card", -1);
    }

    /**
     * 获取推荐时间
     */
    public static long getRecommendDate(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        // When the key is absent, the default is the current time in milliseconds, so two calls
        // made before any value is stored return different values.
        return prefs.getLong("recommend_date", new Date().getTime());
    }

    /**
     * mine_num 加一
     */
    public static void incrementMineNum(Context context, int value) {
        // Reads the stored count, which is 0 if unset, and writes back that count plus one. The
        // step is always exactly one, so the first call stores 1 and the next stores 2.
        setMineNum(context, getMineNum(context) + 1);
    }

    public static void setMineNum(Context context, int value) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        Editor editor = prefs.edit();

        editor.putInt("mine_num", value);
        editor.commit();
    }

    public static int getMineNum(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        // Defaults to 0, so an unset counter behaves like a zero count.
        return prefs.getInt("mine_num", 0);
    }

    /**
     * 记录上次更新时间
     */
    public static void setUpdateTimeString(Context context, String date) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        Editor editor = prefs.edit();

        // The date string is stored exactly as given, with no parsing or check on its format.
        editor.putString("update_time_string", date);
        editor.commit();
    }

    /**
     * 保存当前来电铃声id
     */
    public static void setCurrentCallId(Context context, String currentCallId) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        Editor editor = prefs.edit();

        editor.putString("current_call_id", currentCallId);
        editor.commit();
    }

    /**
     * 获取当前来电铃声id
     */
    public static String getCurrentCallId(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        // The default is null rather than "", so callers can tell "never set" apart from an empty
        // id. The other current-id getters follow the same rule.
        return prefs.getString("current_call_id", null);
    }

    /**
     * 保存当前短信铃声id
     */
    public static void setCurrentMessageId(Context context, String currentMessageId) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        Editor editor = prefs.edit();

        editor.putString("current_message_id", currentMessageId);
        editor.commit();
    }

    /**
     * 获取当前短信铃声id
     */
    public static String getCurrentMessageId(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        // Like the call id, this returns null when the message id was never saved.
        return prefs.getString("current_message_id", null);
    }

    /**
     * 保存当前闹钟铃声id
     */
    public static void setCurrentAlarmId(Context context, String currentBuzzId) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        Editor editor = prefs.edit();

        editor.putString("current_alarm_id", currentBuzzId);
        editor.commit();
    }

    /**
     * 获取当前闹钟铃声id
     */
    public static String getCurrentAlarmId(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        return prefs.getString("current_alarm_id", null);
    }

    /**
     * 保存当前通知铃声id
     */
    public static void setCurrentNotificationId(Context context, String currentBuzzId) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        Editor editor = prefs.edit();

        editor.putString("current_notification_id", currentBuzzId);
        editor.commit();
    }

    /**
     * 获取当前通知铃声id
     */
    public static String getCurrentNotificationId(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        // Returns null if no notification ringtone id has been stored.
        return prefs.getString("current_notification_id", null);
    }

    /**
     * 获取最后设置的短信铃声数据
     */
    public static Ringtone getMessageRingtone(Context context) {
        // Get last ringtone set for messages
        return (Ringtone) ToolUtils.readObject(context, messageFileName);
    }

    /**
     * 保存最后设置的短信铃声数据
     */
    public static void saveMessageRingtone(Context context, Ringtone ringtone) {
        // Save last ringtone set for messages
        ToolUtils.saveObject(context, messageFileName, ringtone);
    }

    /**
     * 获取最后设置的来电铃声数据
     */
    public static Ringtone getCallRingtone(Context context) {
        // Get last ringtone set for calls
        return (Ringtone) ToolUtils.readObject(context, callFileName);
    }

    /**
     * 保存最后设置的来电铃声数据
     */
    public static void saveCallRingtone(Context context, Ringtone ringtone) {
        // Save last ringtone set for calls
        ToolUtils.saveObject(context, callFileName, ringtone);
    }

    /**
     * 获取最后设置的闹钟铃声数据
     */
    public static Ringtone getAlarmRingtone(Context context) {
        // Get last ringtone set for alarm
        return (Ringtone) ToolUtils.readObject(context, alarmFileName);
    }

    /**
     * 保存最后设置的闹钟铃声数据
     */
    public static void saveAlarmRingtone(Context context, Ringtone ringtone) {
        // Save last ringtone set for alarm
        ToolUtils.saveObject(context, alarmFileName, ringtone);
    }

    /**
     * Returns whatever object ToolUtils.readObject gives back for notification.data, cast to
     * Ringtone. A file holding any other type makes the cast throw ClassCastException.
     */
    public static Ringtone getNotificationRingtone(Context context) {
        // Get last ringtone set for notification
        return (Ringtone) ToolUtils.readObject(context, notificationFileName);
    }

    /**
     * 保存最后设置的通知铃声数据
     */
    public static void saveNotificationRingtone(Context context, Ringtone ringtone) {
        // Save last ringtone set for notification
        ToolUtils.saveObject(context, notificationFileName, ringtone);
    }

    /**
     * 保存最后设置的彩铃铃声数据
     */
    public static void saveColorRingtone(Context context, OrderedColorRingtoneBean orderedColorRingtoneBean) {
        // Save last color ringtone
        ToolUtils.saveObject(context, colorRingtoneFileName, orderedColorRingtoneBean);
    }

    /**
     * 获取最后设置的彩铃
     */
    public static OrderedColorRingtoneBean getColorRingtone(Context context) {
        // Get last color ringtone
        return (OrderedColorRingtoneBean) ToolUtils.readObject(context, colorRingtoneFileName);
    }

    /**
     * 获取上一次设置的短信铃声数据
     */
    public static Ringtone getLastMessageRingtone(Context context) {
        // Get last ringtone set for messages
        return (Ringtone) ToolUtils.readObject(context, lastMessageFileName);
    }

    /**
     * 保存上一次的短信铃声数据
     */
    public static void saveLastMessageRingtone(Context context, Ringtone ringtone) {
        // Save last ringtone set for messages
        ToolUtils.saveObject(context, lastMessageFileName, ringtone);
    }

    /**
     * 获取上一次的来电铃声数据
     */
    public static Ringtone getLastCallRingtone(Context context) {
        // Get last ringtone set for calls
        return (Ringtone) ToolUtils.readObject(context, lastCallFileName);
    }

    /**
     * 保存上一次的来电铃声数据
     */
    public static void saveLastCallRingtone(Context context, Ringtone ringtone) {
        // Save last ringtone set for calls
        ToolUtils.saveObject(context, lastCallFileName, ringtone);
    }

    /**
     * 获取上一次的闹钟铃声数据
     */
    public static Ringtone getLastAlarmRingtone(Context context) {
        // Get last ringtone set for alarm
        return (Ringtone) ToolUtils.readObject(context, lastAlarmFileName);
    }

    /**
     * 保存上一次的闹钟铃声数据
     */
    public static void saveLastAlarmRingtone(Context context, Ringtone ringtone) {
        // Save last ringtone set for alarm
        ToolUtils.saveObject(context, lastAlarmFileName, ringtone);
    }

    /**
     * Reads lastnotification.data, the previous notification setting, which is kept apart from the
     * current one in notification.data.
     */
    public static Ringtone getLastNotificationRingtone(Context context) {
        // Get last ringtone set for notification
        return (Ringtone) ToolUtils.readObject(context, lastNotificationFileName);
    }

    /**
     * 保存上一次的通知铃声数据
     */
    public static void saveLastNotificationRingtone(Context context, Ringtone ringtone) {
        // Save last ringtone set for notification
        ToolUtils.saveObject(context, lastNotificationFileName, ringtone);
    }

    /**
     * 保存上一次设置的铃声
     */
    public static void saveLastRingtone(Context context, Ringtone ringtone) {
        // The flags are tested in the order call, alarm, message, notification, and only the first
        // true flag decides the file. For example, a ringtone marked for both call and message is
        // written to lastcall.data only. A ringtone with no flag set is not saved at all. The
        // method dereferences ringtone at once, so a null argument throws.
        if (ringtone.getCall()) {
            saveLastCallRingtone(context, ringtone);
        } else if (ringtone.getAlarm()) {
            saveLastAlarmRingtone(context, ringtone);
        } else if (ringtone.getMessage()) {
            saveLastMessageRingtone(context, ringtone);
        } else if (ringtone.getNotification()) {
            saveLastNotificationRingtone(context, ringtone);
        }
    }

    /**
     * 电信设备号码
     */
    public static void setCtmPhoneNum(Context context, String phoneNum) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        Editor editor = prefs.edit();

        // A null or empty number is stored as plain "" instead of being encoded, so the getter
        // returns "" for it and skips re-encoding.
        if (TextUtils.isEmpty(phoneNum)) {
            editor.putString("ctm_phone_num", "");
        } else {
            // Only the encoded form is written. Callers reading this key must use getCtmPhoneNum,
            // or decode the value themselves.
            editor.putString("ctm_phone_num", AccountCodec.encode(phoneNum));
        }
        editor.commit();
    }

    /**
     * 获取电信设备号码
     */
    public static String getCtmPhoneNum(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        String phoneNum = prefs.getString("ctm_phone_num", "");

        // 重新编码已保存的号码
        if (!TextUtils.isEmpty(phoneNum) && ToolUtils.isNumeric(phoneNum) && ToolUtils.isPhoneNumber(phoneNum)) {
            // A stored value that is non-empty and passes both the numeric and the phone-number
            // check is treated as a raw number and rewritten in encoded form. Any value that fails
            // either check is left unchanged.
            Editor editor = prefs.edit();
            editor.putString("ctm_phone_num", AccountCodec.encode(phoneNum));
            editor.commit();
        }
        // Reads the key again after the commit, so the caller gets the rewritten value when the
        // branch ran and the original value otherwise.
        return prefs.getString("ctm_phone_num", "");
    }

    /**
     * 联通设备号码
     */
    public static void setUncPhoneNum(Context context, String phoneNum) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        Editor editor = prefs.edit();

        if (TextUtils.isEmpty(phoneNum)) {
            editor.putString("unc_phone_num", "");
        } else {
            // Uses the same encode-on-write scheme as the ctm number, but under the
            // "unc_phone_num" key.
            editor.putString("unc_phone_num", AccountCodec.encode(phoneNum));
        }
        editor.commit();
    }


    /**
     * 获取联通设备号码
     */
    public static String getUncPhoneNum(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        String phoneNum = prefs.getString("unc_phone_num", "");

        // 重新编码已保存的号码
        if (!TextUtils.isEmpty(phoneNum) && ToolUtils.isNumeric(phoneNum) && ToolUtils.isPhoneNumber(phoneNum)) {
            // A plain numeric phone number found under this key is replaced with its encoded form
            // before returning, the same way the ctm getter does.
            Editor editor = prefs.edit();
            editor.putString("unc_phone_num", AccountCodec.encode(phoneNum));
            editor.commit();
        }

        return prefs.getString("unc_phone_num", "");
    }

    /**
     * 移动设备号码
     */
    public static void setCmmPhoneNum(Context context, String phoneNum) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        Editor editor = prefs.edit();

        if (TextUtils.isEmpty(phoneNum)) {
            editor.putString("cmm_phone_num", "");
        } else {
            // Non-empty numbers are written only in encoded form under "cmm_phone_num".
            editor.putString("cmm_phone_num", AccountCodec.encode(phoneNum));
        }
        editor.commit();
    }

    /**
     * 获取移动设备号码
     */
    public static String getCmmPhoneNum(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        String phoneNum = prefs.getString("cmm_phone_num", "");

        // 重新编码已保存的号码
        if (!TextUtils.isEmpty(phoneNum) && ToolUtils.isNumeric(phoneNum) && ToolUtils.isPhoneNumber(phoneNum)) {
            // Re-encodes a raw numeric phone number found in storage, so later reads see the
            // encoded form.
            Editor editor = prefs.edit();
            editor.putString("cmm_phone_num", AccountCodec.encode(phoneNum));
            editor.commit();
        }
        return prefs.getString("cmm_phone_num", "");
    }


    /**
     * 移动设备号码下发的sms code
     */
    public static void setCmmSmsCode(Context context, String smsCode) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        Editor editor = prefs.edit();
        // Unlike the phone numbers, the SMS code is stored as given, with no encoding.
        editor.putString("cmm_sms_code", smsCode);
        editor.commit();
    }

    /**
     * 获取移动设备号码下发的sms code
     */
    public static String getCmmSmsCode(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        return prefs.getString("cmm_sms_code", "");
    }

    /**
     * 保存设备的IMSI
     */
    public static void setCmmUncCtmImsi(Context context, String currentIMSI) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        Editor editor = prefs.edit();

        // The IMSI string is written as given under a single key shared by all three carriers.
        editor.putString("cmm_unc_ctm_imsi", currentIMSI);
        editor.commit();
    }

    /**
     * 获取短信验证码
     */
    public static String getSmsVerifyCode(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        // Returns "" when no code has been stored.
        return prefs.getString("sms_verify_code", "");
    }

    /**
     * Reads from the RingtoneGlobalPreferences singleton rather than a Context-based file, so it
     * needs no Context. An empty value gives null. Malformed JSON is not caught here, so the
     * exception from Gson.fromJson reaches the caller.
     */
    public static VideoShow getWallpaperVideoShow() {
        RingtoneGlobalPreferences prefs = com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences.getInstance();
        String val = prefs.getString("wallpaper_videoshow", "");

        VideoShow videoShow = null;
        if (!TextUtils.isEmpty(val)) {
            videoShow = new Gson().fromJson(val, VideoShow.class);
        }
        return videoShow;
    }

    public static void setWallpaperVideoShow(VideoShow videoShow) {
        RingtoneGlobalPreferences prefs = com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences.getInstance();
        // Gson turns a null argument into the string "null". fromJson then parses that back to
        // null, so after setWallpaperVideoShow(null) the getter returns null.
        String val = new Gson().toJson(videoShow);
        prefs.putString("wallpaper_videoshow", val);
    }

    /**
     * 是否首次使用去电
     */
    public static boolean getOutCallFirstUse(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        // Defaults to true, so the first-use flag holds until setOutCallFirstUse(context, false)
        // is called.
        return prefs.getBoolean("out_call_first_use", true);
    }

    /**
     * 设置是否首次使用去电
     */
    public static void setOutCallFirstUse(Context context, boolean value) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        Editor editor = prefs.edit();
        editor.putBoolean("out_call_first_use", value);
        editor.commit();
    }

    public static BuyInfo getBuyInfo(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        // Any exception from parsing is caught, so broken JSON returns null, the same result as an
        // empty value.
        try {
            String feeIntro = prefs.getString("fee_intro", "");
            if (!TextUtils.isEmpty(feeIntro)) {
                return new Gson().fromJson(feeIntro, BuyInfo.class);
            }
        } catch (Exception e) {
            // 解析失败时返回null
        }
        return null;
    }

    public static void setBuyInfo(Context context, BuyInfo buyInfo) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("ringtonePref", 0);
        Editor editor = prefs.edit();
        // Saving a null BuyInfo stores the JSON text "null", which getBuyInfo parses back to null.
        editor.putString("fee_intro", new Gson().toJson(buyInfo));
        editor.commit();
    }

    /**
     * 等下载完成后再设置的铃声（来电、短信、闹钟、通知），只在本进程内保存
     */
    private static Ringtone pendingCallRingtone;
    /**
     * These fields are static and not persisted, so they are lost when the process ends, and every
     * caller in the process shares them.
     */
    private static Ringtone pendingSmsRingtone;
    private static Ringtone pendingAlarmRingtone;
    private static Ringtone pendingNotificationRingtone;

    /**
     * The Context argument is not read. The getter returns the static field directly, which may be
     * null if nothing was set.
     */
    public static Ringtone getPendingCallRingtone(Context context) {
        return pendingCallRingtone;
    }

    public static void setPendingCallRingtone(Context context, Ringtone ringtone) {
        pendingCallRingtone = ringtone;
    }

    public static Ringtone getPendingSmsRingtone(Context context) {
        return pendingSmsRingtone;
    }

    public static void setPendingSmsRingtone(Context context, Ringtone ringtone) {
        pendingSmsRingtone = ringtone;
    }

    public static Ringtone getPendingAlarmRingtone(Context context) {
        return pendingAlarmRingtone;
    }

    public static void setPendingAlarmRingtone(Context context, Ringtone ringtone) {
        pendingAlarmRingtone = ringtone;
    }

    public static Ringtone getPendingNotificationRingtone(Context context) {
        return pendingNotificationRingtone;
    }

    public static void setPendingNotificationRingtone(Context context, Ringtone ringtone) {
        pendingNotificationRingtone = ringtone;
    }

    /**
     * 有新下载完成的铃声时置1，本地铃声页据此刷新
     */
    public static void setDownloadMark(Context context, int mark) {
        // Writes and commits in one chained call. The note above describes the value 1 as the
        // signal for the local ringtone page.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("ringtonePref", 0);
        prefs.edit().putInt("download_mark", mark).commit();
    }

    /**
     * 保存正在下载的铃声
     */
    public static void saveDownloadInfo(Context context, Ringtone ringtone) {
        // Uses downloadFileName, which is declared below. Static initializers run before any
        // static method can be called, so the name is already set at this point.
        ToolUtils.saveObject(context, downloadFileName, ringtone);
    }

    /**
     * This field is public and not final, so reassigning it changes the file that saveDownloadInfo
     * writes to.
     */
    public static String downloadFileName = "download.data";
}
