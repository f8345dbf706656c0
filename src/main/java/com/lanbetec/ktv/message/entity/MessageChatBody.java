/*
 * Wraps a single message string so that it can be nested inside other Parcelables. The Parcel
 * constructor and writeToParcel move that one field symmetrically.
 */
package com.lanbetec.ktv.message.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbetec.ktv.basics.BaseEntity;

public class MessageChatBody implements Parcelable, BaseEntity {

    public String message;

    public MessageChatBody() {
    }


    protected MessageChatBody(Parcel in) {
        // readString gives back null when null was written, so message may be null after
        // unparceling.
        message = in.readString();
    }

    public static final Creator<MessageChatBody> CREATOR = new Creator<MessageChatBody>() {
        @Override
        public MessageChatBody createFromParcel(Parcel in) {
            return new MessageChatBody(in);
        }

        @Override
        public MessageChatBody[] newArray(int size) {
            return new MessageChatBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only write, matching the single read in the Parcel constructor.
        dest.writeString(message);
    }

}
