/*
 * Records the device's SIM setup: two IMSI values with their types, two SIM states, and a dual-SIM
 * flag. It also stores a default IMSI and a setting IMSI, each with a type. The four default and
 * setting fields start at the same non-empty literal, while every other string starts null.
 * Everything is plain accessors with no checks between fields.
 */
package com.zaltatro.android.ringtone.model;

public class IMSIInfo {

	/**
	 * getImsi_0 and getImsi0 below both return imsi0, and getImsi_1 and getImsi1 both return
	 * imsi1, so each pair gives two names for one field.
	 */
	public String getImsi_0() {
		return imsi0;
	}

	public void setImsi0(String imsi0) {
		this.imsi0 = imsi0;
	}

	public String getImsi_1() {
		return imsi1;
	}

	public void setImsi1(String imsi1) {
		this.imsi1 = imsi1;
	}

	public String getSimState_0() {
		return simState_0;
	}

	public void setSimState_0(String simState_0) {
		this.simState_0 = simState_0;
	}

	public String getSimState_1() {
		return simState_1;
	}

	public void setSimState_1(String simState_1) {
		this.simState_1 = simState_1;
	}

	public boolean isDoubleSim() {
		return isDoubleSim;
	}

	/**
	 * Writes the isDoubleSim field, which isDoubleSim() reads back; it stays false until set.
	 */
	public void setDoubleSim(boolean isDoubleSim) {
		this.isDoubleSim = isDoubleSim;
	}

	/**
	 * SIM 0,1的状态
	 */
	private String simState_0, simState_1;

	private String imsi0, imsi1;
	/**
	 * IMSI 0,1的类型
	 */
	private String imsi0Type, imsi1Type;
	/**
	 * 判断是否是双卡的依据
	 */
	private boolean isDoubleSim = false;

	public String getImsi0() {
		return imsi0;
	}

	public String getImsi1() {
		return imsi1;
	}

	/**
	 * defaultImsi, 默认的IMSI; defaultImsiType, 默认IMSI的类型;
	 * settingImsiType, 设置铃音时要使用的IMSI类型; settingImsi, 设置铃音时要使用的IMSI
	 */
	private String defaultImsi = "cmm", defaultImsiType = "cmm",
			settingImsiType = "cmm", settingImsi = "cmm";

	/**
	 * Returns null only after a setter has passed null, since the field starts with a literal.
	 */
	public String getDefaultImsi() {
		return defaultImsi;
	}

	public void setDefaultImsi(String defaultImsi) {
		this.defaultImsi = defaultImsi;
	}

	public String getDefaultImsiType() {
		return defaultImsiType;
	}

	public void setDefaultImsiType(String defaultImsiType) {
		this.defaultImsiType = defaultImsiType;
	}

	public String getSettingImsiType() {
		return settingImsiType;
	}

	public void setSettingImsiType(String settingImsiType) {
		this.settingImsiType = settingImsiType;
	}

	public String getImsi0Type() {
		return imsi0Type;
	}

	public void setImsi0Type(String imsi0Type) {
		this.imsi0Type = imsi0Type;
	}

	public String getImsi1Type() {
		return imsi1Type;
	}

	public void setImsi1Type(String imsi1Type) {
		this.imsi1Type = imsi1Type;
	}

	public String getSettingImsi() {
		return settingImsi;
	}

	public void setSettingImsi(String settingImsi) {
		this.settingImsi = settingImsi;
	}
}
