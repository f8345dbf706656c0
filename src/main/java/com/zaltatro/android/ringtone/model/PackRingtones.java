/*
 * Plain data holder for a ringtone pack. It has a title, memo, icon string and order count, plus
 * four parallel slots (phone, sMS, alarm, rbt), each with an id, URL, name and time. It also holds
 * play states, category and type strings, a status and an attached list of Ringtone. Every field
 * is read and written through its own getter and setter, with no checks. The object can move
 * between Android components as a Parcelable, where writeToParcel and CREATOR must handle the same
 * fields in the same order, or through Java serialization, which stores every non-transient field,
 * including the ringtone list.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * Implements both Parcelable and Serializable, and the two carry different field sets: the parcel
 * holds only the fields listed in writeToParcel, while Java serialization stores all of them.
 */
public class PackRingtones implements Parcelable, Serializable {
    /**
     * Identity of the pack: equals compares only this field, and it is the first value written to
     * and read from the parcel.
     */
    private int packRingtoneId;
    private String headIconMash;
    private String title;
    private String memo;
    private int orderTimes;
    /**
     * The four slot ids, and the URL, name and time groups below, each keep the fixed order phone,
     * sMS, alarm, rbt; writeToParcel and createFromParcel use that same order inside every group.
     */
    private int phoneRingtoneId;
    private int sMSRingtoneId;
    private int alarmRingtoneId;
    private int rbtRingtoneId;
    private String phoneRingtoneUrl;
    private String sMSRingtoneUrl;
    private String alarmRingtoneUrl;
    private String rbtRingtoneUrl;
    private String phoneRingtoneName;
    private String sMSRingtoneName;
    private String alarmRingtoneName;
    private String rbtRingtoneName;
    private int phoneRingtoneTime;
    private int sMSRingtoneTime;
    private int alarmRingtoneTime;
    private int rbtRingtoneTime;
    /**
     * Play states exist only for the phone, sms and alarm slots, not for rbt, and none of the
     * three is written to the parcel.
     */
    private int phonePlayState;
    private int smsPlayState;
    private int alarmPlayState;

    /**
     * categoryIds, types and status are also left out of the parcel, so a copy rebuilt by CREATOR
     * holds null, null and 0 for them.
     */
    private String categoryIds;
    private String types;
    private int status;

    public int getPhonePlayState() {
        return phonePlayState;
    }

    public void setPhonePlayState(int phonePlayState) {
        this.phonePlayState = phonePlayState;
    }

    public int getSmsPlayState() {
        return smsPlayState;
    }

    public void setSmsPlayState(int smsPlayState) {
        this.smsPlayState = smsPlayState;
    }

    public int getAlarmPlayState() {
        return alarmPlayState;
    }

    public void setAlarmPlayState(int alarmPlayState) {
        this.alarmPlayState = alarmPlayState;
    }

    public String getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }

    /**
     * getType and setType read and write the field named types, so the accessor name and the field
     * name differ.
     */
    public String getType() {
        return types;
    }

    public void setType(String types) {
        this.types = types;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPackRingtoneId() {
        return packRingtoneId;
    }

    public void setPackRingtoneId(int packRingtoneId) {
        this.packRingtoneId = packRingtoneId;
    }

    public String getHeadIconMash() {
        return headIconMash;
    }

    public void setHeadIconMash(String headIconMash) {
        this.headIconMash = headIconMash;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getOrderTimes() {
        return orderTimes;
    }

    public void setOrderTimes(int orderTimes) {
        this.orderTimes = orderTimes;
    }

    public int getPhoneRingtoneId() {
        return phoneRingtoneId;
    }

    public void setPhoneRingtoneId(int phoneRingtoneId) {
        this.phoneRingtoneId = phoneRingtoneId;
    }

    public int getsMSRingtoneId() {
        return sMSRingtoneId;
    }

    public void setsMSRingtoneId(int sMSRingtoneId) {
        this.sMSRingtoneId = sMSRingtoneId;
    }

    public int getAlarmRingtoneId() {
        return alarmRingtoneId;
    }

    public void setAlarmRingtoneId(int alarmRingtoneId) {
        this.alarmRingtoneId = alarmRingtoneId;
    }

    public int getRbtRingtoneId() {
        return rbtRingtoneId;
    }

    public void setRbtRingtoneId(int rbtRingtoneId) {
        this.rbtRingtoneId = rbtRingtoneId;
    }

    public String getPhoneRingtoneUrl() {
        return phoneRingtoneUrl;
    }

    public void setPhoneRingtoneUrl(String phoneRingtoneUrl) {
        this.phoneRingtoneUrl = phoneRingtoneUrl;
    }

    public String getsMSRingtoneUrl() {
        return sMSRingtoneUrl;
    }

    public void setsMSRingtoneUrl(String sMSRingtoneUrl) {
        this.sMSRingtoneUrl = sMSRingtoneUrl;
    }

    public String getAlarmRingtoneUrl() {
        return alarmRingtoneUrl;
    }

    public void setAlarmRingtoneUrl(String alarmRingtoneUrl) {
        this.alarmRingtoneUrl = alarmRingtoneUrl;
    }

    public String getRbtRingtoneUrl() {
        return rbtRingtoneUrl;
    }

    public void setRbtRingtoneUrl(String rbtRingtoneUrl) {
        this.rbtRingtoneUrl = rbtRingtoneUrl;
    }

    public String getPhoneRingtoneName() {
        return phoneRingtoneName;
    }

    public void setPhoneRingtoneName(String phoneRingtoneName) {
        this.phoneRingtoneName = phoneRingtoneName;
    }

    public String getsMSRingtoneName() {
        return sMSRingtoneName;
    }

    public void setsMSRingtoneName(String sMSRingtoneName) {
        this.sMSRingtoneName = sMSRingtoneName;
    }

    public String getAlarmRingtoneName() {
        return alarmRingtoneName;
    }

    public void setAlarmRingtoneName(String alarmRingtoneName) {
        this.alarmRingtoneName = alarmRingtoneName;
    }

    public String getRbtRingtoneName() {
        return rbtRingtoneName;
    }

    public void setRbtRingtoneName(String rbtRingtoneName) {
        this.rbtRingtoneName = rbtRingtoneName;
    }

    public int getPhoneRingtoneTime() {
        return phoneRingtoneTime;
    }

    public void setPhoneRingtoneTime(int phoneRingtoneTime) {
        this.phoneRingtoneTime = phoneRingtoneTime;
    }

    public int getsMSRingtoneTime() {
        return sMSRingtoneTime;
    }

    public void setsMSRingtoneTime(int sMSRingtoneTime) {
        this.sMSRingtoneTime = sMSRingtoneTime;
    }

    public int getAlarmRingtoneTime() {
        return alarmRingtoneTime;
    }

    public void setAlarmRingtoneTime(int alarmRingtoneTime) {
        this.alarmRingtoneTime = alarmRingtoneTime;
    }

    public int getRbtRingtoneTime() {
        return rbtRingtoneTime;
    }

    public void setRbtRingtoneTime(int rbtRingtoneTime) {
        this.rbtRingtoneTime = rbtRingtoneTime;
    }

    /**
     * Fixed stream version for Java serialization; changing it makes packs serialized earlier fail
     * to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 101l;

    /**
     * Static accessor that returns the constant 101.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Leaves every int at 0 and every String and the list at null; createFromParcel calls it and
     * then assigns fields directly.
     */
    public PackRingtones() {

    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only ints and strings, with no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two packs are equal exactly when packRingtoneId matches, so ids 7 and 7 with different
        // titles compare equal.
        if (this.packRingtoneId == ((PackRingtones) o).packRingtoneId) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 21 values in a fixed order: the id, three strings, orderTimes, four slot ids,
        // four URLs, four names and four times. createFromParcel must read exactly this sequence,
        // because a parcel has no field names and one swapped int or string shifts every later
        // read.
        dest.writeInt(packRingtoneId);
        dest.writeString(headIconMash);
        dest.writeString(title);
        dest.writeString(memo);
        dest.writeInt(orderTimes);
        dest.writeInt(phoneRingtoneId);
        dest.writeInt(sMSRingtoneId);
        dest.writeInt(alarmRingtoneId);
        dest.writeInt(rbtRingtoneId);
        dest.writeString(phoneRingtoneUrl);
        dest.writeString(sMSRingtoneUrl);
        dest.writeString(alarmRingtoneUrl);
        dest.writeString(rbtRingtoneUrl);
        dest.writeString(phoneRingtoneName);
        dest.writeString(sMSRingtoneName);
        dest.writeString(alarmRingtoneName);
        dest.writeString(rbtRingtoneName);
        dest.writeInt(phoneRingtoneTime);
        dest.writeInt(sMSRingtoneTime);
        dest.writeInt(alarmRingtoneTime);
        dest.writeInt(rbtRingtoneTime);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a parcel.
     */
    public static final Creator<PackRingtones> CREATOR = new Creator<PackRingtones>() {
        public PackRingtones createFromParcel(Parcel in) {
            // Fields are assigned directly, bypassing the setters, in the order writeToParcel
            // wrote them; fields not read here keep the constructor defaults.
            PackRingtones packringtones = new PackRingtones();
            packringtones.packRingtoneId = in.readInt();
            packringtones.headIconMash = in.readString();
            packringtones.title = in.readString();
            packringtones.memo = in.readString();
            packringtones.orderTimes = in.readInt();
            packringtones.phoneRingtoneId = in.readInt();
            packringtones.sMSRingtoneId = in.readInt();
            packringtones.alarmRingtoneId = in.readInt();
            packringtones.rbtRingtoneId = in.readInt();
            packringtones.phoneRingtoneUrl = in.readString();
            packringtones.sMSRingtoneUrl = in.readString();
            packringtones.alarmRingtoneUrl = in.readString();
            packringtones.rbtRingtoneUrl = in.readString();
            packringtones.phoneRingtoneName = in.readString();
            packringtones.sMSRingtoneName = in.readString();
            packringtones.alarmRingtoneName = in.readString();
            packringtones.rbtRingtoneName = in.readString();
            packringtones.phoneRingtoneTime = in.readInt();
            packringtones.sMSRingtoneTime = in.readInt();
            packringtones.alarmRingtoneTime = in.readInt();
            packringtones.rbtRingtoneTime = in.readInt();
            return packringtones;
        }

        // Returns an array of nulls of the requested size, which the platform uses when
        // unparcelling arrays of packs.
        public PackRingtones[] newArray(int size) {
            return new PackRingtones[size];
        }
    };

    public List<Ringtone> getRingtone() {
        return mRingtone;
    }

    public void setRingtone(List<Ringtone> mRingtone) {
        this.mRingtone = mRingtone;
    }

    /**
     * Ringtone list attached to the pack. It is not written to the parcel, so a parcelled copy has
     * it null, but Java serialization includes it.
     */
    private List<Ringtone> mRingtone;

}
