package com.zaltatro.android.ringtone.model;

/**
 * Start and end index of a keyword match in a title.
 */
public class KeyWordPos {

    private int startPos;
    private int endPos;
    /** The highlighted offsets in the pinyin text, comma separated. */
    private final StringBuilder hightString = new StringBuilder();

    public KeyWordPos(int startPos, int endPos) {
        this.startPos = startPos;
        this.endPos = endPos;
    }

    public int getStartPos() {
        return startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public StringBuilder getHightString() {
        return hightString;
    }
}
