/*
 * Carries one contact's ringtone and video assignment as public string fields. It converts to and
 * from ContactEntity and packs into an Android Parcel so it can pass between components. The
 * Parcel constructor and writeToParcel must handle the twelve fields in the same order; in both,
 * nickname comes before phone, unlike the field declarations.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.zaltatro.android.ringtone.util.PinyinUtils;

public class RingtoneContact implements Parcelable {

	public String contact_id;
	public String video_id;
	public String phone;
	public String nickname;
	public String ringtone_name;
	public String ringtone_path;
	public String video_name;
	public String video_path;
	public String video_author;
	public String video_author_id;
	public String video_author_kugou_id;
	public String video_cover;

	public RingtoneContact() {
	}

	/**
	 * Reads fields back in exactly the order writeToParcel wrote them. A new field must go at the
	 * same position in both methods, or every later field shifts.
	 */
	protected RingtoneContact(Parcel in) {
		contact_id = in.readString();
		video_id = in.readString();
		nickname = in.readString();
		phone = in.readString();
		ringtone_name = in.readString();
		ringtone_path = in.readString();
		video_name = in.readString();
		video_path = in.readString();
		video_author = in.readString();
		video_author_id = in.readString();
		video_author_kugou_id = in.readString();
		video_cover = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(contact_id);
		dest.writeString(video_id);
		dest.writeString(nickname);
		dest.writeString(phone);
		dest.writeString(ringtone_name);
		dest.writeString(ringtone_path);
		dest.writeString(video_name);
		dest.writeString(video_path);
		dest.writeString(video_author);
		dest.writeString(video_author_id);
		dest.writeString(video_author_kugou_id);
		dest.writeString(video_cover);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcel reads this static CREATOR to rebuild single instances and arrays of this type.
	 */
	public static final Creator<RingtoneContact> CREATOR = new Creator<RingtoneContact>() {
		@Override
		public RingtoneContact createFromParcel(Parcel in) {
			return new RingtoneContact(in);
		}

		@Override
		public RingtoneContact[] newArray(int size) {
			return new RingtoneContact[size];
		}
	};

	/**
	 * Copies each field of the entity. The numeric contact ID becomes a string by concatenation,
	 * so an ID of 42 gives "42". The contact title is not copied.
	 */
	public static RingtoneContact ContactEntityConvert(ContactEntity contact) {
		RingtoneContact connRingtoneContact = new RingtoneContact();
		connRingtoneContact.contact_id = "" + contact.getContactID();
		connRingtoneContact.nickname = contact.getContactName();
		connRingtoneContact.ringtone_name = contact.getRingName();
		connRingtoneContact.ringtone_path = contact.getRingPath();
		connRingtoneContact.phone = contact.getContactPhoneNumber();
		connRingtoneContact.video_author = contact.getVideoAuthor();
		connRingtoneContact.video_id = contact.getVideoID();
		connRingtoneContact.video_path = contact.getVideoPath();
		connRingtoneContact.video_name = contact.getVideoName();
		connRingtoneContact.video_author_id = contact.video_author_id;
		connRingtoneContact.video_author_kugou_id = contact.video_author_kugou_id;
		connRingtoneContact.video_cover = contact.video_cover;
		return connRingtoneContact;
	}

	public ContactEntity toContactEntity() {
		ContactEntity contact = new ContactEntity();
		// Integer.parseInt throws NumberFormatException when contact_id is null or not a decimal
		// integer, so an instance built without an ID cannot be converted.
		contact.setContactID(Integer.parseInt(contact_id));
		contact.setContactName(nickname);
		contact.setRingName(ringtone_name);
		contact.setRingPath(ringtone_path);
		contact.setContactPhoneNumber(phone);
		contact.setVideoAuthor(video_author);
		contact.setVideoPath(video_path);
		contact.setVideoName(video_name);
		contact.setVideoID(video_id);
		// This class has no title field, so the title is rebuilt from the nickname on every
		// conversion.
		contact.setContactTitle(PinyinUtils.toPinyin(nickname));
		contact.video_author_kugou_id = video_author_kugou_id;
		contact.video_author_id = video_author_id;
		contact.video_cover = video_cover;
		return contact;
	}

	/**
	 * Serializes every field to JSON with Gson and logs it at error level under the class name.
	 */
	public void print() {
		String contactStr = new Gson().toJson(this);
		Log.e("RingtoneContact", "Contact:" + contactStr);
	}
}
