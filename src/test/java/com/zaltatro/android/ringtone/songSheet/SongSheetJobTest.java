/*
 * Follows one song sheet through three pages as a signed-in user. The hot list opens the first
 * sheet's topic page, and its collect button adds the sheet. The collection page's third tab then
 * lists it, and cancelling there, confirmed in a dialog, removes it. Every wait goes through
 * SignIn.until, which tries its condition up to 250 times with a main-looper idle and a short
 * sleep between tries. The counts of 1 and then 0 assume the account starts with no collected
 * sheets.
 */
package com.zaltatro.android.ringtone.songSheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.KGTopicRingtoneActivity;
import com.zaltatro.android.ringtone.collect.CollectCenterFragment;
import com.zaltatro.android.ringtone.songSheet.collect.CollectionActivity;
import com.zaltatro.android.ringtone.songSheet.collect.SongCollectFragment;
import com.zaltatro.android.ringtone.songSheet.hot.HotSongSheetActivity;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A hot song sheet opened and collected shows under my collections, where it can be dropped again. */
@RunWith(RobolectricTestRunner.class)
public class SongSheetJobTest {

    @Test
    public void collectedHotSheetShowsInMyCollectedSheets() throws Exception {
        // Collections belong to the signed-in account, so sign-in comes before any page is built.
        SignIn.as("13800000071");
        HotSongSheetActivity hot = Robolectric.buildActivity(HotSongSheetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotSongSheetActivity.class)).setup().get();
        final RecyclerView sheets = (RecyclerView) hot.findViewById(R.id.hot_sheet_recyclerview);
        // The list fills only after its request answers, so the first row is clicked only once a
        // child exists.
        assertTrue(SignIn.until(() -> sheets.getChildCount() > 0));
        sheets.getChildAt(0).performClick();
        Intent detail = shadowOf(hot).getNextStartedActivity();
        assertEquals(KGTopicRingtoneActivity.class.getName(), detail.getComponent().getClassName());

        // The topic page is built from the captured intent, so it opens the sheet the click chose.
        KGTopicRingtoneActivity topic = Robolectric.buildActivity(KGTopicRingtoneActivity.class, detail).setup().get();
        SignIn.idle();
        final TextView collect = (TextView) topic.findViewById(R.id.song_sheet_collect);
        collect.performClick();
        // The changed label is what the test takes as the collect having gone through.
        assertTrue(SignIn.until(() -> collect.getText().toString().startsWith("收藏 ")));

        CollectionActivity mine = Robolectric.buildActivity(CollectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class)).setup().get();
        SignIn.idle();
        CollectCenterFragment center = (CollectCenterFragment) mine.getSupportFragmentManager().getFragments().get(0);
        ViewPager pager = (ViewPager) center.getView().findViewById(R.id.viewpager);
        // The fragment at index 2 is fetched from the center fragment, and then the pager is moved
        // to page 2 to show it before its list is read.
        SongCollectFragment collected = (SongCollectFragment) center.findFragmentAt(2);
        pager.setCurrentItem(2);
        final RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) collected.getView()
                .findViewById(R.id.com_msg_recyclerview)).getRecyclerView();
        assertTrue(SignIn.until(() -> list.getAdapter().getItemCount() == 1));

        // RecyclerView creates child views only during layout. Without this measure and layout at
        // 1080 by 1920, getChildAt(0) would give no row to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.cancel_collect).performClick();
        // Cancelling asks for confirmation, so the count can reach 0 only after the latest
        // dialog's OK button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.ringtone_common_dialog_btn_ok).performClick();
        assertTrue(SignIn.until(() -> list.getAdapter().getItemCount() == 0));
    }
}
