package com.zaltatro.android.ringtone.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.model.Ringtone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 15: the search page shows the server's hot words; tapping one searches it, the "all" tab lists
 * the ringtones the server finds and the keyword goes into the search history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    static void settle(int n) throws Exception {
        for (int i = 0; i < n; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
    }

    static <T extends Fragment> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    @Test
    public void hotWordSearchListsRingtonesAndKeepsHistory() throws Exception {
        localserver.RingServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("page_type", 1);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle(50);
        ViewGroup hotWords = (ViewGroup) activity.findViewById(R.id.search_label_tg);
        View linYue = null;
        for (int i = 0; i < hotWords.getChildCount(); i++) {
            if ("Lin Yue".equals(((TextView) hotWords.getChildAt(i)).getText().toString())) linYue = hotWords.getChildAt(i);
        }
        linYue.performClick();
        settle(100);

        KGSearchResultFragment result = find(activity.getSupportFragmentManager().getFragments(), KGSearchResultFragment.class);
        AllRingtoneFragment all = find(result.getChildFragmentManager().getFragments(), AllRingtoneFragment.class);
        ListView list = (ListView) all.getView().findViewById(R.id.common_listView);
        RingtoneSearchAdapter adapter = (RingtoneSearchAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals("Lin Yue", ((Ringtone) adapter.getItem(i)).getSinger());
        }
        assertTrue(RingtoneDao.listSearchHistory(activity).get(0).getSearch_name().equals("Lin Yue"));
    }
}
