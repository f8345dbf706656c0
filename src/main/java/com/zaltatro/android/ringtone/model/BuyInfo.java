package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

/**
 * The fee introduction of paid ringtones, as the server last sent it.
 */
public class BuyInfo implements Serializable {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
