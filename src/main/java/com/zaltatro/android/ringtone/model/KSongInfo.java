/*
 * Describes one sung track: its song, singer and album image, uploader, score, description, and
 * local download and play state. It is Parcelable, and the protected constructor reads values in
 * exactly the order writeToParcel writes them. CREATOR rebuilds instances from a Parcel. Sixteen
 * fields travel through the Parcel; user_info, isPlay, is_deleted and isSecondOpen come back at
 * their defaults.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbetec.ktv.basics.BaseEntity;

public class KSongInfo implements Parcelable,BaseEntity {
    public int id;
    public int krcId;
    public String album_url;
    public String singer_name;
    public String song_name;
    public String file_name;
    public String created_at;

    public User.UserInfo user_info;

    //本地对象参数
    public int status;//文件下载状态
    public int isPlay;//是否正在播放或暂停

    //主页列表
    public String filePath;
    public String url;
    public int song_id;
    public int duration;
    public String description;
    public String level;
    public String user_id;
    public int is_deleted;
    public float score;
    //广场列表参数
    public boolean isSecondOpen;

    /**
     * Wrapper whose single ktv_info field holds one KSongInfo.
     */
    public static class KInfo {
        public KSongInfo ktv_info;
    }

    public KSongInfo() {
    }

    /**
     * Reads must match writeToParcel's order and types field for field. Adding a field to one side
     * only would shift every later value.
     */
    protected KSongInfo(Parcel in) {
        this.url = in.readString();
        this.file_name = in.readString();
        this.krcId = in.readInt();
        this.album_url = in.readString();
        this.singer_name = in.readString();
        this.duration = in.readInt();
        this.song_name = in.readString();
        this.description = in.readString();
        this.id = in.readInt();
        this.score = in.readFloat();
        this.created_at = in.readString();
        this.filePath = in.readString();
        this.level = in.readString();
        this.user_id = in.readString();
        this.song_id = in.readInt();
        this.status = in.readInt();

    }

    /**
     * 0 means the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the same order the Parcel constructor reads them, so any change here must
     * be mirrored there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.file_name);
        dest.writeInt(this.krcId);
        dest.writeString(this.album_url);
        dest.writeString(this.singer_name);
        dest.writeInt(this.duration);
        dest.writeString(this.song_name);
        dest.writeString(this.description);
        dest.writeInt(this.id);
        dest.writeFloat(this.score);
        dest.writeString(this.created_at);
        dest.writeString(this.filePath);
        dest.writeString(this.level);
        dest.writeString(this.user_id);
        dest.writeInt(this.song_id);
        dest.writeInt(this.status);

    }

    /**
     * Required by Parcelable; newArray only allocates, leaving every slot null.
     */
    public static final Creator<KSongInfo> CREATOR = new Creator<KSongInfo>() {
        @Override
        public KSongInfo createFromParcel(Parcel source) {
            return new KSongInfo(source);
        }

        @Override
        public KSongInfo[] newArray(int size) {
            return new KSongInfo[size];
        }
    };
}
