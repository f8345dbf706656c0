/*
 * Declares a catalogue of analytics tracking events as public static final TrackEvent instances,
 * each built once when the class is initialized and then shared by reference wherever it is used.
 * Every instance passes five values straight to the EventType constructor: a group string, an
 * integer code, a page or feature name, an action label and a detail key. The group comes either
 * from an EventType constant or from EventType.fromChineseName given a Chinese action word such as
 * 曝光 or 点击, so the superclass decides what group value each event ends up with. Codes fall into a
 * 15xxx range and a 20xxx range and are declared out of numeric order.
 */
package com.zaltatro.apmlib.event;

/**
 * Declares no fields or methods besides the constants and one constructor, so whatever an instance
 * stores is held by EventType through the super call.
 */
public class TrackEvent extends EventType {

    /**
     * The first three constants take their group from EventType constants directly, while every
     * later one goes through fromChineseName, so a change to fromChineseName does not reach these
     * three. Worked example: LOGIN_PAGE_LOGIN gets group EventType.LOGIN, code 20003, name 登录页,
     * and label and key both 登录.
     */
    public static final TrackEvent LOGIN_PAGE_LOGIN = new TrackEvent(
            EventType.LOGIN, 20003, "登录页", "登录", "登录");

    /**
     * Codes 20003, 20002 and 20001 are declared in descending order here, and the file keeps
     * jumping between ranges further down, so declaration order says nothing about which codes are
     * taken; search the whole file for a number before reusing it.
     */
    public static final TrackEvent LOGIN_PAGE_EXPOSURE = new TrackEvent(
            EventType.EXPOSURE, 20002, "登录页", "曝光", "曝光");

    /**
     * Holds 20001, the lowest code in the 20xxx range; its group is EventType.STARTUP and all
     * three text fields repeat 启动 and 启动页.
     */
    public static final TrackEvent SPLASH_PAGE_START = new TrackEvent(
            EventType.STARTUP, 20001, "启动页", "启动", "启动");

    // 视频铃声
    public static final TrackEvent HOT_RINGTONE_LIST_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20004, "视频铃声最热列表页", "曝光", "曝光");

    /**
     * From here on each group is resolved by calling fromChineseName while this class's static
     * fields are initialized. EventType is the superclass, so the language finishes initializing
     * it before these fields run, and its own static state is ready by then. Each call runs once
     * per constant, not each time an event is reported.
     */
    public static final TrackEvent NEW_RINGTONE_LIST_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20005, "视频铃声最新列表页曝光", "曝光", "曝光");

    /**
     * For many exposure entries both label and key repeat the action word 曝光, so only the name and
     * the code tell them apart; 20006 and 20007 differ in nothing else.
     */
    public static final TrackEvent LOCAL_RINGTONE_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20006, "视频铃声本地页", "曝光", "曝光");

    public static final TrackEvent VIDEO_PLAY_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20007, "视频播放页", "曝光", "曝光");

    public static final TrackEvent VIDEO_PREVIEW_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20008, "视频预览页", "曝光", "曝光");

    /**
     * The key is free text and may describe the action in more detail than the name: here the name
     * is 视频预览页 while the key spells out tapping a blank area of the play page.
     */
    public static final TrackEvent VIDEO_PREVIEW_BLANK_CLICK = new TrackEvent(
            fromChineseName("点击"), 20009, "视频预览页", "点击", "视频播放页点击画面空白区域");

    /**
     * The name need not be a page; here it is a statistics category 预览行为统计, with the key naming
     * the button.
     */
    public static final TrackEvent PREVIEW_BUTTON_CLICK = new TrackEvent(
            fromChineseName("点击"), 20010, "预览行为统计", "点击", "预览按钮");

    public static final TrackEvent PLAY_PAGE_AVATAR_CLICK = new TrackEvent(
            fromChineseName("点击"), 20011, "视频播放页", "点击", "头像");

    public static final TrackEvent PLAY_PAGE_FOLLOW_SUCCESS = new TrackEvent(
            fromChineseName("点击"), 20012, "视频播放页", "点击", "关注成功");

    /**
     * One name string can list several targets separated by a Chinese comma; it is stored as a
     * single String, and nothing in this class splits it into parts.
     */
    public static final TrackEvent FAVORITE_VIDEO_RINGTONE_PLAYLIST_CLICK = new TrackEvent(
            fromChineseName("收藏"), 20013, "视频，铃声，歌单", "收藏", "我的收藏");

    /**
     * The same name 分享 appears again on RINGTONE_SHARE_CLICK with code 15373 and action 点击, so two
     * entries can share a name and differ only in group, code and label.
     */
    public static final TrackEvent SHARE_CLICK = new TrackEvent(
            fromChineseName("分享"), 20014, "分享", "分享", "分享");

    public static final TrackEvent NEWBIE_GUIDE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20015, "新手引导页", "曝光", "曝光");

    /**
     * The group follows the action word handed to fromChineseName, here 设置, not the wording of the
     * key, which describes tapping a button.
     */
    public static final TrackEvent PLAY_PAGE_SET_RINGTONE_CLICK = new TrackEvent(
            fromChineseName("设置"), 20016, "视频播放页", "设置", "点击设置视频铃声按钮");

    public static final TrackEvent SET_RINGTONE_PAGE_SUCCESS = new TrackEvent(
            fromChineseName("设置"), 20017, "设置视频铃声页", "设置", "设置成功");

    /**
     * Here the key repeats the page name rather than the action word; both forms of key appear
     * throughout the file.
     */
    public static final TrackEvent SET_CONTACT_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20018, "设置指定联系人页", "曝光", "设置指定联系人页");

    public static final TrackEvent SET_CONTACT_PAGE_SUCCESS = new TrackEvent(
            fromChineseName("设置"), 20019, "设置指定联系人页", "设置", "设置成功");

    public static final TrackEvent SET_SUCCESS_TIP_DIALOG_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20020, "设置成功提示弹窗", "曝光", "曝光");

    /**
     * Page exposures 20021 through 20025 follow the same pattern: group from 曝光, label and key 曝光,
     * and the page named in the name field.
     */
    public static final TrackEvent COLOR_RING_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20021, "彩铃页", "曝光", "曝光");

    public static final TrackEvent RINGTONE_COMMUNITY_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20022, "铃声社区页", "曝光", "曝光");

    public static final TrackEvent MINE_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20023, "我的页", "曝光", "曝光");

    public static final TrackEvent MINE_PAGE_COLOR_RING_CLICK = new TrackEvent(
            fromChineseName("点击"), 20024, "我的页", "点击", "彩铃");

    public static final TrackEvent HOME_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20025, "首页", "曝光", "曝光");

    /**
     * A single code, 20026, covers a tap on any of the four ringtone kinds listed in the key;
     * telling them apart would need separate constants with their own codes.
     */
    public static final TrackEvent MINE_PAGE_CALL_RINGTONE_CLICK = new TrackEvent(
            fromChineseName("点击"), 20026, "我的页", "点击", "来电铃声、视频铃声、短信铃声、闹钟铃声");

    /**
     * Shares the name 我的页 with 20023, 20024 and 20026, so filtering by name alone groups all four
     * events of that page.
     */
    public static final TrackEvent MINE_PAGE_DESIGNATED_CONTACT_CLICK = new TrackEvent(
            fromChineseName("点击"), 20027, "我的页", "点击", "指定联系人");

    public static final TrackEvent HISTORY_TAB_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20028, "历史tab", "曝光", "曝光");

    public static final TrackEvent RECOMMEND_TAB_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20029, "推荐tab", "曝光", "曝光");

    public static final TrackEvent VIDEO_PREVIEW_PAGE_CLICK = new TrackEvent(
            fromChineseName("点击"), 20030, "视频预览页", "点击", "视频预览页");

    public static final TrackEvent CLOSE_VIDEO_RINGTONE_RETAIN_DIALOG_CLICK = new TrackEvent(
            fromChineseName("点击"), 20031, "关闭视频铃声挽留弹窗", "点击", "关闭视频铃声成功");

    public static final TrackEvent FAVORITE_RINGTONE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20032, "收藏铃声", "曝光", "曝光");

    public static final TrackEvent FAVORITE_VIDEO_RINGTONE_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20033, "收藏视频铃声页", "曝光", "曝光");

    public static final TrackEvent FAVORITE_PLAYLIST_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20034, "收藏歌单页", "曝光", "曝光");

    /**
     * The key 主态、客态 is shared by codes 20035 through 20038, so the key alone does not identify an
     * event; the code does.
     */
    public static final TrackEvent PERSONAL_HOME_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20035, "个人主页", "曝光", "主态、客态");

    public static final TrackEvent DYNAMIC_TAB_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20036, "动态tab", "曝光", "主态、客态");

    public static final TrackEvent DIY_RINGTONE_TAB_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20037, "DIY铃声tab", "曝光", "主态、客态");

    public static final TrackEvent VIDEO_RINGTONE_TAB_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20038, "视频铃声tab", "曝光", "主态、客态");

    /**
     * After 20039 the next codes are 20041 and 20043; 20040 and 20042 are not assigned anywhere in
     * this class.
     */
    public static final TrackEvent PERMISSION_ENABLE_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20039, "权限开启页", "曝光", "曝光");

    public static final TrackEvent PERMISSION_ENABLE_PAGE_EXIT_CLICK = new TrackEvent(
            fromChineseName("点击"), 20041, "权限开启页", "点击", "退出");

    public static final TrackEvent ABANDON_PERMISSION_DIALOG_CONTINUE_CLICK = new TrackEvent(
            fromChineseName("点击"), 20043, "放弃权限开启挽留弹窗", "点击", "继续开启");

    /**
     * Shares the name 设置成功弹窗 with code 20076 further down, pairing this exposure with the 去发布
     * click on the same dialog.
     */
    public static final TrackEvent SETTING_SUCCESS_DIALOG_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20044, "设置成功弹窗", "曝光", "权限开启成功");

    public static final TrackEvent INCOMING_CALL_SCREEN_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20045, "接电话界面", "曝光", "曝光");

    public static final TrackEvent SETTINGS_PAGE_REPLACE_PERMISSION_CLICK = new TrackEvent(
            fromChineseName("点击"), 20046, "设置页", "点击", "替换页面权限");

    /**
     * PLAY_EVENT and DOWNLOAD_EVENT use their action word in every text field; 播放 is passed to
     * fromChineseName again only for the advertising video play at 15651.
     */
    public static final TrackEvent PLAY_EVENT = new TrackEvent(
            fromChineseName("播放"), 20047, "播放", "播放", "播放");

    public static final TrackEvent DOWNLOAD_EVENT = new TrackEvent(
            fromChineseName("下载"), 20048, "下载", "下载", "下载");

    /**
     * Text values are stored verbatim, including the space after each 、, so the spacing is part of
     * the stored value and editing it changes what the event carries.
     */
    public static final TrackEvent SET_RINGTONE_CROP_PAGE_EVENT = new TrackEvent(
            fromChineseName("设置"), 20049, "设铃声、 裁剪页", "设置", "来电铃声、 短信铃声、 闹钟铃声、 指定联系人");

    public static final TrackEvent RINGTONE_CROP_PAGE_EVENT = new TrackEvent(
            fromChineseName("设置"), 20050, "铃声裁剪页", "设置", "保存铃声");

    /**
     * The first entry whose group comes from 统计, used later for results and counts that are not
     * direct clicks or exposures.
     */
    public static final TrackEvent ACTIVE_USER_STATISTIC = new TrackEvent(
            fromChineseName("统计"), 20051, "活跃用户", "统计", "活跃用户");

    /**
     * Reported with its group from 设置, label 设置 and key 设置成功 under code 20052; the action word
     * passed in, not the constant's name, decides the group.
     */
    public static final TrackEvent SET_DYNAMIC_WALLPAPER_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("设置"), 20052, "设置动态壁纸页", "设置", "设置成功");

    /**
     * Codes jump from 20052 to 20067 here; 20065 and 20066 are declared a few entries later, and
     * 20053 through 20064 are not used in this class.
     */
    public static final TrackEvent VIDEO_RINGTONE_EDIT_SET_AS_CLICK = new TrackEvent(
            fromChineseName("设置"), 20067, "视频铃声-编辑页", "设置", "点击设为视频铃声");

    /**
     * Entries 20067 to 20072 share the name 视频铃声-编辑页 or a longer form of it, and the key says
     * which control was pressed.
     */
    public static final TrackEvent VIDEO_RINGTONE_EDIT_PUBLISH_CLICK = new TrackEvent(
            fromChineseName("点击"), 20068, "视频铃声-编辑页", "点击", "点击发布视频铃声");

    public static final TrackEvent VIDEO_RINGTONE_EDIT_SET_WALLPAPER_CLICK = new TrackEvent(
            fromChineseName("设置"), 20069, "视频铃声-编辑页", "设置", "点击设动态壁纸");

    public static final TrackEvent VIDEO_RINGTONE_EDIT_ADD_AUDIO_CLICK = new TrackEvent(
            fromChineseName("点击"), 20070, "视频铃声-编辑页", "点击", "点击配铃声");

    public static final TrackEvent VIDEO_RINGTONE_EDIT_FILTER_CLICK = new TrackEvent(
            fromChineseName("点击"), 20071, "视频铃声-编辑页", "点击", "点击滤镜");

    public static final TrackEvent VIDEO_RINGTONE_EDIT_AUDIO_SAVE_CLICK = new TrackEvent(
            fromChineseName("点击"), 20072, "视频铃声-编辑页-配铃声", "点击", "点击保存所裁剪铃声");

    /**
     * Group and label are separate arguments and nothing in this class ties them together: the
     * group here comes from 点击 while the label is 设置.
     */
    public static final TrackEvent VIDEO_RINGTONE_LIST_UPLOAD_CLICK = new TrackEvent(
            fromChineseName("点击"), 20065, "视频铃声列表", "设置", "点击“上传视频铃声”");

    public static final TrackEvent VIDEO_RINGTONE_LOCAL_CREATE_CLICK = new TrackEvent(
            fromChineseName("点击"), 20066, "视频铃声-本地", "设置", "点击“制作照片视频””");

    /**
     * PUBLISH_PAGE_SUCCESS (20073) records the outcome, while 20112 and 20113 later record presses
     * of the publish buttons on the same page name.
     */
    public static final TrackEvent PUBLISH_PAGE_SUCCESS = new TrackEvent(
            fromChineseName("点击"), 20073, "发布页", "点击", "发布成功");

    public static final TrackEvent VIDEO_DETAIL_LIKE_SUCCESS = new TrackEvent(
            fromChineseName("点击"), 20074, "视频详情页", "点击", "点赞成功");

    public static final TrackEvent VIDEO_DETAIL_COMMENT_SUCCESS = new TrackEvent(
            fromChineseName("点击"), 20075, "视频详情页", "点击", "评论成功");

    public static final TrackEvent SETTING_SUCCESS_DIALOG_GO_PUBLISH_CLICK = new TrackEvent(
            fromChineseName("点击"), 20076, "设置成功弹窗", "点击", "去发布");

    /**
     * Code 20078 is declared before 20077, another place where source order and code order differ.
     */
    public static final TrackEvent VIDEO_RINGTONE_EDIT_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20078, "视频铃声-编辑页", "曝光", "编辑页曝光");

    public static final TrackEvent VIDEO_RINGTONE_EDIT_SETTINGS_CONFIRM_CLICK = new TrackEvent(
            fromChineseName("设置"), 20077, "视频铃声-编辑页-设置页（仅限本地视频的设置）", "设置", "点击确认设置");

    /**
     * Code 15387 sits among 20xxx entries; the rest of the audio detail family, 15382 to 15391, is
     * declared much further down.
     */
    public static final TrackEvent AUDIO_DETAIL_LIKE_BAR_CLICK = new TrackEvent(
            fromChineseName("点击"), 15387, "音频详情", "点击", "点赞栏");

    public static final TrackEvent VIDEO_EDIT_CROP_CLICK = new TrackEvent(
            fromChineseName("点击"), 20087, "视频编辑页", "点击", "视频编辑页点击裁剪");

    public static final TrackEvent VIDEO_EDIT_TEXT_ICON_CLICK = new TrackEvent(
            fromChineseName("点击"), 20088, "视频编辑页-文字", "点击", "点击添加文字icon");

    /**
     * The search entries are declared as 20098, 20101, 20099, 20100, so exposures and clicks
     * alternate rather than follow their codes.
     */
    public static final TrackEvent SEARCH_BANNER_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20098, "搜索", "曝光", "搜索页banner");

    public static final TrackEvent SEARCH_BANNER_CLICK = new TrackEvent(
            fromChineseName("点击"), 20101, "搜索", "点击", "搜索页banner");

    public static final TrackEvent SEARCH_RESULT_TAB_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20099, "搜索", "曝光", "搜索结果tab");

    public static final TrackEvent SEARCH_RESULT_VIDEO_TAB_CLICK = new TrackEvent(
            fromChineseName("点击"), 20100, "搜索", "点击", "搜索页结果-视频tab");

    /**
     * Teen mode codes 15413 and 15414 start here, and 15415 to 15417 follow after the lock screen
     * entries.
     */
    public static final TrackEvent TEEN_MODE_SETTING_CLICK = new TrackEvent(
            fromChineseName("点击"), 15413, "设置", "设置", "青少年模式");

    public static final TrackEvent TEEN_MODE_DIALOG_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15414, "青少年模式", "设置", "青少年模式弹窗");

    /**
     * The lock screen family covers 20080 through 20086, with the key carrying a 锁屏页- prefix to
     * show which part of the page was involved.
     */
    public static final TrackEvent LOCK_SCREEN_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20080, "锁屏页", "曝光", "锁屏页曝光");

    public static final TrackEvent LOCK_SCREEN_GUIDE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20081, "锁屏页", "曝光", "锁屏引导曝光");

    public static final TrackEvent LOCK_SCREEN_HOME_CLICK = new TrackEvent(
            fromChineseName("点击"), 20082, "锁屏页", "点击", "锁屏页-主页点击");

    public static final TrackEvent LOCK_SCREEN_SET_AS_CLICK = new TrackEvent(
            fromChineseName("点击"), 20083, "锁屏页", "点击", "锁屏页-设为锁屏点击");

    public static final TrackEvent PLAY_PAGE_MORE_CLICK = new TrackEvent(
            fromChineseName("点击"), 20084, "视频播放页", "点击", "视频播放页-更多-点击");

    public static final TrackEvent PLAY_PAGE_MORE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20085, "视频播放页-更多", "曝光", "视频播放页-更多页面曝光");

    public static final TrackEvent PLAY_PAGE_MORE_LOCK_VIDEO_CLICK = new TrackEvent(
            fromChineseName("点击"), 20086, "视频播放页-更多-锁屏视频", "点击", "视频播放页-更多-锁屏视频点击");

    /**
     * For this setting toggle name and key are the same sentence, so the label 设置 is the only
     * other text distinguishing it.
     */
    public static final TrackEvent MOBILE_DATA_PLAYBACK_ALLOWED = new TrackEvent(
            fromChineseName("设置"), 20089, "流量下是否允许播放", "设置", "流量下是否允许播放");

    public static final TrackEvent LOCK_SHARE_PAGE_SET_LOCK_VIDEO_CLICK = new TrackEvent(
            fromChineseName("点击"), 20103, "锁屏分享页", "点击", "锁屏分享页-设锁屏视频点击");

    public static final TrackEvent LOCK_SHARE_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20102, "锁屏分享页", "曝光", "锁屏分享页曝光");

    public static final TrackEvent LOCK_SCREEN_SET_LOCK_SETTING = new TrackEvent(
            fromChineseName("设置"), 20104, "锁屏页", "设置", "锁屏页-设为锁屏");

    /**
     * 20106 and 20107 share label and key 锁屏页 and differ only in name and code, so any split
     * between them relies on those two values.
     */
    public static final TrackEvent LOCK_SCREEN_TOTAL_INVOKE = new TrackEvent(
            fromChineseName("曝光"), 20106, "锁屏总调起", "曝光", "锁屏页");

    public static final TrackEvent LOCK_SCREEN_VALID_INVOKE = new TrackEvent(
            fromChineseName("曝光"), 20107, "锁屏有效调起", "曝光", "锁屏页");

    public static final TrackEvent LOCK_SCREEN_CLOSE_CLICK = new TrackEvent(
            fromChineseName("点击"), 20108, "关闭锁屏", "点击", "我的-锁屏视频");

    public static final TrackEvent TEEN_MODE_ENABLE_STAT = new TrackEvent(
            fromChineseName("统计"), 15415, "青少年模式", "统计", "开启青少年模式");

    public static final TrackEvent TEEN_MODE_DISABLE_STAT = new TrackEvent(
            fromChineseName("统计"), 15416, "青少年模式", "统计", "关闭青少年模式");

    public static final TrackEvent ANTI_ADDICTION_TIP_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15417, "青少年模式", "曝光", "防沉迷提示");

    /**
     * The audio detail family continues here from 15382 upward, with 15387 declared earlier in the
     * file.
     */
    public static final TrackEvent AUDIO_DETAIL_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15382, "音频详情", "曝光", "音频详情");

    /**
     * The only entry whose group is looked up from 评论.
     */
    public static final TrackEvent AUDIO_DETAIL_COMMENT_CLICK = new TrackEvent(
            fromChineseName("评论"), 15383, "音频详情", "评论", "音频详情_评论");

    public static final TrackEvent AUDIO_DETAIL_PLAY_CLICK = new TrackEvent(
            fromChineseName("点击"), 15384, "音频详情", "点击", "音频详情_播放");

    public static final TrackEvent AUDIO_DETAIL_VISIT_AUTHOR_CLICK = new TrackEvent(
            fromChineseName("点击"), 15385, "音频详情", "点击", "访问作者");

    public static final TrackEvent AUDIO_DETAIL_VISIT_SINGER_CLICK = new TrackEvent(
            fromChineseName("点击"), 15386, "音频详情", "点击", "访问歌手");

    public static final TrackEvent AUDIO_DETAIL_OPEN_COMMENT_CLICK = new TrackEvent(
            fromChineseName("点击"), 15388, "音频详情", "点击", "唤起评论");

    public static final TrackEvent AUDIO_DETAIL_CLOSE_COMMENT_CLICK = new TrackEvent(
            fromChineseName("点击"), 15389, "音频详情", "点击", "关闭评论窗");

    public static final TrackEvent AUDIO_DETAIL_MORE_CLICK = new TrackEvent(
            fromChineseName("点击"), 15390, "音频详情", "点击", "音频详情_更多");

    public static final TrackEvent AUDIO_DETAIL_HOT_WORKS_CLICK = new TrackEvent(
            fromChineseName("点击"), 15391, "音频详情", "点击", "音频详情_热门作品");

    /**
     * Codes 15372 to 15378 cover actions on ringtones; 15375 is declared after 15376, and 15377 is
     * not assigned here.
     */
    public static final TrackEvent RINGTONE_LIKE_CLICK = new TrackEvent(
            fromChineseName("点击"), 15372, "点赞", "点击", "铃声点赞");

    public static final TrackEvent RINGTONE_SHARE_CLICK = new TrackEvent(
            fromChineseName("点击"), 15373, "分享", "点击", "分享");

    public static final TrackEvent RINGTONE_FOLLOW_CLICK = new TrackEvent(
            fromChineseName("点击"), 15374, "关注", "点击", "关注");

    public static final TrackEvent RINGTONE_CROP_PAGE_RINGTONE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15376, "铃声裁剪页", "曝光", "裁剪铃声");

    public static final TrackEvent RINGTONE_LIST_PLAY_CLICK = new TrackEvent(
            fromChineseName("点击"), 15375, "铃声列表", "点击", "播放");

    public static final TrackEvent RINGTONE_LIST_OTHER_ACTION_CLICK = new TrackEvent(
            fromChineseName("点击"), 15378, "铃声列表", "点击", "其他操作");

    /**
     * The community tab exposures use 15423, 15424 and 15426; 15425 is not assigned in this class.
     */
    public static final TrackEvent COMMUNITY_FOLLOW_TAB_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15423, "社区", "曝光", "社区关注tab");

    public static final TrackEvent COMMUNITY_LATEST_TAB_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15424, "社区", "曝光", "社区最新tab");

    public static final TrackEvent COMMUNITY_RECOMMEND_TAB_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15426, "社区", "曝光", "社区推荐tab");

    /**
     * One key lists six menu actions separated by slashes, so this single code 20090 is shared by
     * all of them.
     */
    public static final TrackEvent SONG_MORE_MENU_CLICK = new TrackEvent(
            fromChineseName("点击"), 20090, "歌曲更多菜单", "点击", "评论/设彩铃/设铃声/裁剪/分享/更多");

    public static final TrackEvent TOOLS_EXPAND_CLICK = new TrackEvent(
            fromChineseName("点击"), 20092, "工具", "点击", "展开工具");

    public static final TrackEvent TOOLS_ENTER_CLICK = new TrackEvent(
            fromChineseName("点击"), 20093, "工具", "点击", "进入工具");

    public static final TrackEvent VIDEO_RINGTONE_TAB_ENTER_INCOMING_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20094, "视频铃声tab", "曝光", "进入视频来电分区");

    public static final TrackEvent VIDEO_RINGTONE_TAB_ENTER_WALLPAPER_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20095, "视频铃声tab", "曝光", "进入动态壁纸分区");

    public static final TrackEvent VIDEO_RINGTONE_TAB_ENTER_CATEGORY_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20096, "视频铃声tab", "曝光", "进入分类分区");

    public static final TrackEvent VIDEO_CATEGORY_ENTER_CLICK = new TrackEvent(
            fromChineseName("点击"), 20097, "视频分类", "点击", "进入分类");

    /**
     * The group comes from 曝光 while the label is 点击; as elsewhere, the two values are passed
     * independently.
     */
    public static final TrackEvent VIDEO_RINGTONE_TAB_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20105, "视频铃声tab", "点击", "视频铃声tab页面曝光");

    public static final TrackEvent PLAY_PAGE_MORE_WALLPAPER_CLICK = new TrackEvent(
            fromChineseName("点击"), 20110, "视频播放页-更多-动态壁纸点击", "点击", "视频播放页-更多-锁屏视频");

    public static final TrackEvent PLAY_PAGE_SET_LOCK_SCREEN_CLICK = new TrackEvent(
            fromChineseName("点击"), 20111, "点击设为锁屏", "点击", "视频播放页、锁屏页");

    /**
     * Worked example: group from 搜索, code 20114, name and label 搜索, key 搜索结果tab; the same key is
     * on SEARCH_RESULT_TAB_EXPOSURE with code 20099, so only code and group separate them. It is
     * the only entry passing 搜索 to fromChineseName.
     */
    public static final TrackEvent SEARCH_RESULT_TAB_CLICK = new TrackEvent(
            fromChineseName("搜索"), 20114, "搜索", "搜索", "搜索结果tab");

    public static final TrackEvent PUBLISH_PAGE_PUBLISH_CLICK = new TrackEvent(
            fromChineseName("点击"), 20113, "发布页", "点击", "点击视频发布页的发布按钮");

    public static final TrackEvent DIY_PUBLISH_PAGE_PUBLISH_CLICK = new TrackEvent(
            fromChineseName("点击"), 20112, "发布页", "点击", "点击DIY铃声发布页的发布按钮");

    public static final TrackEvent VIDEO_DETAIL_PLAY_CLICK = new TrackEvent(
            fromChineseName("点击"), 20109, "视频详情页", "点击", "视频播放");

    /**
     * The contacts permission notice uses 15578 for the dialog appearing and 15577 for it closing,
     * the close recorded as a 统计 entry.
     */
    public static final TrackEvent PERMISSION_NOTICE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15578, "权限", "曝光", "通讯录权限提示弹窗出现");

    public static final TrackEvent PERMISSION_NOTICE_CLOSE_STAT = new TrackEvent(
            fromChineseName("统计"), 15577, "权限", "统计", "通讯录权限提示弹窗关闭");

    public static final TrackEvent VIDEO_RINGTONE_SETTINGS_DOWNLOAD_FAILED_CLICK = new TrackEvent(
            fromChineseName("点击"), 20115, "视频铃声设置页", "点击", "视频铃声设置页下载失败");

    /**
     * The account cancellation codes run downward, 15534, 15533, 15532, from the button press to
     * the success and interruption results.
     */
    public static final TrackEvent ACCOUNT_CANCEL_BUTTON_CLICK = new TrackEvent(
            fromChineseName("点击"), 15534, "设置", "点击", "点击帐号注销按钮");

    public static final TrackEvent ACCOUNT_CANCEL_SUCCESS_STAT = new TrackEvent(
            fromChineseName("统计"), 15533, "设置", "统计", "帐号注销成功");

    public static final TrackEvent ACCOUNT_CANCEL_INTERRUPT_STAT = new TrackEvent(
            fromChineseName("统计"), 15532, "设置", "统计", "帐号注销中断");

    /**
     * The advertising video family counts down from 15652 to 15643 with 15648 unused; 15654
     * follows on the next entry and 15653 is not assigned.
     */
    public static final TrackEvent AD_VIDEO_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15652, "广告视频", "曝光", "广告视频详情");

    public static final TrackEvent AD_VIDEO_DETAIL_PLAY = new TrackEvent(
            fromChineseName("播放"), 15651, "广告视频", "播放", "广告视频详情播放");

    public static final TrackEvent AD_VIDEO_TRAFFIC_ENTRY_CLICK = new TrackEvent(
            fromChineseName("点击"), 15650, "广告视频", "点击", "广告视频_导量主入口");

    public static final TrackEvent AD_VIDEO_AVATAR_CLICK = new TrackEvent(
            fromChineseName("点击"), 15649, "广告视频", "点击", "广告视频_头像");

    public static final TrackEvent AD_VIDEO_COMMENT_CLICK = new TrackEvent(
            fromChineseName("点击"), 15647, "广告视频", "点击", "广告视频_评论");

    public static final TrackEvent AD_VIDEO_COMMENT_TRAFFIC_CLICK = new TrackEvent(
            fromChineseName("点击"), 15646, "广告视频", "点击", "广告视频_评论_导量");

    public static final TrackEvent AD_VIDEO_LAUNCH_APP_CLICK = new TrackEvent(
            fromChineseName("点击"), 15645, "广告视频", "点击", "广告视频_拉起app");

    public static final TrackEvent AD_VIDEO_DOWNLOAD_SUCCESS_STAT = new TrackEvent(
            fromChineseName("统计"), 15644, "广告视频", "统计", "广告视频_下载成功");

    public static final TrackEvent AD_VIDEO_INSTALL_APP_STAT = new TrackEvent(
            fromChineseName("统计"), 15643, "广告视频", "统计", "广告视频_安装app");

    public static final TrackEvent VIDEO_DETAIL_UNINTERESTED_CLICK = new TrackEvent(
            fromChineseName("点击"), 15654, "不感兴趣", "点击", "点击视频详情页-更多-不感兴趣");

    /**
     * The outgoing call video (去电) family starts at 15334 and continues through the 153xx and
     * 154xx codes below.
     */
    public static final TrackEvent CALL_VIDEO_SETTING_CLICK = new TrackEvent(
            fromChineseName("点击"), 15334, "设置去电", "点击", "视频_设去电");

    public static final TrackEvent CALL_LOGIN_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15335, "登录页", "曝光", "去电_登录页曝光");

    /**
     * The only entry whose group is looked up from 请求, with name 关注 and key 通讯录权限.
     */
    public static final TrackEvent CONTACT_PERMISSION_REQUEST = new TrackEvent(
            fromChineseName("请求"), 15339, "关注", "请求", "通讯录权限");

    public static final TrackEvent CALL_SETTING_GUIDE_DIALOG_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15340, "设置去电", "曝光", "新手引导弹窗");

    public static final TrackEvent CALL_SETTING_VIEW_GUIDE_CLICK = new TrackEvent(
            fromChineseName("点击"), 15341, "设置去电", "点击", "查看新手引导");

    public static final TrackEvent CALL_SETTING_TARGET_SELECT_CLICK = new TrackEvent(
            fromChineseName("点击"), 15342, "设置去电", "点击", "指定对象选择");

    public static final TrackEvent CALL_SETTING_TARGET_CONTACT_FRIEND_CLICK = new TrackEvent(
            fromChineseName("点击"), 15344, "设置去电", "点击", "指定人_通讯录好友");

    public static final TrackEvent CALL_SETTING_TARGET_FOLLOW_FRIEND_CLICK = new TrackEvent(
            fromChineseName("点击"), 15345, "设置去电", "点击", "指定人_关注好友");

    public static final TrackEvent CALL_SETTING_CONFIRM_CLICK = new TrackEvent(
            fromChineseName("点击"), 15346, "设置去电", "点击", "确定设置去电");

    public static final TrackEvent CALL_INVOKE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15348, "去电调起", "曝光", "去电调起");

    public static final TrackEvent CALL_VIEW_TA_VIDEO_CLICK = new TrackEvent(
            fromChineseName("点击"), 15349, "去电调起", "点击", "去电_查看TA的视频");

    public static final TrackEvent CALL_VIDEO_MANAGE_BLOCK_CLICK = new TrackEvent(
            fromChineseName("点击"), 15352, "去电视频管理", "点击", "去电记录_屏蔽");

    public static final TrackEvent CALL_VIDEO_MANAGE_REPORT_CLICK = new TrackEvent(
            fromChineseName("点击"), 15353, "去电视频管理", "点击", "去电记录_举报");

    public static final TrackEvent CALL_VIDEO_SELECT_CLICK = new TrackEvent(
            fromChineseName("点击"), 15354, "选择去电视频", "点击", "选择去电视频");

    public static final TrackEvent CALL_VIDEO_SHOW_CLICK = new TrackEvent(
            fromChineseName("点击"), 15355, "分享", "点击", "去电_秀一下");

    public static final TrackEvent MINE_CALL_VIDEO_CLICK = new TrackEvent(
            fromChineseName("点击"), 15356, "我的", "点击", "去电视频");

    public static final TrackEvent CALL_VIDEO_SET_CLICK = new TrackEvent(
            fromChineseName("点击"), 15357, "去电视频管理", "点击", "设去电视频");

    public static final TrackEvent CALL_VIDEO_DETAIL_CLOSE_CLICK = new TrackEvent(
            fromChineseName("点击"), 15358, "去电视频管理", "点击", "详情_关闭视频");

    public static final TrackEvent CALL_VIDEO_MINI_WINDOW_CLICK = new TrackEvent(
            fromChineseName("点击"), 15404, "去电视频", "点击", "点击视频小窗");

    public static final TrackEvent CALL_VIDEO_MINI_WINDOW_DURATION_CLICK = new TrackEvent(
            fromChineseName("点击"), 15405, "去电视频", "点击", "点击小窗前停留时长");

    public static final TrackEvent CALL_VIDEO_CROP_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15407, "去电视频裁剪", "曝光", "去电视频裁剪");

    public static final TrackEvent CALL_VIDEO_CROP_NEXT_CLICK = new TrackEvent(
            fromChineseName("点击"), 15408, "去电视频裁剪", "点击", "去电视频裁剪_下一步");

    public static final TrackEvent CALL_VIDEO_DATA_LOAD_SWITCH_CLICK = new TrackEvent(
            fromChineseName("点击"), 15409, "设置", "点击", "流量加载去电视频开关");

    /**
     * Codes 15751 down to 15748 are declared in descending order, mixing 去电视频管理, 设置 and 消息中心
     * names.
     */
    public static final TrackEvent CALL_VIDEO_DETAIL_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15751, "去电视频管理", "曝光", "去电详情");

    public static final TrackEvent CALL_VIDEO_HISTORY_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15750, "去电视频管理", "曝光", "去电历史列表");

    public static final TrackEvent CALL_VIDEO_RECEIVE_SWITCH_CLICK = new TrackEvent(
            fromChineseName("点击"), 15749, "设置", "点击", "切换接收去电视频开关");

    public static final TrackEvent CALL_VIDEO_PERMISSION_FROM_MESSAGE_CLICK = new TrackEvent(
            fromChineseName("点击"), 15748, "消息中心", "点击", "从系统消息开启视频权限");

    /**
     * The permission guide pair uses 15832 for the dialog appearing and 15831 for it closing,
     * mirroring the 15578 and 15577 pair above.
     */
    public static final TrackEvent CALL_VIDEO_PERMISSION_GUIDE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15832, "权限引导", "曝光", "来电视频权限开启引导弹窗询问");

    public static final TrackEvent CALL_VIDEO_PERMISSION_GUIDE_CLOSE_STAT = new TrackEvent(
            fromChineseName("统计"), 15831, "权限引导", "统计", "来电视频权限开启引导弹窗关闭");

    public static final TrackEvent FINAL_SETTINGS_PAGE_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20122, "设置去电", "曝光", "最终设置页");

    /**
     * The ringtone purchase entries count down from 15856 to 15851 and mix exposure, click and 统计
     * groups under the name 购买铃声, with the last one named 我的.
     */
    public static final TrackEvent PURCHASE_RINGTONE_DIALOG_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15856, "购买铃声", "曝光", "购买铃声弹窗");

    public static final TrackEvent PURCHASE_RINGTONE_CLICK = new TrackEvent(
            fromChineseName("点击"), 15855, "购买铃声", "点击", "购买点击");

    public static final TrackEvent PURCHASE_RINGTONE_SUCCESS_STAT = new TrackEvent(
            fromChineseName("统计"), 15854, "购买铃声", "统计", "购买成功");

    public static final TrackEvent PURCHASE_RINGTONE_DETAIL_STAT = new TrackEvent(
            fromChineseName("统计"), 15853, "购买铃声", "统计", "查看铃声详情");

    public static final TrackEvent PURCHASE_RINGTONE_CANCEL_STAT = new TrackEvent(
            fromChineseName("统计"), 15852, "购买铃声", "统计", "取消购买");

    public static final TrackEvent MINE_PURCHASED_RINGTONE_CLICK = new TrackEvent(
            fromChineseName("点击"), 15851, "我的", "点击", "我的购买铃声");

    /**
     * LOGIN_BIND_PHONE_CLICK and LOGIN_BIND_PHONE_SUCCESS share the key 登录成功_绑定手机号码 and differ
     * only in name and code, 15336 versus 15849. Their group comes from fromChineseName("登录"),
     * whereas LOGIN_PAGE_LOGIN uses EventType.LOGIN.
     */
    public static final TrackEvent LOGIN_BIND_PHONE_CLICK = new TrackEvent(
            fromChineseName("登录"), 15336, "绑定手机", "登录", "登录成功_绑定手机号码");

    public static final TrackEvent LOGIN_BIND_PHONE_SUCCESS = new TrackEvent(
            fromChineseName("登录"), 15849, "绑定手机成功", "登录", "登录成功_绑定手机号码");

    public static final TrackEvent CALL_SETTING_SHOW_ONCE_DIALOG_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 15883, "设置去电", "曝光", "秀一下弹窗出现");

    /**
     * Codes 20121 down to 20116 are declared in descending order, pairing each dialog's exposure
     * with its dismissal or click.
     */
    public static final TrackEvent CALL_SETTING_LOGIN_ASK_DIALOG_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20121, "设置去电", "曝光", "登录询问弹窗出现");

    public static final TrackEvent CALL_SETTING_LOGIN_ASK_DIALOG_DISMISS_CLICK = new TrackEvent(
            fromChineseName("点击"), 20120, "设置去电", "点击", "登录询问弹窗消失");

    public static final TrackEvent CALL_SETTING_BIND_ASK_DIALOG_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20119, "设置去电", "曝光", "绑号询问弹窗出现");

    public static final TrackEvent CALL_SETTING_BIND_ASK_DIALOG_DISMISS_CLICK = new TrackEvent(
            fromChineseName("点击"), 20118, "设置去电", "点击", "绑号询问弹窗消失");

    public static final TrackEvent RINGTONE_PUBLISH_STAT = new TrackEvent(
            fromChineseName("统计"), 15844, "铃声", "统计", "发布铃声");

    public static final TrackEvent GUIDE_DIALOG_EXPOSURE = new TrackEvent(
            fromChineseName("曝光"), 20117, "引导弹窗", "曝光", "引导弹窗曝光");

    public static final TrackEvent GUIDE_DIALOG_CLICK = new TrackEvent(
            fromChineseName("点击"), 20116, "引导弹窗", "点击", "引导弹窗点击");

    /**
     * Codes 20200 through 20223 are declared consecutively to the end of the class, and 20223 is
     * the highest code here; a new code must still be checked against the whole file.
     */
    public static final TrackEvent BIND_PHONE_DIALOG_SHOW = new TrackEvent(
            fromChineseName("曝光"), 20200, "设置视频铃声", "曝光", "绑号弹窗出现");

    public static final TrackEvent BIND_PHONE_DIALOG_DISMISS = new TrackEvent(
            fromChineseName("点击"), 20201, "设置视频铃声", "点击", "绑号弹窗消失");

    /**
     * Records a result rather than an action, so the group comes from 统计, while the name 铃声 groups
     * it with 15844 and 20213.
     */
    public static final TrackEvent COLLECT_RESULT = new TrackEvent(
            fromChineseName("统计"), 20202, "铃声", "统计", "收藏结果");

    public static final TrackEvent CONTACT_ALERT_SHOW = new TrackEvent(
            fromChineseName("曝光"), 20203, "设置视频铃声", "曝光", "联系人提示出现");

    public static final TrackEvent CONTACT_ALERT_DISMISS = new TrackEvent(
            fromChineseName("点击"), 20204, "设置视频铃声", "点击", "联系人提示消失");

    public static final TrackEvent CONTACT_RING_SET_SUCCESS = new TrackEvent(
            fromChineseName("统计"), 20205, "设置视频铃声", "统计", "联系人铃声设置成功");

    /**
     * Here the name 设置 marks a settings area, the same name used by 15409, 15534 and 20208.
     */
    public static final TrackEvent DEFAULT_DIALER_SET_RESULT = new TrackEvent(
            fromChineseName("统计"), 20206, "设置", "统计", "默认拨号设置结果");

    public static final TrackEvent FOLLOW_USER = new TrackEvent(
            fromChineseName("点击"), 20207, "社区", "点击", "关注用户");

    public static final TrackEvent LOCK_SCREEN_VIDEO_NO_WIFI_SWITCH_CLICK = new TrackEvent(
            fromChineseName("点击"), 20208, "设置", "点击", "锁屏视频非WiFi开关");

    public static final TrackEvent LOGIN_DIALOG_SHOW = new TrackEvent(
            fromChineseName("曝光"), 20209, "设置视频铃声", "曝光", "登录弹窗出现");

    public static final TrackEvent LOGIN_DIALOG_CONTINUE = new TrackEvent(
            fromChineseName("点击"), 20210, "设置视频铃声", "点击", "登录弹窗继续");

    public static final TrackEvent LOGIN_DIALOG_DISMISS = new TrackEvent(
            fromChineseName("点击"), 20211, "设置视频铃声", "点击", "登录弹窗消失");

    /**
     * The 设置视频铃声 name gathers dialog, permission and result entries from 20200 onward, and the key
     * says which step was reached.
     */
    public static final TrackEvent MERGE_VIDEO_SET = new TrackEvent(
            fromChineseName("统计"), 20212, "设置视频铃声", "统计", "合成视频设置");

    public static final TrackEvent MORE_MENU_CLICK = new TrackEvent(
            fromChineseName("点击"), 20213, "铃声", "点击", "更多菜单");

    public static final TrackEvent ONE_KEY_PERMISSION_SET_SUCCESS = new TrackEvent(
            fromChineseName("统计"), 20214, "设置视频铃声", "统计", "一键权限设置成功");

    public static final TrackEvent OUT_CALL_HELP_CLICK = new TrackEvent(
            fromChineseName("点击"), 20215, "设置去电", "点击", "去电帮助");

    public static final TrackEvent OUT_CALL_PAGE_SHOW = new TrackEvent(
            fromChineseName("曝光"), 20216, "设置去电", "曝光", "去电页面");

    /**
     * The 去电 entries 20215 to 20219 reuse the name 设置去电 from the 153xx family, so one name spans
     * both numeric ranges.
     */
    public static final TrackEvent OUT_CALL_SET_CLICK = new TrackEvent(
            fromChineseName("点击"), 20217, "设置去电", "点击", "去电设置");

    public static final TrackEvent OUT_CALL_TARGET_SELECT = new TrackEvent(
            fromChineseName("点击"), 20218, "设置去电", "点击", "去电对象选择");

    public static final TrackEvent OUT_CALL_TIPS_SHOW = new TrackEvent(
            fromChineseName("曝光"), 20219, "设置去电", "曝光", "去电提示");

    public static final TrackEvent SHARE_VIDEO = new TrackEvent(
            fromChineseName("点击"), 20220, "社区", "点击", "分享视频");

    public static final TrackEvent USER_WORKS_SHOW = new TrackEvent(
            fromChineseName("曝光"), 20221, "社区", "曝光", "用户作品");

    public static final TrackEvent VIDEO_DOWNLOAD_FAIL = new TrackEvent(
            fromChineseName("统计"), 20222, "设置视频铃声", "统计", "视频下载失败");

    /**
     * The last constant; any constant added after it is initialized after this one in declaration
     * order.
     */
    public static final TrackEvent VIDEO_SET_SUCCESS = new TrackEvent(
            fromChineseName("统计"), 20223, "设置视频铃声", "统计", "视频设置成功");

    /**
     * Public, so other code can create further TrackEvent instances; those are not added to this
     * class, which keeps no collection of its instances. The three text parameters are all
     * Strings, so swapping name, label and key compiles without complaint, and only the argument
     * order keeps them apart.
     */
    public TrackEvent(String group, int code, String name, String label, String key) {
        // Passes all five arguments to EventType unchanged and in the same order; the constructor
        // does nothing else.
        super(group, code, name, label, key);
    }
}
