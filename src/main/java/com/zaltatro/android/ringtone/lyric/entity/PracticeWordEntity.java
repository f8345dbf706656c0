/*
 * Holds one lyric word's start and end time, its row and column position, a pitch standard, and
 * the pitch values sampled while the word was sung, so a hit can be judged against it. addPitch
 * adds samples in arrival order, and caculate then replaces the standard: it becomes 0 when at
 * least 30% of the samples are zero, and otherwise the first non-zero sample. clearPitchArray
 * empties the samples so the same word can be recorded again.
 */
package com.zaltatro.android.ringtone.lyric.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录练习歌词中单字的起始时间与结束时间，以及期间捕获到的频率音高的数据，用于标识是否打到音
 */

public class PracticeWordEntity {
    private long wordStartTime;//单字的起始时间
    private long wordEndTime;//单字的结束时间
    /**
     * Starts as the value given to the constructor and is overwritten by caculate whenever samples
     * exist.
     */
    private int standard;//音高准线
    /**
     * A zero entry counts as a silent sample in caculate.
     */
    private List<Integer> pitchArray;
    private int row;
    private int column;

    public PracticeWordEntity(long start, long end, int standard, int row, int column) {
        this.wordStartTime = start;
        this.wordEndTime = end;
        this.standard = standard;
        this.row = row;
        this.column = column;
        pitchArray = new ArrayList<>();
    }

    public void addPitch(int pitch) {
        pitchArray.add(pitch);
    }

    public void clearPitchArray() {
        pitchArray.clear();
    }

    /**
     * 计算音高准线
     */
    public void caculate() {
        // With no samples the standard is kept as it is, which also avoids dividing zero by zero
        // below.
        if (pitchArray.size() == 0) {
            return;
        }
        // -5 marks that no non-zero sample has been seen yet.
        int first = -5;
        int count = 0;
        int countZero = 0;
        for (int i = 0; i < pitchArray.size(); i++) {
            if (pitchArray.get(i) == 0) {
                countZero++;
                continue;
            }
            if (first == -5) {
                first = pitchArray.get(i);
            }
            count++;
        }

        // Example: samples 0,0,7,9,8 give 2/5 = 0.4, so standard becomes 0; samples 0,7,9,8 give
        // 0.25, so standard becomes 7.
        float per = countZero * 1.0f / (countZero + count);
        if (per >= 0.3f) {
            standard = 0;
        } else {
            standard = first;
        }
    }

    public long getWordStartTime() {
        return wordStartTime;
    }

    public void setWordStartTime(long wordStartTime) {
        this.wordStartTime = wordStartTime;
    }

    public long getWordEndTime() {
        return wordEndTime;
    }

    public void setWordEndTime(long wordEndTime) {
        this.wordEndTime = wordEndTime;
    }

    public int getStandard() {
        return standard;
    }

    public void setStandard(int standard) {
        this.standard = standard;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }
}
