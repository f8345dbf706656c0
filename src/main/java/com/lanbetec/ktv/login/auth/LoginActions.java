package com.lanbetec.ktv.login.auth;

import android.content.Context;

import com.zaltatro.android.ringtone.ringcommon.event.EventData;

/**
 * Account access the host app hands to the KTV module through UserFacade.setUserAccess.
 */
public interface LoginActions {

    String getSessionId();

    String getNickname();

    String getLocation();

    long getBirthday();

    int getUid();

    String getAvatarUrl();

    String getSynopsis();

    String getMobile();

    String getPhone();

    String getAESKey();

    int getGender();

    void setLoading(boolean loading);

    void setPhone(String phone);

    void showDialog(Context context, int strId, EventData data);

    void clearSession();

    void openRegister();

    void setCountdown(int oldLevel, int newLevel);

    void showLoginPage();

    void onLoginResult(boolean isSuccess, String errorMsg);
}
