/*
 * Pairs a list of recharge entries with a user and passes both through Parcel: the list goes first
 * through writeList, the user second through Java serialization, and CREATOR reads them back in
 * that order.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WealthInfo implements Parcelable{

	public List<Rechargephonebill> recharge;

	public User.UserInfo user;


	public static Parcelable.Creator<WealthInfo> getCreator() {
		return CREATOR;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {

		out.writeList(recharge);
		out.writeSerializable(user);
	}

	public static final Parcelable.Creator<WealthInfo> CREATOR = new Parcelable.Creator<WealthInfo>() {
		public WealthInfo createFromParcel(Parcel in) {
			WealthInfo my = new WealthInfo();
			// Uses the element class's loader so the elements written by writeList can be
			// recreated; the result is an ArrayList.
			my.recharge= in.readArrayList(Rechargephonebill.class.getClassLoader());
			my.user = (User.UserInfo) in.readSerializable();
			return my;
		}

		public WealthInfo[] newArray(int size) {
			return new WealthInfo[size];
		}

	};

}
