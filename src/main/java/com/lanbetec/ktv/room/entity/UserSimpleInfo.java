/*
 * Holds a user's public profile, counts and relation flags as public fields, and is serializable
 * so the whole object can be passed at once. is_fans and is_noticed default to -1, so an unset
 * value stays distinct from 0.
 */
package com.lanbetec.ktv.room.entity;

import com.lanbetec.ktv.basics.BaseEntity;

import java.io.Serializable;

public class UserSimpleInfo implements BaseEntity, Serializable {

    public static final int NOFOCUS = 0;
    public static final int FOCUS = 1;

    public int uid;
    public String user_str;
    public String nickname;
    public String avatar_url;
    public String synopsis;
    public int gender;
    public int fans;
    public int friends;
    public int favorites;

    public int is_fans = -1;
    public int is_noticed = -1;
    public int is_focus;
    public float beans;//收到的豆子
    public float tickets;//收到的礼物
    public int is_forbidden;//是否被禁言

}
