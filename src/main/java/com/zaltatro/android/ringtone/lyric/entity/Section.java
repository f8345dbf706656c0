package com.zaltatro.android.ringtone.lyric.entity;

/**
 * A span of the lyric in ms: start inclusive, end exclusive.
 */
public class Section {
    private long start;
    private long end;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    @Override
    public String toString() {
        return "Section{start=" + start + ", end=" + end + "}";
    }
}
