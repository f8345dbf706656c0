/*
 * Carries one recorded song work between components: SongWorkLoader fills it from song_work rows,
 * and the Parcelable members flatten it so it can cross an Intent or Binder. The Parcel
 * constructor and writeToParcel must handle fields in the same order and with the same types,
 * because a Parcel is read back by position. Only the fields written there survive the round trip;
 * the others are rebuilt with Java defaults.
 */
package com.lanbetec.ktv.provider.songwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbetec.ktv.basics.BaseEntity;

public class SongWorkInfo implements Parcelable,BaseEntity{

	public String url;
	public String hashKey;  //hash的key，
	public String fileName;
	public int krcId;
	public String albumURL;
	public String singerName;
	public int playTime; //播放时间
	public long fileSize;  //文件大小
	public String songName;
	public String  accessKey;
	public String krcContent;
	public int id;
	public float score;
	public long time;
	public String filePath;
	public String level;
	public int user_id;
	public int song_id;
	public String ext;
	public int isUpload;
	public int upload_song_id;
	public int user_key;
	public boolean isSecondOpen;
	public int is_deleted;
	public int isPlay;
	
	public SongWorkInfo() {
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes. Inserting or reordering a field on only one
	 * side shifts every later value into the wrong field.
	 */
	protected SongWorkInfo(Parcel in) {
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
		id = in.readInt();
		score = in.readFloat();
		time = in.readLong();
		filePath = in.readString();
		level = in.readString();
		user_id = in.readInt();
		song_id = in.readInt();
		ext = in.readString();
		isUpload = in.readInt();
		user_key = in.readInt();
	}

	/**
	 * Android looks up this static field by the name CREATOR when unparceling, so it must stay
	 * public, static and named CREATOR.
	 */
	public static final Creator<SongWorkInfo> CREATOR = new Creator<SongWorkInfo>() {
		@Override
		public SongWorkInfo createFromParcel(Parcel in) {
			return new SongWorkInfo(in);
		}

		@Override
		public SongWorkInfo[] newArray(int size) {
			return new SongWorkInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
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

		dest.writeInt(id);
		dest.writeFloat(score);
		dest.writeLong(time);
		dest.writeString(filePath);
		dest.writeString(level);
		dest.writeInt(user_id);
		dest.writeInt(song_id);
		dest.writeString(ext);

		dest.writeInt(isUpload);
		dest.writeInt(user_key);
	}

}
