/*
 * Describes one ordered colour ringtone, adding tone, singer, price, validity and local-file
 * details to RingtoneBeanCode. Identity rests on ringId and ringName alone. ConvertToRing copies
 * the id, name, url, local path, duration, singer and loading state into a new Ringtone, while the
 * tone, price and validity fields stay behind.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

public class OrderedColorRingtoneBean extends RingtoneBeanCode implements Serializable {
    /**
     * An explicit serialVersionUID keeps serialized copies readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 6739397400561452036L;

    private String ringId;
    private String ringName;
    private String ext;
    private String toneID;
    private String toneName;
    private String toneNameLetter;
    private String toneType;
    private String toneValidDay;
    private String crbtValidity;
    private String price;
    private String tonePreListenAddress;
    private int isDefaultColorRingtone;
    /**
     * ConvertToRing passes mLoading into Ringtone.setLoading; this class only stores it.
     */
    private int mLoading;
    private String url;

    private String singerName;
    private String singerNameLetter;
    private int duration;
    private int playtimes;
    /**
     * The field name starts with a capital letter, but its accessors are getFilelocalPath and
     * setFilelocalPath. ConvertToRing passes the value on as the Ringtone file path.
     */
    private String FilelocalPath;
    private boolean isTong;
    private int colorSource;//0:默认来源(网络下载) 1:本地来源

    public boolean isTong() {
        return isTong;
    }

    public void setIsTong(boolean isTong) {
        this.isTong = isTong;
    }

    public int getmLoading() {
        return mLoading;
    }

    public void setmLoading(int mLoading) {
        this.mLoading = mLoading;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getSingerNameLetter() {
        return singerNameLetter;
    }

    public void setSingerNameLetter(String singerNameLetter) {
        this.singerNameLetter = singerNameLetter;
    }

    public String getToneID() {
        return toneID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPlaytimes() {
        return playtimes;
    }

    public void setPlaytimes(int playtimes) {
        this.playtimes = playtimes;
    }

    public String getRingName() {
        return ringName;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    public String getCrbtValidity() {
        return crbtValidity;
    }

    public void setCrbtValidity(String crbtValidity) {
        this.crbtValidity = crbtValidity;
    }

    public String getRingId() {
        return ringId;
    }

    public void setRingId(String ringId) {
        this.ringId = ringId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setToneID(String toneID) {
        this.toneID = toneID;
    }

    public String getToneName() {
        return toneName;
    }

    public void setToneName(String toneName) {
        this.toneName = toneName;
    }

    public String getToneNameLetter() {
        return toneNameLetter;
    }

    public void setToneNameLetter(String toneNameLetter) {
        this.toneNameLetter = toneNameLetter;
    }

    public String getToneType() {
        return toneType;
    }

    public void setToneType(String toneType) {
        this.toneType = toneType;
    }

    public String getToneValidDay() {
        return toneValidDay;
    }

    public void setToneValidDay(String toneValidDay) {
        this.toneValidDay = toneValidDay;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTonePreListenAddress() {
        return tonePreListenAddress;
    }

    public void setTonePreListenAddress(String tonePreListenAddress) {
        this.tonePreListenAddress = tonePreListenAddress;
    }

    public int getIsDefaultColorRingtone() {
        return isDefaultColorRingtone;
    }

    public void setIsDefaultColorRingtone(int isDefaultColorRingtone) {
        this.isDefaultColorRingtone = isDefaultColorRingtone;
    }

    public String getFilelocalPath() {
        return FilelocalPath;
    }

    public void setFilelocalPath(String filelocalPath) {
        FilelocalPath = filelocalPath;
    }

    public int getColorSource() {
        return colorSource;
    }

    public void setColorSource(int colorSource) {
        this.colorSource = colorSource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderedColorRingtoneBean that = (OrderedColorRingtoneBean) o;
        // Equality uses only ringId and ringName, each compared null-safely. Two beans with null
        // ids and equal names are equal, and beans that differ only in toneID, price or url are
        // still equal. Because of the getClass test, an instance never equals an instance of a
        // subclass.
        if (ringId != null ? !ringId.equals(that.ringId) : that.ringId != null) return false;
        return ringName != null ? ringName.equals(that.ringName) : that.ringName == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields as equals, counting null as 0. For example, ringId "a" and
        // ringName "b" give 31 * 97 + 98 = 3105, and two nulls give 0.
        int result = ringId != null ? ringId.hashCode() : 0;
        result = 31 * result + (ringName != null ? ringName.hashCode() : 0);
        return result;
    }

    /**
     * Callers pass the bean explicitly, and a null argument throws NullPointerException on the
     * first getter. The returned Ringtone is always new and shares only references to the copied
     * Strings.
     */
    public static Ringtone ConvertToRing(OrderedColorRingtoneBean orderedColorRingtoneBean) {
        Ringtone ringtone = new Ringtone();
        ringtone.setId(orderedColorRingtoneBean.getRingId());
        ringtone.setLoading(orderedColorRingtoneBean.getmLoading());
        ringtone.setSong(orderedColorRingtoneBean.getRingName());
        ringtone.setUrl(orderedColorRingtoneBean.getUrl());
        ringtone.setFilePath(orderedColorRingtoneBean.getFilelocalPath());
        ringtone.setDuration(orderedColorRingtoneBean.getDuration());
        ringtone.setSinger(orderedColorRingtoneBean.getSingerName());
        // Every converted Ringtone gets flag 1, whatever the bean contains.
        ringtone.setFlag(1);
        return ringtone;
    }

    /**
     * Public and initialised to 1, so a bean whose source never sets it counts as valid; equals
     * and hashCode ignore it.
     */
    public int is_valid = 1;//0表示无效，1表示有效
}
