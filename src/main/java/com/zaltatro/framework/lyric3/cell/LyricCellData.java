package com.zaltatro.framework.lyric3.cell;

import android.graphics.Paint;

import com.zaltatro.framework.lyric.LyricData;

/**
 * The text of one lyric row as drawn in a cell (one line per cell), with the timing a drawer
 * needs.
 */
public class LyricCellData {
    public final LineInfo lyricInfo;
    private final String[] lineTexts;

    public LyricCellData(LyricData data, int row, Paint paint) {
        String[] words = data.getWords()[row];
        float[] widths = new float[words.length];
        for (int i = 0; i < words.length; i++) {
            widths[i] = paint.measureText(words[i]);
        }
        lineTexts = new String[]{data.getLines()[row]};
        lyricInfo = new LineInfo(new float[][]{widths}, new long[]{data.getRowStartTimes()[row]},
                new long[][]{data.getWordStartTimes()[row]}, new long[][]{data.getWordDurations()[row]});
    }

    public String[] getLineTexts() {
        return lineTexts;
    }

    /**
     * Per line of the cell: word widths, line start, word starts (offsets from the line start)
     * and word durations.
     */
    public static class LineInfo {
        private final float[][] wordWidths;
        private final long[] lineStartTimes;
        private final long[][] wordStartTimes;
        private final long[][] wordDurations;

        LineInfo(float[][] wordWidths, long[] lineStartTimes, long[][] wordStartTimes, long[][] wordDurations) {
            this.wordWidths = wordWidths;
            this.lineStartTimes = lineStartTimes;
            this.wordStartTimes = wordStartTimes;
            this.wordDurations = wordDurations;
        }

        public float[][] getWordWidths() {
            return wordWidths;
        }

        public long[] getLineStartTimes() {
            return lineStartTimes;
        }

        public long[][] getWordStartTimes() {
            return wordStartTimes;
        }

        public long[][] getWordDurations() {
            return wordDurations;
        }
    }
}
