/*
 * Serializable record for one user or contact row, with nested PkInfo and MicInfo groups. The
 * fragments read and change its fields directly. The string defaults on other_id, other_name and
 * nickname let the contact search call contains on objects whose fields were never assigned. The
 * two invite fields hold the strings "0" or "1", and account_id decides which search group a
 * contact falls into.
 */
package com.lanbetec.ktv.invite.entity;

import com.lanbetec.ktv.user.entity.BaseUserInfo;

import java.io.Serializable;
import java.util.List;

public class RingUserInfo implements Serializable {
    public static class PkInfo implements Serializable {
        public int level;
        public int star;
        public int total;
        public int dan = -1;
        public String rate;
        public String icon;
        public String name;
        public String score;
        public String color;
        public int love;
    }

    public static class MicInfo implements Serializable {

        public int room_in_id;
        public int player_1;
        public int is_player;
        public int is_pwd;
        public int player_2;
        public int status;
        public int room_type;

        public void setRoom_in_id(int room_in_id) {
            this.room_in_id = room_in_id;
        }

        public void setPlayer_1(int player_1) {
            this.player_1 = player_1;
        }

        public void setIs_player(int is_player) {
            this.is_player = is_player;
        }

        public void setIs_pwd(int is_pwd) {
            this.is_pwd = is_pwd;
        }

        public void setPlayer_2(int player_2) {
            this.player_2 = player_2;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setRoom_type(int room_type) {
            this.room_type = room_type;
        }

        public int getRoom_in_id() {
            return room_in_id;
        }

        public int getPlayer_1() {
            return player_1;
        }

        public int getIs_player() {
            return is_player;
        }

        public int getIs_pwd() {
            return is_pwd;
        }

        public int getPlayer_2() {
            return player_2;
        }

        public int getStatus() {
            return status;
        }

        public int getRoom_type() {
            return room_type;
        }
    }

    public String alpha;
    public String phoneNumber;
    public String pingYin;
    /**
     * Holds "0" until a phone-contact invite succeeds, when KTVContactFriendFragment sets it to
     * "1". A later tap on an entry already at "1" sends nothing.
     */
    public String is_invited = "0";


    /**
     * Same "0"/"1" scheme for the in-app invite, which is only sent when account_id is above 0.
     */
    public String is_inner_invited = "0";
    public int is_new;//"是否是新入驻好友",//0不是 1是
    public String user_id;
    public PkInfo pk_info;
    public int public_id;
    public String other_id = "";
    public String background_url;
    public String des;
    public String other_name = "";
    public MicInfo mic_info;
    public String key = "-1";
    /**
     * The search groups entries with account_id > 0 under one header and entries with account_id
     * == 0 under another. The default -1 matches neither, so such an entry gets no header of its
     * own.
     */
    public long account_id = -1;

    /**
     * Header rows in the search list are bare instances with only this field set.
     */
    public String nickname = "";

    public String image_url;
    public int sex;
    public String birthday;
    public String signature;
    public String logo_thumb_image_addr;

    public double ring_coin;
    public double ring_bean;
    public int fans_count;
    public int friend_count;
    public int notice_count;
    public int is_fans;

    /**
     * 0 means not followed. The fragments treat any other value as followed, and after a follow or
     * unfollow succeeds they write 1 or 0.
     */
    public int is_noticed;

    public int sss_total_rank;
    public int sss_total_cnt;
    public List<RingUserInfo> fans_rank_list;
    public int my_rank_index;
    public int view_type_id;

    public BaseUserInfo.BestSong best_song;

    public int tag;
}
