package com.zaltatro.framework.lyric3.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.framework.lyric3.BaseLyricView;
import com.zaltatro.framework.lyric3.cell.LyricCellData;
import com.zaltatro.framework.lyric3.cell.LyricCellView;

/**
 * Draws one line of a lyric cell in place of the view's own drawing.
 */
public interface CellDrawer {
    void draw(Canvas canvas, float drawX, float drawY, boolean isHighlight, int lineIndex, LyricCellData cellData, Paint paint,
              BaseLyricView lyricView, LyricCellView cellView);
}
