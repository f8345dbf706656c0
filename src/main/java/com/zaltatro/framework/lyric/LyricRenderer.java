/*
 * A process-wide holder, created lazily, of the playing lyric and the lyric views that show it.
 * Setting data pushes it to every registered view. Each play time is first stored in the data,
 * which picks its current row, and then handed to every view. Every method synchronizes on the
 * instance.
 */
package com.zaltatro.framework.lyric;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the lyric being played and hands it and the play time to the lyric views.
 */
public class LyricRenderer {
    private static LyricRenderer instance;

    private final List<LyricView> views = new ArrayList<LyricView>();
    private LyricData lyricData;

    public static synchronized LyricRenderer getInstance() {
        if (instance == null) {
            instance = new LyricRenderer();
        }
        return instance;
    }

    public synchronized void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
        for (LyricView view : views) {
            view.setLyricData(lyricData);
        }
    }

    public synchronized void addLyricView(LyricView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
        // A newly added view gets the current data at once, even when that data is null.
        view.setLyricData(lyricData);
    }

    public synchronized void removeLyricView(LyricView view) {
        views.remove(view);
    }

    public synchronized void setCurrentTime(long time) {
        if (lyricData != null) {
            lyricData.setCurrentTime(time);
        }
        for (LyricView view : views) {
            view.updatePlayTime(time);
        }
    }

    public synchronized void refresh() {
        for (LyricView view : views) {
            view.postInvalidate();
        }
    }

    /**
     * Views keep the data they were last given; only the view list and the held data are cleared.
     */
    public synchronized void release() {
        views.clear();
        lyricData = null;
    }
}
