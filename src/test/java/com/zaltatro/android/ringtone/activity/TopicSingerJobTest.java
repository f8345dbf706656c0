/*
 * Covers the topic (song sheet) page and the singer home page against the local server. Topic
 * pages are opened through PageNavigator, and each is built from the intent captured from a
 * KGMainActivity. The singer page is built straight from an intent that carries singerName. The
 * list checks go through items and names, which read the Ringtone rows from a list's adapter. Rows
 * and counts change only after the server answers, so those checks go through SignIn.until. The
 * collect test builds three pages from one intent, so each page reads the stored counts again, and
 * drag feeds raw touch events to test how the singer header collapses.
 */
package com.zaltatro.android.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.down.DownloadServiceBinding;
import com.zaltatro.android.ringtone.firstpage.HomeFeedJobTest;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.RingPullListView;
import com.zaltatro.android.ringtone.util.RingtonePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import localserver.RingServer;

/**
 * A topic (song sheet) page lists its category's ringtones and a signed-in user
 * collects and shares it, which the page still shows when opened again; a singer's home page shows that
 * singer's ringtones.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicSingerJobTest {

    @Test
    public void topicListsItsRingtonesAndCollects() throws Exception {
        SignIn.as("13800000077");
        KGMainActivity caller = Robolectric.buildActivity(KGMainActivity.class).setup().get();
        // Category 101, titled "Pop"; the last argument is the type, empty here, while "-3333" in
        // a later test hides collect and share.
        PageNavigator.openKGTopicRingtonePage(caller, 101, "Pop", "", "", false, "");
        Intent open = shadowOf(caller).getNextStartedActivity();
        final KGTopicRingtoneActivity topic = Robolectric.buildActivity(KGTopicRingtoneActivity.class, open).setup().get();
        final ListView list = (ListView) topic.findViewById(R.id.topic_rintone_listview);
        // Category 101 is expected to give three ringtones, one of them "Love Letter".
        assertTrue(SignIn.until(() -> names(list).size() == 3));
        assertTrue(names(list).contains("Love Letter"));

        final TextView collect = (TextView) topic.findViewById(R.id.song_sheet_collect);
        assertEquals("收藏 0", collect.getText().toString());
        collect.performClick();
        // The label is "收藏 " followed by the count; one tap from a user who has not collected
        // raises 0 to 1 once the server answers.
        assertTrue(SignIn.until(() -> "收藏 1".contentEquals(collect.getText())));
        // 分享 to a target reports the sheet's share to the server
        topic.findViewById(R.id.song_sheet_share).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview)).performItemClick(null, 4, 4);
        // Item 4 of the share grid is picked with a null view; five idles let the share report go
        // out before the page is rebuilt.
        for (int i = 0; i < 5; i++) SignIn.idle();

        // opened again, the page still shows the collection, and the share the server counted
        KGTopicRingtoneActivity again = Robolectric.buildActivity(KGTopicRingtoneActivity.class, open).setup().get();
        // A second page built from the same intent loads everything again, so its counts come from
        // what the server stored, not from the first page.
        final ListView list2 = (ListView) again.findViewById(R.id.topic_rintone_listview);
        assertTrue(SignIn.until(() -> names(list2).size() == 3));
        SignIn.idle();
        final TextView share2 = (TextView) again.findViewById(R.id.song_sheet_share);
        // The share label is first awaited until it has its prefix, then compared exactly, so a
        // wrong count fails showing the actual text.
        assertTrue(SignIn.until(() -> share2.getText().toString().startsWith("分享 ")));
        assertEquals("分享 1", share2.getText().toString());
        final TextView collect2 = (TextView) again.findViewById(R.id.song_sheet_collect);
        assertEquals("收藏 1", collect2.getText().toString());
        // and a tap there cancels it (after the confirmation), instead of collecting again
        collect2.performClick();
        // Once the sheet is collected, a tap opens this confirmation dialog instead of collecting
        // again; its ok button cancels the collection.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定不再收藏此歌单么?", ((TextView) confirm.findViewById(R.id.comment_detele_content)).getText().toString());
        assertEquals("不再收藏", ((TextView) confirm.findViewById(R.id.ringtone_common_dialog_btn_ok)).getText().toString());
        assertEquals("取消", ((TextView) confirm.findViewById(R.id.ringtone_common_dialog_btn_cancel)).getText().toString());
        confirm.findViewById(R.id.ringtone_common_dialog_btn_ok).performClick();
        // the page shows the new count at once
        assertTrue(SignIn.until(() -> "收藏 0".contentEquals(collect2.getText())));
        // A third page confirms that the cancel reached the server: after loading, its count reads
        // 0.
        KGTopicRingtoneActivity third = Robolectric.buildActivity(KGTopicRingtoneActivity.class, open).setup().get();
        final ListView list3 = (ListView) third.findViewById(R.id.topic_rintone_listview);
        assertTrue(SignIn.until(() -> names(list3).size() == 3));
        SignIn.idle();
        assertEquals("收藏 0", ((TextView) third.findViewById(R.id.song_sheet_collect)).getText().toString());
    }

    @Test
    public void topicRowSetsTheCallRingtone() throws Exception {
        RingServer.start();
        // Only this test installs the download binding and grants WRITE_SETTINGS, both before any
        // activity is built.
        DownloadServiceBinding.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
        KGMainActivity caller = Robolectric.buildActivity(KGMainActivity.class).setup().get();
        PageNavigator.openKGTopicRingtonePage(caller, 101, "Pop", "", "", false, "");
        KGTopicRingtoneActivity topic = Robolectric.buildActivity(KGTopicRingtoneActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) topic.findViewById(R.id.topic_rintone_listview);
        assertTrue(SignIn.until(() -> names(list).size() == 3));
        SignIn.idle();
        // Scans the list's current child views for the one that shows "Morning Bell"; if several
        // match, the last one is kept.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (HomeFeedJobTest.find(list.getChildAt(i), "Morning Bell") != null) row = list.getChildAt(i);
        }
        assertNotNull(row);
        // the row's 来电 button sets that row's ringtone as the call ringtone
        row.findViewById(R.id.rb_call_ll).performClick();
        // Tapping the "Morning Bell" row is expected to store the ringtone with id 1001 as the
        // call ringtone.
        assertTrue(SignIn.until(() -> RingtonePrefs.getCallRingtone(app) != null));
        assertEquals("1001", RingtonePrefs.getCallRingtone(app).getId());
    }

    @Test
    public void topicOfTypeMinus3333OffersOnlyMessages() throws Exception {
        RingServer.start();
        KGMainActivity caller = Robolectric.buildActivity(KGMainActivity.class).setup().get();
        // Type "-3333" on category 102 hides collect and share and leaves only the message entry
        // visible.
        PageNavigator.openKGTopicRingtonePage(caller, 102, "Pure music", "", "", false, "-3333");
        KGTopicRingtoneActivity topic = Robolectric.buildActivity(KGTopicRingtoneActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, topic.findViewById(R.id.song_sheet_collect).getVisibility());
        assertEquals(View.GONE, topic.findViewById(R.id.song_sheet_share).getVisibility());
        assertEquals(View.VISIBLE, topic.findViewById(R.id.song_sheet_mes).getVisibility());
    }

    @Test
    public void singerPageListsOnlyThatSingersRingtones() throws Exception {
        RingServer.start();
        Bundle extras = new Bundle();
        extras.putString("singerName", "Chen Mo");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingerHomePageActivity.class).putExtras(extras);
        // Built from an intent whose extras carry singerName, with no navigator call.
        SingerHomePageActivity singer = Robolectric.buildActivity(SingerHomePageActivity.class, intent).setup().get();
        final ListView list = (ListView) singer.findViewById(R.id.topic_rintone_listview);
        assertTrue(SignIn.until(() -> names(list).size() == 3));
        // Each Ringtone in the adapter must name this singer; items that are not Ringtone
        // instances are already dropped by items.
        for (Object item : items(list)) {
            assertEquals("Chen Mo", ((Ringtone) item).getSinger());
        }
        // the rows are drawn under the header, not only held by the adapter
        SignIn.idle();
        // Each title is looked up with HomeFeedJobTest.find in the list view itself, and the title
        // serves as the failure message.
        for (String name : names(list)) {
            assertNotNull(name, HomeFeedJobTest.find(list, name));
        }
    }

    /** On a singer's page, pushing the header up collapses it, after a pull down and release as before it. */
    @Test
    public void singerHeaderStillCollapsesAfterAPull() throws Exception {
        RingServer.start();
        Bundle extras = new Bundle();
        extras.putString("singerName", "Chen Mo");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingerHomePageActivity.class).putExtras(extras);
        SingerHomePageActivity singer = Robolectric.buildActivity(SingerHomePageActivity.class, intent).setup().get();
        final RingPullListView list = (RingPullListView) singer.findViewById(R.id.topic_rintone_listview);
        assertTrue(SignIn.until(() -> names(list).size() == 3));
        SignIn.idle();
        // 195 dp converted to pixels for this screen is the header's expanded height.
        int full = ToolUtils.dip2px(singer, 195);
        assertEquals(full, list.getHead().getLayoutParams().height);
        // A downward drag from y 100 to 400, then release, must leave the header fully open.
        drag(list, 100, 400);
        assertEquals(full, list.getHead().getLayoutParams().height);
        // An upward drag of the same 300 px must then collapse the header to height 0.
        drag(list, 400, 100);
        assertEquals(0, list.getHead().getLayoutParams().height);
    }

    /** A finger down at y from, moved to y to, and lifted; the list settles. */
    private static void drag(ListView list, float from, float to) throws Exception {
        // All three events share the down time; the move comes 50 ms and the lift 100 ms after it,
        // all at x 100.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 100, to, 0));
        // Five idles let posted work from the gesture finish before the caller reads the header
        // height.
        for (int i = 0; i < 5; i++) SignIn.idle();
    }

    /**
     * Collects the adapter's Ringtone items in adapter order; a null adapter gives an empty list,
     * so until checks keep failing instead of throwing.
     */
    private static List<Object> items(ListView list) {
        List<Object> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Ringtone) {
                out.add(adapter.getItem(i));
            }
        }
        return out;
    }

    /**
     * Maps each item to its song title, so the size and contains checks work on titles.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (Object item : items(list)) {
            out.add(((Ringtone) item).getSong());
        }
        return out;
    }
}
