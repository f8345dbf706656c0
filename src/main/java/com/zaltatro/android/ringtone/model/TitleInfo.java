/*
 * A serializable title name paired with a red-tip flag, each with a getter and setter; the flag
 * starts false.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

public class TitleInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private boolean isShowRedTip;

    public boolean isShowRedTip() {
        return isShowRedTip;
    }

    public void setIsShowRedTip(boolean isShowRedTip) {
        this.isShowRedTip = isShowRedTip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
