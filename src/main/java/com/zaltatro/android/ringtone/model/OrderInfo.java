package com.zaltatro.android.ringtone.model;

/**
 * A recharge order to pay.
 */
public class OrderInfo {

    public String order_id;
    public String pay_info;
}
