/*
 * Holds one system message: its id string, text and push time. writeToParcel writes them as
 * string, string, long in that order, and the Parcel constructor reads them back the same way.
 */
package com.lanbetec.ktv.message.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbetec.ktv.basics.BaseEntity;

public class MessageSysInfo  implements Parcelable, BaseEntity {
    public String sys_msg_id;
    public String message;
    public long push_at;


    protected MessageSysInfo(Parcel in) {
        sys_msg_id = in.readString();
        message = in.readString();
        // push_at is a long and must be read with readLong to stay aligned with the writeLong
        // below.
        push_at = in.readLong();
    }

    public static final Creator<MessageSysInfo> CREATOR = new Creator<MessageSysInfo>() {
        @Override
        public MessageSysInfo createFromParcel(Parcel in) {
            return new MessageSysInfo(in);
        }

        @Override
        public MessageSysInfo[] newArray(int size) {
            return new MessageSysInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sys_msg_id);
        dest.writeString(message);
        dest.writeLong(push_at);
    }

    /**
     * Leaves every field at null or 0 until it is set.
     */
    public MessageSysInfo() {
    }
}
