/*
 * Parcelable recharge package with a price, an id, coin counts, and total and bonus minutes, all
 * public ints.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Rechargephonebill implements Parcelable {
    public int price;
    /**
     * 套餐包id
     */
    public int id;
    /**
     * 一次性购买酷币个数
     */
    public int pay_ku_coin_config;
    /**
     * 奖励多听秀个数
     */
    public int pay_free_ku_icon_config;

    /**
     * 包含的总时间/分钟
     */

    public int total;

    /**
     * 赠送时间/分钟
     */

    public int plus;

    public Rechargephonebill() {
    }

    public static Creator<Rechargephonebill> getCreator() {
        return CREATOR;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes price, pay_ku_coin_config, pay_free_ku_icon_config and id in that order; total and
     * plus are not written, so a copy read back has them at 0.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(price);
        dest.writeInt(pay_ku_coin_config);
        dest.writeInt(pay_free_ku_icon_config);
        dest.writeInt(id);

    }

    public static final Creator<Rechargephonebill> CREATOR = new Creator<Rechargephonebill>() {
        // Reads the four ints in exactly the order writeToParcel wrote them; changing only one
        // side shifts every value.
        public Rechargephonebill createFromParcel(Parcel in) {
            Rechargephonebill rechargebill = new Rechargephonebill();
            rechargebill.price = in.readInt();
            rechargebill.pay_ku_coin_config = in.readInt();
            rechargebill.pay_free_ku_icon_config = in.readInt();
            rechargebill.id = in.readInt();
            return rechargebill;
        }

        public Rechargephonebill[] newArray(int size) {
            return new Rechargephonebill[size];
        }
    };

}
