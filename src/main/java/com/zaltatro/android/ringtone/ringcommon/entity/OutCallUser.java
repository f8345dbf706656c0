package com.zaltatro.android.ringtone.ringcommon.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The person an outgoing-call video is set for: an app user or a phone contact, handed between
 * the search, video list and video setting pages as the "out_call_user_data" extra.
 */
public class OutCallUser implements Parcelable {
    public String user_id;
    public String nickName;
    public String phone_num;
    public String user_img;

    public OutCallUser() {
    }

    protected OutCallUser(Parcel in) {
        user_id = in.readString();
        nickName = in.readString();
        phone_num = in.readString();
        user_img = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(nickName);
        dest.writeString(phone_num);
        dest.writeString(user_img);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OutCallUser> CREATOR = new Creator<OutCallUser>() {
        @Override
        public OutCallUser createFromParcel(Parcel in) {
            return new OutCallUser(in);
        }

        @Override
        public OutCallUser[] newArray(int size) {
            return new OutCallUser[size];
        }
    };
}
