/*
 * Wraps the list of hot search words; the getter returns the stored list itself, possibly null.
 */
package com.zaltatro.android.ringtone.model;

import java.util.List;

/**
 * Hot search words.
 */
public class Hotword {

    private List<String> hotword;

    public List<String> getHotword() {
        return hotword;
    }

    public void setHotword(List<String> hotword) {
        this.hotword = hotword;
    }
}
