/*
 * Keeps the words that fall wholly inside a time window and hands that list to the practice lyric
 * view, which it also configures and scrolls. bindViews must run before setPracticeMode,
 * setSlideLineVisibility or scrollToSection, since they use the views it looks up. buildWordList
 * refills one list instance, which is the same object bindViews hands to the view. When an
 * animation ends, an event carrying flagSelected is posted on the default EventBus.
 */
package com.zaltatro.android.ringtone.lyric;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.lyric.model.IndexedValues;
import com.zaltatro.android.ringtone.lyric.entity.PracticeWordEntity;
import com.zaltatro.android.ringtone.lyric.entity.Section;
import com.zaltatro.android.ringtone.lyric.widget.PracticeLyricView;
import com.zaltatro.android.ringtone.util.DensityUtil;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric3.cell.LyricCellView;
import com.zaltatro.framework.lyric3.util.StartOffsetMode;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PracticeLyricPanel {

    public final int animDuration = 500;
    private PracticeLyricView lyricView;
    private View slideLine;
    private FrameLayout parentLayout;
    private long startTime;
    private long currentPosition;
    private boolean autoFollow;
    private int mode = 0;

    private Handler handler;


    private List<PracticeWordEntity> wordList;
    private Context context;

    private long rangeStart = -1;
    private long rangeEnd = -1;
    private int cursor = 0;

    /**
     * Starts at -1; markFinished sets it to 4.
     */
    private int state;

    private boolean flagSelected;

    public PracticeLyricPanel(Context context) {
        this.context = context;
        handler = new Handler();
        state = -1;
        wordList = new ArrayList<>();
        flagSelected = false;
        autoFollow = true;
    }

    public void setPosition(long pos) {
        this.currentPosition = pos;
    }

    /**
     * A word's absolute start is its row start plus its offset, and its end adds its duration.
     * With a row at 10000, an offset of 200 and a duration of 300, the word spans 10200 to 10500.
     * It is kept only if maxStart is at most 10200 and maxEnd at least 10500, so words crossing
     * either edge are dropped. The start-time and duration arrays must line up with the word array
     * row for row.
     */
    public void buildWordList(LyricData lyricData, long maxStart, long maxEnd) {

        // Cleared first, so a null lyricData leaves the list empty.
        wordList.clear();
        if (lyricData == null) {
            return;
        }

        long[][] words = lyricData.getWordStartTimes();
        long[] rows = lyricData.getRowStartTimes();
        long[][] durations = lyricData.getWordDurations();

        for (int i = 0; i < words.length; i++) {
            long[] lines = words[i];
            long[] line_d = durations[i];
            for (int j = 0; j < lines.length; j++) {
                // 只添加给定的时间段的字
                if (maxStart <= (rows[i] + lines[j]) && maxEnd >= (rows[i] + lines[j] + line_d[j])) {
                    // Besides start and end, the entity records the line index i and the word
                    // index j.
                    PracticeWordEntity de = new PracticeWordEntity(rows[i] + lines[j], rows[i] + lines[j] + line_d[j],
                            0, i, j);

                    wordList.add(de);
                }
            }
        }
    }

    public void bindViews(View view) {
        parentLayout = (FrameLayout) view.findViewById(R.id.ktv_practice_lyric_view_parent);
        slideLine = view.findViewById(R.id.ktv_practice_slide_line);
        lyricView = (PracticeLyricView) view.findViewById(R.id.ktv_practice_lyric_view);
        lyricView.setPracticeWordList(wordList);
    }

    public void setPracticeMode(final int mode){
        // Mode 0 uses a small playing cell and a fixed 38dp start offset. Any other value makes
        // the cell big and recomputes the layout, and only then reads the normal cell height for
        // the offset.
        if(mode==0) {
            lyricView.setMode(0);
            lyricView.setPlayCellBig(false);
            float offset = DensityUtil.dpToPx(context, 38);
            lyricView.setStartOffsetMode(StartOffsetMode.CUSTOM);
            lyricView.setCustomStartOffset(offset);
        }
        else {
            lyricView.setMode(1);
            lyricView.setPlayCellBig(true);
            lyricView.updateCellLayout();
            lyricView.setStartOffsetMode(StartOffsetMode.CUSTOM);
            lyricView.setCustomStartOffset(lyricView.getNormalCellHeight());
        }

        // Any non-zero mode takes the second branch but is stored as given.
        this.mode = mode;
    }

    // 设置滑动条是否显示
    public void setSlideLineVisibility(int visibility) {
        slideLine.setVisibility(visibility);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void scrollToSection() {

        Section section = lyricView.getShowSection();

        if (section != null) {
            LyricCellView cell = lyricView.findCellByTime(section.getStart());
            if (cell != null) {
                lyricView.getBottomOffset(cell.getOffset());

                // Scrolls only when the cell at the section start lasts 500 ms or less.
                if (cell.getDuration() <= 500L) {
                    lyricView.scrollToCell(cell.index);
                }
            }
        }
    }

    public void markFinished() {
        // Acts once: after the first call autoFollow is false and state is 4, so later calls do
        // nothing.
        if (4 != state && autoFollow) {
            autoFollow = false;
            state = 4;
        }
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The event pairs key 296 with the current flagSelected value.
            IndexedValues values = new IndexedValues(296, new Object[]{flagSelected});
            EventBus.getDefault().post(values);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

}
