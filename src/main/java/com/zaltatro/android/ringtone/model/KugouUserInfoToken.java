/*
 * Carries a user's image, nickname, numeric user id, name and app id between Android components by
 * writing them to a Parcel and reading them back through CREATOR.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class KugouUserInfoToken implements Parcelable {

    public String kg_img;

    public String kg_nickname;

    public long kg_userId;

    public String kg_name;

    public String appid;

    public static final Creator<KugouUserInfoToken> CREATOR = new Creator<KugouUserInfoToken>() {
        @Override
        public KugouUserInfoToken createFromParcel(Parcel in) {
            return new KugouUserInfoToken(in);
        }

        @Override
        public KugouUserInfoToken[] newArray(int size) {
            return new KugouUserInfoToken[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them (string, string, long,
     * string, string); changing the order on one side without the other shifts every later value.
     */
    protected KugouUserInfoToken(Parcel in) {
        kg_img = in.readString();
        kg_nickname = in.readString();
        kg_userId = in.readLong();
        kg_name = in.readString();
        appid = in.readString();
    }

    public KugouUserInfoToken() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kg_img);
        dest.writeString(kg_nickname);
        dest.writeLong(kg_userId);
        dest.writeString(kg_name);
        dest.writeString(appid);
    }
}
