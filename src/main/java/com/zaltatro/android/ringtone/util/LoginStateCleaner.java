/*
 * Resets stored account state back to guest mode. clearLoginState wipes the per-user bind flag,
 * auto-login, the default color ring key, the three carrier phone numbers, the three
 * adolescent-mode timers, cached collection ids and the user fields in RingtoneGlobalPreferences.
 * It then marks the app as guest and clears the stored session and user ids. clearGuestState
 * performs only that final guest-switch part.
 */
package com.zaltatro.android.ringtone.util;

import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.app.KGRingApplication;

/**
 * 登录状态清除工具
 */
public class LoginStateCleaner {
    
    /**
     * 清除所有登录相关状态
     */
    public static void clearLoginState() {
        // The bind flag key is the current user id followed by "have_bind", so only that user's
        // flag is reset.
        CommonPrefs.saveBoolean(KGRingApplication.getMyApplication().getApplication(), KGRingApplication.getMyApplication().getUserId() + "have_bind", false);
        CommonPrefs.saveBoolean(KGRingApplication.getMyApplication().getApplication(), "auto_login", false);
        CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication(), PrefKeys.cmmDefaultColorRingKey, "");
        RingtonePrefs.setCmmPhoneNum(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "");
        RingtonePrefs.setCtmPhoneNum(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "");
        RingtonePrefs.setUncPhoneNum(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "");
        CommonPrefs.saveLong(KGRingApplication.getMyApplication().getApplication(), PrefKeys.ringAdolescentTimeKey, 0);
        CommonPrefs.saveLong(KGRingApplication.getMyApplication().getApplication(), PrefKeys.ringAdolescentFirstTimeKey, 0);
        CommonPrefs.saveLong(KGRingApplication.getMyApplication().getApplication(), PrefKeys.ringVideoAdolescentOutTimeKey, 0);
        CollectionUtil.clearCollectionIds();
        
        // The global preference writes have their own try block, so a failure there still lets the
        // guest flag and stored session be reset below.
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
        
        // 设置为游客模式
        KGRingApplication.getMyApplication().setIsGuest(true);
        // These session and user id entries are written as null, while the global preferences
        // above receive empty strings.
        CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication(), "session_id", null);
        CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication(), "login_user_id", null);
        CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication(), PrefKeys.currentTKey, 0);
    }
    
    /**
     * 重置为游客状态并清除会话信息
     */
    public static void clearGuestState() {
        // Leaves the bind flag, phone numbers, adolescent timers, collections and the global user
        // and session ids unchanged; among the global preferences only the user key is reset.
        CommonPrefs.saveBoolean(KGRingApplication.getMyApplication().getApplication(), "auto_login", false);
        
        KGRingApplication.getMyApplication().setIsGuest(true);
        CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication(), "session_id", null);
        CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication(), "login_user_id", null);
        CommonPrefs.saveInt(KGRingApplication.getMyApplication().getApplication(), PrefKeys.currentTKey, 0);
        RingtoneGlobalPreferences.getInstance().setUserKey(0);
    }
}
