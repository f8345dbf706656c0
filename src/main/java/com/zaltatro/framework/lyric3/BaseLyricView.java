/*
 * Lays every lyric row out as a cell of equal height, stacked from the top of the content, and
 * tracks the cell whose start time was last reached. It draws the visible cells shifted by
 * highlightLineY and scrollOffset. Setting data rebuilds the cells, changing text size, padding or
 * margins lays them out again, and each play time picks the current cell before the redraw.
 * Subclasses hook in through onAfterCellMeasure, setupCellDrawer, the colour getters and
 * shouldDrawHighlight, and cells in CUSTOM mode are drawn by the set CellDrawer.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricView;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric3.cell.LyricCellData;
import com.zaltatro.framework.lyric3.cell.LyricCellView;
import com.zaltatro.framework.lyric3.drawer.CellDrawer;
import com.zaltatro.framework.lyric3.util.DrawerMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Lyric view that lays the rows out as cells one under another and scrolls so that the row being
 * played sits on the highlight line.
 */
public class BaseLyricView extends LyricView {
    /**
     * Shared by all cells: its text size sets the cell height, and onDraw overwrites its colour
     * for each cell.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected List<LyricCellView> cellViews = new ArrayList<LyricCellView>();
    /**
     * Stays -1 until the start time of some row has been reached.
     */
    protected int currentCellIndex = -1;
    /** y of the highlight line in the view */
    protected float highlightLineY;
    /** scroll of the content: content y = view y - highlightLineY + scrollOffset */
    protected float scrollOffset;
    protected float defaultCellLocation;

    private int cellMargin;
    private int cellRowMargin;
    private int cellPaddingTop;
    private int cellPaddingBottom;
    private int playFrontColor = Color.WHITE;
    private int notPlayColor = Color.GRAY;
    private String defaultMsg = "";
    private CellDrawer drawer;
    private Language language = Language.Origin;

    public BaseLyricView(Context context) {
        super(context);
    }

    public BaseLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setLyricData(LyricData lyricData) {
        super.setLyricData(lyricData);
        // The cells are rebuilt on every new data, so the cell list and its layout follow the last
        // data set.
        buildCells();
    }

    private void buildCells() {
        cellViews = new ArrayList<LyricCellView>();
        if (lyricData != null) {
            long[] starts = lyricData.getRowStartTimes();
            long[] durations = lyricData.getRowDurations();
            for (int i = 0; i < starts.length; i++) {
                // Each cell also gets the next row's start time, and the last row gets 0.
                long next = i + 1 < starts.length ? starts[i + 1] : 0;
                cellViews.add(new LyricCellView(i, new LyricCellData(lyricData, i, paint), starts[i],
                        starts[i] + durations[i], next));
            }
        }
        // Null data leaves the list empty, so onDraw shows the default message.
        updateCellLayout();
    }

    /**
     * Places the cells from the top of the content with the current text size and margins.
     */
    public void updateCellLayout() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Example: ascent -30, descent 8, padding 4 and 4 and row margin 0 give a cell height of
        // 46; with a cellMargin of 10 the cell tops are 0, 56 and 112.
        float cellHeight = getNormalCellHeight();
        float top = 0;
        for (LyricCellView cell : cellViews) {
            cell.layout(top, cellHeight, metrics.ascent - cellPaddingTop);
            top += cellHeight + cellMargin;
        }
        // Runs once every cell has its place, so a subclass can read the final positions.
        onAfterCellMeasure();
        invalidate();
    }

    public float getNormalCellHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent + cellPaddingTop + cellPaddingBottom + cellRowMargin;
    }

    protected void onAfterCellMeasure() {
    }

    @Override
    public void updatePlayTime(long stamp) {
        // Example: with starts of 0, 3000 and 7000, a stamp of 5000 selects cell 1, and a stamp
        // before the first start leaves -1.
        int index = -1;
        for (LyricCellView cell : cellViews) {
            if (cell.getStartTime() <= stamp) {
                index = cell.index;
            }
        }
        currentCellIndex = index;
        // The index is set before super is called, because super's postInvalidate redraws with the
        // new current cell.
        super.updatePlayTime(stamp);
    }

    public int getCellViewCount() {
        return cellViews.size();
    }

    public LyricCellView getCellView(int index) {
        return getCellAt(index);
    }

    public LyricCellView getCellAt(int index) {
        return index >= 0 && index < cellViews.size() ? cellViews.get(index) : null;
    }

    /**
     * The cell under view y, the first or last cell above or below the content.
     */
    public int getCellIndexAt(float x, float y) {
        // This is the inverse of the mapping used in onDraw, and x is not used.
        float contentY = y - highlightLineY + scrollOffset;
        for (LyricCellView cell : cellViews) {
            if (contentY < cell.getBottomY()) {
                return cell.index;
            }
        }
        // Below the last cell the last index is returned, and -1 when there are no cells; a point
        // above the first cell already returned 0 in the loop.
        return cellViews.size() - 1;
    }

    public float getCellsHeight(int from, int to) {
        LyricCellView first = getCellAt(from);
        LyricCellView last = getCellAt(to);
        // Returns 0 if either index is out of range; otherwise the height runs from the top of
        // from to the bottom of to, with the margins between them included.
        return first == null || last == null ? 0 : last.getBottomY() - first.getTopY();
    }

    public LyricCellView findCellByTime(long time) {
        for (LyricCellView cell : cellViews) {
            // Returns the first cell whose start has been reached and whose span end has not, or
            // null if the time falls in no cell's span.
            if (cell.getStartTime() <= time && time < cell.getSpanEndTime()) {
                return cell;
            }
        }
        return null;
    }

    public void setDrawer(CellDrawer drawer) {
        this.drawer = drawer;
    }

    protected void setupCellDrawer(LyricCellView cell) {
        cell.drawerMode = DrawerMode.NORMAL;
    }

    protected boolean shouldDrawHighlight() {
        return true;
    }

    protected int getCellTextColor(LyricCellView cell) {
        return notPlayColor;
    }

    protected int getCellHighlightColor(LyricCellView cell) {
        return playFrontColor;
    }

    protected int getCellSectionColor(LyricCellView cell) {
        return playFrontColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cellViews.isEmpty()) {
            paint.setColor(notPlayColor);
            // With no cells, the default message is drawn at the left edge on the highlight line.
            canvas.drawText(defaultMsg, 0, highlightLineY, paint);
            return;
        }
        for (LyricCellView cell : cellViews) {
            // Maps the cell's content top to view y; cells lying wholly above or below the view
            // are skipped.
            float y = cell.getTopY() + highlightLineY - scrollOffset;
            if (y + cell.getCellHeight() < 0 || y > getHeight()) {
                continue;
            }
            // Runs before the colour and mode checks, so a subclass can switch the cell to CUSTOM
            // here.
            setupCellDrawer(cell);
            boolean highlight = shouldDrawHighlight() && cell.index == currentCellIndex;
            paint.setColor(highlight ? getCellHighlightColor(cell) : getCellTextColor(cell));
            // A CUSTOM cell with no drawer set falls back to plain text.
            if (cell.drawerMode == DrawerMode.CUSTOM && drawer != null) {
                drawer.draw(canvas, 0, y, highlight, 0, cell.cellData, paint, this, cell);
            } else {
                // Only the first line text of the cell is drawn.
                canvas.drawText(cell.cellData.getLineTexts()[0], 0, y - cell.getBaselineOffset(), paint);
            }
        }
    }

    public void setLanguage(Language language) {
        this.language = language;
        invalidate();
    }

    /**
     * Margin, padding and text size change cell heights or spacing, so each of these setters lays
     * the cells out again, while the colour and message setters only redraw.
     */
    public void setCellMargin(int cellMargin) {
        this.cellMargin = cellMargin;
        updateCellLayout();
    }

    public void setCellRowMargin(int cellRowMargin) {
        this.cellRowMargin = cellRowMargin;
        updateCellLayout();
    }

    public void setCellPadding(int top, int bottom) {
        cellPaddingTop = top;
        cellPaddingBottom = bottom;
        updateCellLayout();
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
        updateCellLayout();
    }

    public void setPlayFrontColor(int color) {
        playFrontColor = color;
        invalidate();
    }

    public void setNotPlayColor(int color) {
        notPlayColor = color;
        invalidate();
    }

    public void setDefaultMsg(String defaultMsg) {
        this.defaultMsg = defaultMsg;
        invalidate();
    }
}
