/*
 * Holds one page of whole-song search results as a mutable bean with no logic; each field stays
 * null or 0 until set.
 */
package com.zaltatro.android.ringtone.model;

import java.util.List;

/**
 * A page of whole-song search results.
 */
public class AllSongsSearchResponse {

    private String name;
    /**
     * Stored as a String exactly as set; nothing here parses it.
     */
    private String nextpage;
    private List<Ringtone> ringtoneList;
    private int status;
    /**
     * Independent of ringtoneList's size; nothing here keeps the two in step.
     */
    private int total;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNextpage() {
        return nextpage;
    }

    public void setNextpage(String nextpage) {
        this.nextpage = nextpage;
    }

    public List<Ringtone> getRingtoneList() {
        return ringtoneList;
    }

    public void setRingtoneList(List<Ringtone> ringtoneList) {
        this.ringtoneList = ringtoneList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
