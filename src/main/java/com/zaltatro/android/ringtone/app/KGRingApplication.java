package com.zaltatro.android.ringtone.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.model.GlobalAppTransData;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.CommonApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.ChannelUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能描述:铃声主进程的application，由KGTinkerApplication通过热修复加载
 */
public class KGRingApplication extends MultiProcessApplication {

    public static final String PLAY_DOWN = "play_down";
    public static final String VER = "ver";
    private static final String ACTIVE_USER_DAY_KEY = "active_user_day";

    //移动彩铃包月id，订购页从服务端更新
    public static final String CMM_DEFAULT_MOTHLY_APPID = "";
    public static String CMM_RINGBACK_MOTHLY_APPID = "";
    //我的页面财富红点
    public static boolean isShowRedTip = false;

    private static KGRingApplication myApplication;

    private User.UserInfo userData;
    private boolean isGuest = true;
    private boolean isInit = false;
    private String channelId;
    private List<Activity> activityList = new ArrayList<>();
    private List<Activity> makeActivityList = new ArrayList<>();

    public List<VideoShow> videoDetailShowList = new ArrayList<>();
    public VideoShow videoShowGuide;
    public GlobalAppTransData GlobalAppTransData;
    //列表标题是否两行显示，服务端开关header_title_two_line
    public int header_title_two_line;
    public long logoutPhoneVerifyTime;
    public boolean START_FROM_OUT_CALL_CHANNEL = false;
    public boolean RECEIVE_OUT_CALL_FROM_H5 = false;
    public int RECEIVE_OUT_CALL_FROM_H5_SET_ALL_USER = 0;

    public KGRingApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    public static KGRingApplication getMyApplication() {
        return myApplication;
    }

    @Override
    public void onCreate() {
        myApplication = this;
        super.onCreate();
        CommonApplication.init(getApplication(), getVersionName(), getVersionCode());
        if (isLocalProcess()) {
            initTinker();
        }
    }

    /**
     * 同意隐私协议后初始化统计
     */
    public void initBi() {
        new AnalyticsInitializer(getApplication()).initAnalytics();
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public boolean isInit() {
        return isInit;
    }

    public void toActiveUser() {
    }

    public User.UserInfo getUserData() {
        return userData;
    }

    public void setUserData(User.UserInfo userData) {
        this.userData = userData;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public void setIsGuest(boolean isGuest) {
        this.isGuest = isGuest;
    }

    /**
     * 游客返回空串
     */
    public String getUserId() {
        if (isGuest || userData == null || userData.getUser_id() == null) {
            return "";
        }
        return userData.getUser_id();
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : CommonApplication.VERSION_NAME;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : CommonApplication.VERSION_CODE;
    }

    private PackageInfo getPackageInfo() {
        try {
            return getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public String getChannelID() {
        if (TextUtils.isEmpty(channelId)) {
            channelId = ChannelUtil.getChannelWithSuffix(getApplication());
        }
        return channelId;
    }





    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 结束并移除指定页面
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityList.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void addMakeActivity(Activity activity) {
        if (!makeActivityList.contains(activity)) {
            makeActivityList.add(activity);
        }
    }

    public void removeMakeActivity(Activity activity) {
        makeActivityList.remove(activity);
    }

    /**
     * 制作完成后关闭制作流程中的所有页面
     */
    public void finishMakeActivity() {
        for (Activity activity : new ArrayList<>(makeActivityList)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        makeActivityList.clear();
    }
}
