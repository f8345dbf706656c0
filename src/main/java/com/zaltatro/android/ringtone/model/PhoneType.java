/*
 * Serializable holder of a phone type number, music info and three list or singer strings; only
 * phone_type and musicInfo have accessors here.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

public class PhoneType implements Serializable {
    private int phone_type;
    private String ring_list;
    private String singer_list;
    private String singer;
    private String musicInfo;

    public String getMusicInfo() {
        return musicInfo;
    }

    public void setMusicInfo(String musicInfo) {
        this.musicInfo = musicInfo;
    }

    public int getPhone_type() {
        return phone_type;
    }

    public void setPhone_type(int phone_type) {
        this.phone_type = phone_type;
    }
}
