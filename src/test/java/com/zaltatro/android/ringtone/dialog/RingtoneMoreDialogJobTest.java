/*
 * Checks the more menu of a search result row against the local ring server, with a user signed
 * in. The test types a query into the search page, runs it, waits, and finds the result list
 * inside two levels of fragments. It lays the list out so its rows exist, then opens the first
 * row's more dialog. Tapping collect must save that ringtone's id and close the dialog. Opening
 * the menu again and tapping detail must start the detail page with the same ringtone.
 */
package com.zaltatro.android.ringtone.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.RingtoneDetailActivity;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.CollectionUtil;
import com.zaltatro.android.ringtone.search.AllRingtoneFragment;
import com.zaltatro.android.ringtone.search.KGSearchResultFragment;
import com.zaltatro.android.ringtone.search.SearchActivity;
import com.zaltatro.android.ringtone.search.SearchJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The "more" button of a search result row opens the ringtone's more menu; "collect" there
 * collects the ringtone for the signed-in user and "detail" opens its detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneMoreDialogJobTest {
    @Test
    public void moreMenuOfASearchRowCollectsAndOpensTheDetail() throws Exception {
        SignIn.as("13800000020");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("page_type", 1);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.ringtone_classify_search_edtxt)).setText("Sea Breeze");
        activity.findViewById(R.id.ringtone_classify_search_button).performClick();
        SearchJobTest.settle(100);
        // The ringtone list sits in a child fragment of the result fragment, so the search goes
        // through the activity's fragment manager and then the child manager.
        KGSearchResultFragment result = SearchJobTest.find(activity.getSupportFragmentManager().getFragments(), KGSearchResultFragment.class);
        AllRingtoneFragment all = SearchJobTest.find(result.getChildFragmentManager().getFragments(), AllRingtoneFragment.class);
        ListView list = (ListView) all.getView().findViewById(R.id.common_listView);
        // A ListView creates its child rows only during layout. Without measuring and laying it
        // out, getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);

        list.getChildAt(0).findViewById(R.id.rb_more_ll).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        // One assertion covers both the dialog's type and that it is showing, so a different
        // dialog being latest fails here.
        assertTrue(more instanceof RingtoneMoreDialog && more.isShowing());
        more.findViewById(R.id.collection_ll).performClick();
        // The first row of the search is expected to be ringtone 1005, and collecting it must add
        // that id to the stored collection ids.
        assertTrue(SignIn.until(() -> CollectionUtil.containsCollectionId(activity, "1005")));
        assertFalse(more.isShowing());

        list.getChildAt(0).findViewById(R.id.rb_more_ll).performClick();
        // The detail tap goes through the `more` reference taken earlier, so this step relies on
        // the row showing that same dialog object again.
        more.findViewById(R.id.ring_detail_ll).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page receives the whole Ringtone as a serializable extra, and its id must
        // match the row that was collected.
        assertEquals("1005", ((Ringtone) detail.getSerializableExtra("DETAIL_RINGTONE")).getId());
    }
}
