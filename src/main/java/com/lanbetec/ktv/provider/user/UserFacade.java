/*
 * Gives app code static access to the logged-in user's session, profile and login screens by
 * forwarding to one LoginActions instance kept in a static field. setUserAccess must run before
 * the other calls. getUserInfo copies several getters into a new UserInfo on each call, so an
 * object already returned does not reflect later changes to the session. saveRoomId is the
 * exception: it writes through ContentHelper to the common pref URI and does not need the access
 * object.
 */
package com.lanbetec.ktv.provider.user;

import android.content.ContentValues;
import android.content.Context;

import com.lanbetec.ktv.login.auth.LoginActions;
import com.lanbetec.ktv.login.entity.UserInfo;
import com.lanbetec.ktv.provider.ContentHelper;
import com.lanbetec.ktv.provider.pref.PrefKeys;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

/**
 * Static front over a LoginActions set through setUserAccess. Until that call every method logs an
 * error and returns its default instead of throwing: null strings, -1 uid, 0 follow count.
 */
public class UserFacade {
	public static final String logTag = UserFacade.class.getSimpleName();
	/**
	 * Shared by every static method. Each setUserAccess call replaces it, and passing null puts
	 * the facade back into its defaults-and-log mode.
	 */
	private static LoginActions userAccess;
	/**
	 * With no access set this still returns a new, empty UserInfo rather than null.
	 */
	public static UserInfo getUserInfo(){
		UserInfo userInfo = new UserInfo();
		if(userAccess == null){
			Logger.logErrorTagged(logTag, "请检查UserProviderUtils.init()是否进行初始化，UserInterface 接口为空!");
		}else{
			userInfo.session_id = userAccess.getSessionId();
			// AESKey, level and location are fixed here rather than read from the access object.
			// When access is set, callers get null, 0 and an empty string for them.
			userInfo.AESKey = null;
			userInfo.profile.avatar_url = userAccess.getAvatarUrl();
			userInfo.profile.bgpic_url = userAccess.getBgpicUrl();
			userInfo.profile.birthday = userAccess.getBirthday();
			userInfo.profile.gender = userAccess.getGender();
			userInfo.profile.level =0;
			userInfo.profile.location ="";
			userInfo.profile.nickname = userAccess.getNickname();
			userInfo.profile.synopsis = userAccess.getSynopsis();
			userInfo.phone = userAccess.getPhone();
			userInfo.profile.uid = userAccess.getUid();
		}
		return userInfo;
	}
	
	public static String getSessionId() {
		// Null is returned both when no access object is set and whenever the access object itself
		// returns null.
		String session_id  = null;
		if(userAccess == null){
			Logger.logErrorTagged(logTag, "请检查UserProviderUtils.init()是否进行初始化，UserInterface 接口为空!");
		}else{
			session_id = userAccess.getSessionId();
		}
		return session_id;
	}

	/**
	 * -1 when no access is set or no user is logged in.
	 */
	public static int getUid() {
		int uid = -1;
		if(userAccess == null){
			Logger.logErrorTagged(logTag, "请检查UserProviderUtils.init()是否进行初始化，UserInterface 接口为空!");
		}else{
			uid = userAccess.getUid();
		}
		return uid;
	}

	public static String getAvatarUrl() {
		String avatarUrl = null;
		if(userAccess == null){
			Logger.logErrorTagged(logTag, "请检查UserProviderUtils.init()是否进行初始化，UserInterface 接口为空!");
		}else{
			avatarUrl = userAccess.getAvatarUrl();
		}
		return avatarUrl;
	}
	
	public static String getNickname() {
		String nickName  = null;
		if(userAccess == null){
			Logger.logErrorTagged(logTag, "请检查UserProviderUtils.init()是否进行初始化，UserInterface 接口为空!");
		}else{
			nickName = userAccess.getNickname();
		}
		return nickName;
	}

	/**
	 * 存储房间ID
	 * 
	 * @param roomId
	 *            房间ID
	 */
	public static void saveRoomId(int roomId) {
		ContentValues cv = new ContentValues();
		cv.put("room_id", roomId);
		// Stores the value under the key room_id in the common preferences URI. A second call
		// inserts again with the new value, and how repeats are merged is up to that provider.
		ContentHelper.getInstance().insert(PrefKeys.commonUri, cv);
	}
	
	public static void setUserAccess(LoginActions userAccess){
		UserFacade.userAccess = userAccess;
	}

	public static void openLogin(boolean isSwitch) {
		if(userAccess == null){
			Logger.logErrorTagged(logTag, "请检查UserProviderUtils.init()是否进行初始化，UserInterface 接口为空!");
		}else{
			// isSwitch is passed through unchanged; its meaning belongs to the LoginActions
			// implementation.
			userAccess.openLogin(isSwitch);
		}
	}

	public static void openUserPage(String userId) {
		if(userAccess == null){
			Logger.logErrorTagged(logTag, "请检查UserProviderUtils.init()是否进行初始化，UserInterface 接口为空!");
		}else{
			userAccess.openUserPage(userId);
		}
	}

	public static void showVideoShareDialog(Context context,
			int type, EventData data) {
		if(userAccess == null){
			Logger.logErrorTagged(logTag, "请检查UserProviderUtils.init()是否进行初始化，UserInterface 接口为空!");
		}else{
			userAccess.showVideoShareDialog(context,type, data);
		}
		
	}

	public static void onLogin() {
		if(userAccess == null){
			Logger.logErrorTagged(logTag, "请检查UserProviderUtils.init()是否进行初始化，UserInterface 接口为空!");
		}else{
			userAccess.onLogin();
		}
		
	}

	public static void onChatSessionSaved() {
		if(userAccess == null){
			Logger.logErrorTagged(logTag, "请检查UserProviderUtils.init()是否进行初始化，UserInterface 接口为空!");
		}else{
			userAccess.onChatSessionSaved();
		}
	}
	
	public static void setFollowCount(int count, int action){
		if(userAccess == null){
			Logger.logErrorTagged(logTag, "请检查UserProviderUtils.init()是否进行初始化，UserInterface 接口为空!");
		}else{
			// count and action are forwarded as given. This facade neither validates nor stores
			// them, so getFollowCount reflects only what the access object keeps.
			userAccess.setFollowCount(count, action);
		}
	}

	public static int getFollowCount() {
		// Zero is both the fallback and a possible real count, so a result of 0 does not prove
		// access was set.
		int followCount  = 0;
		if(userAccess == null){
			Logger.logErrorTagged(logTag, "请检查UserProviderUtils.init()是否进行初始化，UserInterface 接口为空!");
		}else{
			followCount = userAccess.getFollowCount();
		}
		return followCount;
	}

	/**
	 * Unlike the methods above, this and reportContactPermissionDialog do nothing at all, without logging, when no
	 * access is set.
	 */
	public static void onPageResume() {
		if(userAccess != null){
			userAccess.onPageResume();
		}
	}

	public static void reportContactPermissionDialog(boolean shown, String buttonText) {
		if(userAccess != null){
			userAccess.reportContactPermissionDialog(shown, buttonText);
		}
		
	}
}
