package com.zaltatro.framework.lyric3.cell;

import com.zaltatro.framework.lyric3.util.DrawerMode;

/**
 * One row of a cell-based lyric view: its time span and where it lies in the view's content.
 */
public class LyricCellView {
    public int index;
    public DrawerMode drawerMode = DrawerMode.NORMAL;
    public final LyricCellData cellData;

    private final long startTime;
    private final long endTime;
    private final long nextStartTime;
    private float topY;
    private float cellHeight;
    private float baselineOffset;

    public LyricCellView(int index, LyricCellData cellData, long startTime, long endTime, long nextStartTime) {
        this.index = index;
        this.cellData = cellData;
        this.startTime = startTime;
        this.endTime = endTime;
        this.nextStartTime = nextStartTime;
    }

    public void layout(float topY, float cellHeight, float baselineOffset) {
        this.topY = topY;
        this.cellHeight = cellHeight;
        this.baselineOffset = baselineOffset;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * The end of the row or, when the next row starts later, the start of the next row.
     */
    public long getSpanEndTime() {
        return Math.max(endTime, nextStartTime);
    }

    /**
     * The row end stretched to the start of the next row (the row's own end for the last row).
     */
    public long getExtendedEndTime() {
        return nextStartTime > 0 ? nextStartTime : endTime;
    }

    public long getDuration() {
        return endTime - startTime;
    }

    public float getTopY() {
        return topY;
    }

    public float getBottomY() {
        return topY + cellHeight;
    }

    public int getOffset() {
        return (int) topY;
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public float getBaselineOffset() {
        return baselineOffset;
    }

    public boolean isVisible() {
        return cellHeight > 0;
    }
}
