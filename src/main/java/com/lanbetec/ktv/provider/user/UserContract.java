/*
 * Names the user path and its content URI, which sits under the same pref_provider authority as
 * MessageUri. Also names the column keys for stored user profile and session values.
 */
package com.lanbetec.ktv.provider.user;

import android.net.Uri;

import com.lanbetec.ktv.basics.BaseEntity;

import java.io.File;

public class UserContract implements BaseEntity {
	public static final String _PATH_USER_            = "user";
	/**
	 * File.separator is a forward slash on Android, so this parses to the authority followed by
	 * /user.
	 */
	public static final Uri _URI_                     = Uri.parse("content://com.movecall.ktv.pref_provider" + File.separator + _PATH_USER_);
	
	/** 用户ID **/
	public static final String _UID_                  = "userID";
	/** 用户呢称 **/
	public static final String _NICKNAME_             = "nickname";
	/** 用户头像地址 **/
	public static final String _AVATAR_URL_           = "avatar_url";
	/** 用户背景图url **/
	public static final String _BGPIC_URL_            = "bgpic_url";
	/**用户生日**/
	public static final String _BIRTHDAY_ = "birthday";
	public static final String _GENDER_               = "gender";
	public static final String _LOCATION_             = "location";
	public static final String _SYNOPSIS_             = "synopsis";
	public static final String _LEVEL_                = "level";
	/**
	 * Key strings are case-sensitive, so AES_Key, userID and realName must be used exactly as
	 * spelled here.
	 */
	public static final String _PHONE_                = "phone";
	public static final String _SESSION_ID_           = "session_id";
	public static final String _AES_KEY_              = "AES_Key";
	public static final String _REAL_NAME_            = "realName";
	public static final String _ALIPY_ACCOUNT_		 ="alipyAccount";
}
