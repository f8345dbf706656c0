/*
 * Holds the user's trade records as a list of TradeBean; each trade can carry a GiftInfo. Plain
 * beans with no checks: every field stays null or 0 until set, and amounts and times are Strings.
 */
package com.zaltatro.android.ringtone.model;

import java.util.List;

/**
 * The user's trade records.
 */
public class Bill {

    private List<TradeBean> trade;

    public List<TradeBean> getTrade() {
        return trade;
    }

    public void setTrade(List<TradeBean> trade) {
        this.trade = trade;
    }

    public static class TradeBean {

        private String time;
        /**
         * The change amount is kept as text exactly as set; nothing here parses it as a number.
         */
        private String change;
        /**
         * The only numeric field of a trade; other codes are Strings.
         */
        private int order_type;
        private String ring_name;
        /**
         * Also text, so a value that is not numeric passes through unchanged.
         */
        private String rmb;
        private String status;
        /**
         * Public with no accessor; null when the trade carries no gift.
         */
        public GiftInfo gift_info;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getChange() {
            return change;
        }

        public void setChange(String change) {
            this.change = change;
        }

        public int getOrder_type() {
            return order_type;
        }

        public void setOrder_type(int order_type) {
            this.order_type = order_type;
        }

        public String getRing_name() {
            return ring_name;
        }

        public void setRing_name(String ring_name) {
            this.ring_name = ring_name;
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
    }

    /**
     * Static nested class holding only the gift's name.
     */
    public static class GiftInfo {

        public String gift_name;
    }
}
