/*
 * Holds one server result in fields set through setters: a result code and message, paging and
 * counter values, category and user fields, and a progress value. Two checks compare the result
 * code against fixed strings. The class is Serializable, so instances can be written to and
 * restored from a byte stream with their fields intact.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

public class RingtoneBeanCode implements Serializable {

	/**
	 * Fixed serialization version; changing it makes instances serialized before the change fail
	 * to deserialize into this class.
	 */
	private static final long serialVersionUID = -5018910391922629735L;
	private int ctId;
	private String ctName;
	private String token;
	private String unikey;
	private String resCode;
	private String oldCode;
	private String resCounter;
	private int resCounter2;
	private String nextPage;
	private String resMsg;
	private int ctgType;
	private String memLevel;
	private int userStatus;
	private int state;
	private int status;
	private int progress;	//进度条的进度
	/**
	 * The capitalized field name differs from the setter's parameter, so the setter assigns it
	 * without this.
	 */
	private String DiyRingId;
	public String getOldCode() {
		return oldCode;
	}

	public void setOldCode(String oldCode) {
		this.oldCode = oldCode;
	}

	public int getCtId() {
		return ctId;
	}

	public void setCtId(int ctId) {
		this.ctId = ctId;
	}

	public String getCtName() {
		return ctName;
	}

	public void setCtName(String ctName) {
		this.ctName = ctName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUnikey() {
		return unikey;
	}

	public void setUnikey(String unikey) {
		this.unikey = unikey;
	}

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public String getResCounter() {
		return resCounter;
	}

	public void setResCounter(String resCounter) {
		this.resCounter = resCounter;
	}

	public int getResCounter2() {
		return resCounter2;
	}

	public void setResCounter2(int resCounter2) {
		this.resCounter2 = resCounter2;
	}

	public String getNextPage() {
		return nextPage;
	}

	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}

	public String getResMsg() {
		return resMsg;
	}

	public void setResMsg(String resMsg) {
		this.resMsg = resMsg;
	}

	/**
	 * True only when resCode is exactly "000000". Calling equals on the literal means a null
	 * resCode returns false instead of throwing.
	 */
	public boolean isUseful() {
		return "000000".equals(resCode);
	}

	/**
	 * Same comparison against "302011". Both checks read resCode alone, so at most one of them is
	 * true for a given value.
	 */
	public boolean isCompleteUseful() {
		return "302011".equals(resCode);
	}

	public int getCtgType() {
		return ctgType;
	}

	public void setCtgType(int ctgType) {
		this.ctgType = ctgType;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public String getMemLevel() {
		return memLevel;
	}

	public void setMemLevel(String memLevel) {
		this.memLevel = memLevel;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDiyRingId() {
		return DiyRingId;
	}

	public void setDiyRingId(String diyRingId) {
		DiyRingId = diyRingId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}


}
