/*
 * Groups the RowWord entries of one lyric line with the line's start time, last time and row
 * number. A start time of -1 means not yet recorded, which isStartTimeRecord tests. reset puts the
 * line and each of its words back into that unrecorded state but keeps the word list itself.
 */
package com.zaltatro.android.ringtone.lyric.entity;

import java.util.ArrayList;
import java.util.List;

/**
 *每行歌词的入口，记录当前行的起始时间、结束时间、总共包含的单字以及当前行的编号
 */

public class RowHead {
    private long startTime;
    private long lastTime;
    private int row;
    /**
     * getRowWordList hands out this same list, so a caller's changes to it change this row.
     */
    private List<RowWord> rowWordList;

    public RowHead(){
        startTime=-1;
        rowWordList=new ArrayList<RowWord>();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void addRowWord(RowWord word){
        rowWordList.add(word);
    }

    public RowWord getRowWord(int position){
        return rowWordList.get(position);
    }

    public List<RowWord> getRowWordList() {
        return rowWordList;
    }

    public boolean isStartTimeRecord(){
        return startTime!=-1;
    }

    public void reset() {
        this.startTime = -1;
        this.lastTime = 0;
        this.row = 0;
        for (RowWord word:rowWordList){
            word.reset();
        }
    }

}
