/*
 * Holds string key constants, one per stored setting or flag, gathered in one place so every
 * reader and writer uses the same spelling. Each value is the key itself and is matched character
 * for character: changing a string makes it address a different entry, so anything saved under the
 * old one is no longer found, and even the trailing space inside video_ring_force_to_guide belongs
 * to that key. Every field except haveLoginKey is static but not final, so assigning to one
 * elsewhere changes the key for every later user.
 */
package com.zaltatro.android.ringtone;

import com.zaltatro.android.ringtone.app.KGRingApplication;

public class PrefKeys {
    /**
     * Built once when the class is first loaded, by appending the application's version name, so
     * each app version gets its own login key (version name X gives have_loginX); the application
     * instance must already exist at that moment or class initialization fails.
     */
    public static final String haveLoginKey = "have_login" + KGRingApplication.getMyApplication().getVersionName();

    public static String alarmSwitchRingtoneKey = "alarmswitchringtone";

    public static String colockRepeatWeeksNameKey = "colock_repeat_weeks_name";

    /**
     * The fiveColock hour and minute keys are separate entries from the colock ones, so the two
     * hour-and-minute values are stored independently.
     */
    public static String colockHourNameKey = "colock_hour_name";
    public static String fiveColockHourNameKey = "five_colock_hour_name";

    public static String colockMinsNameKey = "colock_mins_name";
    public static String fiveColockMinsNameKey = "five_colock_mins_name";

    public static String colockTimeKey = "colock_time";

    /**
     * These five keys together describe one chosen ringtone (name, type, tip, id, path); they are
     * separate entries, so writing only some of them leaves the others as they were.
     */
    public static String colockRingtoneNameKey = "colock_ringtone_name";
    public static String colockRingtoneTypeKey = "colock_ringtone_type";
    public static String colockRingtoneTipKey = "colock_ringtone_tip";
    public static String colockRingtoneIdKey = "colock_ringtone_id";
    public static String colockRingtonePathKey = "colock_ringtone_path";

    public static String haveTipKey = "have_tip";

    /**
     * have_tip and have_no_tip are two independent keys, not one flag and its negation.
     */
    public static String haveNoTipKey = "have_no_tip";

    public static String autoupdateHaveNoTipKey = "autoupdate_have_no_tip";
    public static String amountOfLeadHaveNoTipKey = "amount_of_lead_have_no_tip";
    public static String amountOfLeadSingHaveNoTipKey = "amount_of_lead_sing_have_no_tip";
    public static String actionPushTruedKey = "action_push_trued";

    public static String currentTKey = "current_t";

    /**
     * The stored string is spelled defalut_url, unlike the field name; lookups must use this exact
     * string.
     */
    public static String defaultUrlKey = "defalut_url";

    public static String haveCmmKey = "have_cmm";

    public static String alipayAccountKey = "alipay_account";
    public static String alipayNameKey = "alipay_name";
    /**
     * Unlike its neighbours this key is upper case; keys match by exact string, so
     * ACTION_SWITCH_CFG and action_switch_cfg would be different entries.
     */
    public static String actionSwitchCfgKey = "ACTION_SWITCH_CFG";
    public static String actionAlarmBackgroundPictureKey = "action_alarm_background_picture";
    public static String actionAllSearchKey = "action_all_search";

    public static String actionSwitchDiyShowKey = "action_switch_diy_show";

    public static String firstMakeHotKey = "first_make_hot";

    public static String firstKtvShowKey = "first_ktv_show";
    public static String cmmSdkMonthlyKey = "cmm_sdk_monthly";

    /**
     * 首次进入CRBT页面
     */
    public static String firstCrbtKey = "first_crbt";

    /**
     * 首次进入主页面
     */
    public static String firstEnterMainActivityKey = "first_enter_main_activity";

    public static String updateAppDialogKey = "update_app_dialog";

    /**
     * 打开新年活动
     */
    public static String newYearH5Key = "new_year_h5";
    /**
     * 滑出新年活动
     */
    public static String newYearH5ShowKey = "new_year_h5_show";
    public static String phoneTypeKey = "phone_type";
    public static String makeRingGuideKey = "make_ring_guide"; // 制铃声的引导
    public static String uploadDiyTabKey = "upload_diy_tab"; // 上传diy铃声tab的引导
    /**
     * Holds a start time for the upload_diy_tab guide, kept under its own key beside the guide
     * flag.
     */
    public static String uploadDiyTabTimeKey = "upload_diy_tab_time"; // 记录上传diy铃声tab的开始时间
    public static String uploadVideoTabKey = "upload_video_tab";   //上传diy视频的引导
    public static String uncMonthlyopenSecondConfirmKey = "unc_monthlyopen_second_confirm";


    public static String  videoDetailGuildKey = "video_detail_guild"; // 秀场详情引导
    public static String  videoDetailLockGuildKey = "video_detail_lock_guild"; // 秀场详情锁屏引导
    public static String  videoGuildKey = "video_guild" ; // 去秀场引导
    public static String videoTabRedTipKey = "video_tab_red_tip";
    public static String  cmmDefaultColorRingKey = "cmm_default_color_ring";

    public static String videoGuildListKey = "video_guild_list";
    public static String videoGuildListDetailKey = "video_guild_list_detail";
    /**
     * The numeric suffix is part of the key, so this guide's state is kept apart from any key
     * without it.
     */
    public static String homePageVideoGuide446Key="home_page_video_guide_446"; //首页视频引导
    /**
     * These two are distinct from videoGuildListKey and videoGuildListDetailKey above, so each
     * pair tracks its state separately.
     */
    public static String videoGuildList452Key = "video_guild_list_452";
    public static String videoGuildListDetail452Key = "video_guild_list_detail_452";

    public static String videoSetUpOutCallGuild457Key = "video_set_up_out_call_guild_457";
    public static String startFromOutCallChannelOpenDialog457Key = "start_from_out_call_channel_open_dialog_457";

    public static String headerTitleTwoLineKey = "header_title_two_line";

    /**
     * Path and name of the live wallpaper are stored under separate keys.
     */
    public static String liveWallpaperPathKey = "live_wallpaper_path";
    /** 动态壁纸名字 */
    public static String liveWallpaperNameKey = "live_wallpaper_name";
    /** 锁屏美化图片 */
    public static String lockScreenNameKey = "lock_screen_name";
    public static String videoChosePhotoKey = "video_chose_photo";

    public static String videoGuildListUploadKey = "video_guild_list_upload";
    public static String videoGuildListUpload452Key = "video_guild_list_upload_452";

    public static String  videoCallGuildKey = "video_call_guild";

    //铃声来电秀安全协议要求
    public static String ringTongSecretAgree450Key="ring_tong_secret_agree_450";
    public static String oldUserKey = "old_user";

    public static String ringVideoLockNoWifiLoadmoreKey = "ring_video_lock_no_wifi_loadmore";

    //铃声来电秀青少年模式引导
    public static String ringAdolescentFirstTimeKey ="ring_adolescent_first_time";
    public static String ringAdolescentTimeKey ="ring_adolescent_time";
    public static String ringAdolescentGuildShowKey ="ring_adolescent_guild_show";
    /**
     * kid_mode_tips and kid_mode_time sit beside, but apart from, the ring_adolescent keys.
     */
    public static String kidModeTipsKey ="kid_mode_tips";
    public static String kidModeTimeKey ="kid_mode_time";

    /** 青少年模式上次退出的时间 */
    public static String ringVideoAdolescentOutTimeKey = "ring_video_adolescent_out_time";

    //社区上次停留的tab
    public static String comunityCurrentTabKey ="comunity_current_tab";

    public static String ringAdolescentGuildShowVersionKey = "ring_adolescent_guild_show_version";

    public static String outCallVideoCutSecondsKey = "out_call_video_cut_seconds";

    /** 陌生来电开关 */
    public static String callVideoStrangerShowKey = "call_video_stranger_show";

    /**作品最大缓存大小*/
    public static String callVideoCacheSizeKey = "call_video_cache_size";

    /** 作品视频同时播放 */
    public static String callVideoShowConcurrentlyKey = "call_video_show_concurrently";

    /** 仅WiFi下载作品铃声模式开关 */
    public static String callVideoOnlyWifiDownloadKey = "call_video_only_wifi_download";

    /** 来电秀开关 */
    public static String callVideoSwitchKey = "call_video_switch";

    /**是否首次进入来电秀设置界面*/
    public static String callVideoSettingPageFirtEnterKey = "call_video_setting_page_firt_enter";

    public static String attentionOutCallVideoGuideKey = "attention_out_call_video_guide";

    /**首页顶部tab默认展示状态*/
    public static String homeTopTabDefaultNumberKey = "home_top_tab_default_number";

    /**视频铃声强制显示引导页***********/
    public static String videoRingForceToGuideKey = "video_ring_force_to_guide ";

    /** 退出登录引导H5 */
    public static String logoutH5UrlKey="logout_h5_url";

    public static String ringScoreShowTimeKey="ring_score_show_time";
    /**来电秀开关评分显示开关*/
    public static String ringScoreShowSwitchKey="ring_score_show_switch";
    /**首页新手引导*/
    public static String FIRST_GUIDE_SHOWN = "first_guide_shown";
    /**
     * Each guide stage has a shown key and a done key, so a guide can be recorded as displayed
     * without being completed; the field names are upper case but the stored strings are lower
     * case.
     */
    public static String FIRST_GUIDE_DONE = "first_guide_done";
    public static String SECOND_GUIDE_SHOWN = "second_guide_shown";
    public static String SECOND_GUIDE_DONE = "second_guide_done";
    public static String THIRD_GUIDE_SHOWN = "third_guide_shown";
    public static String THIRD_GUIDE_DONE = "third_guide_done";
    /**
     * The video tab guide has only a shown key, with no matching done key.
     */
    public static String VIDEO_TAB_GUIDE_SHOWN = "video_tab_guide_shown";
    /**充电锁屏开关及状态*/
    public static String chargingLockKey = "charging_lock";
    public static String chargingLockStateKey = "charging_lock_state";

}
