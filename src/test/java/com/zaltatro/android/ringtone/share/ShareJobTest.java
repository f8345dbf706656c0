/*
 * Checks sharing from two places: a ringtone's detail page and a video row of a user's works feed.
 * openShareSheet builds a ringtone with id 1003 and lets PageNavigator make the intent for its
 * detail page. It starts that page, presses its share button and returns the grid of the latest
 * dialog. The tests then click a grid position and read the clipboard or the latest toast. They
 * use position 4 as copy link and position 0 as QQ.
 */
package com.zaltatro.android.ringtone.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.RingtoneDetailActivity;
import com.zaltatro.android.ringtone.firstpage.community.CommunityFeedJobTest;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.util.PageNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The share button of a ringtone's detail page opens the share sheet; "copy link" puts the
 * ringtone's share page on the clipboard, and a platform whose share service is not there reports
 * the failure. A video of a user's works feed shares its video share page the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
    static GridView openShareSheet() throws Exception {
        localserver.RingServer.start();
        // Storage is marked mounted before the detail page is built, so the page sees mounted
        // storage from its first setup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Ringtone ringtone = new Ringtone();
        ringtone.setId("1003");
        ringtone.setSong("City Lights");
        ringtone.setSinger("Lin Yue");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The detail page starts the way the app starts it. The intent is taken from the caller's
        // pending starts rather than built by hand, so it carries the extras PageNavigator sets.
        PageNavigator.openRingtoneDetailPage(caller, ringtone, false);
        RingtoneDetailActivity detail = Robolectric.buildActivity(RingtoneDetailActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        SearchJobTest.settle(60);
        detail.findViewById(R.id.common_right_iv).performClick();
        SearchJobTest.settle(5);
        // The sheet is taken as the most recent dialog, so no other dialog may open between the
        // click and this read.
        Dialog sheet = ShadowDialog.getLatestDialog();
        return (GridView) sheet.findViewById(R.id.share_gridview);
    }

    @Test
    public void copyLinkPutsTheSharePageOnTheClipboard() throws Exception {
        GridView grid = openShareSheet();
        grid.performItemClick(null, 4, 4);
        ClipboardManager clipboard = (ClipboardManager) grid.getContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link carries the ringtone's id 1003 and platform 9.
        assertEquals("https://app.example/share/1003?platform=9", clipboard.getText().toString());
    }

    @Test
    public void shareToQqWithoutTheServiceReportsAnError() throws Exception {
        GridView grid = openShareSheet();
        // With no QQ share service present, picking position 0 must end in the share_error toast.
        grid.performItemClick(null, 0, 0);
        SearchJobTest.settle(5);
        assertEquals(grid.getContext().getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoOfTheWorksFeedSharesItsSharePage() throws Exception {
        localserver.RingServer.start();
        RecyclerView works = CommunityFeedJobTest.worksOf("10001");
        // The video pressed is the feed's second row.
        View video = works.getChildAt(1);
        video.findViewById(R.id.video_share).performClick();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview);
        grid.performItemClick(null, 4, 4);
        ClipboardManager clipboard = (ClipboardManager) grid.getContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the fixed start of the link, up to its first "&", is compared; the query after it
        // is not. The copy toast is checked as well.
        assertTrue(clipboard.getText().toString().startsWith("https://ringtone.example/share/video_share/index.php?platform=9&"));
        assertEquals("已复制文本", ShadowToast.getTextOfLatestToast());
    }
}
