/*
 * The base lyric view, holding the data and play time that LyricRenderer pushes to it. Both
 * setters request a redraw through postInvalidate, so they may be called off the UI thread, and
 * subclasses draw from the two fields.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that shows a lyric driven by LyricRenderer.
 */
public class LyricView extends View {
    protected LyricData lyricData;
    protected long playTime;

    public LyricView(Context context) {
        super(context);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
        postInvalidate();
    }

    public LyricData getLyricData() {
        return lyricData;
    }

    /**
     * Returns false both for no data and for data with zero rows.
     */
    public boolean hasLyric() {
        return lyricData != null && lyricData.getLines().length > 0;
    }

    public void updatePlayTime(long stamp) {
        playTime = stamp;
        postInvalidate();
    }
}
