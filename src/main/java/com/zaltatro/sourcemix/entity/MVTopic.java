/*
 * Carries a topic id and name across a Parcel; the reading constructor and writeToParcel use the
 * same order, id then name.
 */
package com.zaltatro.sourcemix.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MVTopic implements Parcelable {
    public int id;
    public String name;

    /**
     * This is the only constructor, and it is used by CREATOR; fields must be read in the order
     * writeToParcel writes them.
     */
    protected MVTopic(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public static final Creator<MVTopic> CREATOR = new Creator<MVTopic>() {
        @Override
        public MVTopic createFromParcel(Parcel in) {
            return new MVTopic(in);
        }

        @Override
        public MVTopic[] newArray(int size) {
            return new MVTopic[size];
        }
    };
}
