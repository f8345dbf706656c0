/*
 * Serializable response entry that describes one setting, with a target user and a video, through
 * private fields and getters and setters. outCallRet2RelationCacheBean turns it into an
 * OutCallRelationCacheBean. It also stamps the result with the user id from
 * RingtoneGlobalPreferences, so the output depends on that global state at call time.
 * OutCallSyncListRet wraps a list of these entries.
 */
package com.zaltatro.android.ringtone.model;

import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;

import java.io.Serializable;
import java.util.List;

public class OutCallSettingRet implements Serializable {
    private String user_id;
    private String nickname;

    private String image_url;

    /**
     * Copied into OutCallRelationCacheBean.video_duration by the converter below.
     */
    private int url_valid_duration;

    private String video_url;

    private String video_fragment_filename;

    private int set_type;

    private String video_id;

    private String cover_url;

    private String video_gif;

    private int is_noticed;

    private int is_video_fragment;

    /**
     * The converter stores this in out_call_tel_num of the cache bean.
     */
    private String phone_md5;

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_fragment_filename() {
        return video_fragment_filename;
    }

    public void setVideo_fragment_filename(String video_fragment_filename) {
        this.video_fragment_filename = video_fragment_filename;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getUrl_valid_duration() {
        return url_valid_duration;
    }

    public void setUrl_valid_duration(int url_valid_duration) {
        this.url_valid_duration = url_valid_duration;
    }

    public int getIs_noticed() {
        return is_noticed;
    }

    public void setIs_noticed(int is_noticed) {
        this.is_noticed = is_noticed;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getPhone_md5() {
        return phone_md5;
    }

    public void setPhone_md5(String phone_md5) {
        this.phone_md5 = phone_md5;
    }

    public int getSet_type() {
        return set_type;
    }

    public void setSet_type(int set_type) {
        this.set_type = set_type;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getVideo_gif() {
        return video_gif;
    }

    public void setVideo_gif(String video_gif) {
        this.video_gif = video_gif;
    }

    public int getIs_video_fragment() {
        return is_video_fragment;
    }

    public void setIs_video_fragment(int is_video_fragment) {
        this.is_video_fragment = is_video_fragment;
    }

    /**
     * {@link OutCallSettingRet}{@link OutCallRelationCacheBean}之间的转化
     */
    public static OutCallRelationCacheBean outCallRet2RelationCacheBean(OutCallSettingRet outCallRet) {
        // Returns null for null input, and otherwise a new bean with no shared state.
        if (outCallRet == null) {
            return null;
        }

        OutCallRelationCacheBean outCallRelationCacheBean = new OutCallRelationCacheBean();
        // A converted bean always starts with is_cached 0, an empty video_path and an out_call_num
        // of 0, whatever the response holds.
        outCallRelationCacheBean.is_cached = 0;
        outCallRelationCacheBean.out_call_num = 0;
        // Not taken from the response: this is the user id held in RingtoneGlobalPreferences when
        // the conversion runs.
        outCallRelationCacheBean.user_id = RingtoneGlobalPreferences.getInstance().getUserId();
        outCallRelationCacheBean.video_path = "";
        outCallRelationCacheBean.out_call_num = 0;
        outCallRelationCacheBean.out_call_tel_num = outCallRet.getPhone_md5();
        outCallRelationCacheBean.out_call_user_id = outCallRet.getUser_id();
        outCallRelationCacheBean.out_call_user_name = outCallRet.getNickname();
        outCallRelationCacheBean.out_call_user_img = outCallRet.getImage_url();
        outCallRelationCacheBean.url = outCallRet.getVideo_url();
        outCallRelationCacheBean.video_id = outCallRet.getVideo_id();
        outCallRelationCacheBean.video_fragment_filename = outCallRet.getVideo_fragment_filename();
        outCallRelationCacheBean.video_duration = outCallRet.getUrl_valid_duration();
        outCallRelationCacheBean.image_url = outCallRet.getCover_url();
        outCallRelationCacheBean.image_gif = outCallRet.getVideo_gif();
        outCallRelationCacheBean.is_noticed = outCallRet.getIs_noticed();
        // Only set_type 1 maps to is_all 1. Any other value, such as 0 or 2, maps to 0. The field
        // is read directly, which is possible because this static method belongs to the same
        // class.
        outCallRelationCacheBean.is_all = (outCallRet.set_type == 1) ? 1 : 0;
        outCallRelationCacheBean.is_video_fragment = outCallRet.getIs_video_fragment();

        return outCallRelationCacheBean;
    }

    /**
     * Wrapper for a sync response, which is a plain list of setting entries with no paging flag.
     */
    public static class OutCallSyncListRet {
        public List<OutCallSettingRet> setting_list;
    }
}
