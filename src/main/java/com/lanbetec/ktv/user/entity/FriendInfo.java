/*
 * Plain public-field data holder for one friend entry, with no behavior of its own.
 */
package com.lanbetec.ktv.user.entity;

import com.lanbetec.ktv.basics.BaseEntity;

public class FriendInfo implements BaseEntity {
    public int uid;
    public int gender;
    public String nickname;
    public String avatar_url;
    public int is_focus;
    public String user_str;
}
