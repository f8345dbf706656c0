/*
 * Holds one message record, made of a type, a message id and a push time around a nested BodyBean,
 * and moves it through Android Parcels. The BodyBean holds the amount, the status and the text
 * fields. writeToParcel and the Parcel constructor must handle the outer fields in the same order:
 * body, type, msg_id, push_at. BodyBean follows the same rule for its seven values, starting with
 * status.
 */
package com.lanbetec.ktv.message.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbetec.ktv.basics.BaseEntity;

public class Cash implements Parcelable, BaseEntity {

    public BodyBean body;
    public int type;
    public String msg_id;
    public long push_at;

    public static int WAIT = 0;
    public static  int SUCESS = 1;
    public static  int REJECT = -1;

    protected Cash(Parcel in) {
        // readParcelable uses BodyBean's class loader to find its CREATOR; a body written as null
        // comes back as null.
        body = in.readParcelable(BodyBean.class.getClassLoader());
        type = in.readInt();
        msg_id = in.readString();
        push_at = in.readLong();
    }

    public static final Creator<Cash> CREATOR = new Creator<Cash>() {
        @Override
        public Cash createFromParcel(Parcel in) {
            return new Cash(in);
        }

        @Override
        public Cash[] newArray(int size) {
            return new Cash[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the BodyBean class name before its fields, which lets the read
        // side rebuild it, and passes flags through unchanged.
        dest.writeParcelable(body, flags);
        dest.writeInt(type);
        dest.writeString(msg_id);
        dest.writeLong(push_at);
    }

    public Cash() {
    }


    /**
     * A nested body with a remark, a rejection reason, the put_forward text and id, a whole-number
     * money amount, a message and an int status.
     */
    public static class BodyBean implements Parcelable {
        public String remark;
        public String reject_reason;
        public String put_forward_message;
        public String put_forward_id;
        public int money;
        public String message;
        public int status;

        protected BodyBean(Parcel in) {
            // status is read first because writeToParcel writes it first, even though it is
            // declared last; changing the order on one side alone shifts every later value.
            status = in.readInt();
            remark = in.readString();
            reject_reason = in.readString();
            put_forward_message = in.readString();
            put_forward_id = in.readString();
            // money is an int, so the amount travels without a fractional part.
            money = in.readInt();
            message = in.readString();

        }

        public static final Creator<BodyBean> CREATOR = new Creator<BodyBean>() {
            @Override
            public BodyBean createFromParcel(Parcel in) {
                return new BodyBean(in);
            }

            @Override
            public BodyBean[] newArray(int size) {
                return new BodyBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public BodyBean() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(status);
            dest.writeString(remark);
            dest.writeString(reject_reason);
            dest.writeString(put_forward_message);
            dest.writeString(put_forward_id);
            dest.writeInt(money);
            dest.writeString(message);
        }
    }
}
