/*
 * Holds one blacklist entry linking a called user to an out-call number and user id, and moves it
 * between Android components as a Parcelable.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OutCallBlackUserBean implements Parcelable {
    public String user_id; //被呼叫方的userId
    public String out_call_tel_num;
    public String out_call_user_id;
    public int is_local;// 1,本地黑名单  0,线上黑名单

    /**
     * Plain holder for a list of phone number strings; unlike the outer class, it is not
     * Parcelable.
     */
    public static class OutCallBlackUserListRet {
        public List<String> phone_list;
    }


    public static final Creator<OutCallBlackUserBean> CREATOR = new Creator<OutCallBlackUserBean>() {
        @Override
        public OutCallBlackUserBean createFromParcel(Parcel source) {
            return new OutCallBlackUserBean(source);
        }

        @Override
        public OutCallBlackUserBean[] newArray(int size) {
            return new OutCallBlackUserBean[size];
        }
    };

    public OutCallBlackUserBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go into both
     * methods at the same position, or every later field reads the wrong value.
     */
    protected OutCallBlackUserBean(Parcel in) {
        this.user_id = in.readString();
        this.out_call_tel_num = in.readString();
        this.out_call_user_id = in.readString();
        this.is_local = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.user_id);
        dest.writeString(this.out_call_tel_num);
        dest.writeString(this.out_call_user_id);
        dest.writeInt(this.is_local);
    }
}
