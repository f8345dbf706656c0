/*
 * Holds a logged-in user's profile as public fields: numeric id, token values, sex code, avatar
 * address, nickname, username and login mobile.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

public class KugouUserInfo implements Serializable {
    public int userid;
    public String t1;
    public String token;
    public int sex;//性别
    public String pic;//个人中心头像图片地址
    public String nickname;
    public String username;
    public String loginMobile;
}
