/*
 * Plain BaseEntity data holder with public user, status and amount fields; nick_name defaults to
 * an empty string, not null.
 */
package com.lanbetec.ktv.home.entity;

import com.lanbetec.ktv.basics.BaseEntity;

public class AudienceInfo implements BaseEntity {

    public static final int IS_ROOMER = 1;

    public int consume;
    public int gender;
    public int is_forbidden;
    public int is_group_owner;
    public int is_timeout;
    public int user_id;
    public int s_ban;
    public float receive;

    public String img_url;
    public String nick_name = "";
    public String user_str;

}
