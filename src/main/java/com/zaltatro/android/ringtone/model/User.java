/*
 * Holds account data: session and identity fields, and the followed and fans lists of UserInfo
 * with one shared count field. It also holds the user's own UserInfo and report details in
 * ReportInfo. UserInfo carries profile, balance, counter and setting fields. Its CloneUserDate
 * method copies a fixed subset of them from another instance, leaving the remaining fields
 * untouched.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {
    public String phone;
    public String key;
    public String user_id;
    /**
     * Private, reachable only through setSession_id and getSession_id, unlike the public identity
     * fields around it.
     */
    private String session_id;
    public String image_url;
    private String nickname;
    public List<User.UserInfo> list;//关注的好友列表
    /**
     * 用户个人信息：
     */
    private UserInfo user_info;

    /**
     * Null until setUser_list assigns it.
     */
    private List<UserInfo> user_list;//粉丝列表
    public int count; //关注或粉丝列表的总数
    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }


    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


    public List<UserInfo> getUser_list() {
        return user_list;
    }

    public void setUser_list(List<UserInfo> user_list) {
        this.user_list = user_list;
    }

    /**
     * Only a getter is shown for this field, so within this class it stays null unless assigned by
     * other means.
     */
    private ReportInfo report_info;

    public ReportInfo getReport_info() {
        return report_info;
    }

    public String getSession_id() {
        return session_id;
    }


    //举报信息
    public static class ReportInfo implements Serializable {
        /**
         * The ReportInfo fields are package-private and have getters only; nothing shown here sets
         * them.
         */
        String duartion;

        public String getDuartion() {
            return duartion;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getReason() {
            return reason;
        }

        String created_at;

        String reason;

    }

    /**
     * Holds one user's profile, balance, counter and setting fields. The private ones have
     * accessors; the rest are public fields.
     */
    public static class UserInfo implements Serializable {
        private String user_id;
        private String key;
        private String image_url;
        private String nickname;
        private String phoneNumber;
        private int sex;
        private String background_url;
        private String birthday;
        private String signature;
        private int notice_count;
        private int fans_count;
        private int is_noticed;
        private double ring_bean;
        private double ring_coin;
        public int collect_count;
        public int friend_count;
        public int diy_ring_num;//个人上传的铃声数量
        public int ring_buy_count;//个人购买的铃声数量

        public int status;//0：禁用，1：启用
        public String phone;
        public int oauth_type;// 0：手机用户， 1：微信用户，2：QQ用户，3：微博用户
        public String phone_show;// 绑定手机号标记
        public int is_kid; //是否小孩账号；0不是，1是
        /**
         * The default of -1 is outside the 0/1 range. CloneUserDate treats it as "not set" and
         * skips copying it.
         */
        public int call_setting_all = -1; //0关 1开
        public int out_call_setting_count;//拨出提醒参数
        public int diy_count; //发布数量
        public int fans_num; //粉丝数量
        public int second_auth; //是否实名认证(0：没实名认证，1：已实名认证)
        public int is_fans; //是否已是好友(0：不是好友，1：已关注好友)
        public String kugou_id; //关联账号Id
        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getBackground_url() {
            return background_url;
        }

        public void setBackground_url(String background_url) {
            this.background_url = background_url;
        }

        public int getFans_count() {
            return fans_count;
        }

        public void setFans_count(int fans_count) {
            this.fans_count = fans_count;
        }

        public int getNotice_count() {
            return notice_count;
        }

        public void setNotice_count(int notice_count) {
            this.notice_count = notice_count;
        }

        public int getIs_noticed() {
            return is_noticed;
        }

        public void setIs_noticed(int is_noticed) {
            this.is_noticed = is_noticed;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public double getRing_bean() {
            return ring_bean;
        }

        public void setRing_bean(double ring_bean) {
            this.ring_bean = ring_bean;
        }

        public double getRing_coin() {
            return ring_coin;
        }

        public void setRing_coin(double ring_coin) {
            this.ring_coin = ring_coin;
        }

        /**
         * Copies fields from the source by assignment. collect_count, friend_count, diy_ring_num,
         * ring_buy_count, status, out_call_setting_count, diy_count, fans_num, second_auth and
         * is_fans are not copied and keep their current values. A null source throws
         * NullPointerException.
         */
        public void CloneUserDate(UserInfo User) {
            this.key = User.key;
            this.user_id = User.user_id;
            this.image_url = User.image_url;
            this.nickname = User.nickname;
            this.phoneNumber = User.phoneNumber;
            this.sex = User.sex;
            this.background_url = User.background_url;
            this.birthday = User.birthday;
            this.signature = User.signature;
            this.notice_count = User.notice_count;
            this.fans_count = User.fans_count;
            this.is_noticed = User.is_noticed;
            this.ring_bean = User.ring_bean;
            this.ring_coin = User.ring_coin;
            this.phone = User.phone;
            this.oauth_type = User.oauth_type;
            this.kugou_id = User.kugou_id;
            this.phone_show = User.phone_show;
            this.is_kid = User.is_kid;
            // Example: if this holds 1 and the source holds -1, the value stays 1; if the source
            // holds 0, it becomes 0.
            if (User.call_setting_all != -1) {
                this.call_setting_all = User.call_setting_all;
            }
        }

    }
}
