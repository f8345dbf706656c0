/*
 * Drives the CRBT screens end to end against the local RingServer started before each test. Both
 * tests wait on pages that fill in asynchronously by polling through SearchJobTest.settle, and the
 * helpers waitForRows and rows find lists and count their data rows. scrollToBottom and footerText
 * drive the paging of the recommended list and read its footer. The second test reads the SMS code
 * the server stored for the phone and uses it in the verification dialog.
 */
package com.zaltatro.android.ringtone.crbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.model.ColorRingtoneBean;
import com.zaltatro.android.ringtone.down.DownloadServiceImpl;
import com.zaltatro.android.ringtone.kgplayback.RingtonePlaybackService;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Browsing CRBT: the home's CRBT shortcut opens the CRBT page, which shows the server's categories as tabs after "推荐", the recommended
 * list first (a page at a time, "暂无更多" after the last), and a category's own tones once its tab is chosen; a guest who orders a tone verifies
 * the phone by SMS code first (CrbtManager).
 */
@RunWith(RobolectricTestRunner.class)
public class CrbtClassifyJobTest {

    /**
     * Shared by setUp and both tests: its shadow takes the permission grant and the service
     * bindings each page relies on.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        localserver.RingServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Bindings to the download service get this in-process service's own binder, so the pages
        // that bind to it receive a connection without a separate service start.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadServiceImpl.class),
                Robolectric.setupService(DownloadServiceImpl.class).onBind(null));
    }

    /**
     * Polls for up to 200 settles and finds the list again on each pass, because the page may
     * create it late. It returns the last lookup, which can be null or empty if nothing arrived,
     * so the caller's assertion then fails.
     */
    private static ListPageView waitForRows(ViewGroup page, int listId) throws Exception {
        ListPageView list = null;
        for (int i = 0; i < 200 && rows(list) == 0; i++) {
            SearchJobTest.settle(1);
            list = (ListPageView) page.findViewById(listId);
        }
        return list;
    }

    private static int rows(ListPageView list) {
        // Counts data rows only. An adapter count of 12 with one header and one footer gives 10. A
        // null list or adapter counts as 0, so polling can start before the view exists.
        return list == null || list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The list scrolled to its last row and come to rest: where it asks for the next page. */
    private static void scrollToBottom(ListPageView list) {
        int n = list.getAdapter().getCount();
        // Reports all n adapter positions, headers and footer included, as visible from position
        // 0, so the last row is on screen.
        list.onScroll(list, 0, n, n);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The message the list's footer shows ("" while it shows none). */
    private static String footerText(ListPageView list) {
        // The footer is the adapter's last position. Building its view again gives the footer's
        // current state rather than a stale child.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        TextView message = (TextView) footer.findViewById(R.id.footer_Message);
        // Returns text only when both the footer and its message are visible, so a hidden message
        // that still holds old text never matches.
        return footer.getVisibility() == View.VISIBLE && message.getVisibility() == View.VISIBLE ? String.valueOf(message.getText()) : "";
    }

    private static String tabText(TabLayout tabs, int index) {
        // The tab's view is expected to be a ViewGroup whose first child is its label TextView.
        return ((TextView) ((ViewGroup) tabs.getTabAt(index).getView()).getChildAt(0)).getText().toString();
    }

    @Test
    public void homeCrbtShortcutShowsCategoryTabsEachListingItsTones() throws Exception {
        // the playback service runs in its own process; here its binder is handed to the binding directly
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RingtonePlaybackService.class),
                Robolectric.buildService(RingtonePlaybackService.class).create().get().onBind(new Intent()));
        KGMainActivity main = Robolectric.buildActivity(KGMainActivity.class).setup().get();
        // Waits up to 250 settles for the home's CRBT shortcut to appear, because the home content
        // arrives after setup returns.
        for (int i = 0; i < 250 && main.findViewById(R.id.recommend_color) == null; i++) {
            SearchJobTest.settle(1);
        }
        main.findViewById(R.id.recommend_color).performClick();
        CrbtCentFragment crbt = null;
        // The CRBT fragment counts as found only once it has a view, since the pager is looked up
        // inside that view next.
        for (int i = 0; i < 100 && crbt == null; i++) {
            SearchJobTest.settle(1);
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof CrbtCentFragment && f.getView() != null) crbt = (CrbtCentFragment) f;
            }
        }
        View page = crbt.getView();
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        // the recommended list comes a page (10 tones) at a time: the next page at the bottom, then "暂无更多"
        ListPageView recommended = waitForRows(pager, R.id.color_ringtone_Sub_listview);
        assertEquals(10, rows(recommended));
        assertEquals("Morning Bell", ((ColorRingtoneBean) recommended.getAdapter().getItem(recommended.getHeaderViewsCount())).getSongName());
        scrollToBottom(recommended);
        // Waits while the count is still the first page's 10. Any change ends the wait, and the
        // next line checks that it reached 12.
        for (int i = 0; i < 200 && rows(recommended) == 10; i++) SearchJobTest.settle(1);
        assertEquals(12, rows(recommended));
        // Position headers + 11 is the twelfth and last data row, so the second page brought
        // exactly two tones.
        assertEquals("Blue Hills", ((ColorRingtoneBean) recommended.getAdapter().getItem(recommended.getHeaderViewsCount() + 11)).getSongName());
        scrollToBottom(recommended);
        // A second scroll finds no further page. The footer switches to its end message, and the
        // next check confirms no row was added.
        for (int i = 0; i < 200 && !"暂无更多".equals(footerText(recommended)); i++) SearchJobTest.settle(1);
        assertEquals("暂无更多", footerText(recommended));
        assertEquals(12, rows(recommended));
        assertEquals(View.VISIBLE, page.findViewById(R.id.left_iv).getVisibility());

        TabLayout tabs = (TabLayout) page.findViewById(R.id.ring_title_bar);
        // Six tabs: "推荐" at index 0, followed by five categories from the server.
        assertEquals(6, tabs.getTabCount());
        assertEquals("推荐", tabText(tabs, 0));
        assertEquals("Pop", tabText(tabs, 1));

        pager.setCurrentItem(1);
        // The category list is looked for inside the fragment that the pager adapter gives for
        // position 1, and it uses a different list id from the recommended page.
        ViewGroup popPage = (ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        ListPageView pop = waitForRows(popPage, R.id.common_listView);
        assertEquals(3, rows(pop));
        // Category rows are RankInfo items rather than ColorRingtoneBean, so the first one is read
        // with the RankInfo getters.
        RankInfo first = (RankInfo) pop.getAdapter().getItem(pop.getHeaderViewsCount());
        assertEquals("Morning Bell", first.getRingName());
        assertEquals("Lin Yue", first.getSingerName());
    }

    @Test
    public void aGuestOrderingAToneVerifiesThePhoneBySmsCode() throws Exception {
        // No sign-in happens here, so the user is a guest. Tapping the CRBT button of the first
        // data row shows the phone dialog instead of opening another page.
        KGColorClassfyActivity activity = Robolectric.buildActivity(KGColorClassfyActivity.class).setup().get();
        ListPageView list = waitForRows((ViewGroup) activity.findViewById(R.id.viewpager), R.id.color_ringtone_Sub_listview);
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.rb_ringback_music_ll).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String phone = "13800000039";
        ((EditText) dialog.findViewById(R.id.unc_phone_num)).setText(phone);
        // Requesting a code makes the app send the phone number to the server. The loop then reads
        // the code the server stored under the AccountCodec-encoded phone, for up to 200 settles.
        dialog.findViewById(R.id.unc_get_code_btn).performClick();
        String code = null;
        for (int i = 0; i < 200 && code == null; i++) {
            SearchJobTest.settle(1);
            code = localserver.RingServer.smsInbox(AccountCodec.encode(phone));
        }
        // Extra settles let the app handle the server's reply and show its toast before the toast
        // is read.
        SearchJobTest.settle(10);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.unc_phone_code)).setText(code.equals("000000") ? "111111" : "000000");
        dialog.findViewById(R.id.dialog_sumbit_btn).performClick();
        // The wrong code must be rejected with a toast while the dialog stays open, so the user
        // can retry in the same dialog.
        SearchJobTest.settle(60);
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        Thread.sleep(600); // the dialog drops a second submit within 500 ms
        ((EditText) dialog.findViewById(R.id.unc_phone_code)).setText(code);
        dialog.findViewById(R.id.dialog_sumbit_btn).performClick();
        // With the real code, the dialog should close once the server confirms. The loop polls up
        // to 200 settles for that.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            SearchJobTest.settle(1);
        }
        assertFalse(dialog.isShowing());
        // 138 is a carrier-1 number: the carrier of the verified phone is kept
        assertEquals(1, CommonPrefs.getIntOrDefault(app, PrefKeys.currentTKey, 0));
    }
}
