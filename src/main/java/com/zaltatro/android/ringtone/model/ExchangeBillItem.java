/*
 * Holds one withdraw record as text fields: time, note, coin amount, money amount and status. A
 * nested holder carries a whole list of such records with its total.
 */
package com.zaltatro.android.ringtone.model;

import java.util.List;

/**
 * One withdraw record.
 */
public class ExchangeBillItem {

    private String time;
    private String note;
    private String coin;
    private String rmb;
    private String status;
    /**
     * Public and without accessors, unlike status, so it is set and read directly.
     */
    public String status_id;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getRmb() {
        return rmb;
    }

    public void setRmb(String rmb) {
        this.rmb = rmb;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public static class ExchageBillModel {

        public List<ExchangeBillItem> withdraw;
        /**
         * Kept as text like the item amounts; nothing here sums the list or checks it against the
         * items.
         */
        public String total;
    }
}
