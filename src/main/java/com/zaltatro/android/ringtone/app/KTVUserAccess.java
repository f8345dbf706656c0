/*
 * Implements LoginActions for the K-song module. It reads the current user from the
 * KGRingApplication singleton and performs actions in the ringtone app: opening pages, showing the
 * share dialog and reporting statistics. For a guest getUser returns null, so the profile getters
 * return null or 0. KGRingApplication.onCreate installs it through UserFacade.setUserAccess.
 */
package com.zaltatro.android.ringtone.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lanbetec.ktv.login.auth.LoginActions;
import com.zaltatro.android.ringtone.dialog.VideoShareDialog;
import com.zaltatro.android.ringtone.message.msgcenter.MessageCountManager;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.share.ShareHelper;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

/**
 * 功能描述:K歌模块通过UserFacade读取的当前登录用户，以及它要求铃声应用完成的操作
 */
public class KTVUserAccess implements LoginActions {

    private static final String TAG = "KTVUserAccess";

    /**
     * Needs KGRingApplication.onCreate to have run; before that getMyApplication returns null.
     */
    private Context getContext() {
        return KGRingApplication.getMyApplication().getApplication();
    }

    /**
     * 游客返回null
     */
    private User.UserInfo getUser() {
        // Returns null for guests, even if user data is still stored.
        KGRingApplication app = KGRingApplication.getMyApplication();
        return app.isGuest() ? null : app.getUserData();
    }

    @Override
    public String getSessionId() {
        // Guests get null. Otherwise the id comes from the "session_id" preference, and an empty
        // value is also returned as null.
        if (getUser() == null) {
            return null;
        }
        String sessionId = CommonPrefs.getString(getContext(), "session_id");
        return TextUtils.isEmpty(sessionId) ? null : sessionId;
    }

    @Override
    public int getUid() {
        String userId = KGRingApplication.getMyApplication().getUserId();
        // getUserId is "" for guests, which is not numeric and gives -1; an id of "12345" gives
        // 12345.
        return ToolUtils.isNumeric(userId) ? Integer.parseInt(userId) : -1;
    }

    @Override
    public String getNickname() {
        // getUser is called twice, and each call reads the singleton's current state again.
        return getUser() == null ? null : getUser().getNickname();
    }

    @Override
    public String getAvatarUrl() {
        return getUser() == null ? null : getUser().getImage_url();
    }

    @Override
    public String getBgpicUrl() {
        return getUser() == null ? null : getUser().getBackground_url();
    }

    @Override
    public String getBirthday() {
        return getUser() == null ? null : getUser().getBirthday();
    }

    @Override
    public int getGender() {
        return getUser() == null ? 0 : getUser().getSex();
    }

    @Override
    public String getSynopsis() {
        return getUser() == null ? null : getUser().getSignature();
    }

    @Override
    public String getPhone() {
        return getUser() == null ? null : getUser().phone;
    }

    @Override
    public int getFollowCount() {
        return getUser() == null ? 0 : getUser().getNotice_count();
    }

    /**
     * 更新关注数并上报，同FansFragment
     */
    @Override
    public void setFollowCount(int count, int action) {
        // The count is stored only for a logged-in user, but the click event is reported every
        // time. An action of 1 also reports the success event.
        if (getUser() != null) {
            getUser().setNotice_count(count);
        }
        StatisticsUtil.onEvent(getContext(), "V380_userhomepage_follow_click");
        if (action == 1) {
            StatisticsUtil.onEvent(getContext(), "V398_follow_success_click");
        }
    }

    /**
     * 打开登录页面，同PageNavigator.openCheckPage(context, 0, isSwitch, false)
     */
    @Override
    public void openLogin(boolean isSwitch) {
        // When switching accounts, event code 20 is posted before the login page opens.
        if (isSwitch) {
            EventHelper.postCode(20);
        }
        Intent i = new Intent();
        i.setClassName(getContext(), "com.zaltatro.android.ringtone.check.CheckActivity");
        i.putExtra("song_info", 0);
        // FLAG_ACTIVITY_NEW_TASK is required because the page is started from the application
        // context, not from an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(i);
    }

    /**
     * 打开用户主页，同PageNavigator.openSpacePage
     */
    @Override
    public void openUserPage(String userId) {
        StatisticsUtil.onEvent(getContext(), "V390_userhome_click");
        Intent i = new Intent();
        i.setClassName(getContext(), "com.zaltatro.android.ringtone.space.SpaceActivity");
        i.putExtra("User_Info", userId);
        i.putExtra("user_type", 1);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(i);
    }

    /**
     * 去电视频设置成功后的分享弹框，同UserAttentionFragment收到事件112
     */
    @Override
    public void showVideoShareDialog(Context context, int type, final EventData data) {
        // A payload that is not a VideoShow throws ClassCastException here. The dialog is shown
        // only for a non-null video and a live Activity context.
        final VideoShow videoShow = (VideoShow) data.payload;
        if (videoShow != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            final Activity activity = (Activity) context;
            // The fourth argument is true when the video has a non-empty video_hash.
            new VideoShareDialog(activity, videoShow, type, !TextUtils.isEmpty(videoShow.video_hash), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share passes along data.what from the event that opened the dialog.
                    new ShareHelper().share(activity, null, 3, videoShow, data.what, "设置成功后分享", null);
                }
            }).show();
        }
    }

    @Override
    public void onPageResume() {
        // Each page resume goes through toActiveUser, which reports at most once per day.
        KGRingApplication.getMyApplication().toActiveUser();
    }

    /**
     * 通讯录权限提示弹框的出现与关闭上报，同ContactListActivity
     */
    @Override
    public void reportContactPermissionDialog(boolean shown, String buttonText) {
        // Shown reports an exposure with a fixed source. Closed reports the button text, passed
        // through setFileSize and as the event value.
        if (shown) {
            String source = "我的-关注-通讯录好友";
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.PERMISSION_NOTICE_EXPOSURE).setFromSource(source));
            StatisticsUtil.onEventWithValue(getContext(), "V452_contact_showalert", source);
        } else {
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.PERMISSION_NOTICE_CLOSE_STAT).setFileSize(buttonText));
            StatisticsUtil.onEventWithValue(getContext(), "V452_contact_closealert", buttonText);
        }
    }

    /**
     * 私信会话变化后刷新未读消息数
     */
    @Override
    public void onChatSessionSaved() {
        // Refreshes the unread count through refreshIfStale.
        MessageCountManager.getInstance().refreshIfStale();
    }

    @Override
    public void onLogin() {
        Logger.logDebugTagged(TAG, "onLogin");
    }
}
