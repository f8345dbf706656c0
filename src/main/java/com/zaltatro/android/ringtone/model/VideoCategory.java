/*
 * Describes one video category and moves it between Android components through Parcel; the Parcel
 * constructor reads the ten fields in exactly the order writeToParcel writes them.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VideoCategory implements Parcelable {

	public String sort;
	public String id;
	public String update_time;
	/**
	 * Defaults to empty, but a null written to a parcel comes back as null and replaces this
	 * default.
	 */
	public String cimg = "";
	public int is_del;
	public String tag_ids;
	public String cname;
	public String create_time;
	public long is_up;
	public long list_type;





	public VideoCategory(){

	}

	/**
	 * Reads must mirror writeToParcel field for field and type for type; inserting or reordering
	 * one field shifts every later read.
	 */
	public VideoCategory(Parcel in) {
		sort = in.readString();
		id = in.readString();
		update_time = in.readString();
		cimg = in.readString();
		is_del = in.readInt();
		tag_ids = in.readString();
		cname = in.readString();
		create_time = in.readString();
		is_up = in.readLong();
		list_type = in.readLong();
	}

	public static final Creator<VideoCategory> CREATOR = new Creator<VideoCategory>() {
		@Override
		public VideoCategory createFromParcel(Parcel in) {
			return new VideoCategory(in);
		}

		@Override
		public VideoCategory[] newArray(int size) {
			return new VideoCategory[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sort);
		dest.writeString(id);
		dest.writeString(update_time);
		dest.writeString(cimg);
		dest.writeInt(is_del);
		dest.writeString(tag_ids);
		dest.writeString(cname);
		dest.writeString(create_time);
		dest.writeLong(is_up);
		dest.writeLong(list_type);
	}

	/**
	 * Wrapper whose only field holds a list of categories.
	 */
	public static class VideoCategoryList {
		public List<VideoCategory> category_list;
	}


}
