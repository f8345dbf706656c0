/*
 * Serializable item from a setting list, with an optional account and video, that can be turned
 * into an OutCallHistoryBean. The nested OutCallSettingListRet holds one page of items and a
 * has_next_page flag.
 */
package com.zaltatro.android.ringtone.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class OutCallSettingListItemRet implements Serializable {
    public User.UserInfo account;

    public int id;

    public String phone;

    public String receiver_name;

    public int set_type;

    public VideoShow video = null;

    public String video_fragment_filename;

    /**
     * {@link OutCallSettingListItemRet}{@link OutCallHistoryBean}之间的转化
     */
    public static OutCallHistoryBean outCallSetting2History(OutCallSettingListItemRet oc_item) {
        // Returns null for a null item, so callers mapping lists must expect null entries.
        if (oc_item == null)
            return null;

        OutCallHistoryBean outCallHistoryBean = new OutCallHistoryBean();
        outCallHistoryBean.setting_id = oc_item.id;
        //1:全局设置; 0:针对某人单独设置
        outCallHistoryBean.is_all = (oc_item.set_type == 1) ? 1 : 0;
        // This phone value stays only when account is null. Otherwise it is overwritten below with
        // the account's phone number, even when that number is null.
        outCallHistoryBean.out_call_tel_num = oc_item.phone;
        outCallHistoryBean.video_fragment_filename = oc_item.video_fragment_filename;
        if (oc_item.account != null) {
            outCallHistoryBean.out_call_user_id = oc_item.account.getUser_id();
            outCallHistoryBean.out_call_tel_num = oc_item.account.getPhoneNumber();
            outCallHistoryBean.out_call_user_name = oc_item.account.getNickname();
            outCallHistoryBean.out_call_user_img = oc_item.account.getImage_url();
        }

        // Falls back to receiver_name when there is no account or the account's nickname is null
        // or empty. For example, an account with nickname "" and receiver_name "Mom" gives "Mom".
        if (TextUtils.isEmpty(outCallHistoryBean.out_call_user_name)) {
            outCallHistoryBean.out_call_user_name = oc_item.receiver_name;
        }

        // Without a video, every video field in the history bean keeps its default, so image_url
        // and url stay null and praise_count stays 0.
        if (oc_item.video != null) {
            outCallHistoryBean.image_url = oc_item.video.cover_url;
            outCallHistoryBean.image_gif = oc_item.video.video_gif;
            outCallHistoryBean.video_id = oc_item.video.video_id;
            outCallHistoryBean.video_hash = oc_item.video.video_hash;
            outCallHistoryBean.url = oc_item.video.url;
            outCallHistoryBean.video_path = oc_item.video.videoPath;
            outCallHistoryBean.praise_count = oc_item.video.like_cnt;
            outCallHistoryBean.video_status = oc_item.video.status;
            outCallHistoryBean.content = oc_item.video.content;
        }

        return outCallHistoryBean;
    }

    public static class OutCallSettingListRet {
        public List<OutCallSettingListItemRet> setting_list;
        public int has_next_page;
    }

}
