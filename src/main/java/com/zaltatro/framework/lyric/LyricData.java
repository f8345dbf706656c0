package com.zaltatro.framework.lyric;

import java.util.HashMap;
import java.util.Map;

/**
 * A parsed word-timed lyric: per row its start and duration (ms), per word its text, start offset
 * inside the row and duration, and the header attributes ([ar:], [ti:], ...). The current time set
 * through LyricRenderer picks the current row.
 */
public class LyricData {
    private Map<String, String> attributes = new HashMap<String, String>();
    private String[] lines = new String[0];
    private long[] rowStartTimes = new long[0];
    private long[] rowDurations = new long[0];
    private String[][] words = new String[0][];
    private long[][] wordStartTimes = new long[0][];
    private long[][] wordDurations = new long[0][];
    private long currentTime;

    public LyricData(Map<String, String> attributes, long[] rowStartTimes, long[] rowDurations,
                     String[][] words, long[][] wordStartTimes, long[][] wordDurations) {
        this.attributes = attributes;
        this.rowStartTimes = rowStartTimes;
        this.rowDurations = rowDurations;
        this.words = words;
        this.wordStartTimes = wordStartTimes;
        this.wordDurations = wordDurations;
        lines = new String[words.length];
        for (int i = 0; i < words.length; i++) {
            StringBuilder line = new StringBuilder();
            for (String word : words[i]) {
                line.append(word);
            }
            lines[i] = line.toString();
        }
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String[] getLines() {
        return lines;
    }

    public long[] getRowStartTimes() {
        return rowStartTimes;
    }

    public long[] getRowDurations() {
        return rowDurations;
    }

    public String[][] getWords() {
        return words;
    }

    /**
     * Word starts as offsets (ms) from the start of their row.
     */
    public long[][] getWordStartTimes() {
        return wordStartTimes;
    }

    public long[][] getWordDurations() {
        return wordDurations;
    }

    /**
     * Number of characters of each word.
     */
    public int[][] getWordLengths() {
        int[][] lengths = new int[words.length][];
        for (int i = 0; i < words.length; i++) {
            lengths[i] = new int[words[i].length];
            for (int j = 0; j < words[i].length; j++) {
                lengths[i][j] = words[i][j].length();
            }
        }
        return lengths;
    }

    void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * Index of the last row that has started at the current time, -1 before the first row.
     */
    public int getCurrentRow() {
        int row = -1;
        for (int i = 0; i < rowStartTimes.length; i++) {
            if (rowStartTimes[i] <= currentTime) {
                row = i;
            }
        }
        return row;
    }

    /**
     * The row being sung at the current time, "" before the first row.
     */
    public String getCurrentSentence() {
        int row = getCurrentRow();
        return row >= 0 && row < lines.length ? lines[row] : "";
    }
}
