/*
 * Exercises the CRBT order flow for a signed-in user. openOrderPage signs in, waits for the CRBT
 * list, taps the first tone's CRBT button and builds the order page from the intent that was
 * started. The other tests follow each page onward: to the membership page with its price, the
 * refusal shown after opening, the help page reached from Settings, and the empty ordered-CRBT
 * list reached from the Mine tab. Each test starts the local RingServer and binds the download
 * service in setUp, and it polls the main looper while replies arrive.
 */
package com.zaltatro.android.ringtone.crbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.activity.KGManageFragment;
import com.zaltatro.android.ringtone.activity.ManageDetailActivity;
import com.zaltatro.android.ringtone.activity.OpenMemberRingtoneActivity;
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.activity.SettingActivity;
import com.zaltatro.android.ringtone.down.DownloadServiceImpl;
import com.zaltatro.android.ringtone.help.HelpActivity;
import com.zaltatro.android.ringtone.kgplayback.RingtonePlaybackService;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.ToolUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The CRBT order page as a tone's CRBT button opens it for a signed-in user with a phone, the membership page it leads to (the
 * carrier stand-in opens no membership), the ordered-CRBT list (Mine tab) and the help page (Settings).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderColorRingtoneJobTest {

    /**
     * Shared by setUp and the tests for service bindings and permission grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        localserver.RingServer.start();
        // Bindings to the download service are answered with this service's own binder in the same
        // process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadServiceImpl.class),
                Robolectric.setupService(DownloadServiceImpl.class).onBind(null));
    }

    /** a signed-in user with a phone taps the CRBT button of the first tone of the CRBT page */
    private OrderColorRingtone openOrderPage() throws Exception {
        // Signs the user in before the CRBT page is built, so the CRBT button opens the order page
        // instead of the guest phone dialog.
        SignIn.as("13912345678");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        KGColorClassfyActivity crbt = Robolectric.buildActivity(KGColorClassfyActivity.class).setup().get();
        ListView list = null;
        // Waits until the list has laid out at least one child past its headers, because the click
        // below needs a real row view and not just adapter data.
        for (int i = 0; i < 200 && (list == null || list.getChildCount() <= list.getHeaderViewsCount()); i++) {
            SignIn.idle();
            list = (ListView) crbt.findViewById(R.id.color_ringtone_Sub_listview);
        }
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.rb_ringback_music_ll).performClick();
        // Under Robolectric, the click only records the started activity. The order page is
        // therefore built by hand from that intent, carrying the chosen tone.
        Intent intent = shadowOf(crbt).getNextStartedActivity();
        assertEquals(OrderColorRingtone.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OrderColorRingtone.class, intent).setup().get();
    }

    @Test
    public void orderPageShowsTheToneAndLeadsToMembership() throws Exception {
        OrderColorRingtone page = openOrderPage();
        assertEquals("Morning Bell", ((TextView) page.findViewById(R.id.order_color_song_name)).getText().toString());
        assertEquals("Lin Yue", ((TextView) page.findViewById(R.id.order_color_ringtone_singer_name)).getText().toString());

        // The open button starts the membership page and passes the price as the "money" extra.
        page.findViewById(R.id.order_color_ringtone_open).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(OpenMemberRingtoneActivity.class.getName(), next.getComponent().getClassName());
        // The membership test below starts its page with this same value of 600 and expects it to
        // read "6元/月".
        assertEquals(600, next.getIntExtra("money", 0));
    }

    @Test
    public void openingMembershipIsRefusedByTheCarrier() throws Exception {
        // Built directly with the money extra rather than through the order page, so this test
        // needs neither a sign-in nor the CRBT list.
        OpenMemberRingtoneActivity page = Robolectric.buildActivity(OpenMemberRingtoneActivity.class,
                new Intent(app, OpenMemberRingtoneActivity.class).putExtra("money", 600)).setup().get();
        assertEquals("6元/月", ((TextView) page.findViewById(R.id.rintone_open_member_price)).getText().toString());

        page.findViewById(R.id.open_color_ringtone_but).performClick();
        View fail = page.findViewById(R.id.open_member_fail);
        // The carrier's answer arrives asynchronously. Each pass runs queued main-thread work and
        // then sleeps 20 ms, for up to about 4 seconds in all.
        for (int i = 0; i < 200 && fail.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, fail.getVisibility());
        // Only the failure view may show, and the refusal text is expected in the description
        // label.
        assertEquals(View.GONE, page.findViewById(R.id.open_member_success).getVisibility());
        assertEquals("the carrier service is not available", ((TextView) page.findViewById(R.id.ringtone_dis)).getText().toString());
    }

    @Test
    public void settingsHelpRowOpensTheHelpCenterPage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // rows in menu order: account, push, auto-play, [call page], lock video, recommend, about, feedback, help, ...
        int helpRow = Build.VERSION.SDK_INT >= 23 && ToolUtils.isCallPageSupported(settings) ? 8 : 7;
        // The listener is called directly with null parent and view, so it is given only the
        // position and id.
        settings.menuItemClickListener.onItemClick(null, null, helpRow, 0);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
        // Idling the main looper lets the help page's queued load reach the WebView before its
        // last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) help.findViewById(R.id.id_webView);
        assertEquals("https://www.example/help/rha9/index.html", shadowOf(web).getLastLoadedUrl());
        // The unsubscribe control stays hidden on the help page opened from Settings.
        assertEquals(View.GONE, help.findViewById(R.id.show_unsub).getVisibility());
    }

    @Test
    public void mineCrbtManagementListsNoOrderedTones() throws Exception {
        SignIn.as("13912345678");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The main activity binds the playback service, so it receives the binder of a service
        // created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RingtonePlaybackService.class),
                Robolectric.buildService(RingtonePlaybackService.class).create().get().onBind(new Intent()));
        KGMainActivity main = Robolectric.buildActivity(KGMainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        // Advances the main looper 200 ms so the tab switch commits the Mine fragment before it is
        // looked up by its class-name tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag(KGManageFragment.class.getName());
        mine.getView().findViewById(R.id.color_manage).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ManageDetailActivity.class.getName(), next.getComponent().getClassName());

        ManageDetailActivity manage = Robolectric.buildActivity(ManageDetailActivity.class, next).setup().get();
        View empty = manage.findViewById(R.id.manage_detail_empty);
        // Polls until the empty view shows, which means the server's ordered-tone list came back
        // with nothing.
        for (int i = 0; i < 200 && empty.getVisibility() != View.VISIBLE; i++) {
            SignIn.idle();
        }
        assertEquals("我的彩铃", ((TextView) manage.findViewById(R.id.ringtone_layer_title_text)).getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The adapter holds no rows, so the empty view is not covering leftover items.
        assertEquals(0, ((ListView) manage.findViewById(R.id.manage_detail_list)).getAdapter().getCount());
    }
}
