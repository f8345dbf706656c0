package com.zaltatro.android.ringtone.lyric.maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.lanbetec.ktv.utils.LyricParser;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.lyric.LyricCutDialog;
import com.zaltatro.android.ringtone.lyric.model.IndexedValues;
import com.zaltatro.android.ringtone.model.SongLyricInfo;
import com.zaltatro.framework.lyric.LyricData;

import org.junit.Test;
import org.greenrobot.eventbus.EventBus;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The lyric cut: the lyric of the cut part of a song is packed by LyricMaker and read back by the
 * lyric dialog's parser, with rows moved to the start of the cut; the dialog's confirm refuses a
 * section shorter than a second.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricMakerTest {

    private static final String KRC = "[ar:Singer]\r\n[ti:Song]\r\n"
            + "[1000,2000]<0,500,0>one<500,500,0>two\r\n"
            + "[61000,3000]<0,600,0>in<1000,1000,0>range\r\n"
            + "[65000,2000]<0,800,0>also<800,700,0>kept\r\n"
            + "[90000,1000]<0,1000,0>after\r\n";

    @Test
    public void cutLyricKeepsRowsOfTheRangeShiftedToItsStart() {
        LyricMaker maker = new LyricMaker();
        maker.loadRange(KRC, 60000, 20000);

        LyricData cut = new LyricParser().parse(maker.getEncodedLyric()).lyricData;

        assertArrayEquals(new String[]{"inrange", "alsokept"}, cut.getLines());
        assertArrayEquals(new long[]{1000, 5000}, cut.getRowStartTimes());
        assertEquals("Singer", cut.getAttributes().get("ar"));
        assertEquals("20000", cut.getAttributes().get("total"));
        // a word shorter than 1 s that ends before the next one is stretched to reach it
        assertArrayEquals(new long[]{1000, 1000}, cut.getWordDurations()[0]);
    }

    @Test
    public void textWithoutTimedRowsGivesNoLyric() {
        assertNull(new LyricParser().parse("[ar:Singer]\r\n[ti:Song]\r\n").lyricData);
        assertNull(new LyricParser().parse("bm90IGEga3JjIGNvbnRhaW5lcg==").lyricData);
    }

    @Test
    public void confirmRightAfterChoosingASectionChecksTheChosenSection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SongLyricInfo info = new SongLyricInfo();
        info.start_time = 61000;
        info.end_time = 67000;
        final List<String> cuts = new ArrayList<String>();
        LyricCutDialog dialog = new LyricCutDialog(activity);
        dialog.setCutListener(new com.zaltatro.android.ringtone.lyric.widget.LyricCutDialog.OnCutListener() {
            @Override
            public void onCutResult(boolean needPlay, long startTimeMs, long endTimeMs) {
                cuts.add(startTimeMs + "-" + endTimeMs);
            }
        });
        assertTrue(dialog.bindLyricInfo(info, KRC));

        // the user picks a half-second section and confirms at once
        EventBus.getDefault().post(new IndexedValues(291, new Object[]{65000L, 65500L, 2, 2}));
        dialog.findViewById(R.id.choose_confirm).performClick();

        assertEquals("截取时长不能短于1s", ShadowToast.getTextOfLatestToast());
        assertTrue(cuts.isEmpty());
    }

    @Test
    public void openedDialogShowsTheLengthOfTheSectionTheLyricViewSets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SongLyricInfo info = new SongLyricInfo();
        info.start_time = 61000;
        info.end_time = 65000;
        LyricCutDialog dialog = new LyricCutDialog(activity);
        assertTrue(dialog.bindLyricInfo(info, KRC));

        // the lyric view's section (the row 61000-65000) is applied one second later
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);

        TextView tip = (TextView) dialog.findViewById(R.id.ring_lyric_cut_txt_title_tip);
        assertEquals("已截曲 4.0 秒", tip.getText().toString());
        dialog.dismiss();
    }
}
