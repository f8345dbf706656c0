/*
 * Pairs an int value with an optional Object array, both public fields set directly or through one
 * of three constructors.
 */
package com.zaltatro.android.ringtone.lyric.model;

public class IndexedValues {
    public Object[] items;
    public int value;

    public IndexedValues() {
    }

    public IndexedValues(int value) {
        this.value = value;
    }

    public IndexedValues(int value, Object[] items) {
        this.value = value;
        this.items = items;
    }
}
