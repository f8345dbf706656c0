/*
 * Builds the header maps sent with HTTP requests, with a new HashMap on every call so callers can
 * change entries without affecting other requests. getHeaders and getLoginHeaders differ in where
 * they read the user and session ids and in how they compute Ring-Rec. Device id and Ring-Rec are
 * set inside one try, so an exception drops the headers not yet put while every other header is
 * still added.
 */
package com.zaltatro.android.ringtone.http;

import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.BinaryPrefs;
import com.zaltatro.android.ringtone.ringcommon.helper.DeviceUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.CommonPrefs;

import java.util.HashMap;
import java.util.Map;

public class HttpHeaders {

    public static Map<String, String> getHeaders() {
        Map<String, String> mHeaders = new HashMap<>();
        mHeaders.put("Content-Type", "application/json; charset=utf-8");
        // For example, version 2.1 on channel ch01 with logging off gives
        // "android/2.1/ch01/release".
        String release = Logger.isEnabled() ? "debug" : "release";
        mHeaders.put("X-API-ID", "android/" + KGRingApplication.getMyApplication().getVersionName() + "/" +
                KGRingApplication.getMyApplication().getChannelID() + "/" + release);
        mHeaders.put("X-USER-ID", CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication(), "login_user_id"));
        mHeaders.put("X-SESSION-ID", CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication(), "session_id"));
        // If the device id lookup throws, Ring-Rec is skipped as well, but Authorization and
        // package below are still added.
        try {
            mHeaders.put("x-device-id", new DeviceUtil().getDeviceId(KGRingApplication.getMyApplication().getApplication()));
            // Here Ring-Rec is the stored binary flag as is, unlike getLoginHeaders, which
            // converts it through getRingRecCode.
            mHeaders.put("Ring-Rec", BinaryPrefs.getBinaryFlag(KGRingApplication.getMyApplication().getApplication()));
        } catch (Exception e){
            e.printStackTrace();
        }
        mHeaders.put("Authorization", "OEPAUTH realm=\"OEP\",netMode=\"WIFI\",version=\"S1.0\"");

        mHeaders.put("package", "3");
        return mHeaders;
    }

    public static Map<String, String> getLoginHeaders() {
        Map<String, String> mHeaders = new HashMap<>();
        mHeaders.put("Content-Type", "application/json; charset=utf-8");
        String release = Logger.isEnabled() ? "debug" : "release";
        mHeaders.put("X-API-ID", "android/" + KGRingApplication.getMyApplication().getVersionName() + "/" +
                KGRingApplication.getMyApplication().getChannelID() + "/" + release);
        // Login headers read user and session ids from the user id and session id preferences,
        // not from CommonPrefs.
        mHeaders.put("X-USER-ID", RingtoneGlobalPreferences.getInstance().getUserId());
        mHeaders.put("X-SESSION-ID", RingtoneGlobalPreferences.getInstance().getSessionId());
        try {
            mHeaders.put("x-device-id", new DeviceUtil().getDeviceId(KGRingApplication.getMyApplication().getApplication()));
            // If getRingRecCode throws, the device id already put stays and only Ring-Rec is
            // missing.
            mHeaders.put("Ring-Rec", getRingRecCode());
        } catch (Exception e){
            e.printStackTrace();
        }
        mHeaders.put("Authorization", "OEPAUTH realm=\"OEP\",netMode=\"WIFI\",version=\"S1.0\"");

        mHeaders.put("package", "3");
        return mHeaders;
    }

    public static String getRingRecCode() {
        String recCode = "" + RingtoneGlobalPreferences.getInstance().getPersonRecommend();
        // The stored person recommend value is read as base-2 digits and returned in decimal, so 101 gives
        // "5". A value with any digit other than 0 or 1 throws NumberFormatException;
        // getLoginHeaders catches it, but other callers of this method are not covered.
        int recCodeInt = Integer.valueOf(recCode, 2);
        // The result is written in decimal and keeps a leading minus sign, so -11 gives "-3".
        // Digit strings whose value exceeds the int range also throw NumberFormatException.
        return recCodeInt + "";
    }
}
