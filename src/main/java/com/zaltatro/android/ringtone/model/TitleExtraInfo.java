/*
 * Builds a highlighted title string and a colored pinyin string from keyword positions. The
 * constructor parses two semicolon-separated lists of comma-separated end offsets into int rows.
 * Callers then set the keyword list, the mode flag and the row indices, and call
 * makeHighLightKeywordString. That call fills a title string with one `<font color=…>` run and a
 * per-character colored SpannableString of one pinyin segment. Full mode reads row `index` of
 * mTitleExtraInfoEndPosGroup; simple mode reads a row of mTitleExtraInfoSimpleEndPosGroup per
 * keyword. Both modes record the matched row-index range in mHighLightPos.
 */
package com.zaltatro.android.ringtone.model;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.util.ArrayList;

public class TitleExtraInfo {
    /**
     * Delimiter inside one `;` group. It is read only by the constructor, and field initializers
     * run before the constructor body, so assigning it later never changes the parsed rows.
     */
    public String Symbol = ",";
    /**
     * In full mode this selects both the row of mTitleExtraInfoEndPosGroup and the `;` segment of
     * mTitlePinYin. It must be in range for both, or array indexing throws.
     */
    private int index;// 当前拼音数组的索引
    /**
     * Selects the pinyin segment in simple mode. makeTitleFullSamplePinYin also uses it as a row
     * index into mTitleExtraInfoEndPosGroup.
     */
    private int indexSimple;
    private char[] mTitleArray;// 标题
    private int[][] mTitleExtraInfoEndPosGroup;// 一个标题中的多个"汉字"结束位置组
    private int[][] mTitleExtraInfoSimpleEndPosGroup;
    /**
     * Stays null until a match is found. It holds indices into an end-offset row, not title
     * character offsets.
     */
    private KeyWordPos mHighLightPos;
    private String mHighLightKeywordString = "";// 高亮原字符串
    /**
     * Null until makeHighLightKeywordString runs, and it stays null whenever the keyword list is
     * empty.
     */
    private SpannableString mHighLightPinYinString = null;// 高亮拼音字符串
    private String mTitlePinYin = "";// 标题拼音
    /**
     * The setter replaces this reference, so later changes to the caller's list are seen here.
     */
    private ArrayList<KeyWordPos> mKeyWordPosArray = new ArrayList<KeyWordPos>(0);// 匹配关键字起始和结束位置组
    private boolean mIsTitleExtraInfoSample = false;// 是否使用简单信息

    public TitleExtraInfo(char[] titleArray, String titleExtraInfoEndPos,
                          String titleExtraInfoSimpleEndPos, String TitlePinYin) {
        mTitleArray = titleArray;
        mTitlePinYin = TitlePinYin;
        // Example: "2,5,8;1,3" parses to rows [2,5,8] and [1,3]. An empty string yields one empty
        // entry, and Integer.valueOf then throws NumberFormatException, so both offset strings
        // must be non-empty numeric lists.
        String[] titleExtraInfoEndPosArray = titleExtraInfoEndPos.split(";");

        mTitleExtraInfoEndPosGroup = new int[titleExtraInfoEndPosArray.length][];
        for (int i = 0; i < titleExtraInfoEndPosArray.length; i++) {
            String[] hanziEnd = titleExtraInfoEndPosArray[i].split(Symbol);
            mTitleExtraInfoEndPosGroup[i] = new int[hanziEnd.length];
            for (int j = 0; j < hanziEnd.length; j++) {
                int tempEnd = Integer.valueOf(hanziEnd[j]);
                mTitleExtraInfoEndPosGroup[i][j] = tempEnd;
            }
        }

        // Parsed the same way as the full list. Its row count may differ from the full group's.
        String[] titleExtraInfoSimpleEndPosArray = titleExtraInfoSimpleEndPos
                .split(";");

        mTitleExtraInfoSimpleEndPosGroup = new int[titleExtraInfoSimpleEndPosArray.length][];
        for (int i = 0; i < titleExtraInfoSimpleEndPosArray.length; i++) {
            String[] hanziSimpleEnd = titleExtraInfoSimpleEndPosArray[i]
                    .split(Symbol);
            mTitleExtraInfoSimpleEndPosGroup[i] = new int[hanziSimpleEnd.length];
            for (int j = 0; j < hanziSimpleEnd.length; j++) {
                mTitleExtraInfoSimpleEndPosGroup[i][j] = Integer
                        .valueOf(hanziSimpleEnd[j]);
            }
        }
    }

    /**
     * Returns "" until makeHighLightKeywordString has run.
     */
    public String getHighLightKeywordString() {
        return mHighLightKeywordString;
    }

    public SpannableString getHighLightPinYinString() {
        return mHighLightPinYinString;
    }

    /**
     * 设置高亮显示标题字符串
     */
    private String getTitleExtraInfoHighLightKeywordString() {
        Logger.logDebugTagged("标题", (new String(mTitleArray)));
        StringBuilder hightKeyword = new StringBuilder();
        StringBuilder keyword = new StringBuilder();
        // Each pass starts new builders, so only the last keyword's output survives, unless the
        // range branch returns early.
        for (int k = 0; k < mKeyWordPosArray.size(); k++) {
            hightKeyword = new StringBuilder();
            keyword = new StringBuilder();
            // A keyword whose start equals its end covers a single position.
            if (mKeyWordPosArray.get(k).getStartPos() == mKeyWordPosArray
                    .get(k).getEndPos()) {
                int isFindHightKeywod = -1;
                for (int i = 0; i < mTitleExtraInfoEndPosGroup[index].length; i++) {
                    // The helper returns i itself when any offset in the row is at least i,
                    // otherwise 0, so normally the title character at index i is used. The output
                    // therefore has one title character per row entry.
                    int origialPos = findHighLightKeywordStringPosFromEndPos(
                            mTitleExtraInfoEndPosGroup[index], i);
                    // The flag wraps only the first entry whose end offset reaches the keyword
                    // position; every later entry is appended plain.
                    if (mKeyWordPosArray.get(k).getStartPos() <= mTitleExtraInfoEndPosGroup[index][i]
                            && isFindHightKeywod == -1) {
                        isFindHightKeywod = i;
                        keyword.append("<font color=#EF4D07>");
                        keyword.append(mTitleArray[origialPos]);
                        keyword.append("</font>");
                        hightKeyword.append(keyword.toString());
                        mHighLightPos = new KeyWordPos(i, i);
                    } else {
                        hightKeyword.append(mTitleArray[origialPos]);
                    }
                }
            } else {
                int hightKeywordStartPos = -1;
                int hightKeywordEndPos = -1;
                // Example: row [2,5,8] and keyword 3..6. At i=0, 3<=2 fails. At i=1, 3<=5 sets
                // start index 1, but 6<=5 fails, so the end stays open. At i=2, 3>5 fails and 6<=8
                // sets end index 2, giving mHighLightPos (1,2).
                for (int i = 0; i < mTitleExtraInfoEndPosGroup[index].length; i++) {
                    if (hightKeywordStartPos == -1) {
                        if (mKeyWordPosArray.get(k).getStartPos() <= mTitleExtraInfoEndPosGroup[index][i]) {
                            if (mKeyWordPosArray.get(k).getEndPos() <= mTitleExtraInfoEndPosGroup[index][i]) {
                                hightKeywordEndPos = i;
                                hightKeywordStartPos = i;
                            } else {
                                hightKeywordStartPos = i;
                            }
                        }
                    } else if (hightKeywordStartPos != -1
                            && hightKeywordEndPos == -1) {
                        if (mKeyWordPosArray.get(k).getStartPos() > mTitleExtraInfoEndPosGroup[index][i - 1]) {
                            if (mKeyWordPosArray.get(k).getStartPos() > mTitleExtraInfoEndPosGroup[index][i]
                                    && mKeyWordPosArray.get(k).getEndPos() <= mTitleExtraInfoEndPosGroup[index][i]) {
                                hightKeywordEndPos = hightKeywordStartPos;
                            }
                        } else if (mKeyWordPosArray.get(k).getEndPos() <= mTitleExtraInfoEndPosGroup[index][i]) {
                            hightKeywordEndPos = i;
                        }
                    }
                }

                // If the end was never located, the highlight shrinks to the start entry alone.
                if (hightKeywordStartPos != -1 && hightKeywordEndPos == -1) {
                    hightKeywordEndPos = hightKeywordStartPos;
                }
                if (hightKeywordStartPos >= 0 && hightKeywordEndPos >= 0) {
                    mHighLightPos = new KeyWordPos(hightKeywordStartPos,
                            hightKeywordEndPos);
                    // Both indices pass through the position helper, so they normally stay as row
                    // indices and are used directly as title character indices. With title "ABCD"
                    // and range 1..2 this gives `A<font color=#EF4D07>BC</font>D`.
                    makeTitleFull(
                            hightKeyword,
                            findHighLightKeywordStringPosFromEndPos(
                                    mTitleExtraInfoEndPosGroup[index],
                                    hightKeywordStartPos),
                            findHighLightKeywordStringPosFromEndPos(
                                    mTitleExtraInfoEndPosGroup[index],
                                    hightKeywordEndPos));
                    // Returns at the first keyword whose range is located; the remaining keywords
                    // are not examined.
                    return hightKeyword.toString();
                }
            }
        }
        // Returns "" for an empty keyword list; otherwise it returns the last keyword's
        // single-position output.
        return hightKeyword.toString();
    }

    /**
     * 设置高亮显示拼音字符串
     */
    private SpannableString getTitleExtraInfoHighLightPinYinString() {
        Logger.logDebugTagged("标题", (new String(mTitleArray)));
        // One pinyin segment per `;` group. The chosen `index` must fall within this array.
        String[] mTitlePinYinArray = mTitlePinYin.split(";");

        int isFindTartPinYinWord = index;
        if (mKeyWordPosArray.size() <= 0) {
            return null;
        }

        KeyWordPos keywordPos;
        // Falls back to the first keyword when the list is shorter than `index`.
        if (mKeyWordPosArray.size() > index)
            keywordPos = mKeyWordPosArray.get(index);
        else
            keywordPos = mKeyWordPosArray.get(0);
        SpannableString ss = new SpannableString(
                mTitlePinYinArray[isFindTartPinYinWord]);
        // Each pinyin character gets its own one-character span. It takes the highlight color when
        // its offset appears in the keyword's getHightString list, and the base color otherwise.
        for (int i = 0; i < mTitlePinYinArray[isFindTartPinYinWord].length(); i++) {
            if (isHightString(keywordPos.getHightString().toString(), i)) {
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#9ed122")), i,
                        i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#B8B8B8")), i,
                        i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return ss;
    }

    /**
     * Example: pinyinString "0,1,4" with nowPos 4 returns true. Empty entries such as the middle
     * one in "1,,3" are skipped, and a non-numeric entry throws NumberFormatException.
     */
    private boolean isHightString(String pinyinString, int nowPos) {
        boolean flag = false;
        String[] pinyinStringArr = pinyinString.split(",");
        for (int i = 0; i < pinyinStringArr.length; i++) {
            if (!TextUtils.isEmpty(pinyinStringArr[i])
                    && Integer.parseInt(pinyinStringArr[i]) == nowPos) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Returns ori unchanged when any element of endPos is at least ori, otherwise 0; an empty
     * array also gives 0. Example: with [2,5,8], ori 1 gives 1 and ori 9 gives 0.
     */
    private int findHighLightKeywordStringPosFromEndPos(int[] endPos, int ori) {
        for (int j = 0; j < endPos.length; j++) {
            if (endPos[j] >= ori) {
                return ori;
            }
        }
        return 0;

    }

    /**
     * 设置高亮显示--简单信息--标题字符串
     */
    private String getTitleExtraInfoSampleHighLightKeywordString() {
        Logger.logDebugTagged("标题", (new String(mTitleArray)));
        StringBuilder hightKeyword = new StringBuilder();
        StringBuilder keyword = new StringBuilder();
        // Builders are reset for each keyword and there is no early return. The result is
        // therefore the last keyword's output, and it is "" if that keyword's range is not
        // located.
        for (int k = 0; k < mKeyWordPosArray.size(); k++) {
            hightKeyword = new StringBuilder();
            keyword = new StringBuilder();
            if (mKeyWordPosArray.get(k).getStartPos() == mKeyWordPosArray
                    .get(k).getEndPos()) {
                int isFindHightKeywod = -1;
                // Uses row k, the keyword's own index, and title index i directly, with no
                // position mapping.
                for (int i = 0; i < mTitleExtraInfoSimpleEndPosGroup[k].length; i++) {
                    int origialPos = i;// 简单信息不用位置转化
                    if (mKeyWordPosArray.get(k).getStartPos() <= mTitleExtraInfoSimpleEndPosGroup[k][i]
                            && isFindHightKeywod == -1) {
                        isFindHightKeywod = i;
                        keyword.append("<font color=#EF4D07>");
                        keyword.append(mTitleArray[origialPos]);
                        keyword.append("</font>");
                        hightKeyword.append(keyword.toString());
                        mHighLightPos = new KeyWordPos(i, i);
                    } else {
                        hightKeyword.append(mTitleArray[origialPos]);
                    }
                }
            } else {
                int hightKeywordStartPos = -1;
                int hightKeywordEndPos = -1;
                for (int i = 0; i < mTitleExtraInfoSimpleEndPosGroup[k].length; i++) {
                    if (hightKeywordStartPos == -1) {
                        if (mKeyWordPosArray.get(k).getStartPos() <= mTitleExtraInfoSimpleEndPosGroup[k][i]) {
                            if (mKeyWordPosArray.get(k).getEndPos() <= mTitleExtraInfoSimpleEndPosGroup[k][i]) {
                                hightKeywordEndPos = i;
                                hightKeywordStartPos = i;
                            } else {
                                hightKeywordStartPos = i;
                            }
                        }
                    } else if (hightKeywordStartPos != -1
                            && hightKeywordEndPos == -1) {
                        // Example: row [1,3,6] and keyword 2..5. At i=1, 2<=3 sets start index 1,
                        // but 5<=3 fails. At i=2, the first test sets end to the start index 1,
                        // and then 5>3 && 5<=6 overrides it to 2, giving range 1..2.
                        if (mKeyWordPosArray.get(k).getStartPos() <= mTitleExtraInfoSimpleEndPosGroup[k][i]) {
                            if (mKeyWordPosArray.get(k).getEndPos() <= mTitleExtraInfoSimpleEndPosGroup[k][i]) {
                                hightKeywordEndPos = hightKeywordStartPos;
                            }
                        }
                        if (mKeyWordPosArray.get(k).getEndPos() > mTitleExtraInfoSimpleEndPosGroup[k][i - 1]
                                && mKeyWordPosArray.get(k).getEndPos() <= mTitleExtraInfoSimpleEndPosGroup[k][i]) {
                            hightKeywordEndPos = i;
                        }
                    }
                }
                // Unlike full mode, an unlocated end is not replaced by the start, so no highlight
                // is written.
                if (hightKeywordStartPos >= 0 && hightKeywordEndPos >= 0) {
                    mHighLightPos = new KeyWordPos(hightKeywordStartPos,
                            hightKeywordEndPos);
                    makeTitleFullSample(hightKeyword, hightKeywordStartPos,
                            hightKeywordEndPos);
                }
            }
        }
        return hightKeyword.toString();
    }

    /**
     * 设置高亮显示--简单信息--拼音字符串
     */
    private SpannableString getTitleExtraInfoSampleHighLightPinYinString() {
        Logger.logDebugTagged("标题", (new String(mTitleArray)));

        // Falls back to the first keyword when the list is shorter than indexSimple.
        int isFindTartPinYinWord = indexSimple;
        if (mKeyWordPosArray.size() <= 0) {
            return null;
        }

        KeyWordPos keywordPos;
        if (mKeyWordPosArray.size() > indexSimple)
            keywordPos = mKeyWordPosArray.get(indexSimple);
        else
            keywordPos = mKeyWordPosArray.get(0);
        return makeTitleFullSamplePinYin(isFindTartPinYinWord,
                keywordPos.getStartPos(), keywordPos.getEndPos());
    }

    /**
     * Appends after any existing builder content. start and end must satisfy 0 <= start <= end <
     * title length, or mTitleArray indexing throws.
     */
    private void makeTitleFull(StringBuilder result, int start, int end) {
        for (int i = 0; i < start; i++) {
            result.append(mTitleArray[i]);
        }
        result.append("<font color=#EF4D07>");
        for (int i = start; i <= end; i++) {
            result.append(mTitleArray[i]);
        }
        result.append("</font>");
        for (int i = end + 1; i < mTitleArray.length; i++) {
            result.append(mTitleArray[i]);
        }
    }

    private void makeTitleFullSample(StringBuilder result, int start, int end) {
        for (int i = 0; i < start; i++) {
            result.append(mTitleArray[i]);
        }
        result.append("<font color=#EF4D07>");
        for (int i = start; i <= end; i++) {
            result.append(mTitleArray[i]);
        }
        result.append("</font>");
        for (int i = end + 1; i < mTitleArray.length; i++) {
            result.append(mTitleArray[i]);
        }
    }

    /**
     * Example: row [1,4,7] with range 1..2. The prefix loop recolors 0..2 with the base color and
     * moves the cursor to 2. The highlight loop colors character 2 and moves to 5, then colors
     * character 5 and moves to 8. For "abcdefgh", 'c' and 'f' are highlighted.
     */
    private SpannableString makeTitleFullSamplePinYin(int isFindTartPinYinWord,
                                                      int hightKeywordStartPos, int hightKeywordEndPos) {
        String[] mTitlePinYinArray = mTitlePinYin.split(";");
        SpannableString ss = new SpannableString(
                mTitlePinYinArray[isFindTartPinYinWord]);
        // Base color over the whole segment first, so characters outside the loops still get a
        // color.
        ss.setSpan(
                new ForegroundColorSpan(Color.parseColor("#B8B8B8")),
                0,
                mTitlePinYinArray[isFindTartPinYinWord].length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int pinyinColorSpanStart = 0;
        int realHighLightStart = 0;
        int realHighLightEnd = 0;
        for (int i = 0; i < hightKeywordStartPos; i++) {
            // Reads end offsets from row isFindTartPinYinWord of the full group, even in simple
            // mode.
            realHighLightStart = mTitleExtraInfoEndPosGroup[isFindTartPinYinWord][i];
            ss.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#B8B8B8")),
                    pinyinColorSpanStart,
                    realHighLightStart + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pinyinColorSpanStart = realHighLightStart + 1;

        }
        for (int i = hightKeywordStartPos; i <= hightKeywordEndPos; i++) {
            realHighLightEnd = mTitleExtraInfoEndPosGroup[isFindTartPinYinWord][i];
            // Only the first character after each preceding end offset is colored, one per entry
            // in the range.
            ss.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#9ed122")),
                    pinyinColorSpanStart,
                    pinyinColorSpanStart + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pinyinColorSpanStart = realHighLightEnd + 1;

        }
        return ss;
    }

    public void setKeyWordPosArray(ArrayList<KeyWordPos> keyWordPosArray) {
        mKeyWordPosArray = keyWordPosArray;
    }

    public void setIsTitleExtraInfoSample(boolean isTitleExtraInfoSample) {
        mIsTitleExtraInfoSample = isTitleExtraInfoSample;
    }

    /**
     * Call this only after setKeyWordPosArray, setIsTitleExtraInfoSample and the index setters.
     * Both getters read what it stores.
     */
    public void makeHighLightKeywordString() {
        if (mIsTitleExtraInfoSample) {
            mHighLightKeywordString = getTitleExtraInfoSampleHighLightKeywordString();
            mHighLightPinYinString = getTitleExtraInfoSampleHighLightPinYinString();
        } else {
            mHighLightKeywordString = getTitleExtraInfoHighLightKeywordString();
            mHighLightPinYinString = getTitleExtraInfoHighLightPinYinString();
        }
    }

    public KeyWordPos getHighLightPos() {
        return mHighLightPos;
    }

    /**
     * Returns the parsed array itself, not a copy.
     */
    public int[][] getmTitleExtraInfoEndPosGroup() {
        return mTitleExtraInfoEndPosGroup;
    }

    public int getTitleExtraInfoEndPosIndex() {
        return index;
    }

    public void setTitleExtraInfoEndPosIndex(int index) {
        this.index = index;
    }

    public int getTitleExtraInfoEndPosIndexSimple() {
        return indexSimple;
    }

    public void setTitleExtraInfoEndPosIndexSimple(int index) {
        this.indexSimple = index;
    }

}
