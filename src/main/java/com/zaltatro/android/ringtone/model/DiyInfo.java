/*
 * Holds the extra details of a user-made ringtone. These cover combination names and category,
 * background image, originality and paid flags, and counters for thumbs, collections and comments.
 * They also cover creation time and the uploader's id, avatar and nickname. Some fields are public
 * and read directly, others are private and reached through accessors.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

public class DiyInfo implements Serializable {

    public String combination_ring_names;
    public int category;
    private String diy_background_url;
    /**
     * Kept as a String, unlike the int is_paid, so callers must compare it as text.
     */
    private String is_original;
    /**
     * Public int flags such as is_fans and is_noticed stay 0 until assigned.
     */
    public int is_fans;
    private int is_paid;
    /**
     * thumb and is_thumb are public yet also have getters and setters; both routes read and write
     * the same field.
     */
    public int thumb;
    public int collect;
    public int comment;
    public long created_at;
    public int is_thumb;
    public int is_noticed;
    private String diy_user_id;
    private String diy_user_headurl;
    private String diy_user_nickname;
    private String diy_flag;

    public String getIs_original() {
        return is_original;
    }

    public void setIs_original(String is_original) {
        this.is_original = is_original;
    }

    public int getIs_thumb() {
        return is_thumb;
    }

    public void setIs_thumb(int is_thumb) {
        this.is_thumb = is_thumb;
    }

    public int getThumb() {
        return thumb;
    }

    public void setThumb(int thumb) {
        this.thumb = thumb;
    }

    public String getDiy_background_url() {
        return diy_background_url;
    }

    public void setDiy_background_url(String diy_background_url) {
        this.diy_background_url = diy_background_url;
    }

    public String getDiy_user_id() {
        return diy_user_id;
    }

    public void setDiy_user_id(String diy_user_id) {
        this.diy_user_id = diy_user_id;
    }

    public String getDiy_user_headurl() {
        return diy_user_headurl;
    }

    public void setDiy_user_headurl(String diy_user_headurl) {
        this.diy_user_headurl = diy_user_headurl;
    }

    public String getDiy_user_nickname() {
        return diy_user_nickname;
    }

    public void setDiy_user_nickname(String diy_user_nickname) {
        this.diy_user_nickname = diy_user_nickname;
    }

    public String getDiy_flag() {
        return diy_flag;
    }

    public void setDiy_flag(String diy_flag) {
        this.diy_flag = diy_flag;
    }

    public int getIs_paid() {
        return is_paid;
    }

    public void setIs_paid(int is_paid) {
        this.is_paid = is_paid;
    }
}
