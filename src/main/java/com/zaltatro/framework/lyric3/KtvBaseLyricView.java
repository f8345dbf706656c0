/*
 * Adds play following to the touch view. Each onDraw sets the highlight line, either the custom
 * offset or a third of the height. While auto scroll is on and no finger is down, it also sets
 * scrollOffset to the current cell's top, so that cell sits on the line. Content y maps to view y
 * as contentY + highlightLineY - scrollOffset, and the range band, visibility and hit queries all
 * use that mapping. scrollToY turns auto scroll off and posts resumeAutoScroll to turn it back on
 * after 1.5 s; stopScroll turns it off and cancels that post.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.cell.LyricCellView;
import com.zaltatro.framework.lyric3.util.StartOffsetMode;

/**
 * The karaoke lyric view: follows the play time by scrolling the current cell to the highlight
 * line (after a drag, once auto scrolling resumes), and can mark a range of the content.
 */
public class KtvBaseLyricView extends EventLyricView {
    private StartOffsetMode startOffsetMode = StartOffsetMode.DEFAULT;
    private float customStartOffset;
    private boolean autoScroll = true;
    /**
     * Set by scrollToTime and cleared by the next onDraw that aligns the current cell under auto
     * scroll.
     */
    private boolean scrollToTimePending;
    /**
     * rangeTop and rangeBottom are content coordinates; the band is drawn only when bottom exceeds
     * top, so the default 0 and 0 draw nothing.
     */
    private float rangeTop;
    private float rangeBottom;
    private int rangeColor;
    private final Paint rangePaint = new Paint();
    /**
     * Runs on the UI thread through postDelayed; the invalidate makes the next draw snap the
     * current cell back to the highlight line.
     */
    private final Runnable resumeAutoScroll = new Runnable() {
        @Override
        public void run() {
            autoScroll = true;
            invalidate();
        }
    };

    public KtvBaseLyricView(Context context) {
        super(context);
    }

    public KtvBaseLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KtvBaseLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStartOffsetMode(StartOffsetMode mode) {
        startOffsetMode = mode;
        invalidate();
    }

    public void setCustomStartOffset(float offset) {
        customStartOffset = offset;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a view 900 pixels tall puts the default highlight line at y 300.
        defaultCellLocation = h / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed on every draw, so a mode or offset change takes effect once its setter
        // invalidates.
        highlightLineY = startOffsetMode == StartOffsetMode.CUSTOM ? customStartOffset : defaultCellLocation;
        LyricCellView current = getCellAt(currentCellIndex);
        // The isInTouch check keeps follow scrolling from fighting a finger held on the lyrics;
        // scrollOffset = topY puts the cell top at highlightLineY, since view y = topY +
        // highlightLineY - scrollOffset.
        if (autoScroll && !isInTouch() && current != null) {
            scrollOffset = current.getTopY();
            scrollToTimePending = false;
        }
        if (rangeBottom > rangeTop) {
            rangePaint.setColor(rangeColor);
            canvas.drawRect(0, rangeTop + highlightLineY - scrollOffset, getWidth(),
                    rangeBottom + highlightLineY - scrollOffset, rangePaint);
        }
        super.onDraw(canvas);
    }

    public void setPlayCellBig(boolean big) {
        invalidate();
    }

    public void setCanFling(boolean canFling) {
    }

    public void setFadeMode(boolean fadeMode) {
    }

    public void setNeedRenderInTouch(boolean needRenderInTouch) {
    }

    public boolean isFlinging() {
        return false;
    }

    public boolean isScrollToTimePending() {
        return scrollToTimePending;
    }

    protected boolean shouldResumeAutoScroll() {
        return true;
    }

    public void stopScroll() {
        // Cancelling the pending resume keeps an earlier scrollToY from turning auto scroll back
        // on later.
        autoScroll = false;
        removeCallbacks(resumeAutoScroll);
    }

    public void resumeAutoScrollDelayed(long delayMs) {
        // Removing first makes repeated calls restart the timer, so only the latest delay counts.
        removeCallbacks(resumeAutoScroll);
        postDelayed(resumeAutoScroll, delayMs);
    }

    /**
     * When no cell matches the time, the current index and pending flag stay as they were and the
     * view only redraws.
     */
    public void scrollToTime(long time) {
        LyricCellView cell = findCellByTime(time);
        if (cell != null) {
            currentCellIndex = cell.index;
            scrollToTimePending = true;
        }
        invalidate();
    }

    /**
     * The offset is set at once; onLyricScrolled gets the time under the highlight line, using the
     * highlightLineY from the last draw.
     */
    public void scrollToY(float y, boolean animate) {
        autoScroll = false;
        scrollOffset = y;
        onLyricScrolled(findCellTime());
        invalidate();
        if (shouldResumeAutoScroll()) {
            resumeAutoScrollDelayed(1500L);
        }
    }

    /**
     * Returns 0 when no cell lies under the highlight line.
     */
    private long findCellTime() {
        LyricCellView cell = getCellAt(getCellIndexAt(0, highlightLineY));
        return cell == null ? 0 : cell.getStartTime();
    }

    public void scrollToSelectCell() {
        LyricCellView cell = getCellAt(currentCellIndex);
        if (cell != null) {
            scrollToY(cell.getTopY(), true);
        }
    }

    public boolean isSelectCellVisible() {
        LyricCellView cell = getCellAt(currentCellIndex);
        if (cell == null) {
            return false;
        }
        // True only when the whole cell fits between 0 and getHeight; a cell that is partly cut
        // off counts as not visible.
        float y = cell.getTopY() + highlightLineY - scrollOffset;
        return y >= 0 && y + cell.getCellHeight() <= getHeight();
    }

    /**
     * y in the view of the current cell's top.
     */
    public float getCellRectLocationInView() {
        LyricCellView cell = getCellAt(currentCellIndex);
        return cell == null ? 0 : cell.getTopY() + highlightLineY - scrollOffset;
    }

    public float getCellRectHeight() {
        LyricCellView cell = getCellAt(currentCellIndex);
        return cell == null ? 0 : cell.getCellHeight();
    }

    public boolean isInCell(float viewY, int index) {
        LyricCellView cell = getCellAt(index);
        if (cell == null) {
            return false;
        }
        // Inverse of the content-to-view mapping; the top is inclusive and the bottom exclusive,
        // so a y on a shared edge belongs to the lower cell only.
        float contentY = viewY - highlightLineY + scrollOffset;
        return cell.getTopY() <= contentY && contentY < cell.getBottomY();
    }

    /**
     * Marks content y from top to bottom with color.
     */
    public void setHighlightRange(float top, float bottom, int color) {
        rangeTop = top;
        rangeBottom = bottom;
        rangeColor = color;
        invalidate();
    }

    public void refreshCells() {
        invalidate();
    }

    /**
     * Both visible-index queries hit-test the view's top edge and its bottom edge, y 0 and
     * getHeight.
     */
    protected int getFirstVisibleIndex(int screenWidth) {
        return getCellIndexAt(0, 0);
    }

    protected int getLastVisibleIndex(int screenWidth) {
        return getCellIndexAt(0, getHeight());
    }

    protected boolean isEdgeFadeEnabled() {
        return true;
    }
}
