/*
 * Summarises one conversation: the other user's id, gender, avatar and nickname, an unread count,
 * its list of messages, and that user's info object. It crosses Android Parcels with the message
 * list written as a typed list of MessageChatListInfo. The UserSimpleInfo goes through Java
 * serialization. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them.
 */
package com.lanbetec.ktv.message.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbetec.ktv.basics.BaseEntity;
import com.lanbetec.ktv.room.entity.UserSimpleInfo;

import java.util.List;

public class MessageChatInfo implements Parcelable, BaseEntity {

    public static final int MESSAGE_TXT_TYPE = 0;

    /**
     * Defaults to the text type (0) for objects built with the no-arg constructor; the Parcel
     * constructor overwrites it with the value that was sent.
     */
    public int type = MESSAGE_TXT_TYPE;
    /**
     * 用户ID
     */
    public int uid;
    /**
     * 用户性别
     */
    public int gender;
    /**
     * 未读聊天消息数
     */
    public int count;
    /**
     * 头像地址
     */
    public String avatar_url;
    /**
     * 用户昵称
     */
    public String nickname;

    public List<MessageChatListInfo> message_list;

    public UserSimpleInfo to_user_info;
    public String user_str;


    public MessageChatInfo() {
    }

    protected MessageChatInfo(Parcel in) {
        uid = in.readInt();
        gender = in.readInt();
        count = in.readInt();
        avatar_url = in.readString();
        nickname = in.readString();
        // createTypedArrayList rebuilds each element with MessageChatListInfo.CREATOR; a list
        // written as null comes back as null, and an empty one comes back as an empty list.
        message_list = in.createTypedArrayList(MessageChatListInfo.CREATOR);
        type = in.readInt();
        // The cast holds because writeSerializable only accepts Serializable values, so
        // UserSimpleInfo must implement that interface; a null written here reads back as null.
        to_user_info = (UserSimpleInfo) in.readSerializable();
        user_str = in.readString();
    }

    public static final Creator<MessageChatInfo> CREATOR = new Creator<MessageChatInfo>() {
        @Override
        public MessageChatInfo createFromParcel(Parcel in) {
            return new MessageChatInfo(in);
        }

        @Override
        public MessageChatInfo[] newArray(int size) {
            return new MessageChatInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeInt(gender);
        dest.writeInt(count);
        dest.writeString(avatar_url);
        dest.writeString(nickname);
        dest.writeTypedList(message_list);
        // type is written after the list, not first as declared, so the read side must keep it in
        // the same place.
        dest.writeInt(type);
        dest.writeSerializable(to_user_info);
        dest.writeString(user_str);
    }

}
