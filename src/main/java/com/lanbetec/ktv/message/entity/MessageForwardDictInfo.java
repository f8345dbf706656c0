/*
 * Holds a page of Cash records with a count and the page's highest timestamp. writeToParcel
 * flattens them into a Parcel in the order count, max_timestamp, msg_list. Each list element is
 * written with Cash's own writeToParcel and read back with Cash.CREATOR.
 */
package com.lanbetec.ktv.message.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbetec.ktv.basics.BaseEntity;

import java.util.List;

public class MessageForwardDictInfo implements Parcelable, BaseEntity {

    public int count;
    public long max_timestamp;
    public List<Cash> msg_list;

    protected MessageForwardDictInfo(Parcel in) {
        count = in.readInt();
        max_timestamp = in.readLong();
        // A null list written by writeToParcel comes back as null, so code reading msg_list should
        // allow for it.
        msg_list = in.createTypedArrayList(Cash.CREATOR);
    }

    public static final Creator<MessageForwardDictInfo> CREATOR = new Creator<MessageForwardDictInfo>() {
        @Override
        public MessageForwardDictInfo createFromParcel(Parcel in) {
            return new MessageForwardDictInfo(in);
        }

        @Override
        public MessageForwardDictInfo[] newArray(int size) {
            return new MessageForwardDictInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeLong(max_timestamp);
        // Uses the same typed-list layout as the other page classes: the size first, then each
        // Cash.
        dest.writeTypedList(msg_list);
    }

    public MessageForwardDictInfo() {
    }
}
