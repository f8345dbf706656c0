/*
 * Robolectric tests of a user's space page, run against the local ring server and driven through
 * the same PageNavigator call other screens use. worksOf opens the page for a user id, waits until
 * the works list holds rows and lays it out at a fixed size, so tests can read rows with
 * getChildAt. The first test likes a video and reopens the page to read the count again. The other
 * two refresh the list: once with no network just before the page is destroyed, and once after the
 * video's maker has deleted their account.
 */
package com.zaltatro.android.ringtone.firstpage.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.space.Calls;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.space.SpaceActivity;
import com.zaltatro.android.ringtone.space.SpaceJobTest;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.framework.component.api.RingUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import localserver.RingServer;

/**
 * The works tab of a user's space lists that user's ringtones and videos; liking a video
 * there is kept by the server, so the works tab opened again counts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityFeedJobTest {

    /**
     * Opens the space page of userId and returns its works list, already laid out. Each call
     * builds a new SpaceActivity, so the rows reflect what the server answers now and not the
     * state of an earlier page.
     */
    public static RecyclerView worksOf(String userId) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openSpacePage(from, userId, false);
        // Robolectric only records the intent that openSpacePage starts, so the page is built here
        // from that recorded intent.
        SpaceActivity space = Robolectric.buildActivity(SpaceActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        SignIn.until(() -> space.findViewById(R.id.community_list_recyclerview) != null);
        final RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) space.findViewById(R.id.community_list_recyclerview)).getRecyclerView();
        // Layout is pointless until the adapter has rows: laid out earlier, the list would have no
        // children and getChildAt would return null.
        SignIn.until(() -> list.getAdapter().getItemCount() > 0);
        // Robolectric does not lay out views by itself. An exact 1080 by 4000 pass makes the list
        // bind its first rows as child views, which the tests read by position (getChildAt(0),
        // getChildAt(2)).
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void worksTabListsTheUsersWorksAndLikesAVideo() throws Exception {
        // Signs in first, so the like below is sent for this phone number's account.
        SignIn.as("13800000021");
        RecyclerView list = worksOf("10002");
        // The works of user 10002 come to four entries, and the first row shows the ringtone
        // "Golden Hour (full)".
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(RingtoneDetailJobTest.showsText(list.getChildAt(0), "Golden Hour (full)"));

        // The third row is a video row, and its video_like text holds the current like count as a
        // plain integer. parseInt would throw on any other text.
        TextView like = (TextView) list.getChildAt(2).findViewById(R.id.video_like);
        int likes = Integer.parseInt(like.getText().toString());
        like.performClick();
        // Fifty idle rounds let the like request go out and its answer be handled before the page
        // is opened again.
        for (int i = 0; i < 50; i++) SignIn.idle();
        // The count is read from a newly opened page, so it must come from the server rather than
        // from the clicked view. Seven likes before must read "8" here.
        TextView again = (TextView) worksOf("10002").getChildAt(2).findViewById(R.id.video_like);
        assertEquals(String.valueOf(likes + 1), again.getText().toString());
    }

    /** Pulled to refresh while offline, then left within a second: the works tab's late "no network" does not crash. */
    @Test
    public void worksTabPulledOfflineThenLeft() throws Exception {
        RingServer.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openSpacePage(from, "10002", false);
        // Keeps the controller, not just the activity, so the test can later drive the page
        // through pause, stop and destroy.
        ActivityController<SpaceActivity> space = Robolectric.buildActivity(SpaceActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        assertTrue(SignIn.until(() -> space.get().findViewById(R.id.community_list_recyclerview) != null));
        PullRefreshLoadRecyclerViewFor5sing feed = (PullRefreshLoadRecyclerViewFor5sing) space.get().findViewById(R.id.community_list_recyclerview);
        // Waits for the first load to show rows, so the refresh below is a separate request.
        assertTrue(SignIn.until(() -> feed.getRecyclerView().getChildCount() > 0));
        // With no active network info, the page sees the device as offline when it refreshes.
        shadowOf((ConnectivityManager) space.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        feed.autoRefresh();
        // The page is torn down right after the refresh starts, before the main looper has run
        // anything the refresh posted.
        space.pause().stop().destroy();
        // Two seconds of main-looper time run the posted or delayed work after destruction. The
        // test has no assertion: it passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A video whose maker has since deleted the account still shows when the works tab is refreshed. */
    @Test
    public void worksTabRefreshedAfterTheMakerLeftStillShowsTheVideo() throws Exception {
        String leaving = "13900000661";
        // The value SignIn.as returns is used as the user id whose space page is opened below.
        String maker = SignIn.as(leaving);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "leaving-clip.mp4");
        // The file only needs to exist for the upload, so it holds short text and not real video
        // data.
        Files.write(file.toPath(), "leaving clip".getBytes());
        Map<String, String> clip = new HashMap<>();
        clip.put("content", "Last clip");
        // The name that the upload call returns is what the video entry refers to.
        clip.put("filename", Calls.upload(file));
        Calls.post(RingUrls.ringShowVideoDiyAdd, clip);
        RecyclerView list = worksOf(maker);
        // The account is deleted after the list has loaded, so the refresh below is the first load
        // that sees the maker gone.
        SpaceJobTest.deleteAccount(leaving);

        ((PullRefreshLoadRecyclerViewFor5sing) list.getRootView().findViewById(R.id.community_list_recyclerview)).autoRefresh();
        for (int i = 0; i < 50; i++) SignIn.idle();
        // The refresh rebinds the rows, so the list is measured and laid out again before its
        // first child is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertTrue(RingtoneDetailJobTest.showsText(list.getChildAt(0), "Last clip"));
    }
}
