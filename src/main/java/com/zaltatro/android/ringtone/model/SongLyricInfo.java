/*
 * Holds lyric and timing data for one song, which can be passed either in a Parcel or by Java
 * serialization. The Parcel constructor and writeToParcel move the same ten fields in the same
 * order, and CREATOR hands that constructor to Android. The two getters return the lyric content
 * and the song file path unchanged.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SongLyricInfo implements Parcelable ,Serializable{
    public int krcId;

    // 结束幕后时间
    public int end_time;
    public int start_time;
    public long duration;
    public long cutOffsetTime;

    public int lyricAdjust;
    // 歌词hash
    public String hash;
    // 歌词的密钥
    public String krcKey;
    // 全局共享的歌词信息
    public String mKrcContent;
    public String songFilePath;

    public SongLyricInfo() {

    }

    /**
     * The order differs from declaration order. duration and cutOffsetTime are longs and the rest
     * are ints or strings, so each read must match its write in both position and type.
     */
    public SongLyricInfo(Parcel in) {
        hash = in.readString();
        songFilePath = in.readString();
        krcId = in.readInt();
        mKrcContent = in.readString();
        duration = in.readLong();
        end_time = in.readInt();
        start_time = in.readInt();
        this.lyricAdjust = in.readInt();
        this.krcKey = in.readString();
        this.cutOffsetTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeString(songFilePath);
        dest.writeInt(krcId);
        dest.writeString(mKrcContent);
        dest.writeLong(duration);
        dest.writeInt(end_time);
        dest.writeInt(start_time);
        dest.writeInt(this.lyricAdjust);
        dest.writeString(krcKey);
        dest.writeLong(cutOffsetTime);
    }

    public String getKrcContent() {
        return mKrcContent;
    }

    public String loadSongPath() {
        return songFilePath;
    }

    /**
     * newArray returns an array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<SongLyricInfo> CREATOR = new Parcelable.Creator<SongLyricInfo>() {
        public SongLyricInfo createFromParcel(Parcel in) {
            return new SongLyricInfo(in);
        }

        public SongLyricInfo[] newArray(int size) {
            return new SongLyricInfo[size];
        }
    };
}
