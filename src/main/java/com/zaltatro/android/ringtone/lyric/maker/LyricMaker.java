/*
 * Builds an encoded lyric for one time window of a song. loadRange stores the window, parses the
 * source text into lyricData, and collects into rowHeads each row and word whose start falls
 * inside that window. getEncodedLyric then adjusts word durations in place, writes a tag header
 * and one bracketed line per row, and passes the text to LyricEncoder. The header reads lyricData,
 * so text must have been parsed before encoding. rowHeads is only ever appended to, so rows from
 * earlier loadRange calls stay in later output.
 */
package com.zaltatro.android.ringtone.lyric.maker;

import android.text.TextUtils;
import android.util.Base64;

import com.lanbetec.ktv.utils.LyricParser;
import com.zaltatro.android.ringtone.lyric.entity.RowHead;
import com.zaltatro.android.ringtone.lyric.entity.RowWord;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.framework.lyric.LyricData;

import java.util.ArrayList;
import java.util.List;

public class LyricMaker {

    /** 歌词数据 */
    private LyricData lyricData;


    private List<String> lyricLines;

    private List<RowHead> rowHeads;

    private LyricEncoder encoder;

    private LyricOptions options;

    /**
     * Absolute start of the window; kept row start times are shifted back by this value.
     */
    long rangeStart;

    /**
     * Window length, written as the total tag; kept starts must be below rangeStart plus this
     * value.
     */
    long totalDuration;


    public LyricMaker() {
        lyricLines = new ArrayList<>();
        rowHeads = new ArrayList<>();
        encoder = new LyricEncoder();
        options = new LyricOptions();
    }

    /**
     * Empty or null text leaves the earlier lyricData in place, while any other text replaces it
     * with the parse result, even a null one.
     */
    public void parseLyric(String src) {
        if (!TextUtils.isEmpty(src)) {
            LyricParser lyricParser = new LyricParser();
            lyricData = lyricParser.parse(src).lyricData;
            if (lyricData != null) {
                lyricLines.clear();
            }

        }

    }


    public void loadRange(final String src, final long startTime, final long totalDuration) {
        this.rangeStart = startTime;
        this.totalDuration = totalDuration;
        parseLyric(src);

        buildRowHeads();
    }


    /**
     * fixLastTimes changes durations in place, so a second call formats values that were already
     * adjusted.
     */
    public String getEncodedLyric() {
        final String lyric = formatLyric(rowHeads);
        return encoder.encodeToBase64(lyric);
    }

    /**
     * Example: rangeStart 10000 and totalDuration 30000 keep a row at 12000 whose words sit at
     * offsets 0 and 500, giving absolute starts 12000 and 12500. The row start becomes 2000, while
     * word starts stay relative to the row.
     */
    private void buildRowHeads() {
        if (lyricData != null) {
            final long[] startTimes = lyricData.getRowStartTimes();
            int wordIndex;
            for (int lineId = 0; lineId < startTimes.length; lineId++) {
                if (startTimes[lineId] >= rangeStart && startTimes[lineId] < rangeStart + totalDuration) {
                    // Kept words are renumbered from 0, so the numbering skips words outside the
                    // window.
                    wordIndex = 0;
                    RowHead rowHead = new RowHead();
                    RowWord rowWord;
                    // The length check skips rows that have a start time but no word array.
                    for (int wordId = 0; lyricData.getWords().length > lineId && wordId < lyricData.getWords()[lineId].length; wordId++) {
                        long allWordStartTime = startTimes[lineId] + lyricData.getWordStartTimes()[lineId][wordId];
                        // Word bounds match the row bounds, so a word starting exactly at
                        // rangeStart is kept, like a row starting there.
                        if (allWordStartTime >= rangeStart && allWordStartTime < rangeStart + totalDuration) {
                            rowWord = new RowWord();
                            rowWord.setWord(lyricData.getWords()[lineId][wordId]);
                            rowWord.setWordIndex(wordIndex);
                            rowWord.setWordLen(lyricData.getWords()[lineId][wordId].length());
                            rowWord.setStartTime(lyricData.getWordStartTimes()[lineId][wordId]);
                            rowWord.setLastTime(lyricData.getWordDurations()[lineId][wordId]);
                            rowHead.addRowWord(rowWord);
                            wordIndex++;
                        }
                    }
                    rowHead.setStartTime(startTimes[lineId] - rangeStart);
                    rowHead.setLastTime(lyricData.getRowDurations()[lineId]);
                    // A row whose words all fall outside the window is dropped.
                    if (rowHead.getRowWordList() != null && rowHead.getRowWordList().size() > 0) {
                        rowHeads.add(rowHead);
                    }
                }
            }
        }
    }

    /**
     * Each row becomes [rowStart,rowEnd] followed by <wordStart,duration,0>word for each word,
     * ending in CRLF; rowEnd is relative to the row. Example: a row at 2000 with words (0,400,a)
     * and (400,600,b) gives [2000,1000]<0,400,0>a<400,600,0>b.
     */
    private String formatLyric(final List<RowHead> rowHeads) {
        // Durations are adjusted first, because getRowEndTime reads them when each row line is
        // written.
        fixLastTimes(rowHeads);
        final StringBuilder ret = new StringBuilder();
        appendHeader(ret);
        final StringBuilder temp = new StringBuilder();
        long word_start_time = 0;
        for (RowHead rowHead : rowHeads) {
            if (rowHead.isStartTimeRecord()) {
                word_start_time = getRowEndTime(rowHead);
                temp.append("[");
                temp.append(rowHead.getStartTime());
                temp.append(",");
                temp.append(word_start_time);
                temp.append("]");
                for (RowWord rowWord : rowHead.getRowWordList()) {
                    if (rowWord.isStartTimeSet() && rowWord.isLastTimeSet()) {
                        temp.append("<").append(rowWord.getStartTime()).append(",").append(rowWord.getLastTime()).append(",0>");
                        temp.append(rowWord.getWord());
                    } else {
                        Logger.logError("lyric maker format start time set");
                    }
                }

                temp.append("\r\n");
                ret.append(temp.toString());
                temp.setLength(0);
            } else {
                // Rows without a recorded start time are logged and left out of the output.
                Logger.logError("lyric maker format" + rowHead.isStartTimeRecord());
            }

        }

        Logger.logError("lyric maker format歌词生成结果： " + ret.toString());
        return ret.toString();
    }

    /**
     * Within a row, a word that ends before the next word starts, or has no positive duration, is
     * stretched to the next start when the gap is under 1000; otherwise it is raised to 1000 if
     * shorter. Example: a word at 0 lasting 300, with the next at 800, has a gap of 500 and so
     * gets a duration of 800. Processing stops at the first row without a start time record.
     */
    public void fixLastTimes(List<RowHead> rowHeads) {
        long start_time;
        long last_time;
        long next_start_time;
        for (int i = 0; i < rowHeads.size(); i++) {
            RowHead rowHead = rowHeads.get(i);
            if (!rowHead.isStartTimeRecord()) {
                break;
            }

            List<RowWord> rowWordList = rowHead.getRowWordList();
            for (int j = 0; j < rowWordList.size(); j++) {
                if (j != rowWordList.size() - 1) {
                    RowWord cur_word = rowWordList.get(j);
                    RowWord next_word = rowWordList.get(j + 1);
                    start_time = cur_word.getStartTime(); //拿到本次字的开始时间
                    last_time = cur_word.getLastTime();//拿到之前持续时间
                    next_start_time = next_word.getStartTime(); //拿到下次字开始时间
                    if (last_time <= 0 || start_time + last_time < next_start_time) { //持续时间不大于0或者在下个字开始前就结束
                        if (Math.abs(next_start_time - start_time - last_time) < 1000) {//上一下歌词和下一个距离歌词的间隔
                            long nextTime = next_start_time - start_time;
                            cur_word.setLastTime(nextTime);//重新设置持续时间
                            Logger.logError("lyric maker format 设置连续的持续时间 " + nextTime);
                        } else {
                            if (last_time < 1000) {
                                cur_word.setLastTime(1000);//持续时间
                                Logger.logError("lyric maker format 设置大于一秒的持续时间 " + 1000);
                            }
                        }
                    }


                } else if (i != rowHeads.size() - 1) {//不是最后一行
                    // For the last word of a row with a following row, the row end (relative end
                    // plus row start) is compared with the next row's start. A gap between 200 and
                    // 1000 moves the word's end to 200 before the next row, and a gap of 1000 or
                    // more only lifts a shorter duration to 1000. Example: row at 2000, last word
                    // at 600 lasting 300, next row at 3500 gives a gap of 600, so the duration
                    // becomes 3500-200-2000-600 = 700.
                    RowWord last_word = rowWordList.get(j);
                    long word_end_time = getRowEndTime(rowHead) + rowHead.getStartTime();
                    RowHead next_row = rowHeads.get(i + 1);
                    long last_time_ = last_word.getLastTime();
                    long startTime = next_row.getStartTime();
                    if (word_end_time < startTime) {//本行在下一行开始前结束
                        if (Math.abs(startTime - word_end_time) < 1000) {
                            if (startTime - word_end_time > 200) {
                                long abs = Math.abs(startTime - 200 - rowHead.getStartTime() - last_word.getStartTime()); //下一行开始时间 - 200 - 本行开始时间 - 这个字开始时间
                                last_word.setLastTime(abs);
                                Logger.logError("lyric maker format 设置最后一个字的持续时间连续 " + abs);
                            }
                        } else {
                            if (last_time_ < 1000) {
                                last_word.setLastTime(1000);
                                Logger.logError("lyric maker format 设置最后一个字大于一秒的持续时间 " + 1000);
                            }
                        }

                    }
                } else {
                    // The last word of the last row gets at least 1000, and the method returns
                    // because no rows remain.
                    RowWord rowWord = rowWordList.get(j);
                    if (rowWord.getLastTime() < 1000) {
                        rowWord.setLastTime(1000);
                    }

                    return;
                }
            }
        }
    }


    /**
     * Finds the last word in the leading run of words that have a start time, and returns its
     * start plus duration relative to the row. If the first word has no start time, word 0 is used
     * anyway.
     */
    private long getRowEndTime(RowHead rowHead) {
        long ret = 0;
        int wordIndex = 0;
        for (int i = 0; i < rowHead.getRowWordList().size(); i++) {
            if (rowHead.getRowWord(i).isStartTimeSet()) {
                wordIndex = i;
            } else {
                break;
            }
        }
        final RowWord rowWord = rowHead.getRowWord(wordIndex);
        ret = rowWord.getStartTime() + rowWord.getLastTime();
        return ret;
    }


    /**
     * Artist, title, author, hash and album come from the parsed attributes. The sign and qq tags
     * stay empty, offset is 0, and total is the window length.
     */
    private void appendHeader(final StringBuilder buffer) {
        buffer.append("[id:");
        buffer.append("$00000000");
        buffer.append("]\r\n");

        buffer.append("[ar:");
        buffer.append(lyricData.getAttributes().get("ar"));
        buffer.append("]\r\n");

        buffer.append("[ti:");
        buffer.append(lyricData.getAttributes().get("ti"));
        buffer.append("]\r\n");

        buffer.append("[by:");
        buffer.append(lyricData.getAttributes().get("by"));
        buffer.append("]\r\n");

        buffer.append("[hash:");
        buffer.append(lyricData.getAttributes().get("hash"));
        buffer.append("]\r\n");

        buffer.append("[al:");
        buffer.append(lyricData.getAttributes().get("al"));
        buffer.append("]\r\n");

        buffer.append("[sign:");
        buffer.append("");
        buffer.append("]\r\n");

        buffer.append("[qq:");
        buffer.append("");
        buffer.append("]\r\n");

        buffer.append("[total:");
        buffer.append(totalDuration);
        buffer.append("]\r\n");

        buffer.append("[offset:");
        buffer.append("0");
        buffer.append("]\r\n");

        buffer.append("[language:");
        // NO_WRAP keeps the encoded JSON on the same line as its tag.
        buffer.append(Base64.encodeToString("{\"content\":[],\"version\":1}".getBytes(), Base64.NO_WRAP));
        buffer.append("]\r\n");
    }

}
