/*
 * Maps a category id to its tab label; ids 0 to 6 each have a label, and any other id gets the
 * same label as id 0.
 */
package com.zaltatro.android.ringtone.video.merge.view;

public class FilterNames {
    public static String getFilterName(int pid) {
        switch (pid) {
            case 0:
                return "原图";
            case 1:
                return "自然";
            case 2:
                return "质感";
            case 3:
                return "日系";
            case 4:
                return "复古";
            case 5:
                return "黑白";
            case 6:
                return "奇幻";
            default:
                return "原图";
        }
    }
}
