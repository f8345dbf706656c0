/*
 * Holds one chat line between two accounts and flattens it into Android Parcels. It carries the
 * sender, receiver, timestamp, direction type, text and local send status, plus the profile fields
 * uid, gender, avatar and nickname. The CREATOR rebuilds instances through the protected Parcel
 * constructor, whose reads must follow writeToParcel exactly. The three status constants track a
 * message through the sending, sent and failed states.
 */
package com.lanbetec.ktv.message.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbetec.ktv.basics.BaseEntity;

public class Chat implements Parcelable, BaseEntity {
    public static final int MESSAGE_CHAT_ME = 258;//聊天 自己
    public static final int MESSAGE_CHAT = 257; //聊天 别人
    public int id; //ID
    /**
     * 用户ID
     */
    public int uid;
    /**
     * 用户性别
     */
    public int gender;
    /**
     * 用户头像地址
     */
    public String avatar_url;
    /**
     * 用户昵称
     */
    public String nickname;
    /**
     * 我ID
     */
    public int from_account_id;
    /**
     * uid
     */
    public int to_account_id;
    /**
     * 消息时间(时间戳)
     */
    public long created_at;
    /**
     * 258 自己  257 别人
     */
    public int type;
    /**
     * 消息GUID
     */
    public String message_id;
    /**
     * 内容
     */
    public String message;

    public int user_id;

    public String user_str;
    public String user_avatar_url;


    public static final int STATUS_CHAT_SENDING = 1;
    public static final int STATUS_CHAT_SEND_OK = 2;
    public static final int STATUS_CHAT_SEND_FAIL = 3;
    /**
     * A Chat made with the no-arg constructor counts as already sent (2); set STATUS_CHAT_SENDING
     * explicitly to mark a message as in flight.
     */
    public int status = STATUS_CHAT_SEND_OK;


    /**
     * Reads the fifteen values in the exact order writeToParcel writes them, ending with status.
     */
    protected Chat(Parcel in) {
        id = in.readInt();
        uid = in.readInt();
        gender = in.readInt();
        avatar_url = in.readString();
        nickname = in.readString();
        from_account_id = in.readInt();
        to_account_id = in.readInt();
        created_at = in.readLong();
        type = in.readInt();
        message_id = in.readString();
        message = in.readString();
        user_id = in.readInt();
        user_str = in.readString();
        user_avatar_url = in.readString();
        status = in.readInt();
    }

    public static final Creator<Chat> CREATOR = new Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel in) {
            return new Chat(in);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(uid);
        dest.writeInt(gender);
        dest.writeString(avatar_url);
        dest.writeString(nickname);
        dest.writeInt(from_account_id);
        dest.writeInt(to_account_id);
        // created_at is a long and goes through writeLong; writing it with writeInt would cut the
        // value and misalign every field after it.
        dest.writeLong(created_at);
        dest.writeInt(type);
        dest.writeString(message_id);
        dest.writeString(message);
        dest.writeInt(user_id);
        dest.writeString(user_str);
        dest.writeString(user_avatar_url);
        // Kept as the final write so it stays paired with the last read in the Parcel constructor;
        // this way status crosses the Parcel as written rather than falling back to the default of
        // 2.
        dest.writeInt(status);
    }

    public Chat() {
    }
}
