package com.zaltatro.android.ringtone.firstpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.activity.KGTopicRingtoneActivity;
import com.zaltatro.android.ringtone.down.DownloadServiceBinding;
import com.zaltatro.android.ringtone.firstpage.diy.KGDiySquareActivity;
import com.zaltatro.android.ringtone.fragment.KGRingtoneTabActivity;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.kgplayback.RingtonePlaybackService;
import com.zaltatro.android.ringtone.kgplayback.additional.AdditionalLayout;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.search.SearchJobTest;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

import localserver.RingServer;

/**
 * The home tab's recommend feed from the server, its shortcuts (ringtone
 * categories, chart tab), a section's 更多 (its category), and playing a ringtone from the feed
 * or the chart through the playback service, which the main screen's play bar follows; a chart row's
 * 来电 and 闹钟 set the phone's sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedJobTest {

    private Application app;
    private KGMainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RingServer.start();
        // the playback service runs in its own process; here its binder is handed to the binding directly
        IBinder binder = Robolectric.buildService(RingtonePlaybackService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RingtonePlaybackService.class), binder);
        main = Robolectric.buildActivity(KGMainActivity.class).setup().get();
        assertTrue(SignIn.until(() -> find(main.getWindow().getDecorView(), "Morning Bell") != null));
    }

    @Test
    public void feedShowsServerSectionsAndCachesThem() throws Exception {
        View root = main.getWindow().getDecorView();
        assertNotNull(find(root, "Song sheets"));
        assertNotNull(find(root, "Pure music"));
        assertTrue(new File(app.getCacheDir(), "recommend_.data").length() > 0);

        main.findViewById(R.id.layout_classify1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(KGRingtoneTabActivity.class.getName(), next.getComponent().getClassName());
        main.findViewById(R.id.layout_classify_diy).performClick();
        assertEquals(KGDiySquareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshEventReloadsTheFeed() throws Exception {
        // a list refresh (event 68) asks the server for the feed again; its answer is shown and cached
        File cache = new File(app.getCacheDir(), "recommend_.data");
        assertTrue(cache.delete());
        EventHelper.postEvent(new EventData(68));
        assertTrue(SignIn.until(() -> cache.length() > 0));
        assertNotNull(find(main.getWindow().getDecorView(), "Song sheets"));
        // a second reload rebinds the rows to holders that other rows had; each row still shows its own ringtones
        assertTrue(cache.delete());
        EventHelper.postEvent(new EventData(68));
        assertTrue(SignIn.until(() -> cache.length() > 0));
        for (String[] row : new String[][]{{"Pop", "Morning Bell"}, {"Pure music", "Rain on Glass"}, {"Classic", "Old Radio"}, {"DJ", "Drum Line"}}) {
            assertTrue(row[0], SignIn.until(() -> find(feedRow(row[0]), row[1]) != null));
        }
    }

    @Test
    public void rankShortcutOpensChartTabWithRanks() throws Exception {
        main.findViewById(R.id.recommend_classify_music).performClick();
        assertTrue(SignIn.until(() -> main.getSupportFragmentManager().findFragmentByTag(RankListFragment.class.getName()) != null));
        View chart = main.getSupportFragmentManager().findFragmentByTag(RankListFragment.class.getName()).getView();
        assertTrue(SignIn.until(() -> find(chart, "Morning Bell") != null));

        // the chart (location 2): every ringtone, most played first
        ListView rows = (ListView) chart.findViewById(R.id.rank_listview);
        assertEquals(12, rows.getAdapter().getCount());
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            assertTrue(((RankInfo) rows.getAdapter().getItem(i - 1)).getPlaytimes() >= ((RankInfo) rows.getAdapter().getItem(i)).getPlaytimes());
        }
        // a row is one line: its first line holds the title, several rows fit the screen, and the actions stay closed
        View title = find(chart, "Morning Bell");
        View firstLine = title;
        while (firstLine.getId() != R.id.line_first_ll && firstLine.getParent() instanceof View) {
            firstLine = (View) firstLine.getParent();
        }
        assertEquals(R.id.line_first_ll, firstLine.getId());
        assertTrue(rows.getChildCount() >= 3);
        assertNull(find(chart, "来电"));
        // tapping the first line plays the row and opens its actions
        firstLine.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertTrue(SignIn.until(() -> "1001".equals(PlaybackServiceUtil.getPlayName()) && find(chart, "来电") != null));
        assertNotNull(find(chart, "短信"));
        PlaybackServiceUtil.pausePlayback();
        // the row's 来电 and 闹钟 download it and make it the phone's ringtone and alarm sound
        DownloadServiceBinding.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
        ContentResolver settings = app.getContentResolver();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new SearchJobTest.MediaStoreStandIn());
        View row = firstLine;
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        Thread.sleep(600); // the row takes one tap each half second
        row.findViewById(R.id.rb_call_ll).performClick();
        assertTrue(SignIn.until(() -> Settings.System.getString(settings, Settings.System.RINGTONE) != null));
        Thread.sleep(600);
        row.findViewById(R.id.rb_alarm_ll).performClick();
        assertTrue(SignIn.until(() -> Settings.System.getString(settings, Settings.System.ALARM_ALERT) != null));
    }

    @Test
    public void sectionMoreOpensItsCategory() throws Exception {
        View title = find(main.getWindow().getDecorView(), "Pure music");
        ((View) title.getParent()).findViewById(R.id.more).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(KGTopicRingtoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getExtras().getInt("topicid"));
        KGTopicRingtoneActivity topic = Robolectric.buildActivity(KGTopicRingtoneActivity.class, next).setup().get();
        assertTrue(SignIn.until(() -> find(topic.getWindow().getDecorView(), "Rain on Glass") != null));
    }

    @Test
    public void tappingARowPlaysItInThePlaybackService() throws Exception {
        // the device has its storage mounted and its player plays what it is given
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        View row = find(main.getWindow().getDecorView(), "Rain on Glass");
        while (row.getId() != R.id.line_first_ll) {
            row = (View) row.getParent();
        }
        row.performClick();
        // the play-data worker hands the list to the service after a short delay
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        for (int i = 0; i < 100 && !"1002".equals(PlaybackServiceUtil.getPlayName()); i++) {
            Thread.sleep(20);
        }
        assertEquals("1002", PlaybackServiceUtil.getPlayName());
        // it plays and the main screen's play bar shows with its title (a task at a time: while it plays, the
        // bar redraws every frame)
        View bar = main.getWindow().getDecorView().findViewById(R.id.ktv_minibar_state_view);
        TextView barTitle = (TextView) main.getWindow().getDecorView().findViewById(R.id.ktv_minibar_float_opus_name);
        for (int i = 0; i < 1000 && !(PlaybackServiceUtil.isServicePlaying() && bar.isShown() && "Rain on Gl\u2026".contentEquals(barTitle.getText())); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        assertTrue(PlaybackServiceUtil.isServicePlaying());
        assertTrue(bar.isShown());
        assertEquals("Rain on Gl\u2026", barTitle.getText().toString());
        // the bar's root is clear; its dark part stands above the tab bar, whose labels read and take taps
        View barRoot = bar;
        View dark = null;
        while (!(barRoot.getParent() instanceof AdditionalLayout)) {
            barRoot = (View) barRoot.getParent();
            dark = barRoot.getBackground() != null ? barRoot : dark;
        }
        assertNull(barRoot.getBackground());
        assertTrue(dark.isShown() && dark.getHeight() > 0);
        assertFalse(Rect.intersects(place(dark), place(main.findViewById(R.id.main_tab_bar))));
        // a pull to refresh that fails while it plays falls back to the cached feed and leaves the ringtone playing
        SearchJobTest.serverOutOfReach();
        View refresh = find(main.getWindow().getDecorView(), "Song sheets");
        while (!(refresh instanceof PtrFrameLayout)) {
            refresh = (View) refresh.getParent();
        }
        ((PtrFrameLayout) refresh).autoRefresh(true);
        View loading = ((View) refresh.getParent()).findViewById(R.id.loading_layout);
        for (int i = 0; i < 1000 && loading.getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        assertEquals(View.GONE, loading.getVisibility());
        RingServer.start();
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        for (int i = 0; i < 50 && "1002".equals(PlaybackServiceUtil.getPlayName()); i++) {
            Thread.sleep(20);
        }
        assertEquals("1002", PlaybackServiceUtil.getPlayName());
        PlaybackServiceUtil.pausePlayback();
    }

    private View feedRow(String title) {
        View row = find(main.getWindow().getDecorView(), title);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static Rect place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** A gif dialog opens over the main screen and closes again. */
    @Test
    public void gifDialogOpensOverTheMainScreenAndCloses() {
        GifDialog dialog = new GifDialog(main) {
        };
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }
}
