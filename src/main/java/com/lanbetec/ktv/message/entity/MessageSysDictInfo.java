/*
 * Holds one page of system messages: the page's highest timestamp, a count and a list of
 * MessageSysInfo, moved through a Parcel in that order. Unlike the other page classes here,
 * max_timestamp comes before count.
 */
package com.lanbetec.ktv.message.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbetec.ktv.basics.BaseEntity;

import java.util.List;

public class MessageSysDictInfo implements Parcelable, BaseEntity {

    public long max_timestamp;
    public int count;

    public List<MessageSysInfo> sys_msg_list;

    protected MessageSysDictInfo(Parcel in) {
        max_timestamp = in.readLong();
        count = in.readInt();
        // Each element is rebuilt with MessageSysInfo.CREATOR; a list written as null stays null
        // on read.
        sys_msg_list = in.createTypedArrayList(MessageSysInfo.CREATOR);
    }

    public static final Creator<MessageSysDictInfo> CREATOR = new Creator<MessageSysDictInfo>() {
        @Override
        public MessageSysDictInfo createFromParcel(Parcel in) {
            return new MessageSysDictInfo(in);
        }

        @Override
        public MessageSysDictInfo[] newArray(int size) {
            return new MessageSysDictInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a long and then an int to match the constructor; putting count first, as
        // MessageDictInfo does, would misread both values.
        dest.writeLong(max_timestamp);
        dest.writeInt(count);
        dest.writeTypedList(sys_msg_list);
    }


    public MessageSysDictInfo() {
    }

}
