/*
 * Describes one row of a message list, with a title, subtitle, time, icon, count and max
 * timestamp. The type constants tell chat, friends, notice, cash and system rows apart, and fixed
 * negative id constants sit beside them. The Parcel constructor and writeToParcel move the ten
 * values in one shared order.
 */
package com.lanbetec.ktv.message.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbetec.ktv.basics.BaseEntity;

public class MessageInfo implements Parcelable, BaseEntity {

    public static final int MESSAGE_MSN_CHAT = 1; //聊天信息
    public static final int MESSAGE_FRIENDS = 2; //好友
    public static final int MESSAGE_MSN = 3; //系统通知
    public static final int MESSAGE_CASH = 4; //提现信息
    public static final int MESSAGE_SYS = 5; //系统信息

    public static final String MESSAGE_MAXTIMESTAMP = "max_timestamp_tag";

    public static final int MESSAGE_SYS_ID = -101; //系统ID
    public static final int MESSAGE_MSN_ID = -102; //系统ID
    public static final int MESSAGE_CASH_ID = -103; //系统ID

    /**
     * 用户ID
     */
    public int uid;
    /**
     * 信息表主键ID
     */
    public int id;
    /**
     * 消息类型
     */
    public int type;
    /**
     * 标题
     */
    public String title;
    /**
     * 子标题
     */
    public String subTitle;
    /**
     * 时间戳
     */
    public long time;
    /**
     * 头像地址
     */
    public String iconUrl;

    public int userId;
    /**
     * max_timestamp
     */
    public long maxTimestamp;
    public int count;

    protected MessageInfo(Parcel in) {
        // id is read before uid and userId comes last, which differs from the declaration order;
        // the reads must follow writeToParcel, not the field list.
        id = in.readInt();
        uid = in.readInt();
        type = in.readInt();
        title = in.readString();
        subTitle = in.readString();
        time = in.readLong();
        iconUrl = in.readString();
        // maxTimestamp and time are longs and use readLong; reading either as an int would shift
        // all remaining reads.
        maxTimestamp = in.readLong();
        count = in.readInt();
        userId = in.readInt();
    }

    public static final Creator<MessageInfo> CREATOR = new Creator<MessageInfo>() {
        @Override
        public MessageInfo createFromParcel(Parcel in) {
            return new MessageInfo(in);
        }

        @Override
        public MessageInfo[] newArray(int size) {
            return new MessageInfo[size];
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
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeLong(time);
        dest.writeString(iconUrl);
        dest.writeLong(maxTimestamp);
        dest.writeInt(count);
        // The final write, paired with the last read of userId in the Parcel constructor.
        dest.writeInt(userId);
    }

    public MessageInfo() {
    }
}
