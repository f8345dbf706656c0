/*
 * Cell drawer that paints one lyric line with rounded boxes behind runs of words marked in the
 * practice word list, then draws the line text on top. On each draw it rebuilds the runs by
 * looking up every word's absolute start time, the line start plus the word offset, in the list
 * given to setWordList. It turns each run's word indices into x positions by summing the line's
 * word widths. The boxes are drawn before the text so the text stays on top, and the caller's
 * paint color is restored afterwards.
 */
package com.zaltatro.android.ringtone.lyric.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.android.ringtone.lyric.entity.PracticeWordEntity;
import com.zaltatro.android.ringtone.lyric.util.LyricSections;
import com.zaltatro.android.ringtone.util.DensityUtil;
import com.zaltatro.framework.lyric3.BaseLyricView;
import com.zaltatro.framework.lyric3.cell.LyricCellData;
import com.zaltatro.framework.lyric3.cell.LyricCellView;
import com.zaltatro.framework.lyric3.drawer.CellDrawer;

import java.util.ArrayList;
import java.util.List;

public class PracticeWordDrawer implements CellDrawer {
    //需要高亮的字范围
    private List<WordRange> ranges;
    private int highlightColor = Color.parseColor("#FF5A5F");
    private int textColor = Color.parseColor("#333333");
    private List<PracticeWordEntity> words;
    private RectF highlightRect;
    private int lastDrawnIndex = -1;
    private int selectedIndex;
    private int cornerRadius;
    private float topInset;

    public PracticeWordDrawer(Context context) {
        this.ranges = new ArrayList<>();
        this.highlightRect = new RectF();
        this.cornerRadius = DensityUtil.dpToPx(context, 3);
        this.topInset = DensityUtil.dpToPx(context, 1);
    }

    public void setWordList(List<PracticeWordEntity> wordList) {
        this.words = wordList;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void draw(Canvas canvas, float drawX, float drawY, boolean isHighlight, int lineIndex, LyricCellData cellData, Paint paint,
                     BaseLyricView lyricView, LyricCellView cellView) {
        // Invisible cells draw nothing, not even text.
        if (cellView.isVisible()) {
            float[] widths = cellData.lyricInfo.getWordWidths()[lineIndex];
            long[] lineStartTimes = cellData.lyricInfo.getLineStartTimes();
            String text = cellData.getLineTexts()[lineIndex];
            this.buildHighlightRanges(lineStartTimes[lineIndex], cellData.lyricInfo.getWordStartTimes()[lineIndex], cellData.lyricInfo.getWordDurations()[lineIndex]);
            this.lastDrawnIndex = this.selectedIndex;
            int ix;
            float startX;
            float endX;
            WordRange range;
            if (this.ranges.size() > 0) {
                paint.setColor(this.highlightColor);

                for (ix = 0; ix < this.ranges.size(); ++ix) {
                    range = this.ranges.get(ix);
                    // A box spans from the total width of the words before the run to the total
                    // width through its last word. For example, with widths [10,12,8], the run
                    // (1,2) covers x offsets 10 to 30.
                    startX = drawX + sumWidthBefore(range.start, widths);
                    endX = drawX + sumWidthThrough(range.end, widths);
                    // The box is inset 1dp from the cell's top and bottom and has 3dp corners.
                    this.highlightRect.set(startX, drawY + this.topInset, endX, drawY + cellView.getCellHeight() -
                            this.topInset);
                    canvas.drawRoundRect(this.highlightRect, (float) this.cornerRadius, (float) this.cornerRadius, paint);
                }
            }

            // The current paint color is saved here, and the text is drawn in textColor, so the
            // paint keeps its color for the caller.
            ix = paint.getColor();
            paint.setColor(this.textColor);
            canvas.drawText(text, drawX, drawY - cellView.getBaselineOffset(), paint);
            paint.setColor(ix);
        }
    }

    /**
     * Groups consecutive marked words, where marked means the list has a word at that time and its
     * standard is nonzero. For example, flags [no, yes, yes, no, yes] give the runs (1,2) and
     * (4,4). With no word list, no runs are built.
     */
    private void buildHighlightRanges(long lineStartTime, long[] wordStartTimes, long[] wordDurations) {
        this.ranges.clear();
        if (this.words != null && this.words.size() > 0) {
            int start = -1;
            int end = -1;

            for (int i = 0; i < wordStartTimes.length; ++i) {
                PracticeWordEntity word = LyricSections.findWordByStartTime(this.words, lineStartTime + wordStartTimes[i]);
                boolean isHighlight = word != null && word.getStandard() != 0;
                if (!isHighlight) {
                    if (start >= 0) {
                        WordRange rangeSampleWordEntity = new WordRange(start, end);
                        this.ranges.add(rangeSampleWordEntity);
                        start = -1;
                        end = -1;
                    }
                } else {
                    if (end == -1) {
                        start = i;
                    }

                    end = i;
                }

                // A run that reaches the last word is closed here, because no unmarked word
                // follows to close it.
                if (end == wordStartTimes.length - 1 && start >= 0) {
                    WordRange lastRange = new WordRange(start, end);
                    this.ranges.add(lastRange);
                    start = -1;
                    end = -1;
                }
            }

        }
    }

    /**
     * Sum of the widths of the first count words. It returns 0 when count is at or past the array
     * length.
     */
    private float sumWidthBefore(int count, float[] charWidths) {
        float result = 0.0F;

        for (int i = 0; i < count && count < charWidths.length; ++i) {
            result += charWidths[i];
        }

        return result;
    }

    /**
     * Sum of the widths from word 0 through endIndex. It returns 0 when endIndex is out of range.
     */
    private float sumWidthThrough(int endIndex, float[] charWidths) {
        float result = 0.0F;

        for (int i = 0; i <= endIndex && endIndex < charWidths.length; ++i) {
            result += charWidths[i];
        }

        return result;
    }

    /**
     * Inclusive start and end word indices of one run.
     */
    public class WordRange {
        int start;
        int end;

        public WordRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
