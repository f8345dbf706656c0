/*
 * Static helpers that map times to lyric rows and cells of a KtvBaseLyricView, and return time
 * sections or words. lastLyricEnd is shared static state: getSectionRange resets it to 0,
 * updateLastLyricEnd sets it from the last cell, and getLastLyricEnd reads it. A read between
 * those two calls therefore sees 0.
 */
package com.zaltatro.android.ringtone.lyric.util;

import com.zaltatro.android.ringtone.lyric.entity.PracticeWordEntity;
import com.zaltatro.android.ringtone.lyric.entity.Section;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric3.KtvBaseLyricView;
import com.zaltatro.framework.lyric3.cell.LyricCellView;

import java.util.List;

public class LyricSections {
    private static int lastLyricEnd = 0;

    public static int getLastLyricEnd() {
        return lastLyricEnd;
    }

    /**
     * 查找包含该时间的片段下标，找不到时返回 0
     */
    public static int findSectionIndex(List<Section> sections, long start) {
        // A start that lies in no half-open section, or an empty list, also gives 0, the same
        // result as a match on the first section.
        int ret = 0;
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            if (section.getStart() <= start && start < section.getEnd()) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * 获取该段歌词的开始和结束时间
     */
    public static Section getSectionRange(int startTime, int endTime, KtvBaseLyricView view) {
        int start = 0, end = 0;
        int startIndex = 0, endIndex = 0;
        int cellViewCount = view.getCellViewCount();
        LyricData mLyricData = view.getLyricData();
        long[] startTimes = mLyricData.getRowStartTimes();
        mLyricData.getRowDurations();

        lastLyricEnd = 0;


        // startIndex is the row whose start lies at or before startTime with the next row starting
        // later, or the last row once startTime reaches the last start. endIndex is found the same
        // way from endTime, scanning stops at the first match, and both stay 0 when nothing
        // matches. Example: starts 0, 5000 and 9000 with startTime 6000 and endTime 9500 give
        // startIndex 1 and endIndex 2.
        for (int i = 0; i < startTimes.length; i++) {
            if (startTimes[i] <= startTime && i < startTimes.length - 1 && startTime < startTimes[i+1]) {
                startIndex = i;
            }else{
                if (startTime >= startTimes[startTimes.length - 1]) {
                    startIndex = startTimes.length - 1;
                }
            }

            if (startTimes[i] < endTime  && i < startTimes.length - 1 && endTime <= startTimes[i+1]) {
                endIndex = i;
                break;
            }else{
                if(endTime >= startTimes[startTimes.length - 1]){
                    endIndex = startTimes.length - 1;
                }
            }
        }



        LyricCellView startView = view.getCellView(startIndex);
        if (startView != null) {
            start = (int) startView.getStartTime();
        }

        LyricCellView endView = view.getCellView(endIndex);
        // A missing end cell falls back to the previous cell's plain end time.
        if (endView == null) {
            endView = view.getCellView(endIndex - 1);
            end =  (int) endView.getEndTime();
        }else{
            // The last cell uses its end time, while earlier cells use their extended end time.
            if(endIndex >= cellViewCount - 1){
                end = (int) endView.getEndTime();
            }else {
                end = (int) endView.getExtendedEndTime();
            }
        }

        Section item = new Section();
        item.setStart(start);
        item.setEnd(end);
        return item;


    }


    public static void updateLastLyricEnd(KtvBaseLyricView view) {
        // The last cell's index also serves as the row index into the word durations.
        int cellViewCount = view.getCellViewCount() - 1;
        LyricCellView lastCell = view.getCellView(cellViewCount);
        int totalDuration = (int) lastCell.getDuration();
        // Example: a last cell starting at 60000 and lasting over 30000, with word durations 400,
        // 600 and 1000, sets lastLyricEnd to 62000.
        if (totalDuration > 30000) { // 超限逐字时间计算
            long[][] lastTime = view.getLyricData().getWordDurations();
            long[] lastTimes = lastTime[cellViewCount];
            int wordEndTime = 0;
            for (int i = 0; i < lastTimes.length; i++) {
                wordEndTime += lastTimes[i];
            }
            lastLyricEnd = (int) (wordEndTime + lastCell.getStartTime());
        } else {
            lastLyricEnd = (int) lastCell.getEndTime();
        }
    }

    public static Section getSectionRangeByCells(int startCell, int endCell, KtvBaseLyricView view) {
        int cellViewCount = view.getCellViewCount();
        LyricCellView startView = view.getCellView(startCell);
        int start = startView == null ? 0 : (int) startView.getStartTime();

        LyricCellView endView = view.getCellView(endCell);
        // A missing start cell gives 0 and a missing end cell gives Integer.MAX_VALUE, leaving
        // that side of the section open.
        int end = endView == null ? Integer.MAX_VALUE : endCell >= cellViewCount - 1 ? (int) endView.getEndTime() : (int) endView.getExtendedEndTime();

        Section item = new Section();
        item.setStart(start);
        item.setEnd(end);
        return item;
    }

    public static PracticeWordEntity findWordByStartTime(List<PracticeWordEntity> wordList, long start) {
        PracticeWordEntity ret = null;
        for (int i = 0; i < wordList.size(); i++) {
            PracticeWordEntity wordEntity = wordList.get(i);
            // Only an exact start-time match counts; no match returns null.
            if (wordEntity.getWordStartTime() == start) {
                ret = wordEntity;
                break;
            }
        }

        return ret;
    }


    /**
     * Ends a row at its second-to-last word, then adds 1000 when the next row starts over 5000
     * later, or else takes the midpoint. Example: a row at 10000 whose second-to-last word sits at
     * 400 and lasts 500 ends at 10900; a next row at 13000 gives 11950, and one at 20000 gives
     * 11900. Returns -1 for missing word data or a row with only one word.
     */
    public static long getWordEndTime(int row, LyricData mLyricData) {
        long ret = -1;

        long[] lineTimes = mLyricData.getRowStartTimes();
        mLyricData.getRowDurations();
        long[][] starts = mLyricData.getWordStartTimes();
        long[][] durations = mLyricData.getWordDurations();
        // A row index past the end is clamped to the last row.
        if (starts != null && row >= starts.length) {
            row = starts.length - 1;
        }

        if (starts != null && starts.length > 0) {
            long[] startLine = starts[row];
            long[] durationLine = durations[row];
            if (startLine != null && lineTimes.length >= starts.length && startLine.length > 1) {
                ret = lineTimes[row] + startLine[startLine.length - 2] + durationLine[startLine.length - 2];
                if (row < lineTimes.length - 1) {
                    long lastTime = lineTimes[row + 1] - ret;
                    if (lastTime > 5000) {
                        ret += 1000;
                    } else {
                        ret = (lineTimes[row + 1] + ret) / 2;
                    }
                }
            }

        }

        return ret;
    }
}
