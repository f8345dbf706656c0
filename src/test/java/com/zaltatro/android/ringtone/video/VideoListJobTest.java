package com.zaltatro.android.ringtone.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zaltatro.android.ringtone.util.PageNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.RingServer;

/**
 * Job 42: the video ringtone home lists the server's videos and its categories under their tabs; a category opens
 * the list of that category alone.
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
    }
}
