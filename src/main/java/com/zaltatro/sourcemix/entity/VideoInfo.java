/*
 * Holds publish and encode details for a video, transferable by Parcel or Java serialization.
 */
package com.zaltatro.sourcemix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class VideoInfo implements Parcelable, Serializable {
    public String title = "";
    public String inspiration = "";
    public int shoottogether = 0;
    public int topic_id = -1; //话题ID
    public String topic_name = ""; //话题名称
    public int shootmvid = 0;
    public int template_id; //模板id
    /**
     * The default is 2 * 1024 * 1024 = 2,097,152 bits per second.
     */
    public int bitrate = 2 * 1024 * 1024;
    public long duration = 0;
    public int resolution_x = 0;
    public int resolution_y = 0;
    public String ext = "mp4";
    /**
     * 是否保存到相册
     */
    public boolean isSaveToAlbum;

    public VideoInfo() {
    }

    /**
     * The reading order must match writeToParcel field for field. The boolean travels as a byte,
     * where any nonzero value reads as true.
     */
    protected VideoInfo(Parcel in) {
        title = in.readString();
        inspiration = in.readString();
        shoottogether = in.readInt();
        topic_id = in.readInt();
        topic_name = in.readString();
        shootmvid = in.readInt();
        template_id = in.readInt();
        bitrate = in.readInt();
        duration = in.readLong();
        resolution_x = in.readInt();
        resolution_y = in.readInt();
        ext = in.readString();
        isSaveToAlbum = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(inspiration);
        dest.writeInt(shoottogether);
        dest.writeInt(topic_id);
        dest.writeString(topic_name);
        dest.writeInt(shootmvid);
        dest.writeInt(template_id);
        dest.writeInt(bitrate);
        dest.writeLong(duration);
        dest.writeInt(resolution_x);
        dest.writeInt(resolution_y);
        dest.writeString(ext);
        // Parcel has no boolean writer here, so true is written as 1 and false as 0, and the
        // constructor reads it back with != 0.
        dest.writeByte((byte) (isSaveToAlbum ? 1 : 0));
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
