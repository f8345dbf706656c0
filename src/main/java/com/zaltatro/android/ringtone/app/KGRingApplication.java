/*
 * Application logic for the main ringtone process, built from the host Application and the tinker
 * launch data handed to its superclass. onCreate first publishes the instance for
 * getMyApplication, then sets up the shared modules for every process. Only when isLocalProcess()
 * is true does it add crash handling, tinker, APM config, SDKs, the download service, a preference
 * read and two network fetches. The instance also holds process-wide state used by other classes:
 * the user and guest flag, cached lists, the pages to close together, and the update checker.
 */
package com.zaltatro.android.ringtone.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lanbetec.ktv.basics.KTVApplication;
import com.lanbetec.ktv.provider.user.UserFacade;
import com.studio.autoupdate.UpdateApp;
import com.studio.autoupdate.UpdateListener;
import com.studio.autoupdate.UpdateProgressListener;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.ConfigStore;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.FloatingPermissionConfig;
import com.zaltatro.android.ringtone.vshow.service.VideoShowService;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.down.DownloadServiceClient;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.GlobalAppTransData;
import com.zaltatro.android.ringtone.model.OrderedColorRingtoneBean;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.ringcommon.CommonApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.ChannelUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.apmlib.common.AppConfig;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.fanxing.allinone.base.net.core.impl.kg.DefaultClientConfig;
import com.zaltatro.fanxing.allinone.base.net.request.DefaultRequestBuilder;
import com.zaltatro.framework.component.api.RingUrls;
import com.zaltatro.sourcemix.config.ConfigHolder;
import com.zaltatro.sourcemix.config.SdkEnvironment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能描述:铃声主进程的application，由KGTinkerApplication通过热修复加载
 */
public class KGRingApplication extends MultiProcessApplication {

    public static final String PLAY_DOWN = "play_down";
    public static final String VER = "ver";
    /**
     * Key in the global preferences under which the date of the last active-user report is kept.
     */
    private static final String ACTIVE_USER_DAY_KEY = "active_user_day";

    //移动彩铃包月id，订购页从服务端更新
    public static final String CMM_DEFAULT_MOTHLY_APPID = "";
    public static String CMM_RINGBACK_MOTHLY_APPID = "";
    //已订购的彩铃
    public static List<OrderedColorRingtoneBean> resultList = new ArrayList<>();
    //我的页面财富红点
    public static boolean isShowRedTip = false;
    /**
     * Set by initUpdateApp and replaced on each call; it stays null until that method runs.
     */
    public static UpdateApp sUpdateApp;

    /**
     * Assigned at the start of onCreate, so static callers such as reStartVshow and KTVUserAccess
     * need onCreate to have run.
     */
    private static KGRingApplication myApplication;

    private User.UserInfo userData;
    /**
     * Starts true; while it is true, getUserId returns "" and KTVUserAccess treats the user as
     * absent, even if userData is set.
     */
    private boolean isGuest = true;
    private boolean isInit = false;
    private String channelId;
    /**
     * Never null, because the setter replaces a null list with an empty one.
     */
    private List<Ringtone> mDetailRingtoneList = new ArrayList<>();
    private OrderedColorRingtoneBean mDefaultColorRingtoneBean;
    /**
     * Pages registered through addActivity, without duplicates; finishActivity removes a page and
     * finishes it.
     */
    private List<Activity> activityList = new ArrayList<>();
    /**
     * Pages of the make flow, which finishMakeActivity closes all together.
     */
    private List<Activity> makeActivityList = new ArrayList<>();

    public List<VideoShow> videoDetailShowList = new ArrayList<>();
    public VideoShow videoShowGuide;
    public GlobalAppTransData GlobalAppTransData;
    public Ringtone payRingtone;
    //列表标题是否两行显示，服务端开关header_title_two_line
    public int header_title_two_line;
    public long logoutPhoneVerifyTime;
    public boolean START_FROM_OUT_CALL_CHANNEL = false;
    public boolean RECEIVE_OUT_CALL_FROM_H5 = false;
    public int RECEIVE_OUT_CALL_FROM_H5_SET_ALL_USER = 0;

    /**
     * All arguments pass unchanged to the superclass, which handles the tinker launch state.
     */
    public KGRingApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    public static KGRingApplication getMyApplication() {
        return myApplication;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so that code reached from it and from the init calls below can
        // already use getMyApplication.
        myApplication = this;
        super.onCreate();
        // The version comes from PackageManager, or from the CommonApplication constants if that
        // lookup fails.
        CommonApplication.init(getApplication(), getVersionName(), getVersionCode());
        KTVApplication.init(getApplication());
        // The K-song module reads the current user through this object, which reads it back from
        // this instance.
        UserFacade.setUserAccess(new KTVUserAccess());
        // The permission-fix switches are kept in the global preferences, which every process reads.
        FloatingPermissionConfig.setConfig(new ConfigStore() {
            @Override
            public String getString(String key, String defaultValue) {
                return RingtoneGlobalPreferences.getInstance().getString(key, defaultValue);
            }

            @Override
            public boolean getBoolean(String key, boolean bDefault) {
                return RingtoneGlobalPreferences.getInstance().getBoolean(key, bDefault);
            }

            @Override
            public void putBoolean(String key, boolean bValue) {
                RingtoneGlobalPreferences.getInstance().putBoolean(key, bValue);
            }
        });
        // The steps below run only when isLocalProcess() is true; other processes get only the
        // shared setup above.
        if (isLocalProcess()) {
            new CrashHandler();
            initTinker();
            // APM gets its app info from RingAppConfig, and its logging follows
            // Logger.isEnabled().
            AppConfig.init(getApplication(), new RingAppConfig(), Logger.isEnabled());
            SdkEnvironment.init(getApplication(), new ConfigHolder());
            DefaultRequestBuilder.init(getApplication(), new DefaultClientConfig(), null);
            // 下载服务在应用启动时绑定一次，页面排队的下载任务在绑定后依次执行
            DownloadServiceClient.init(getApplication());
            // Defaults to 0 when the preference has never been stored.
            header_title_two_line = CommonPrefs.getIntOrDefault(getApplication(), PrefKeys.headerTitleTwoLineKey, 0);
            // Both calls start network requests; videoShowGuide stays null until
            // fetchVideoShowGuide gets a usable response.
            ConfigFetcher.fetchAndShowNotices();
            fetchVideoShowGuide();
        }
    }

    /**
     * 同意隐私协议后初始化统计
     */
    public void initBi() {
        // A new AnalyticsInitializer is built on every call.
        new AnalyticsInitializer(getApplication()).initAnalytics();
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    /**
     * Nothing in this class sets the flag; it only holds what setInit stores.
     */
    public boolean isInit() {
        return isInit;
    }

    /**
     * 检查新版本，结果通过listener回调
     */
    public void initUpdateApp(UpdateListener listener, UpdateProgressListener progressListener) {
        // Each call sets up the checker again, replaces both listeners and starts a new check; its
        // results reach the listeners.
        sUpdateApp = UpdateApp.getInstance(getApplication());
        sUpdateApp.init(UPDATE_PRODUCT_ID, ActionConstants.secretKeyA, RingUrls.getPrefs().getCheckUrl());
        sUpdateApp.setUpdateListener(listener);
        sUpdateApp.setProgressListener(progressListener);
        sUpdateApp.check();
    }

    /**
     * Also parsed as the APM app id in RingAppConfig, so it must stay a numeric string: "28" gives
     * 28.
     */
    private static final String UPDATE_PRODUCT_ID = "28";

    /**
     * 每天第一次回到前台时上报活跃用户
     */
    public void toActiveUser() {
        // The dates are compared as formatted strings. The first call of a day stores today and
        // reports, so later calls that day change nothing. With the "" default, the very first
        // call always reports.
        String today = DateUtil.dateFormat.format(new Date());
        if (!today.equals(RingtoneGlobalPreferences.getInstance().getString(ACTIVE_USER_DAY_KEY, ""))) {
            RingtoneGlobalPreferences.getInstance().putString(ACTIVE_USER_DAY_KEY, today);
            EventReporter.getInstance().report(new ReportEvent(getApplication(), TrackEvent.ACTIVE_USER_STATISTIC));
        }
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
        // Returns "" in three cases: guest, no user data, or a user without an id.
        if (isGuest || userData == null || userData.getUser_id() == null) {
            return "";
        }
        return userData.getUser_id();
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        // Falls back to CommonApplication.VERSION_NAME when getPackageInfo returns null.
        return info != null ? info.versionName : CommonApplication.VERSION_NAME;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : CommonApplication.VERSION_CODE;
    }

    /**
     * Any exception from the lookup becomes null, and the callers then use their fallback
     * constants.
     */
    private PackageInfo getPackageInfo() {
        try {
            return getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public String getChannelID() {
        // Cached after the first non-empty result; an empty result is looked up again on the next
        // call.
        if (TextUtils.isEmpty(channelId)) {
            channelId = ChannelUtil.getChannelWithSuffix(getApplication());
        }
        return channelId;
    }

    public List<Ringtone> getmDetailRingtoneList() {
        return mDetailRingtoneList;
    }

    public void setmDetailRingtoneList(List<Ringtone> list) {
        mDetailRingtoneList = list != null ? list : new ArrayList<Ringtone>();
    }

    public OrderedColorRingtoneBean getmDefaultColorRingtoneBean() {
        return mDefaultColorRingtoneBean;
    }

    public void setmDefaultColorRingtoneBean(OrderedColorRingtoneBean bean) {
        mDefaultColorRingtoneBean = bean;
    }

    public void addActivity(Activity activity) {
        // The contains check keeps a page from being added twice.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 结束并移除指定页面
     */
    public void finishActivity(Activity activity) {
        // The page is removed from the list even if it is already finishing, but finish is only
        // called when it is not.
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
        // The loop runs over a copy, so it is not affected if finishing a page removes it from
        // makeActivityList.
        for (Activity activity : new ArrayList<>(makeActivityList)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared after the loop, so pages already finishing are dropped as well.
        makeActivityList.clear();
    }

    /**
     * 申请过电话相关权限后重启来电视频服务，让服务带着新权限重新监听来电
     */
    public static void reStartVshow() {
        // Needs myApplication, so it works only after onCreate has run.
        Context context = myApplication.getApplication();
        Intent intent = new Intent(context, VideoShowService.class);
        try {
            // The service is stopped first so that the start below creates it again. From Android
            // O on it is started as a foreground service. Exceptions from either call are printed
            // and swallowed.
            context.stopService(intent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置来电铃声后的视频教程：取热门前三的第一个视频
     */
    private void fetchVideoShowGuide() {
        // Failures are ignored, so videoShowGuide keeps its previous value.
        NetInit.enqueue(NetApi.get(RingUrls.ringShowHotTop3, new ComCallback() {
            @Override
            public void onFailure(String error, int code) {
            }

            @Override
            public void onResponse(String json) {
                try {
                    // Reads response.video_list as a JSON array string and parses it into
                    // VideoShow objects; missing keys throw, and the catch below handles them.
                    List<VideoShow> videos = HttpRequestHelper.fromJsonType(new JSONObject(json).getJSONObject("response")
                            .getString("video_list"), new TypeToken<List<VideoShow>>() {
                    }.getType());
                    // Only the first video is kept; a null or empty list leaves the previous guide
                    // in place.
                    if (videos != null && !videos.isEmpty()) {
                        videoShowGuide = videos.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * apm统计的应用信息
     */
    private class RingAppConfig extends AppConfig {

        @Override
        public String getAppKey() {
            return ActionConstants.secretKeyA;
        }

        @Override
        public String getPlatformName(Context context) {
            return "android";
        }

        @Override
        public String getCache(String key) {
            return RingtoneGlobalPreferences.getInstance().getString(key, "");
        }

        @Override
        public void putCache(String key, String value) {
            RingtoneGlobalPreferences.getInstance().putString(key, value);
        }

        @Override
        public String getChannel() {
            // Uses the outer getChannelID, so the channel is cached in the application.
            return getChannelID();
        }

        @Override
        public String getDeviceModel() {
            return Build.MODEL;
        }

        @Override
        public int getAppId() {
            // Turns UPDATE_PRODUCT_ID into a number: "28" gives 28.
            return Integer.parseInt(UPDATE_PRODUCT_ID);
        }

        @Override
        public int getVersionCode() {
            // Qualified with KGRingApplication.this because this class declares its own
            // getVersionCode; a plain call would recurse.
            return KGRingApplication.this.getVersionCode();
        }

        @Override
        public String getAppName() {
            return getApplication().getString(com.zaltatro.android.ringtone.R.string.app_name);
        }
    }
}
