/*
 * Carries one integer record_id, which reads 0 until setRecord_id is called.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

public class OutCallAddRet implements Serializable {
    private int record_id;

    public int getRecord_id() {
        return record_id;
    }

    public void setRecord_id(int record_id) {
        this.record_id = record_id;
    }
}
