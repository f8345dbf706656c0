package com.zaltatro.android.ringtone.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.firstpage.video.VideoCenterFragment;
import com.zaltatro.android.ringtone.firstpage.video.VideoClassifyFragment;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.util.PageNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import localserver.RingServer;

/**
 * The video ringtone home lists the server's videos and its categories under their tabs; a category opens
 * the list of that category alone, the call-video and live-wallpaper entries the videos of their kind.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListJobTest {

    @Test
    public void homeListsVideosAndCategoryOpensItsList() throws Exception {
        RingServer.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoListPage(caller, 0, "首页");
        Activity home = VideoPages.next(caller);
        assertTrue(VideoPages.shows(home, "Laughing cat"));
        assertTrue(VideoPages.shows(home, "Scenery"));
        // its tabs name its three pages: hottest, newest, categories
        assertTrue(VideoPages.shows(home, "最新"));

        VideoPages.tap(home, "Scenery");
        Activity category = VideoPages.next(home);
        assertTrue(VideoPages.shows(category, "Mountain rain"));
        assertTrue(VideoPages.shows(category, "Sunset over the sea"));
        assertFalse(VideoPages.shows(category, "Laughing cat"));

        // the call-video and the live-wallpaper entries each list their own kind
        home.findViewById(R.id.video_call).performClick();
        Activity calls = wholeList(VideoPages.next(home));
        assertTrue(VideoPages.shows(calls, "Laughing cat"));
        assertFalse(VideoPages.shows(calls, "Mountain rain"));
        home.findViewById(R.id.video_wallpaper).performClick();
        Activity wallpapers = wholeList(VideoPages.next(home));
        assertTrue(VideoPages.shows(wallpapers, "Mountain rain"));
        assertFalse(VideoPages.shows(wallpapers, "Laughing cat"));
    }

    /** Pulled to refresh while the device is offline, the categories page puts its refreshing header away. */
    @Test
    public void categoriesPulledOfflineStopRefreshing() throws Exception {
        RingServer.start();
        Activity home = categories();
        PullRefreshLoadRecyclerViewFor5sing list = (PullRefreshLoadRecyclerViewFor5sing) classify(home).getView().findViewById(R.id.com_msg_recyclerview);
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.autoRefresh();
        SearchJobTest.settle(50);
        assertFalse(VideoPages.shows(home, "正在刷新..."));
    }

    /** A server with no categories: the categories page says it has none. */
    @Test
    public void noCategoriesShowTheEmptyPage() throws Exception {
        RingServer.start();
        String path = "/ring/show/v1/video/category_list";
        Map<String, Object> none = new HashMap<>();
        none.put("category_list", new ArrayList<>());
        RingServer.Route all = RingServer.route(path, r -> none);
        try {
            assertTrue(VideoPages.shows(categories(), "空空如也，暂无视频铃声"));
        } finally {
            RingServer.route(path, all);
        }
    }

    /** The video ringtone home with its categories tab chosen. */
    private static Activity categories() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoListPage(caller, 0, "首页");
        Activity home = VideoPages.next(caller);
        VideoPages.tap(home, "分类");
        return home;
    }

    private static VideoClassifyFragment classify(Activity home) {
        VideoCenterFragment center = SearchJobTest.find(((FragmentActivity) home).getSupportFragmentManager().getFragments(), VideoCenterFragment.class);
        return SearchJobTest.find(center.getChildFragmentManager().getFragments(), VideoClassifyFragment.class);
    }

    /** The list page with its list laid out tall enough to hold every video it got. */
    private static Activity wholeList(Activity page) {
        RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) page.findViewById(R.id.com_msg_recyclerview)).getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return page;
    }
}
