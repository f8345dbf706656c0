package com.zaltatro.android.ringtone.model;

/**
 * The answer to a bank-card withdraw order.
 */
public class BankOrderInfo {

    public double ring_coin;
    public String order_id;

    public static class BankOrderRespone {

        public BankOrderInfo order;
    }
}
