/*
 * Carries one entry's amounts, id, message and identity-card flag through Parcel, writing six
 * fields in a fixed order that CREATOR reads back in the same order.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WithDraw  implements Parcelable {

	public int price;
	
	public int id;
	
	public int rmb;

	public int pay_free_ku_icon_config;

	public String message;

	public boolean need_identity_card;

	public static Parcelable.Creator<WithDraw> getCreator() {
		return CREATOR;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(price);
		out.writeInt(id);
		out.writeInt(rmb);
		out.writeInt(pay_free_ku_icon_config);
		out.writeString(message);
		// The flag goes out as an int, 1 or 0, and is read back as true for any non-zero value.
		out.writeInt(need_identity_card?1:0);
	}

	public static final Parcelable.Creator<WithDraw> CREATOR = new Parcelable.Creator<WithDraw>() {
		public WithDraw createFromParcel(Parcel in) {
			WithDraw my = new WithDraw();
			my.price = in.readInt();
			my.id = in.readInt();
			my.rmb = in.readInt();
			my.pay_free_ku_icon_config = in.readInt();
			my.message = in.readString();
			my.need_identity_card = in.readInt()!=0;
			return my;
		}

		public WithDraw[] newArray(int size) {
			return new WithDraw[size];
		}

	};

}
