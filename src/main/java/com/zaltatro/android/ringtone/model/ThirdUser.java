package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

/**
 * 第三方用户
 */
public class ThirdUser implements Serializable{

    public boolean isFromKugou;

    public String kugouId;

    /**登录密码*/
    public String password;

    /**微信，qq等唯一标识符*/
    public String openid;

    /**微信qq昵称*/
    public String nickname;
    /**微信qq头像*/
    public String icon;
    /**微信，qq等登录类型*/
    public int oath_type;
    /**微信SDK 登录后获取的 用于刷新token的标识*/
    public String refresh_token;
    /**微信SDK 登录后获取到的 unionid*/
    public String unionid;
    public String expiresTime;  //SDK 授权 后回调 过期时间
    public String token;    //微信SDK 授权获取的 token
    public String gender;   //性别 m 男 f：女
    public String userID;   // 授权的用户id

    /**
     * The older Kugou login types 4 and 5 sit beside the newer 9 and 10; a stored oath_type may
     * hold either set.
     */
    public static final int OLD_OATH_TYPE_KUGOU_PWD_LOGIN = 4;
    public static final int OLD_OATH_TYPE_KUGOU_ONE_KEY_LOGIN = 5;

    public static final int OATH_TYPE_KUGOU_PWD_LOGIN = 9;
    public static final int OATH_TYPE_KUGOU_ONE_KEY_LOGIN = 10;

    /**
     * Not final, so unlike the constants above it can be reassigned at runtime.
     */
    public static int OATH_TYPE_PWD_LOGIN = 11;   //账号密码登录

    /**用户输入手机号码*/
    public String phoneNum; //输入手机号登录
}
