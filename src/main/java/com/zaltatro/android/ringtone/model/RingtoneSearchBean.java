/*
 * Records one saved search: an integer ID, the search text and a modification time stored as a
 * long. The class is Serializable, so it can be passed or stored as a byte stream.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

public class RingtoneSearchBean implements Serializable {
    private static final long serialVersionUID = -1587081541391521810L;
    private int _id;
    private String search_name;
    private long modify_time;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getSearch_name() {
        return search_name;
    }

    public void setSearch_name(String search_name) {
        this.search_name = search_name;
    }

    public long getModify_time() {
        return modify_time;
    }

    public void setModify_time(long modify_time) {
        this.modify_time = modify_time;
    }

}
