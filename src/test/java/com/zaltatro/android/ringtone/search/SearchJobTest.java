package com.zaltatro.android.ringtone.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.provider.Settings;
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
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.down.DownloadServiceBinding;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Typing shows the server's suggestions and the search page shows its hot words; tapping one searches it, the "all" tab lists
 * the ringtones the server finds and the keyword goes into the search history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    public static void settle(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
    }

    /** Points the app's requests at a closed port and drops its open connections; RingServer.start() brings the server back. */
    public static void serverOutOfReach() throws java.io.IOException {
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        com.zaltatro.android.ringtone.net.NetInit.getClient().connectionPool().evictAll();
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
        // the tabs sit above the pages, each within the page's width and its label on one line
        assertTrue(tabs.getBottom() <= result.getView().findViewById(R.id.first_viewpager).getTop());
        for (int i = 0; i < pages.getCount(); i++) {
            assertTrue(tabs.getTabAt(i).tabView.getRight() <= tabs.getWidth());
            assertEquals(1, tabs.getTabAt(i).tabView.getmTextView().getLineCount());
        }
        ListView list = (ListView) all.getView().findViewById(R.id.common_listView);
        RingtoneSearchAdapter adapter = (RingtoneSearchAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals("Lin Yue", ((Ringtone) adapter.getItem(i)).getSinger());
        }
        assertTrue(RingtoneDao.listSearchHistory(activity).get(0).getSearch_name().equals("Lin Yue"));
    }

    /**
     * From a result row: 来电 and 闹钟 download the ringtone and make it the phone's ringtone and
     * alarm sound, and the row's 设置 opens the set dialog, whose 通知 makes it the notification sound.
     */
    @Test
    public void resultRowSetsTheSystemSounds() throws Exception {
        localserver.RingServer.start();
        DownloadServiceBinding.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
        Intent intent = new Intent(app, SearchActivity.class);
        intent.putExtra("page_type", 1);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle(20);
        ((TextView) activity.findViewById(R.id.ringtone_classify_search_edtxt)).setText("lin");
        activity.findViewById(R.id.ringtone_classify_search_button).performClick();
        settle(100);
        KGSearchResultFragment result = find(activity.getSupportFragmentManager().getFragments(), KGSearchResultFragment.class);
        AllRingtoneFragment all = find(result.getChildFragmentManager().getFragments(), AllRingtoneFragment.class);
        final ListView list = (ListView) all.getView().findViewById(R.id.common_listView);
        ContentResolver settings = app.getContentResolver();
        MediaStoreStandIn mediaStore = new MediaStoreStandIn();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);

        row(list).findViewById(R.id.rb_call_ll).performClick();
        assertTrue(SignIn.until(() -> Settings.System.getString(settings, Settings.System.RINGTONE) != null));
        Thread.sleep(600); // the row takes one tap each half second
        row(list).findViewById(R.id.rb_alarm_ll).performClick();
        assertTrue(SignIn.until(() -> Settings.System.getString(settings, Settings.System.ALARM_ALERT) != null));
        Thread.sleep(600);
        assertTrue(row(list).findViewById(R.id.rb_setting_ll).isShown());
        row(list).findViewById(R.id.rb_setting_ll).performClick();
        settle(5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RingtoneSetDialog);
        dialog.findViewById(R.id.rb_notification_ll).performClick();
        assertTrue(SignIn.until(() -> Settings.System.getString(settings, Settings.System.NOTIFICATION_SOUND) != null));
        // all three name the media store's one row, that of the downloaded file
        assertEquals(1, mediaStore.rows.size());
        assertEquals(all.ringtones.get(0).getFilePath(), mediaStore.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
        for (String sound : new String[]{Settings.System.RINGTONE, Settings.System.ALARM_ALERT, Settings.System.NOTIFICATION_SOUND}) {
            assertEquals(1, ContentUris.parseId(Uri.parse(Settings.System.getString(settings, sound))));
        }
    }

    /** The device's media store: keeps the audio rows the app adds, finds them by path and answers their type. */
    public static class MediaStoreStandIn extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor found = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID});
            for (int i = 0; i < rows.size(); i++) if (a != null && a[0].equals(rows.get(i).getAsString(MediaStore.MediaColumns.DATA))) found.addRow(new Object[]{i + 1});
            return found;
        }
        @Override public String getType(Uri uri) { return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE); }
        @Override public Uri insert(Uri uri, ContentValues values) { rows.add(values); return ContentUris.withAppendedId(uri, rows.size()); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The first result row of the list (the one whose panel the page opens). */
    private static View row(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.rb_call_ll) != null) return list.getChildAt(i);
        }
        return null;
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

    /** The full-song search page (page type 2) lists the songs whose name holds the keyword. */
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

    /** After the phone is turned, the rebuilt full-song search page stays open. */
    @Test
    public void allSongsSearchPageStaysOpenWhenRebuilt() throws Exception {
        localserver.RingServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("page_type", 2);
        org.robolectric.android.controller.ActivityController<SearchActivity> page = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        settle(20);
        page.recreate();
        settle(20);
        assertFalse(page.get().isFinishing());
    }

    /** After the phone is turned on a keyword search's results, the rebuilt search page stays open. */
    @Test
    public void keywordSearchPageStaysOpenWhenRebuilt() throws Exception {
        org.robolectric.android.controller.ActivityController<SearchActivity> page = searchFor("lin");
        page.recreate();
        settle(20);
        assertFalse(page.get().isFinishing());
    }

    /** Leaving the search screen lets go of its video result page: later searches no longer reach it. */
    @Test
    public void leftSearchScreenVideoPageStopsListening() throws Exception {
        org.robolectric.android.controller.ActivityController<SearchActivity> page = searchFor("lin");
        KGSearchResultFragment result = find(page.get().getSupportFragmentManager().getFragments(), KGSearchResultFragment.class);
        VideoSearchFragment video = find(result.getChildFragmentManager().getFragments(), VideoSearchFragment.class);
        assertTrue(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(video));
        page.get().finish();
        page.pause().stop().destroy();
        settle(5);
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(video));
    }

    /** A next page of videos that fails (the network drops) leaves the footer tappable; the tap loads the page. */
    @Test
    public void failedNextVideoPageCanBeLoadedAgain() throws Exception {
        org.robolectric.android.controller.ActivityController<SearchActivity> page = searchFor("cat");
        KGSearchResultFragment result = find(page.get().getSupportFragmentManager().getFragments(), KGSearchResultFragment.class);
        com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing list = (com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing)
                find(result.getChildFragmentManager().getFragments(), VideoSearchFragment.class).getView().findViewById(R.id.content);
        serverOutOfReach();
        // the list reaches its end (what its scroll listener does there)
        java.lang.reflect.Method loadMore = list.getClass().getDeclaredMethod("loadMore");
        loadMore.setAccessible(true);
        loadMore.invoke(list);
        settle(50);
        TextView footer = (TextView) list.getLoadMoreView().getChildAt(0);
        assertEquals("加载失败，点击重试", footer.getText().toString());
        localserver.RingServer.start();
        list.getLoadMoreView().performClick();
        settle(50);
        assertEquals(View.INVISIBLE, list.getLoadMoreView().getVisibility());  // the page came: no more after it
    }

    /** Opens the search screen and searches the keyword from its box; the results are shown. */
    private static org.robolectric.android.controller.ActivityController<SearchActivity> searchFor(String keyword) throws Exception {
        localserver.RingServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("page_type", 1);
        org.robolectric.android.controller.ActivityController<SearchActivity> page = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        settle(20);
        ((TextView) page.get().findViewById(R.id.ringtone_classify_search_edtxt)).setText(keyword);
        page.get().findViewById(R.id.ringtone_classify_search_button).performClick();
        settle(100);
        return page;
    }

    /** The colour ring-back search by tag lists the CRBT entries of that tag. */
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

    /** A first CRBT search the server turns down (not "no result"), then the network comes back: the reload lists a full page. */
    @Test
    public void crbtSearchReloadAfterAFailedFirstSearchListsAFullPage() throws Exception {
        localserver.RingServer.start();
        final String path = "/crbt/v2/search/kids";
        localserver.RingServer.route(path, r -> {
            localserver.RingServer.route(path, null);
            return localserver.RingServer.ok(java.util.Collections.singletonMap("resCode", "300001"));
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.zaltatro.android.ringtone.activity.ColorRingtoneSearchActivity.class);
        intent.putExtra("search", "kids");
        android.app.Activity activity = Robolectric.buildActivity(com.zaltatro.android.ringtone.activity.ColorRingtoneSearchActivity.class, intent).setup().get();
        settle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_search_id).getVisibility());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.zaltatro.android.movecall.single.check_network_state"));
        settle(100);
        ListView list = (ListView) activity.findViewById(R.id.color_ringtone_Sub_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }
}
