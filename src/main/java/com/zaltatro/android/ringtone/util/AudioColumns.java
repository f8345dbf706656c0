package com.zaltatro.android.ringtone.util;

import android.provider.MediaStore;

/**
 * @Description: 辅助内部查询接口
 */
public interface AudioColumns {

    /**
     * The columns we want to retrieve from the audio cursor
     */
    public static final String[] columns = new String[]{
            MediaStore.Audio.Media.DATA,   //路径
            MediaStore.Audio.Media.TITLE, //标题
            MediaStore.Audio.Media.ALBUM, //专辑
            MediaStore.Audio.Media.ARTIST, //艺术家
            MediaStore.Audio.Media.DURATION, //时长
            MediaStore.Audio.Media._ID, //媒体文件ID
            MediaStore.Audio.Media.DISPLAY_NAME,//显示名称
    };
}
