/*
 * Serializable song-sheet record with public fields; ResponseBean wraps a list of them. total is
 * kept as a string, while play_times is an int.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.List;

/**
 * 歌单数据实体类
 * 排序歌单信息
 */
public class SongSheet implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String intro; // 简介
    public String image; // 图片
    public String total; // 多少首
    public int play_times; // 播放次数
    public boolean isPannelOpen; // 是否点击打开列表面板，相等于面板是否打开
    /************************** 以下为歌单返回排序歌单信息所需 ***********************************************/

    public static class ResponseBean {
        public List<SongSheet> list;
    }
}
