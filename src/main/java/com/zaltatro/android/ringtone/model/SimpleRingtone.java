/*
 * Parcelable value object for one ringtone entry, which can travel between Android components in a
 * Parcel and be turned into a full Ringtone. Most state sits in private fields behind getters and
 * setters, while the later fields are public and are read or written directly. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order, and CREATOR links
 * that constructor into Android's unparceling. converToRingtone copies each field into a new
 * Ringtone and turns the string diy flag into an int.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleRingtone implements Parcelable {

    private String name;
    private String extName;
    private String mId;
    private String mUrl;
    //所有专辑信息IsRingOrpackage = 1，正常铃声IsRingOrpackage = 0,
    private int isRingOrpackage;
    private String mFilePath;
    private String singer;
    private int subtype;
    private String head;
    private String diy_user_headurl;
    private String diy_user_nickname;
    private int flag;
    private int mDuration;
    private String price;
    private int hotOrNew;
    private int mLoading;
    private boolean isCollect;
    private int ringtoneType;
    private String diy_flag;
    private int tone_quality;
    private int category;
    private String is_original;
    public String is_kugou;
    public String fo;
    public String sty;
    public String diy_user_id;
    public String coverurl;
    public int is_np; // 是否是付费
    public long createTime;//创建时间
    public int url_valid_duration;//刷新url当前时间判断
    public int type;  //铃声类型 1:成品彩铃 2:套餐彩铃  3:超级彩铃
    public int isMake;
    public int isUpload;


    /**
     * Leaves every field at its Java default (null, 0 or false); callers fill it through setters
     * or the public fields.
     */
    public SimpleRingtone() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, which is not declaration order.
     * A Parcel carries no field names, so adding, removing or reordering one read without the
     * matching write shifts every later value into the wrong field.
     */
    protected SimpleRingtone(Parcel in) {
        mUrl = in.readString();
        mId = in.readString();
        name = in.readString();
        extName = in.readString();
        ringtoneType = in.readInt();
        isRingOrpackage = in.readInt();
        mFilePath = in.readString();
        singer = in.readString();
        diy_user_headurl = in.readString();
        diy_user_nickname = in.readString();
        head = in.readString();
        subtype = in.readInt();
        diy_flag = in.readString();
        flag = in.readInt();
        mDuration = in.readInt();
        price = in.readString();
        hotOrNew = in.readInt();
        mLoading = in.readInt();
        // isCollect travels as one byte, so any non-zero byte reads back as true.
        isCollect = in.readByte() != 0;
        tone_quality = in.readInt();
        category = in.readInt();
        is_original = in.readString();

        // The public fields follow the private ones in the stream, and is_np is the last value
        // read.
        fo = in.readString();
        sty = in.readString();
        type = in.readInt();
        is_kugou = in.readString();
        diy_user_id = in.readString();
        coverurl = in.readString();
        // createTime is the only long in the stream, so it must be read with readLong to keep the
        // later reads aligned.
        createTime = in.readLong();
        url_valid_duration = in.readInt();
        isMake = in.readInt();
        isUpload = in.readInt();
        is_np = in.readInt();
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the order the Parcel constructor reads them; the flags argument is not
     * used. Change both methods together whenever a field is added or moved.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mId);
        dest.writeString(name);
        dest.writeString(extName);
        dest.writeInt(ringtoneType);
        dest.writeInt(isRingOrpackage);
        dest.writeString(mFilePath);
        dest.writeString(singer);
        dest.writeString(diy_user_headurl);
        dest.writeString(diy_user_nickname);
        dest.writeString(head);
        dest.writeInt(subtype);
        dest.writeString(diy_flag);
        dest.writeInt(flag);
        dest.writeInt(mDuration);
        dest.writeString(price);
        dest.writeInt(hotOrNew);
        dest.writeInt(mLoading);
        // Encodes the boolean as byte 1 for true and 0 for false.
        dest.writeByte((byte) (isCollect ? 1 : 0));
        dest.writeInt(tone_quality);
        dest.writeInt(category);
        dest.writeString(is_original);

        dest.writeString(fo);
        dest.writeString(sty);
        dest.writeInt(type);
        dest.writeString(is_kugou);
        dest.writeString(diy_user_id);
        dest.writeString(coverurl);
        dest.writeLong(createTime);
        dest.writeInt(url_valid_duration);
        dest.writeInt(isMake);
        dest.writeInt(isUpload);
        dest.writeInt(is_np);
    }

    /**
     * Android calls createFromParcel to rebuild an instance through the protected constructor;
     * newArray returns an array of the given size filled with nulls.
     */
    public static final Creator<SimpleRingtone> CREATOR = new Creator<SimpleRingtone>() {
        @Override
        public SimpleRingtone createFromParcel(Parcel in) {
            return new SimpleRingtone(in);
        }

        @Override
        public SimpleRingtone[] newArray(int size) {
            return new SimpleRingtone[size];
        }
    };

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtName() {
        return extName;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public int getRingtoneType() {
        return ringtoneType;
    }

    public void setRingtoneType(int ringtoneType) {
        this.ringtoneType = ringtoneType;
    }

    public int getIsRingOrpackage() {
        return isRingOrpackage;
    }

    public void setIsRingOrpackage(int isRingOrpackage) {
        this.isRingOrpackage = isRingOrpackage;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getDiy_user_headurl() {
        return diy_user_headurl;
    }

    public void setDiy_user_headurl(String diy_user_headurl) {
        this.diy_user_headurl = diy_user_headurl;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getDiy_flag() {
        return diy_flag;
    }

    public void setDiy_flag(String diy_flag) {
        this.diy_flag = diy_flag;
    }

    public String getDiy_user_nickname() {
        return diy_user_nickname;
    }

    public void setDiy_user_nickname(String diy_user_nickname) {
        this.diy_user_nickname = diy_user_nickname;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getHotOrNew() {
        return hotOrNew;
    }

    public void setHotOrNew(int hotOrNew) {
        this.hotOrNew = hotOrNew;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getLoading() {
        return mLoading;
    }

    public void setLoading(int loading) {
        mLoading = loading;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public void setIsCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    public int getTone_quality() {
        return tone_quality;
    }

    public void setTone_quality(int tone_quality) {
        this.tone_quality = tone_quality;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getIs_original() {
        return is_original;
    }

    public void setIs_original(String is_original) {
        this.is_original = is_original;
    }

    /**
     * True only when the argument is non-null and both id and url match by String.equals; this
     * object's id and url must be set. The parameter type is SimpleRingtone, so this overloads
     * Object.equals rather than overriding it, and a call through an Object reference still
     * compares identity.
     */
    public boolean equals(SimpleRingtone ringtone) {
        return ringtone != null && mId.equals(ringtone.mId) && mUrl.equals(ringtone.mUrl);
    }

    /**
     * Builds a new Ringtone and copies each field into it, some through setters and some by
     * assigning public fields directly.
     */
    public Ringtone converToRingtone() {
        Ringtone ringtone = new Ringtone();
        ringtone.setId(getId());
        ringtone.setUrl(getUrl());
        ringtone.setExtName(getExtName());
        ringtone.setName(getName());
        ringtone.setRingtoneType(getRingtoneType());
        ringtone.setIsRingOrpackage(getIsRingOrpackage());
        ringtone.setFilePath(getFilePath());
        ringtone.setSinger(getSinger());
        ringtone.setDiy_user_headurl(getDiy_user_headurl());
        ringtone.setDiy_user_nickname(getDiy_user_nickname());
        ringtone.setHead(getHead());
        ringtone.setSubtype(getSubtype());
        // diy_flag is a String here but an int on Ringtone. "2" becomes 2, and null is skipped. A
        // non-numeric value such as "x" throws NumberFormatException, which is swallowed, so the
        // Ringtone keeps its initial diy flag and the copy goes on.
        try {
            if (getDiy_flag() != null) {
                ringtone.setDiy_flag(Integer.parseInt(getDiy_flag()));
            }
        } catch (Exception e) {
        }
        ringtone.setFlag(getFlag());
        ringtone.setDuration(getDuration());
        ringtone.setHotOrNew(getHotOrNew());
        ringtone.setPrice(getPrice());
        // The same name feeds both the name and the song of the Ringtone.
        ringtone.setSong(getName());
        ringtone.setLoading(getLoading());
        // The id is copied twice, once as id and once as ring id.
        ringtone.setRingId(getId());
        ringtone.setIsCollect(isCollect());
        ringtone.setTone_quality(getTone_quality());

        // category, fo, sty, coverurl, createTime, url_valid_duration and is_np are assigned
        // straight to Ringtone fields instead of through setters.
        ringtone.category = getCategory();
        ringtone.setIs_original(getIs_original());
        ringtone.fo = fo;
        ringtone.sty = sty;
        ringtone.setType(type);
        ringtone.setIs_kugou(is_kugou);
        ringtone.setDiy_user_id(diy_user_id);
        ringtone.coverurl = coverurl;
        ringtone.createTime = createTime;
        ringtone.url_valid_duration = url_valid_duration;
        ringtone.setIsMake(isMake);
        ringtone.setIsUpload(isUpload);
        ringtone.is_np = is_np;

        return ringtone;
    }

    /**
     * Stores the given value in is_np; the parameter named type does not touch the type field.
     */
    public void setNeedPay(int type) {
        this.is_np = type;
    }
}
