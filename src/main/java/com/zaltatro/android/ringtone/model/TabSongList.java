/*
 * Serializable holder for a tab's song data: a list of RankInfo entries plus several descriptive
 * strings. Each is exposed through a plain getter and setter with no checks.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.List;

public class TabSongList implements Serializable {
    private List<RankInfo> ring_list;
    private String singer;
    /**
     * singer_list is held as a single String, not a list, so any splitting happens outside this
     * class.
     */
    private String singer_list;
    private String musicInfo;


    public List<RankInfo> getRing_list() {
        return ring_list;
    }

    public void setRing_list(List<RankInfo> ring_list) {
        this.ring_list = ring_list;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getSinger_list() {
        return singer_list;
    }

    public void setSinger_list(String singer_list) {
        this.singer_list = singer_list;
    }

    public String getMusicInfo() {
        return musicInfo;
    }

    public void setMusicInfo(String musicInfo) {
        this.musicInfo = musicInfo;
    }
}
