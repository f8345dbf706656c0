/*
 * Holds shared string constants, most of them names with an action prefix. The fields are public
 * static but not final, so any code can reassign them at runtime, and every later reader then sees
 * the new value.
 */
package com.zaltatro.android.ringtone.app;

public class ActionConstants {

    public static String continuityPlayerTrued = "action_continuity_player_trued";

    public static String continuityPlayId = "action_continuity_play_id";

    public static String foreProcessId = "action_fore_proecess_id";

    public static String vshowProcessId = "action_vshow_proecess_id";

    public static String secretKeyA = "YOUR_APP_KEY";

    public static String secretKeyB = "YOUR_APP_SECRET";

    public static String userKey = "action_user_key";

    public static String userId = "action_user_id";

    public static String sessionId = "action_session_id";

    public static String autoLoginFlag = "ACTION_APP_IS_AUTO_LOGIN";

    public static String kugouId = "action_kugou_id";

    public static String oauthType = "action_oauth_type";

    // 是否批量设定外拨电话功能开启
    public static String outCallSetAll = "ACTION_IS_OUT_CALL_SET_ALL";

    // 外拨电话数据上次同步时间
    public static String outCallLastSyncMs = "ACTION_OUT_CALL_LAST_SYNC_MS";

    public static String videoPersonRecommend = "action_video_person_recommend";
    public static String servOpenUi = "ACTION_SERV_OPEN_UI";
}
