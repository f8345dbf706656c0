/*
 * Describes one selectable sound effect for display: a name, a numeric type code, an Android
 * drawable resource id and a selected flag. Each field is reached through a plain getter and
 * setter that does no validation.
 */
package com.zaltatro.common.player.kugouplayer.model;

/**
 * 特效实体类
 *
 */

public class EffectItem {

    /**原声*/
    public static final int KUGOU_EFFECT_TYPE_NATURE = 0;
    /**录音棚*/
    public static final int KUGOU_EFFECT_TYPE_RECORD = 1;
    /**KTV*/
    public static final int KUGOU_EFFECT_TYPE_KTV = 2;
    /**
     * The type codes run consecutively from 0 to 11. effectType is meant to hold one of them, but
     * setEffectType accepts any int.
     */
    public static final int KUGOU_EFFECT_TYPE_MUSIC = 3;
    public static final int KUGOU_EFFECT_TYPE_CONCERT = 4;
    /**合声*/
    public static final int KUGOU_EFFECT_TYPE_HESHENG = 5;
    public static final int KUGOU_EFFECT_TYPE_MIHUAN = 6;
    /**电音*/
    public static final int KUGOU_EFFECT_TYPE_DIANYIN = 7;
    public static final int KUGOU_EFFECT_TYPE_BANGBANGCHANG = 8;
    public static final int KUGOU_EFFECT_TYPE_LIUSHENGJI = 9;
    public static final int KUGOU_EFFECT_TYPE_MOSHOU = 10;
    public static final int KUGOU_EFFECT_TYPE_JINGLING = 11;

    /**特效名字*/
    private String effectName;
    /**特效类型*/
    private int    effectType;
    /**图片的resource id*/
    private int    imgDrawable;
    /**是否选中*/
    private boolean bSel;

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

    /**
     * Each item keeps its own flag, and nothing here clears the flag on other items, so the caller
     * must keep the selection single.
     */
    public void setbSel(boolean bSel) {
        this.bSel = bSel;
    }
}
