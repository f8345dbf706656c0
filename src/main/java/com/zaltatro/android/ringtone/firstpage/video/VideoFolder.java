/*
 * Holds one folder's items and a display name taken from the last path segment, leading slash
 * included, so "/sdcard/Movies" gives "/Movies".
 */
package com.zaltatro.android.ringtone.firstpage.video;

import java.util.ArrayList;
import java.util.List;

public class VideoFolder<T> {
    public List<T> items = new ArrayList<>();
    public String displayName;
    private String path;
    boolean selected;


    public void setPath(String path) {
        this.path = path;
        int index = this.path.lastIndexOf("/");
        displayName = this.path.substring(index);
    }
}
