/*
 * Lyric view that lets the user choose a practice section: it keeps a list of time sections, maps
 * the chosen one onto a band of cells, tints those cells and reports changes to other screens
 * through EventBus IndexedValues posts. Callers supply the sections, the first play time and the
 * mode. Work that needs cell geometry runs at once if cells are already measured, or, after
 * markSectionFailed, from onAfterCellMeasure. Scrolling moves showSectionIndex to the section
 * under the highlight line and onSlidingStop commits it with a reset event. In edit mode
 * updateEditRange turns a dragged span into one rebuilt section, and PracticeWordDrawer paints
 * word marks on cells in the saved range.
 */
package com.zaltatro.android.ringtone.lyric.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.zaltatro.android.ringtone.lyric.entity.PracticeWordEntity;
import com.zaltatro.android.ringtone.lyric.entity.Section;
import com.zaltatro.android.ringtone.lyric.model.IndexedValues;
import com.zaltatro.android.ringtone.lyric.util.LyricSections;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.CollectionUtil;
import com.zaltatro.android.ringtone.util.DensityUtil;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric3.EventLyricView;
import com.zaltatro.framework.lyric3.KtvBaseLyricView;
import com.zaltatro.framework.lyric3.cell.LyricCellView;
import com.zaltatro.framework.lyric3.util.DrawerMode;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌词view 增加歌词选择效果
 */
public class PracticeLyricView extends KtvBaseLyricView implements EventLyricView.OnKtvLyricSlidingListener, EventLyricView.OnKtvLyricClickListener {
    /**
     * Possible values for mode; the code only ever compares mode against modeEdit, so any other
     * value behaves like view mode.
     */
    public final int modeView = 0;
    public final int modeEdit = 1;
    public final String logTag = "LyricPartChooseView";
    public final int defaultCellCount = 9;
    private int mode = 0;
    private int highlightColor;
    private int normalColor;
    private int sectionColor;
    private int editColor;
    //selectSectionIndex是已确定选中的片段下标，showSectionIndex是当前显示需要高亮的片段下标
    private int selectSectionIndex;
    //确定显示的区域，滑动歌词会改变
    private int showSectionIndex;
    private List<Section> sections;
    private List<Section> cachedSections;
    /**
     * Set by the first onDraw; before that postRefreshEvent falls back to defaultCellLocation when
     * the measured cell position is still 0.
     */
    private boolean drawn;
    /**
     * Set when edit starts while a scroll-to-time is still pending, and consumed by the next
     * onSlidingStop.
     */
    private boolean pendingSlideSkip;
    /**
     * Cell indices of the first and last cell covering the shown section, filled by
     * updateShowRange.
     */
    private int showStartSectionIndex = 0;
    private int showEndSectionIndex = 0;
    /**
     * Snapshot of the show range taken by setSelectSection; setupCellDrawer and onCellClick test
     * cells against it.
     */
    private int savedStartSectionIndex = 0;
    private int savedEndSectionIndex = 0;
    /**
     * Tells onAfterCellMeasure to rebuild sections from cell indices on the first measure.
     */
    private boolean sectionFailed;
    private boolean inEdit;
    private boolean freezeScroll;
    /**
     * Distance below highlightLineY at which onLyricScrolled probes for the current cell, 21dp.
     */
    private float margin;
    /**
     * Cell indices under the edges of the dragged edit span; reset to 0 when edit ends.
     */
    private int startEditIndex = 0;
    private int endEditIndex = 0;
    private PracticeWordDrawer wordDrawer;
    private boolean cellMeasured;
    /**
     * Cell last found under the probe point; -1 until the first scroll finds one.
     */
    private int lastCellIndex = -1;
    /**
     * First cell and cell count that rebuildSection turns back into a time range.
     */
    private int sectionStartCell;
    private int sectionCellCount;
    /**
     * When on, updatePlayTime feeds fixedTime to the base class instead of the real stamp.
     */
    private boolean useFixedTime;
    private long fixedTime;
    private long firstPlayTime;

    public PracticeLyricView(Context context) {
        super(context);
        initViews();
    }

    public PracticeLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PracticeLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        selectSectionIndex = 0;
        showSectionIndex = 0;
        sectionStartCell = 0;
        inEdit = false;
        freezeScroll = false;
        useFixedTime = false;
        drawn = false;
        pendingSlideSkip = false;
        sectionCellCount = 9;
        highlightColor = Color.parseColor("#FF5A5F");
        normalColor = Color.parseColor("#333333");
        sectionColor = Color.parseColor("#999999");
        editColor = Color.parseColor("#3A7BD5");
        setOnKtvLyricSlidingListener(this);
        setOnKtvLyricClickListener(this);
        cachedSections = new ArrayList<>();
        sections = new ArrayList<>();
        wordDrawer = new PracticeWordDrawer(getContext());
        margin = DensityUtil.dpToPx(getContext(), 21);
    }

    public void setPracticeWordList(List<PracticeWordEntity> practiceWordEntityList) {
        wordDrawer.setWordList(practiceWordEntityList);
    }

    public void setMode(int currentMode) {
        mode = currentMode;
    }

    /**
     * Shares the caller's list rather than copying it, and rebuildSection later clears and refills
     * it in place. The list must not be empty, because the first section gives the default cell
     * span. For example, if section 0 starts in cell 3 and ends in cell 8, then sectionStartCell
     * is 3 and sectionCellCount is 5.
     */
    public void setDefaultSection(List<Section> section) {
        sections = section;
        LyricCellView startCell = findCellByTime(section.get(0).getStart());
        if (startCell != null) {
            sectionStartCell = startCell.index;
        } else {
            sectionStartCell = 0;
        }

        LyricCellView endCell = findCellByTime(section.get(0).getEnd());
        if (endCell != null) {
            sectionCellCount = endCell.index - sectionStartCell;
        } else {
            // End time not found in any cell: the span runs to the last cell.
            sectionCellCount = cellViews.size() - sectionStartCell;
        }
        showSectionIndex = 0;

        // Before the first measure, cells have no positions, so notifying and refreshing is left
        // for later.
        if (this.cellMeasured) {
            notifySectionSet("setDefaultSection", this.firstPlayTime);
            refreshSectionView();
        }
    }

    /**
     * Finds the section containing initTime and fits the show range to it. The reset event that
     * follows is built from showSectionIndex, so callers set that index first.
     */
    public void notifySectionSet(String tag, long initTime) {
        int selectSectionIndex = LyricSections.findSectionIndex(sections, initTime);
        updateShowRange(sections.get(selectSectionIndex));
        postResetEvent();
        Logger.logDebugTagged(logTag, "notifySectionSet " + "tag:" + tag + " " +
                "" + "mSelectSectionIndex:" + this.selectSectionIndex + " mShowStartSectionIndex:" + showStartSectionIndex + " mShowEndSectionIndex:" +
                showEndSectionIndex + " time:" + initTime + " mShowSectionIndex:" + showSectionIndex);
    }

    /**
     * The shown and selected section become the one containing the start time of the cell under
     * the edit start.
     */
    public void finishEdit() {
        LyricCellView showStartCell = getCellAt(startEditIndex);
        showSectionIndex = LyricSections.findSectionIndex(sections, showStartCell.getStartTime());
        setSelectSection(showSectionIndex);
        Logger.logDebugTagged(logTag, "setEditStop mSelectSectionIndex:" + selectSectionIndex + " " + "mInitTime:" + firstPlayTime + " mStartEditIndex:" + startEditIndex);
    }

    public LyricCellView getStartEditCellView() {
        return getCellAt(startEditIndex);
    }

    public Section getShowSection() {
        Section section = sections.get(showSectionIndex);
        Log.d("", "getShowSection:" + showSectionIndex + " section:" + section.toString());
        return section;
    }

    /**
     * Scans all cells, and the last match wins for each edge. A cell holds the start when start is
     * in [cellStart, cellEnd), and holds the end when cellStart < end and end is at most cellEnd
     * or spanEnd. For example, with cells [0,1000), [1000,2500) and [2500,4000), section 1200–3000
     * gives start 1 and end 2. If nothing matches, the previous indices stay. cellViews must not
     * be empty.
     */
    private void updateShowRange(Section selectSection) {
        for (int i = 0; i < cellViews.size(); i++) {
            LyricCellView cell = cellViews.get(i);
            if (cell != null && (cell.getStartTime() <= selectSection.getStart() && selectSection.getStart() < cell.getEndTime())) {
                showStartSectionIndex = i;
            }
            if (cell != null && (cell.getStartTime() < selectSection.getEnd() && (selectSection.getEnd() <= cell.getEndTime() ||
                    selectSection
                            .getEnd() <= cell.getSpanEndTime()))) {
                showEndSectionIndex = i;
            }
        }
        //片段超出歌词首尾时，取首行或末行
        if (selectSection.getStart() <= cellViews.get(0).getStartTime()) {
            showStartSectionIndex = 0;
        }
        if (selectSection.getEnd() >= cellViews.get(cellViews.size() - 1).getSpanEndTime()) {
            showEndSectionIndex = cellViews.size() - 1;
        }

    }

    private void postResetEvent() {
        Section selectSection = sections.get(showSectionIndex);
        long startTime = selectSection.getStart();
        // Clips the end to the last lyric end when that value is positive and earlier. For
        // example, a section ending at 65000 with lyrics ending at 60000 posts 60000.
        long endTime = selectSection.getEnd() > LyricSections.getLastLyricEnd() && LyricSections.getLastLyricEnd() > 0 ? LyricSections.getLastLyricEnd() :
                selectSection.getEnd();
        Logger.logDebugTagged(logTag, "postResetEvent startTime:" + startTime + " endTime:" + endTime);
        // Event 291 carries start, end, the shown section index and the last cell index of the
        // shown range.
        EventBus.getDefault().post(new IndexedValues(291,
                new Object[]{startTime, endTime, showSectionIndex, showEndSectionIndex}));
    }


    //通知声音歌词刷新，挪动页面布局
    private void postRefreshEvent() {
        // Not sent in edit mode. Otherwise event 295 carries the top of the section band within
        // the view and that top plus the band height.
        if (mode != modeEdit) {
            int sectionPositionCellView = (int) getCellRectLocationInView();
            if (sectionPositionCellView == 0 && !drawn) {
                sectionPositionCellView = (int) defaultCellLocation;
            }
            int sectionViewHeight = (int) (sectionPositionCellView + getCellRectHeight());

            EventBus.getDefault().post(new IndexedValues(295,
                    new Object[]{sectionPositionCellView, sectionViewHeight}));
        }
    }

    public int getTopOffset(int sectionViewHeight) {
        // Distance from the view top to the highlight line minus half the section height, clamped
        // at 0. For example, a line at 400, a scroll of 100 and a height of 200 give 200.
        int topY = (int) (highlightLineY - scrollOffset - sectionViewHeight / 2);
        return (topY < 0) ? 0 : topY;
    }

    public int getBottomOffset(int sectionViewHeight) {
        // Space left below the last cell, measured from the highlight line after the scroll
        // offset, minus half the section height, clamped at 0.
        int topY = getHeight() - (int) (highlightLineY - scrollOffset + getCellsHeight(0, getCellViewCount() - 1)) - sectionViewHeight / 2;
        return (topY >= 0) ? topY : 0;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawn = true;
    }

    @Override
    protected void setupCellDrawer(LyricCellView cell) {
        // The base drawer is used unless all of these hold: edit mode, the cell inside the saved
        // range, and either the cell before currentCellIndex or fixed time on. Only then does the
        // word drawer mark practice words, with drawer mode set to CUSTOM.
        if (cell.index >= currentCellIndex && !this.useFixedTime || savedStartSectionIndex > cell.index || savedEndSectionIndex < cell
                .index || mode != modeEdit) {
            super.setupCellDrawer(cell);
        } else {
            setDrawer(this.wordDrawer);
            cell.drawerMode = DrawerMode.CUSTOM;
            wordDrawer.setSelectedIndex(cell.index);
        }
    }


    @Override
    protected boolean shouldDrawHighlight() {
        return true;
    }

    @Override
    protected int getCellTextColor(LyricCellView cell) {
        // In edit mode a cell is highlighted when it starts no earlier than the start edit cell
        // and its span ends no later than the span of the end edit cell. Otherwise it is
        // highlighted when it lies inside the selected section, using either its end or its span
        // end. A missing or out-of-range selection leaves every cell normal.
        if (inEdit) {
            LyricCellView startCell = getCellAt(startEditIndex);
            LyricCellView endCell = getCellAt(endEditIndex);
            if (startCell.getStartTime() <= cell.getStartTime() && cell.getSpanEndTime() <= endCell.getSpanEndTime()) {
                return highlightColor;
            }
        } else {
            if (CollectionUtil.isEmpty(sections) || selectSectionIndex >= sections.size() || selectSectionIndex < 0) {
                return normalColor;
            }
            Section selectSection = sections.get(selectSectionIndex);
            //选中区域做高亮处理
            if (selectSection.getStart() <= cell.getStartTime() && (cell.getEndTime() <= selectSection.getEnd() || cell.getSpanEndTime()
                    <= selectSection.getEnd())) {
                return highlightColor;
            }
        }
        return normalColor;
    }

    @Override
    protected int getCellHighlightColor(LyricCellView cell) {
        // Inside the edit span the highlight color is used; outside it, the base text color is
        // used so that progress is not shown.
        if (inEdit) {
            LyricCellView startCell = getCellAt(startEditIndex);
            LyricCellView endCell = getCellAt(endEditIndex);
            if (startCell.getStartTime() <= cell.getStartTime() && cell.getSpanEndTime() <= endCell.getSpanEndTime()) {
                return highlightColor;
            }
            return super.getCellTextColor(cell);
        }
        return super.getCellHighlightColor(cell);
    }

    @Override
    protected int getCellSectionColor(LyricCellView cell) {
        if (inEdit) {
            LyricCellView startCell = getCellAt(startEditIndex);
            LyricCellView endCell = getCellAt(endEditIndex);
            if (startCell.getStartTime() <= cell.getStartTime() && cell.getSpanEndTime() <= endCell.getSpanEndTime()) {
                return sectionColor;
            }
        } else {
            if (CollectionUtil.isEmpty(sections) || selectSectionIndex >= sections.size() || selectSectionIndex < 0) {
                return sectionColor;
            }
            Section selectSection = sections.get(selectSectionIndex);
            if (selectSection.getStart() <= cell.getStartTime() && (cell.getEndTime() <= selectSection.getEnd() || cell.getSpanEndTime()
                    <= selectSection.getEnd())) {
                return sectionColor;
            }
        }
        return sectionColor;
    }

    @Override
    protected boolean shouldResumeAutoScroll() {
        return false;
    }

    @Override
    public boolean isLineClickEnabled() {
        return false;
    }


    /**
     * If cells are not measured yet, only the flag is set and onAfterCellMeasure does the rebuild.
     */
    public void markSectionFailedAndRefresh() {
        this.sectionFailed = true;
        if (this.cellMeasured) {
            updateBeginShowSection();
            notifySectionSet("getSectionFail", this.firstPlayTime);
            refreshSectionView();

        }
    }

    /**
     * Order matters: the band is placed from the current show range before cells refresh, then
     * event 308 and the position event follow.
     */
    public void refreshSectionView() {
        applyRangeHighlight();
        refreshCells();
        EventBus.getDefault().post(new IndexedValues(308));

        postRefreshEvent();
    }

    private void updateBeginShowSection() {
        // The shown section becomes the one containing the first play time.
        showSectionIndex = LyricSections.findSectionIndex(this.sections, firstPlayTime);
        Logger.logDebugTagged(logTag, "updateBeginShowSection " + "mShowSectionIndex:" + showSectionIndex);
    }

    private void rebuildSection() {
        // Replaces all sections with one section spanning cells sectionStartCell through
        // sectionStartCell + sectionCellCount − 1.
        Section section = LyricSections.getSectionRangeByCells(this.sectionStartCell, this.sectionStartCell + this.sectionCellCount -
                1, this);
        sections.clear();
        sections.add(section);
    }

    public void scrollToCell(int cellIndex) {
        LyricCellView target = cellViews.get(cellIndex);
        if (target != null) {
            float topY = target.getTopY();
            scrollToTime(target.getStartTime());
            // The vertical adjustment is skipped for cells whose duration is 1ms or less.
            if (target.getDuration() > 1L) {
                scrollToY(topY - scrollOffset, false);
            }
        }
    }

    @Override
    protected void onAfterCellMeasure() {
        super.onAfterCellMeasure();
        // Runs only on the first measure, because cellMeasured is set just after.
        if (this.sectionFailed && !this.cellMeasured) {
            rebuildSection();
            updateBeginShowSection();
            notifySectionSet("onAfterCellMeasure", firstPlayTime);
            refreshSectionView();
        }
        this.cellMeasured = true;
    }

    public void applyRangeHighlight() {
        LyricCellView startCell = getCellAt(showStartSectionIndex);
        LyricCellView endCell = getCellAt(showEndSectionIndex);
        // Band spans from the top of the first shown cell to the bottom of the last one.
        setHighlightRange(startCell.getTopY(), endCell.getBottomY(), editColor);
    }

    @Override
    public void setLanguage(Language language) {
        super.setLanguage(language);
        // applyRangeHighlight reads cells, so it only runs when lyrics are loaded.
        if (hasLyric()) {
            applyRangeHighlight();
        }
    }

    @Override
    protected void onLyricScrolled(float currentStamp) {
        // A stamp of 0 is ignored. The probe point sits margin below the highlight line, and while
        // it stays in lastCellIndex only the position event is sent.
        if (currentStamp != 0) {
            //仍在上次定位的行内，只通知刷新
            if (this.isInCell(highlightLineY + this.margin, this.lastCellIndex)) {
                postRefreshEvent();
            } else {
                // This local value shadows the field and is only stored once a cell is found.
                int lastCellIndex = getCellIndexAt(0.0F, highlightLineY + this.margin);
                LyricCellView currentCell = getCellAt(lastCellIndex);
                if (currentCell == null) {
                    postRefreshEvent();
                } else {
                    this.lastCellIndex = lastCellIndex;
                    int currentSelectSectionIndex = LyricSections.findSectionIndex(sections, currentCell.getStartTime());
                    // The band jumps to a new section only during a user slide or fling outside
                    // edit; the scroll stops at that section's edge. The shown index is updated in
                    // every case.
                    if (currentSelectSectionIndex != this.showSectionIndex && (isSliding() || isFlinging()) &&
                            !inEdit) {
                        stopScroll();
                        updateShowRange(sections.get(currentSelectSectionIndex));
                        applyRangeHighlight();
                    }

                    this.showSectionIndex = currentSelectSectionIndex;
                    postRefreshEvent();
                }
            }
        }
    }


    public void setFirstPlayTime(long initPlayTime) {
        this.firstPlayTime = initPlayTime;
    }

    @Override
    public void onSliding(long stamp) {

    }

    @Override
    public void updatePlayTime(long stamp) {
        if (this.useFixedTime) {
            super.updatePlayTime(this.fixedTime);
        } else {
            super.updatePlayTime(stamp);
        }
    }

    @Override
    public void onSlidingStart() {
        EventBus.getDefault().post(new IndexedValues(306));
    }


    @Override
    public void onSlidingStop(long stampMs, boolean fling) {
        Logger.logDebugTagged(logTag, "onSlidingStop " + "mSelectSectionIndex:" + selectSectionIndex + " " +
                "mShowSectionIndex:" + showSectionIndex + "" + inEdit + "" + " fling:" + fling);
        // Edit sliding posts nothing. Otherwise a shown section that differs from the selected one
        // gets a fresh range and a reset event; event 294 is posted either way, and auto scroll
        // resumes 1.5s later.
        if (!inEdit) {
            boolean needPause = true;
            if (pendingSlideSkip) {
                pendingSlideSkip = false;
                needPause = false;
            }
            if (selectSectionIndex != showSectionIndex && showSectionIndex < sections.size()) {
                updateShowRange(sections.get(showSectionIndex));
                postResetEvent();
                EventBus.getDefault().post(new IndexedValues(294,
                        new Object[]{}));
            } else {
                EventBus.getDefault().post(new IndexedValues(294,
                        new Object[]{}));
            }
            scheduleAutoHide();
        }
    }

    public void setSelectSection(int index) {
        // Indices at or past the section count are ignored. The resulting cell range is also saved
        // as the range the word drawer and click handling use.
        if (index < sections.size()) {
            this.selectSectionIndex = index;
            this.showSectionIndex = index;
            updateShowRange(sections.get(this.selectSectionIndex));
            this.savedStartSectionIndex = showStartSectionIndex;
            this.savedEndSectionIndex = showEndSectionIndex;
        }
    }

    @Override
    protected int getFirstVisibleIndex(int screenWidth) {
        // Visible indices come from the cells at the top and bottom edges; the width is not used.
        return getCellIndexAt(0.0F, 0.0F);
    }

    @Override
    protected int getLastVisibleIndex(int screenWidth) {
        return getCellIndexAt(0.0F, getHeight());
    }

    @Override
    protected boolean isEdgeFadeEnabled() {
        return false;
    }

    @Override
    protected boolean isScrollFrozen() {
        return this.freezeScroll;
    }


    @Override
    public LyricCellView findCellByTime(long ctime) {
        if (cellViews == null || cellViews.size() == 0) return null;
        for (int lineNumber = 0; lineNumber < cellViews.size(); lineNumber++) {
            LyricCellView cell = cellViews.get(lineNumber);
            // Half-open match on [start, spanEnd), the first cell wins, and null when no cell
            // covers the time.
            if (cell != null && cell.getStartTime() <= ctime && ctime < cell.getSpanEndTime()) {
                return cell;
            }
        }
        return null;
    }

    public void updateEditRange(float startX, float endX) {
        if (!inEdit) {
            return;
        }
        // Converts view positions into the band's coordinates by removing the highlight line and
        // adding back the scroll offset.
        setHighlightRange(startX - highlightLineY + scrollOffset, endX - highlightLineY + scrollOffset, editColor);
        // Probes 15dp inside each edge, so a cell the edge barely touches is left out.
        startEditIndex = getCellIndexAt(0.0F,
                startX + DensityUtil.dpToPx(getContext(), 15));
        endEditIndex = getCellIndexAt(0.0F, endX - DensityUtil.dpToPx(getContext(), 15));
        sectionStartCell = startEditIndex;
        // Inclusive count, with at least one cell. For example, indices 4 and 6 give 3 cells; if
        // the end index falls before the start, the count becomes 1.
        sectionCellCount = endEditIndex - startEditIndex + 1;
        if (sectionCellCount < 1) {
            sectionCellCount = 1;
        }
        rebuildSection();
        invalidate();
    }

    public void scheduleAutoHide() {
        resumeAutoScrollDelayed(1500L);
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        // Leaving edit resets the edit indices to 0, so color checks made in edit mode start from
        // cell 0.
        if (inEdit && isScrollToTimePending()) {
            pendingSlideSkip = true;
        }
        if (!inEdit) {
            startEditIndex = 0;
            endEditIndex = 0;
        }
    }


    public boolean isInEdit() {
        return this.inEdit;
    }

    public void setFreezeScroll(boolean freezeScroll) {
        this.freezeScroll = freezeScroll;
    }

    public int getSelectSectionIndex() {
        return selectSectionIndex;
    }

    public int getShowStartSectionIndex() {
        return this.showStartSectionIndex;
    }

    public int getShowEndSectionIndex() {
        return this.showEndSectionIndex;
    }

    public void markSectionFailed() {
        this.sectionFailed = true;
    }

    @Override
    public void onCellLongClick(int i) {

    }

    @Override
    public void onCellClick(int i) {
        // Event 309 is sent only for clicks outside edit on cells strictly between the saved
        // bounds, and only while the shown range starts where the saved one does. For example,
        // with a saved range of 3..7, only cells 4, 5 and 6 count.
        if (!isInEdit() && i > savedStartSectionIndex && i < savedEndSectionIndex && savedStartSectionIndex == showStartSectionIndex) {
            EventBus.getDefault().post(new IndexedValues(309));
        }
    }
}
