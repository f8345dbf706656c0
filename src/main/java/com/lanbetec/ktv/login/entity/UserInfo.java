/*
 * Serializable data holder for the signed-in account, with session, key, phone and room at the top
 * and personal details in the nested Profile.
 */
package com.lanbetec.ktv.login.entity;

import com.lanbetec.ktv.basics.BaseEntity;

import java.io.Serializable;

/**
 * The signed-in account as UserFacade assembles it.
 */
public class UserInfo implements BaseEntity, Serializable {
    public String session_id;
    public String AESKey;
    public String phone;
    public int room_id;
    /**
     * Created eagerly so profile fields can be set without a null check.
     */
    public Profile profile = new Profile();

    public static class Profile implements BaseEntity, Serializable {
        public int uid;
        public String nickname;
        public String avatar_url;
        public String bgpic_url;
        public String birthday;
        public int gender;
        public int level;
        public String location;
        public String synopsis;
    }
}
