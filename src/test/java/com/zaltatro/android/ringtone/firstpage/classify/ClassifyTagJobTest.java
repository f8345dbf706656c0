/*
 * Checks that a classify tag opens its own song page with the rings of that tag. The test builds a
 * tag with id 304, has PageNavigator start the page from a plain activity, and builds the page
 * from the recorded intent. It then waits until the page's list holds exactly two ring names from
 * the local server, and checks both names.
 */
package com.zaltatro.android.ringtone.firstpage.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.model.ClassiflyTabList;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.util.PageNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import localserver.RingServer;

/**
 * A classify tag opens its own page (PageNavigator.openClassifySongTabWithInfo) and lists
 * the rings of that tag from ringTag.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassifyTagJobTest {

    @Test
    public void tagPageListsTheTagsRings() throws Exception {
        RingServer.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ClassiflyTabList.SonInfot tag = new ClassiflyTabList.SonInfot();
        tag.setTag_id("304");
        tag.setName("Nostalgic");
        PageNavigator.openClassifySongTabWithInfo(caller, tag, false);
        // The navigator only records the start on the caller, so the page is built from that
        // intent by hand.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ClassifySongTabActivity page = Robolectric.buildActivity(ClassifySongTabActivity.class, intent).setup().get();

        final ListView list = (ListView) page.findViewById(R.id.tab_song_listView);
        // The count must be exactly 2, so extra rings from other tags would fail this wait.
        assertTrue(SignIn.until(() -> names(list).size() == 2));
        assertTrue(names(list).contains("Old Radio"));
        assertTrue(names(list).contains("Golden Hour"));
    }

    /**
     * Collects the ring names of RankInfo items and skips any other item type in the adapter. It
     * returns an empty list while the adapter is still null, before the page has set it.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof RankInfo) {
                out.add(((RankInfo) adapter.getItem(i)).getRingName());
            }
        }
        return out;
    }
}
