/*
 * Describes one selectable sound effect: a display name, an effect type code, an image reference
 * and a selection flag. The int constants declared here, 0 through 11, name the effect type codes.
 * effectType is a plain int, so nothing in this class limits it to those values.
 */
package com.zaltatro.android.ringtone.model;

public class EffectItem{
	//录音参数
	public static final int KUGOU_EFFECT_TYPE_NATURE = 0;
	public static final int KUGOU_EFFECT_TYPE_RECORD = 1;
	
	//ktv参数
	public static final int KUGOU_EFFECT_TYPE_KTV = 2;
	//麦霸音效
    public static final int KUGOU_EFFECT_TYPE_MUSIC = 3;
    public static final int KUGOU_EFFECT_TYPE_CONCERT = 4;
    public static final int KUGOU_EFFECT_TYPE_HESHENG = 5;
    public static final int KUGOU_EFFECT_TYPE_MIHUAN = 6;
    public static final int KUGOU_EFFECT_TYPE_DIANYIN = 7;
    public static final int KUGOU_EFFECT_TYPE_BANGBANGCHANG = 8;
    public static final int KUGOU_EFFECT_TYPE_LIUSHENGJI = 9;
    public static final int KUGOU_EFFECT_TYPE_MOSHOU = 10;
    public static final int KUGOU_EFFECT_TYPE_JINGLING = 11;

    private String effectName;//音效名称
	private int effectType;//音效类型

	private int imgDrawable;//描述音效的图片
	
	/**
	 * Selection state, read through isbSel and written through setbSel; false until set.
	 */
	private boolean bSel;//是否选中
	
	public String getEffectName() {
		return effectName;
	}
	public void setEffectName(String effectName) {
		this.effectName = effectName;
	}
	public int getEffectType() {
		return effectType;
	}
	public void setEffectType(int effectType) {
		this.effectType = effectType;
	}
	public int getImgDrawable() {
		return imgDrawable;
	}
	public void setImgDrawable(int imgDrawable) {
		this.imgDrawable = imgDrawable;
	}
	public boolean isbSel() {
		return bSel;
	}
	public void setbSel(boolean bSel) {
		this.bSel = bSel;
	}

	
	
}
