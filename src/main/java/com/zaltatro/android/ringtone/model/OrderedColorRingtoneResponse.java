/*
 * Pairs the RingtoneBeanCode fields with a list of OrderedColorRingtoneBean; the list is null
 * until setList is called.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.List;

public class OrderedColorRingtoneResponse extends RingtoneBeanCode implements Serializable {
    private static final long serialVersionUID = 923611607833702452L;

    private List<OrderedColorRingtoneBean> list;

    public List<OrderedColorRingtoneBean> getList() {
        return list;
    }

    public void setList(List<OrderedColorRingtoneBean> list) {
        this.list = list;
    }
}
