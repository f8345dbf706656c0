/*
 * Holds a work's reward list in two nested levels: cast wraps a list, and each ListBean entry
 * pairs a head picture value with the amount paid.
 */
package com.zaltatro.android.ringtone.model;

import java.util.List;

/**
 * Who rewarded a work.
 */
public class RewardInfo {

    private CastBean cast;

    public CastBean getCast() {
        return cast;
    }

    public void setCast(CastBean cast) {
        this.cast = cast;
    }

    public static class CastBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            private String head;
            /**
             * A double, so an amount such as 0.1 is held in binary floating point and may not be
             * exact.
             */
            private double pay;

            public String getHead() {
                return head;
            }

            public void setHead(String head) {
                this.head = head;
            }

            public double getPay() {
                return pay;
            }

            public void setPay(double pay) {
                this.pay = pay;
            }
        }
    }

}
