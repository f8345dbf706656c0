/*
 * Groups integer codes for how a video is opened (JUMP_*) and where it came from (FROM_*), plus
 * one check deciding whether a video's id can be used directly.
 */
package com.zaltatro.android.ringtone.model;

import android.text.TextUtils;

public class VideoConstant {
    public static final int JUMP_NORMAL = 0;
    public static final int JUMP_VIDEO_ID = 1;
    public static final int JUMP_VIDEO_AUDIO = 2;
    public static final int JUMP_VIDEO = 3;
    public static final int JUMP_VIDEO_LIST = 4;
    public static final int JUMP_MV_CUT = 5;

    //音频推荐
    public static final int JUMP_AUDIO_RECOMMEND = 6;


    public static final int JUMP_MAKE_SELF = 7;//自制视频

    public static final int FROM_KUGOU_RINGTONE = 1;//酷狗铃声
    public static final int FROM_KUGOU_PLAY = 2;  //酷狗K歌
    public static final int FROM_KUGOU_CHANGCHANG = 3;//酷狗唱唱
    //酷狗雷达
    public static final int FROM_KUGOU_LEIDA = 4;
    //5Sing
    public static final int FROM_KUGOU_5SING = 5;

    public static final int FROM_KUGOU_CHANGCHANG_H5 = 6;//H5搜索的
    /**
     * True only when video_id parses as an int and jump_type is JUMP_NORMAL or JUMP_VIDEO_ID:
     * "123" with jump_type 0 passes, while "abc", "99999999999" (past int range) or "123" with
     * jump_type 2 fail. A null video or id throws inside the try and gives false.
     */
    public static boolean isVideoIdCanUse(VideoShow video){
        try {
            Integer.parseInt(video.video_id);
        }catch (Exception e){
            return false;
        }
        if(TextUtils.isEmpty(video.video_id))return false;
        if(video.jump_type != JUMP_NORMAL && video.jump_type != JUMP_VIDEO_ID)return false;
        return true;
    }
}
