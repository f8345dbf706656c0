package com.lanbetec.ktv.login.auth;

import android.content.Context;

import com.zaltatro.android.ringtone.ringcommon.event.EventData;

/**
 * Account access the host app hands to the KTV module through UserFacade.setUserAccess.
 */
public interface LoginActions {

    /** null while no user is logged in */
    String getSessionId();

    /** -1 while no user is logged in */
    int getUid();

    String getNickname();

    String getAvatarUrl();

    String getBgpicUrl();

    String getBirthday();

    int getGender();

    String getSynopsis();

    String getPhone();

    /** how many users the logged-in user follows */
    int getFollowCount();

    /** after a follow (action 1) or unfollow (action 0) */
    void setFollowCount(int count, int action);

    /** a guest tried something that needs an account */
    void openLogin(boolean isSwitch);

    /** a user's photo was clicked */
    void openUserPage(String userId);

    /** an outgoing video was set (event 112) */
    void showVideoShareDialog(Context context, int type, EventData data);

    /** a KTV page was resumed or became visible */
    void onPageResume();

    /** the contact permission dialog was shown (true) or dismissed with the given button (false) */
    void reportContactPermissionDialog(boolean shown, String buttonText);

    /** a chat was left with its newest message saved as a session */
    void onChatSessionSaved();

    void onLogin();
}
