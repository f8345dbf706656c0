/*
 * Holds one page of conversation summaries: a total count, the page's highest timestamp and a list
 * of MessageChatInfo. All three fields move through a Parcel in the order count, max_timestamp,
 * message.
 */
package com.lanbetec.ktv.message.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbetec.ktv.basics.BaseEntity;

import java.util.List;

public class MessageDictInfo implements Parcelable, BaseEntity {

    public int count; //对话列表总数
    public long max_timestamp; //当前分页的最大时间戳
    public List<MessageChatInfo> message;

    protected MessageDictInfo(Parcel in) {
        count = in.readInt();
        max_timestamp = in.readLong();
        // Rebuilds each element with MessageChatInfo.CREATOR; a null list written gives null back,
        // not an empty list.
        message = in.createTypedArrayList(MessageChatInfo.CREATOR);
    }

    public static final Creator<MessageDictInfo> CREATOR = new Creator<MessageDictInfo>() {
        @Override
        public MessageDictInfo createFromParcel(Parcel in) {
            return new MessageDictInfo(in);
        }

        @Override
        public MessageDictInfo[] newArray(int size) {
            return new MessageDictInfo[size];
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
        // writeTypedList writes the size first and then each element, which is the layout
        // createTypedArrayList expects.
        dest.writeTypedList(message);
    }

    public MessageDictInfo() {
    }
}
