/*
 * Holds a user's name, email and membership level, plus the RingtoneBeanCode fields.
 */
package com.zaltatro.android.ringtone.model;

/**
 * 
 * 判断用户是否是会员 color ringtone bean
 */
public class IsMemberColorRingtoneBean extends RingtoneBeanCode {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String email;
	private String memLevel;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Overrides the inherited pair, so memLevel lives in this class's own field and reads through
	 * a RingtoneBeanCode reference see it too.
	 */
	@Override
	public String getMemLevel() {
		return memLevel;
	}

	@Override
	public void setMemLevel(String memLevel) {
		this.memLevel = memLevel;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
