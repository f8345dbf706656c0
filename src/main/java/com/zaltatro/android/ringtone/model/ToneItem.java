/*
 * Holds one voice entry: name, speed and pitch as strings, an int image value and a selection
 * flag, each behind a getter and setter.
 */
package com.zaltatro.android.ringtone.model;

public class ToneItem 
{
	private String toneName;// 音库名称
	private String toneSpeed;// 语速
	private String tonePitch;// 音调
	private int imgDrawable;
	/**
	 * Read and written through getIsSel and setIsSel; it starts false.
	 */
	private boolean bSel;
	
	public String getToneName() {
		return toneName;
	}
	public void setToneName(String toneName) {
		this.toneName = toneName;
	}
	public String getToneSpeed() {
		return toneSpeed;
	}
	public void setToneSpeed(String toneSpeed) {
		this.toneSpeed = toneSpeed;
	}
	public String getTonePitch() {
		return tonePitch;
	}
	public void setTonePitch(String tonePitch) {
		this.tonePitch = tonePitch;
	}
	public int getImgDrawable() {
		return imgDrawable;
	}
	public void setImgDrawable(int imgDrawable) {
		this.imgDrawable = imgDrawable;
	}
	public boolean getIsSel() {
		return bSel;
	}
	public void setIsSel(boolean bSel) {
		this.bSel = bSel;
	}
}
