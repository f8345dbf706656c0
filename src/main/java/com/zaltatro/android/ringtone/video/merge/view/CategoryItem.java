/*
 * Mutable record for one category tab: label, first filter index, id, selection flag.
 */
package com.zaltatro.android.ringtone.video.merge.view;

public class CategoryItem {
    String text;
    int position;
    int categoryId;
    boolean selected;
}
