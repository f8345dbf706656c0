/*
 * Model of a ringtone pack that can be sent through a Parcel or through Java serialization. It
 * holds four Ringtone slots (phone, SMS, alarm and RBT), a play state for each, and descriptive
 * and DIY fields. Parcelling carries only five fields: packRingtoneId, headIconMash, title, memo
 * and orderTimes, plus the four Ringtone slots. After a Parcel round trip every other field,
 * including mList, has its default. Equality and hashing use only packRingtoneId.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class PackRingtone implements Parcelable, Serializable {
    /**
     * Fixed at 101 so serialized packs still read back after compatible class changes. Changing it
     * makes previously serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 101L;
    private int packRingtoneId;
    private String headIconMash;
    private String title;
    private String memo;
    private int orderTimes;
    private int phonePlayState;
    private int smsPlayState;
    private int alarmPlayState;
    private int rbtPlayState;

    /**
     * The four Ringtone slots are the only object-valued fields that go through the Parcel. They
     * are written with writeValue, so each slot may be null.
     */
    private Ringtone PhoneRingtone;
    private Ringtone SMSRingtone;
    private Ringtone AlarmRingtone;
    private Ringtone RBTRingtone;
    private String price;
    private String big;
    private String hd;
    private String head;
    private String ringId;
    private String name;
    private String small;
    private int imsiType;
    private String diy_background_url;
    private String diy_user_headurl;
    private String diy_user_id;
    private String diy_user_nickname;
    private int status;
    private int subtype;
    private int slotId;
    /**
     * Exposed through getType and setType, not through getters named after the field.
     */
    private String types;
    private int ctId;
    private int hotOrNew;
    private String packTag;
    private String categoryIds;

    /**
     * Package-private and never parcelled, so a pack passed through a Parcel arrives with a null
     * list.
     */
    List<Ringtone> mList;

    /**
     * Builds the pack with the no-arg constructor and setters, reading in the same order
     * writeToParcel writes: an int, three strings, an int, then four values.
     */
    public static final Parcelable.Creator<PackRingtone> CREATOR = new Creator<PackRingtone>() {

        @Override
        public PackRingtone createFromParcel(Parcel source) {
            PackRingtone packRingtone = new PackRingtone();
            packRingtone.setPackRingtoneId(source.readInt());
            packRingtone.setHeadIconMash(source.readString());
            packRingtone.setTitle(source.readString());
            packRingtone.setMemo(source.readString());
            packRingtone.setOrderTimes(source.readInt());
            // 与 writeToParcel 中的 writeValue 对应
            packRingtone.setPhoneRingtone((Ringtone) source.readValue(Ringtone.class.getClassLoader()));
            packRingtone.setSMSRingtone((Ringtone) source.readValue(Ringtone.class.getClassLoader()));
            packRingtone.setAlarmRingtone((Ringtone) source.readValue(Ringtone.class.getClassLoader()));
            // Fields not read above keep their defaults, so for example price, status and the play
            // states come back null or 0.
            packRingtone.setRBTRingtone((Ringtone) source.readValue(Ringtone.class.getClassLoader()));
            return packRingtone;
        }

        @Override
        public PackRingtone[] newArray(int size) {
            return new PackRingtone[size];
        }
    };

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBig() {
        return big;
    }

    public void setBig(String big) {
        this.big = big;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getRingId() {
        return ringId;
    }

    public void setRingId(String ringId) {
        this.ringId = ringId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public int getImsiType() {
        return imsiType;
    }

    public void setImsiType(int imsiType) {
        this.imsiType = imsiType;
    }

    public String getDiy_background_url() {
        return diy_background_url;
    }

    public void setDiy_background_url(String diy_background_url) {
        this.diy_background_url = diy_background_url;
    }

    public String getDiy_user_headurl() {
        return diy_user_headurl;
    }

    public void setDiy_user_headurl(String diy_user_headurl) {
        this.diy_user_headurl = diy_user_headurl;
    }

    public String getDiy_user_id() {
        return diy_user_id;
    }

    public void setDiy_user_id(String diy_user_id) {
        this.diy_user_id = diy_user_id;
    }

    public String getDiy_user_nickname() {
        return diy_user_nickname;
    }

    public void setDiy_user_nickname(String diy_user_nickname) {
        this.diy_user_nickname = diy_user_nickname;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public int getCtId() {
        return ctId;
    }

    public void setCtId(int ctId) {
        this.ctId = ctId;
    }

    public int getHotOrNew() {
        return hotOrNew;
    }

    public void setHotOrNew(int hotOrNew) {
        this.hotOrNew = hotOrNew;
    }

    public String getPackTag() {
        return packTag;
    }

    public void setPackTag(String packTag) {
        this.packTag = packTag;
    }

    public Ringtone getPhoneRingtone() {
        return PhoneRingtone;
    }

    public void setPhoneRingtone(Ringtone phoneRingtone) {
        this.PhoneRingtone = phoneRingtone;
    }

    public Ringtone getSMSRingtone() {
        return SMSRingtone;
    }

    public void setSMSRingtone(Ringtone sMSRingtone) {
        this.SMSRingtone = sMSRingtone;
    }

    public Ringtone getAlarmRingtone() {
        return AlarmRingtone;
    }

    public void setAlarmRingtone(Ringtone alarmRingtone) {
        this.AlarmRingtone = alarmRingtone;
    }

    public Ringtone getRBTRingtone() {
        return RBTRingtone;
    }

    public void setRBTRingtone(Ringtone rBTRingtone) {
        this.RBTRingtone = rBTRingtone;
    }

    public int getRbtPlayState() {
        return rbtPlayState;
    }

    public void setRbtPlayState(int rbtPlayState) {
        this.rbtPlayState = rbtPlayState;
    }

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
     * Backed by the field named types.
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

    /**
     * Returns the fixed value 101 from serialVersionUID.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Two packs are equal when their packRingtoneId matches, whatever their other fields hold. For
     * example, two packs with id 7 but different titles count as the same element in sets and
     * lists.
     */
    @Override
    public boolean equals(Object o) {
        PackRingtone ringtone = (PackRingtone) o;
        return this.packRingtoneId == ringtone.getPackRingtoneId();
    }

    @Override
    public int hashCode() {
        // Returns the id itself, so id 7 hashes to 7. This is consistent with equals, because
        // equal packs share an id.
        return packRingtoneId;
    }

    /**
     * The write order must match CREATOR.createFromParcel exactly. writeValue stores a type tag
     * before each Ringtone, which lets readValue restore a null slot as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(packRingtoneId);
        dest.writeString(headIconMash);
        dest.writeString(title);
        dest.writeString(memo);
        dest.writeInt(orderTimes);
        dest.writeValue(PhoneRingtone);
        dest.writeValue(SMSRingtone);
        dest.writeValue(AlarmRingtone);
        dest.writeValue(RBTRingtone);
    }

    public List<Ringtone> getList() {
        return mList;
    }

    /**
     * Stores the given list reference as is, so later changes made through that reference show up
     * here too.
     */
    public void setList(List<Ringtone> list) {
        mList = list;
    }

}
