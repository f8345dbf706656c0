/*
 * Holds one lyric word's text, its index and length, and its start and last times. A value of -1
 * in either time means it has not been set, which isStartTimeSet and isLastTimeSet test. reset
 * returns both times to -1 but leaves the text, index and length as they are, so a word can be
 * timed again.
 */
package com.zaltatro.android.ringtone.lyric.entity;

/**
 * 歌词中每个单字的数据
 */

public class RowWord {
    private long startTime;
    private long lastTime;
    private int wordIndex;
    private int wordLen;
    private String word;

    public RowWord(){
        this.startTime=-1;
        this.lastTime=-1;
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

    public int getWordIndex() {
        return wordIndex;
    }

    public void setWordIndex(int wordIndex) {
        this.wordIndex = wordIndex;
    }

    public int getWordLen() {
        return wordLen;
    }

    public void setWordLen(int wordLen) {
        this.wordLen = wordLen;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public boolean isLastTimeSet() {
        return lastTime!=-1;
    }

    public boolean isStartTimeSet() {
        return startTime!=-1;
    }

    public void reset() {
        this.startTime=-1;
        this.lastTime=-1;
    }
}
