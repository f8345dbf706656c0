package com.zaltatro.android.ringtone.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.WecomeActivity;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 15: typing shows the server's suggestions and the search page shows its hot words; tapping one searches it, the "all" tab lists
 * the ringtones the server finds and the keyword goes into the search history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    public static void settle(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
    }

    public static <T extends Fragment> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    @Test
    public void hotWordSearchListsRingtonesAndKeepsHistory() throws Exception {
        localserver.RingServer.start();
        // the start: the welcome page stores the server's switches, among them all_search, which the result page reads
        Robolectric.buildActivity(WecomeActivity.class).setup();
        for (int i = 0; i < 200 && CommonPrefs.getString(RuntimeEnvironment.getApplication(), PrefKeys.actionSwitchCfgKey).isEmpty(); i++) settle(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("page_type", 1);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle(50);
        ((TextView) activity.findViewById(R.id.ringtone_classify_search_edtxt)).setText("lin");
        settle(50);
        ListView suggestions = (ListView) activity.findViewById(R.id.keyword_list);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals("Lin Yue", suggestions.getAdapter().getItem(0));
        ViewGroup hotWords = (ViewGroup) activity.findViewById(R.id.search_label_tg);
        View linYue = null;
        for (int i = 0; i < hotWords.getChildCount(); i++) {
            if ("Lin Yue".equals(((TextView) hotWords.getChildAt(i)).getText().toString())) linYue = hotWords.getChildAt(i);
        }
        linYue.performClick();
        settle(100);

        KGSearchResultFragment result = find(activity.getSupportFragmentManager().getFragments(), KGSearchResultFragment.class);
        AllRingtoneFragment all = find(result.getChildFragmentManager().getFragments(), AllRingtoneFragment.class);
        // the tab over the all page is titled for it (the pages start with the video one)
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) result.getView().findViewById(R.id.first_viewpager)).getAdapter();
        TabLayout tabs = (TabLayout) result.getView().findViewById(R.id.first_sliding_tabs);
        for (int i = 0; i < pages.getCount(); i++) if (pages.getItem(i) == all) assertEquals("全部", tabs.getTabAt(i).tabView.getmTextView().getText().toString());
        ListView list = (ListView) all.getView().findViewById(R.id.common_listView);
        RingtoneSearchAdapter adapter = (RingtoneSearchAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals("Lin Yue", ((Ringtone) adapter.getItem(i)).getSinger());
        }
        assertTrue(RingtoneDao.listSearchHistory(activity).get(0).getSearch_name().equals("Lin Yue"));
    }

    /**
     * The search page shows the banners of its group (14); a keyword only an upload holds finds nothing in the catalogue
     * but the DIY tab (st=3) lists that upload.
     */
    @Test
    public void searchPageShowsBannersAndDiyTabFindsUploads() throws Exception {
        localserver.RingServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("page_type", 1);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ViewGroup banner = (ViewGroup) activity.findViewById(R.id.search_banner);
        for (int i = 0; i < 200 && ((ViewPager) banner.getChildAt(0)).getAdapter() == null; i++) settle(1);
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertEquals(View.VISIBLE, banner.getVisibility());

        ((TextView) activity.findViewById(R.id.ringtone_classify_search_edtxt)).setText("remix");
        activity.findViewById(R.id.ringtone_classify_search_button).performClick();
        settle(50);
        KGSearchResultFragment result = find(activity.getSupportFragmentManager().getFragments(), KGSearchResultFragment.class);
        DiyFragment diy = find(result.getChildFragmentManager().getFragments(), DiyFragment.class);
        ViewPager pager = (ViewPager) result.getView().findViewById(R.id.first_viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        for (int i = 0; i < 200 && diy.ringtones.isEmpty(); i++) settle(1);
        assertTrue(diy.ringtones.size() >= 1);
        for (Ringtone r : diy.ringtones) assertTrue(r.getSong(), r.getSong().toLowerCase().contains("remix"));
        assertEquals("Morning Bell (remix)", diy.ringtones.get(diy.ringtones.size() - 1).getSong());
    }

    /** Job 16: the full-song search page (page type 2) lists the songs whose name holds the keyword. */
    @Test
    public void allSongsSearchListsMatchingSongs() throws Exception {
        localserver.RingServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("page_type", 2);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle(20);
        ((TextView) activity.findViewById(R.id.ringtone_classify_search_edtxt)).setText("glass");
        activity.findViewById(R.id.ringtone_classify_search_button).performClick();
        settle(100);

        SearchAllSongsFragment songs = find(activity.getSupportFragmentManager().getFragments(), SearchAllSongsFragment.class);
        ListView list = (ListView) songs.getView().findViewById(R.id.common_listView);
        android.widget.ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("Rain on Glass", ((Ringtone) adapter.getItem(0)).getSong());
        assertEquals(View.VISIBLE, songs.getView().findViewById(R.id.search_content_tip).getVisibility());
    }

    /** Job 17: the colour ring-back search by tag lists the CRBT entries of that tag. */
    @Test
    public void crbtSearchByTagListsTaggedTones() throws Exception {
        localserver.RingServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.zaltatro.android.ringtone.activity.ColorRingtoneSearchActivity.class);
        intent.putExtra("search", "dj");
        android.app.Activity activity = Robolectric.buildActivity(com.zaltatro.android.ringtone.activity.ColorRingtoneSearchActivity.class, intent).setup().get();
        settle(100);

        ListView list = (ListView) activity.findViewById(R.id.color_ringtone_Sub_listview);
        com.zaltatro.android.ringtone.adapter.ColorRingtoneAdapter adapter = (com.zaltatro.android.ringtone.adapter.ColorRingtoneAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Drum Line", adapter.getRingtones().get(0).getSongName());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
