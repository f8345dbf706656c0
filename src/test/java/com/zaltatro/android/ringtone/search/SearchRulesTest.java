/*
 * Drives the search page against the local RingServer. Each test opens SearchActivity through
 * searchFor, types one keyword and presses search. It then checks the latest toast, the history
 * RingtoneDao keeps, or the result panes. It finds the panes by type through SearchJobTest.find,
 * first among the activity's fragments and then among the child fragments of
 * KGSearchResultFragment.
 */
package com.zaltatro.android.ringtone.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.zaltatro.android.ringtone.model.VideoShow;

import java.util.List;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.widget.LoadingLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The keyword rules of the search page: what it refuses, what it keeps in the history, no matches, the video tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    /**
     * Starts the server before the activity is built, so the page's first requests have somewhere
     * to go, and opens the page with page_type 1.
     */
    static SearchActivity searchFor(String keyword) throws Exception {
        localserver.RingServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("page_type", 1);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.ringtone_classify_search_edtxt)).setText(keyword);
        // The keyword has to be in the field before the click, because the search button works on
        // what the field holds.
        activity.findViewById(R.id.ringtone_classify_search_button).performClick();
        SearchJobTest.settle(100);
        return activity;
    }

    @Test
    public void aKeywordOfOnlyFilteredCharactersIsRefused() throws Exception {
        // Every character of this keyword is filtered out, so nothing is left to search: the page
        // must show its prompt toast, add no result fragment and save no history entry.
        SearchActivity activity = searchFor("/?*");
        assertEquals("亲，请输入搜索内容~", ShadowToast.getTextOfLatestToast());
        assertNull(SearchJobTest.find(activity.getSupportFragmentManager().getFragments(), KGSearchResultFragment.class));
        assertTrue(RingtoneDao.listSearchHistory(activity).isEmpty());
    }

    @Test
    public void theHistoryKeepsTheKeywordWithoutFilteredCharacters() throws Exception {
        // The trailing "?" is dropped, so both the first history entry and the text left in the
        // field read "Rain".
        SearchActivity activity = searchFor("Rain?");
        assertEquals("Rain", RingtoneDao.listSearchHistory(activity).get(0).getSearch_name());
        assertEquals("Rain", ((TextView) activity.findViewById(R.id.ringtone_classify_search_edtxt)).getText().toString());
    }

    @Test
    public void noMatchShowsTheEmptyState() throws Exception {
        // The test takes LoadingLayout status 1 in the all-ringtones pane as the empty state for a
        // keyword that matches nothing on the server.
        SearchActivity activity = searchFor("Nothing like this");
        KGSearchResultFragment result = SearchJobTest.find(activity.getSupportFragmentManager().getFragments(), KGSearchResultFragment.class);
        AllRingtoneFragment all = SearchJobTest.find(result.getChildFragmentManager().getFragments(), AllRingtoneFragment.class);
        assertEquals(1, ((LoadingLayout) all.getView().findViewById(R.id.loading_view)).getStatus());
    }

    @Test
    public void theVideoTabListsTheVideosWhoseTitleHoldsTheKeyword() throws Exception {
        // "cat" must match exactly one video, "Laughing cat". The list is read from the adapter of
        // the RecyclerView inside the video pane's pull-refresh view.
        SearchActivity activity = searchFor("cat");
        KGSearchResultFragment result = SearchJobTest.find(activity.getSupportFragmentManager().getFragments(), KGSearchResultFragment.class);
        VideoSearchFragment videos = SearchJobTest.find(result.getChildFragmentManager().getFragments(), VideoSearchFragment.class);
        RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) videos.getView().findViewById(R.id.content)).getRecyclerView();
        List<VideoShow> found = ((VideoSearchAdapter) list.getAdapter()).getVideos();
        assertEquals(1, found.size());
        assertEquals("Laughing cat", found.get(0).content);
    }
}
