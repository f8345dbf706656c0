/*
 * Holds a ringtone list response: a ring ID and name, picture URLs in several sizes, intro text, a
 * paging value, a type ID, a status, a total count, a list of Ringtone items, and collect, share
 * and favorite counts. Most fields are private behind getters and setters. image, resCode,
 * collect_times, share_times and is_favorite are public with no accessors, so callers reach them
 * directly. intro is public and also has accessors.
 */
package com.zaltatro.android.ringtone.model;

import java.util.List;

public class RingtoneResponse {
    private String ringId;
    public String image;

    public String getRecommendVersion() {
        return recommendVersion;
    }

    public void setRecommendVersion(String recommendVersion) {
        this.recommendVersion = recommendVersion;
    }

    private String recommendVersion;
    private String name;
    private String small;

    public String getBig() {
        return big;
    }

    public void setBig(String big) {
        this.big = big;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }


    private String defaultPicUrl;
    private String big;
    private String hd;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getDefaultPicUrl() {
        return defaultPicUrl;
    }

    public void setDefaultPicUrl(String defaultPicUrl) {
        this.defaultPicUrl = defaultPicUrl;
    }

    public String intro;
    private String nextpage;
    private int typeid;
    /**
     * The getter returns this list reference and the setter stores the caller's list. Changes made
     * through either side therefore show up in both.
     */
    private List<Ringtone> mRingtoneList;


    public String getRingId() {
        return ringId;
    }

    public void setRingId(String ringId) {
        this.ringId = ringId;
    }


    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public List<Ringtone> getRingtoneList() {
        return mRingtoneList;
    }

    public void setRingtoneList(List<Ringtone> mRingtoneList) {
        this.mRingtoneList = mRingtoneList;
    }

    private int mStatus;

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int mTotal) {
        this.mTotal = mTotal;
    }

    private int mTotal;
    public String getNextpage() {
        return nextpage;
    }

    public void setNextpage(String nextpage) {
        this.nextpage = nextpage;
    }

    public String resCode;
    public int collect_times;
    public int share_times;
    /**
     * Stored as an int rather than a boolean, so callers compare it against a number themselves.
     */
    public int is_favorite;
}
