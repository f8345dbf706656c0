/*
 * Holds the string codes of message-center types and maps a code to its list icon and display
 * title. iconForType compares the code against each constant, and typeName reads the title from
 * the message_type string array, using the code as a 1-based position.
 */
package com.zaltatro.android.ringtone.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;

/**
 * 消息中心类型使用和类型标题获取
 */
public class MessageTypes {

    /** 类型：通知 */
    public static String MSG_TYPE_NOTICE = "1";
    public static String MSG_TYPE_COMMENT = "2";// 评论
    public static String MSG_TYPE_REWARD = "3";	// 收赏
    public static String MSG_TYPE_BUY = "4";	//购买
    public static String MSG_TYPE_THUMB = "5";	//赞
    public static String MSG_TYPE_SYSTEM = "6";	//系统
    public static String MSG_TYPE_WITHDRAW = "7";	//提现
    public static String MSG_TYPE_RING_COMMENT = "9";	//单曲详情页留言
    public static String MSG_TYPE_PRAISE_VIDEO = "11";	// 视频点赞
    public static String MSG_TYPE_COMMENT_VIDEO = "12"; // 视频评论


    public static int STATUS_ONE = 1;
    public static int STATUS_TWO = 2;
    public static int STATUS_THREE = 3;
    public static int STATUS_FOUR = 4;

    /**
     * Returns 0 when the code is null or matches no constant, such as "8" or "10". equals is
     * called on the constants, so a null type does not throw.
     */
    public static int iconForType(String type) {
        int result = 0;
        if (MSG_TYPE_NOTICE.equals(type)) {//type:1 公告通知
            result = R.drawable.msg_all_type_notice_icon;
        } else if (MSG_TYPE_COMMENT.equals(type)) {//type:2 评论
            result = R.drawable.msg_all_type_comment_icon;
        } else if (MSG_TYPE_REWARD.equals(type)) {//type:3 收赏
            result = R.drawable.msg_all_type_reward_icon;
        } else if (MSG_TYPE_BUY.equals(type)) {//type:4 购买
            result = R.drawable.msg_all_type_buy_icon;
        } else if (MSG_TYPE_THUMB.equals(type)) {//type:5 赞
            result = R.drawable.msg_all_type_thumb_icon;
        } else if (MSG_TYPE_WITHDRAW.equals(type)) {//type:7 提现
            result = R.drawable.msg_all_type_withdraw_icon;
        } else if (MSG_TYPE_SYSTEM.equals(type)) {//type:6 系统
            result = R.drawable.msg_all_type_system_icon;
        } else if (MSG_TYPE_RING_COMMENT.equals(type)) {//type:9 单曲详情页留言
            result = R.drawable.msg_all_type_ring_comment_icon;
        } else if (MSG_TYPE_COMMENT_VIDEO.equals(type)) {//type:12 视频评论
            result = R.drawable.message_icon_comment_video;
        } else if (MSG_TYPE_PRAISE_VIDEO.equals(type)){ // type:11 视频点赞
            result = R.drawable.message_icon_praise_video;
        }
        return result;
    }

    /** 消息类型文字获取 */
    public static String typeName(String type) {
        // Stays empty for a null or empty type, a code that is not a number, a number beyond the
        // array length, or a missing resource.
        String displayName = "";
        try {
            String [] typeTitleName = KGRingApplication.getMyApplication().getApplication().getResources().getStringArray(R.array.message_type);
            if (!TextUtils.isEmpty(type)) {
                int typeNum = Integer.parseInt(type);
                // Codes are 1-based: "3" reads element 2. With a 12-element array, "12" reads the
                // last element and "13" leaves the title empty.
                if (typeTitleName.length >= typeNum) {
                    displayName = typeTitleName[typeNum - 1];
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return displayName;
    }
}
