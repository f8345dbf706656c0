/*
 * Describes one private message between a sender account and a receiver account. It holds the ids,
 * timestamp, type and GUID, a nested MessageChatBody for the text, and a UserSimpleInfo for each
 * side. writeToParcel and the Parcel constructor handle these eight values in one fixed order: the
 * body as a Parcelable and the two user infos through Java serialization. MessageChatInfo parcels
 * lists of these objects through CREATOR.
 */
package com.lanbetec.ktv.message.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbetec.ktv.basics.BaseEntity;
import com.lanbetec.ktv.room.entity.UserSimpleInfo;

public class MessageChatListInfo  implements Parcelable, BaseEntity {


    /**
     * 消息发送者ID
     */
    public int from_account_id;
    /**
     * 消息接收者ID
     */
    public int to_account_id;
    /**
     * 消息时间(时间戳)
     */
    public long created_at;
    /**
     * 私信类型(默认为0)
     */
    public int type;
    /**
     * 消息GUID
     */
    public String message_id;

    public MessageChatBody body;

    public UserSimpleInfo from_account_info;
    public UserSimpleInfo to_account_info;


    public MessageChatListInfo() {
    }

    protected MessageChatListInfo(Parcel in) {
        from_account_id = in.readInt();
        to_account_id = in.readInt();
        created_at = in.readLong();
        type = in.readInt();
        message_id = in.readString();
        // Loads MessageChatBody with its own class loader so the Parcel can find that class's
        // CREATOR; a null body stays null.
        body = in.readParcelable(MessageChatBody.class.getClassLoader());
        // from_account_info is read before to_account_info to match the write order; swapping them
        // would quietly exchange the sender and receiver details.
        from_account_info = (UserSimpleInfo) in.readSerializable();
        to_account_info = (UserSimpleInfo)in.readSerializable();
    }

    public static final Creator<MessageChatListInfo> CREATOR = new Creator<MessageChatListInfo>() {
        @Override
        public MessageChatListInfo createFromParcel(Parcel in) {
            return new MessageChatListInfo(in);
        }

        @Override
        public MessageChatListInfo[] newArray(int size) {
            return new MessageChatListInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(from_account_id);
        dest.writeInt(to_account_id);
        dest.writeLong(created_at);
        dest.writeInt(type);
        dest.writeString(message_id);
        // Passes flags on to the nested body unchanged.
        dest.writeParcelable(body, flags);
        dest.writeSerializable(from_account_info);
        dest.writeSerializable(to_account_info);
    }

}
