/*
 * Song record holding download state, file and lyric details, passed between components as an
 * Android Parcel. A Parcel is read back by position, so the Parcel constructor and writeToParcel
 * must list the same fields in the same order with matching read and write types. Adding a field
 * to only one side shifts every later value. lockClick and roomType are never written, so a copy
 * rebuilt from a Parcel has them as false and 0.
 */
package com.lanbetec.ktv.song.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbetec.ktv.basics.BaseEntity;

public class SongInfo implements Parcelable, BaseEntity {

    public long downloadId;
    public int status;
    public int progress;
    public String url;
    public String hashKey;
    public String fileName;
    public int krcId;
    public String albumURL;
    public String singerName;
    public int playTime;
    public long fileSize;
    public String songName;
    public String accessKey;
    public String krcContent;
    public int adjust;
    public String accHash;
    public String suitHash;
    public int songHot;
    public String bitRate;
    public int hasPitch;
    public int scid;
    public int isTranKrc;
    public int songType;
    public int songKind;
    public String remark;
    public int sourceType;
    public String composeHash;
    public static final int END = 6;
    public int singerId;
    public String extName;
    public int krctype;
    public int id;
    /**
     * Starts at 1 for objects built with the no-arg constructor; the Parcel path overwrites it
     * with whatever value was written.
     */
    public int composePrivilege = 1;
    public String composePriDesc;

    /**
     * Not parceled, so an unparceled copy always holds false here, whatever the sender had.
     */
    public boolean lockClick;

    /**
     * Also left out of the Parcel, so it arrives as 0 on the receiving side.
     */
    public int roomType;

    // 构造器
    public SongInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; readString gives back null
     * wherever a null string was written.
     */
    protected SongInfo(Parcel in) {
        downloadId = in.readLong();
        status = in.readInt();
        progress = in.readInt();
        url = in.readString();
        hashKey = in.readString();
        fileName = in.readString();
        krcId = in.readInt();
        albumURL = in.readString();
        singerName = in.readString();
        playTime = in.readInt();
        fileSize = in.readLong();
        songName = in.readString();
        accessKey = in.readString();
        krcContent = in.readString();
        adjust = in.readInt();
        accHash = in.readString();
        suitHash = in.readString();
        songHot = in.readInt();
        bitRate = in.readString();
        hasPitch = in.readInt();
        scid = in.readInt();
        isTranKrc = in.readInt();
        songType = in.readInt();
        songKind = in.readInt();
        remark = in.readString();
        sourceType = in.readInt();
        composeHash = in.readString();
        singerId = in.readInt();
        extName = in.readString();
        krctype = in.readInt();
        id = in.readInt();
        composePrivilege = in.readInt();
        composePriDesc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Types must pair up position by position. fileSize is written as a long, so reading it
        // with readInt would misalign every field after it.
        dest.writeLong(downloadId);
        dest.writeInt(status);
        dest.writeInt(progress);
        dest.writeString(url);
        dest.writeString(hashKey);
        dest.writeString(fileName);
        dest.writeInt(krcId);
        dest.writeString(albumURL);
        dest.writeString(singerName);
        dest.writeInt(playTime);
        dest.writeLong(fileSize);
        dest.writeString(songName);
        dest.writeString(accessKey);
        dest.writeString(krcContent);
        dest.writeInt(adjust);
        dest.writeString(accHash);
        dest.writeString(suitHash);
        dest.writeInt(songHot);
        dest.writeString(bitRate);
        dest.writeInt(hasPitch);
        dest.writeInt(scid);
        dest.writeInt(isTranKrc);
        dest.writeInt(songType);
        dest.writeInt(songKind);
        dest.writeString(remark);
        dest.writeInt(sourceType);
        dest.writeString(composeHash);
        dest.writeInt(singerId);
        dest.writeString(extName);
        dest.writeInt(krctype);
        dest.writeInt(id);
        dest.writeInt(composePrivilege);
        dest.writeString(composePriDesc);
    }

    /**
     * The framework uses this to rebuild instances. newArray only allocates an array of the
     * requested size filled with nulls.
     */
    public static final Creator<SongInfo> CREATOR = new Creator<SongInfo>() {
        @Override
        public SongInfo createFromParcel(Parcel in) {
            return new SongInfo(in);
        }

        @Override
        public SongInfo[] newArray(int size) {
            return new SongInfo[size];
        }
    };
}
