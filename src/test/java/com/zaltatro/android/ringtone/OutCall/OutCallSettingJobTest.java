package com.zaltatro.android.ringtone.OutCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import com.zaltatro.android.ringtone.widget.tablayout.TabLayout;
import android.view.View;

import com.lanbetec.ktv.invite.KtvFansInviteJobTest;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.VideoSetActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.OutCallHistoryBean;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.entity.OutCallUser;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.video.VideoPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import localserver.VideoRoutes;

/**
 * A user picks a server video as their outgoing-call video for a contact's number; the
 * cutter hands a short video straight to the set page, which saves the setting. The setter's "我设置的"
 * tab lists it (the video and the contact), and the contact, signed in on their phone, finds it under
 * "我收到的" from the setter; asking for received videos stores nothing under the receiver's own settings.
 */
@RunWith(RobolectricTestRunner.class)
public class OutCallSettingJobTest {

    @Test
    public void videoSetForAContactIsListedForTheSetterAndReceivedByTheContact() throws Exception {
        SignIn.as("13900000081");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        OutCallUser bob = new OutCallUser();
        bob.nickName = "Bob";
        bob.phone_num = "13900000082";
        PageNavigator.openVideoSelectPage(caller, bob, "去电视频");
        Activity select = VideoPages.next(caller);
        VideoPages.tap(select, "Dancing dog");

        // the cutter: a 10 s video needs no cutting and goes on to the set page
        Activity cutter = VideoPages.next(select);
        VideoShow picked = ((VideoShow) cutter.getIntent().getParcelableExtra("video_data"));
        assertEquals(10000, picked.duration);
        assertFalse("a server video carries its hash", picked.video_hash == null || picked.video_hash.isEmpty());
        Intent set = null;
        for (int i = 0; i < 200 && set == null; i++) {
            SearchJobTest.settle(1);
            set = shadowOf(cutter).getNextStartedActivity();
        }
        assertNotNull("the cutter opens the set page", set);
        assertEquals(VideoSetActivity.class.getName(), set.getComponent().getClassName());
        Activity setPage = Robolectric.buildActivity(VideoSetActivity.class, set).setup().get();
        SearchJobTest.settle(50);
        setPage.findViewById(R.id.select_setting).performClick();
        for (int i = 0; i < 200 && !setPage.isFinishing(); i++) SearchJobTest.settle(1);
        assertTrue("the setting is saved and the set page closes", setPage.isFinishing());

        // the setter's list: the video, for Bob's number
        List<OutCallHistoryBean> mine = tab(openCenter(0), 0);
        assertEquals(1, mine.size());
        assertEquals("Dancing dog", mine.get(0).content);
        assertEquals(VideoRoutes.idOf("Dancing dog"), mine.get(0).video_id);
        assertEquals("13900000082", mine.get(0).out_call_tel_num);
        assertEquals("Bob", mine.get(0).out_call_user_name);
        assertEquals(0, mine.get(0).is_all);

        // Bob signs in: the video is among those he received, from the setter
        SignIn.as("13900000082");
        OutCallVideoCenterFragment center = openCenter(1);
        List<OutCallHistoryBean> received = tab(center, 1);
        assertEquals(1, received.size());
        assertEquals("user0081", received.get(0).out_call_user_name);
        assertEquals(VideoRoutes.idOf("Dancing dog"), received.get(0).video_id);
        // asking for them saved no setting of his own
        assertTrue(tab(center, 0).isEmpty());
    }

    /** The 我收到的 tab loads its list the first time it is shown; going back to it later does not load it again. */
    @Test
    public void receivedTabLoadsOnceAcrossTabSwitches() throws Exception {
        SignIn.as("13900000083");
        OutCallVideoCenterFragment center = openCenter(0);
        TabLayout tabs = (TabLayout) center.getView().findViewById(R.id.sliding_tabs);
        View receivedLoading = null;
        for (Fragment f : center.getChildFragmentManager().getFragments()) {
            if (f instanceof OutCallHistoryVideoFragment && ((OutCallHistoryVideoFragment) f).type == 1) receivedLoading = f.getView().findViewById(R.id.loading_layout);
        }
        tabs.getTabAt(1).tabView.performClick();
        final View loading = receivedLoading;
        assertTrue(SignIn.until(() -> loading.getVisibility() == View.GONE));
        tabs.getTabAt(0).tabView.performClick();
        SearchJobTest.settle(5);
        tabs.getTabAt(1).tabView.performClick();
        assertEquals(View.GONE, loading.getVisibility());
    }

    /** Opens the outgoing-call video centre on the tab given (0 我设置的, 1 我收到的) and waits for its lists. */
    private static OutCallVideoCenterFragment openCenter(int tab) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openOutCallVideoPage(caller, tab, "我的");
        FragmentActivity page = (FragmentActivity) VideoPages.next(caller);
        SearchJobTest.settle(50);
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof OutCallVideoCenterFragment) return (OutCallVideoCenterFragment) f;
        }
        throw new AssertionError("no outgoing-call video centre");
    }

    private static List<OutCallHistoryBean> tab(OutCallVideoCenterFragment center, int type) throws Exception {
        for (Fragment f : center.getChildFragmentManager().getFragments()) {
            if (f instanceof OutCallHistoryVideoFragment && ((OutCallHistoryVideoFragment) f).type == type) {
                OutCallHistoryVideoFragment list = (OutCallHistoryVideoFragment) f;
                SignIn.until(() -> list.historyBeans != null && !list.historyBeans.isEmpty());
                return list.historyBeans == null ? new ArrayList<>() : new ArrayList<>(list.historyBeans);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    @Test
    public void phoneContactListShowsThePhoneBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignIn.as("13900000701");
        String me = SignIn.as("13900000705");
        SignIn.until(() -> me.equals(KGRingApplication.getMyApplication().getUserData().getUser_id()));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildContentProvider(KtvFansInviteJobTest.PhoneBook.class).create(ContactsContract.AUTHORITY);

        // the contact page a video is set for: its phone tab lists the phone book's numbers
        Activity page = Robolectric.buildActivity(OutCallContactListActivity.class).setup().get();
        View root = page.getWindow().getDecorView();
        assertTrue(SignIn.until(() -> KtvFansInviteJobTest.texts(root, R.id.phone_nick_name).contains("Aunt Wu")));
    }
}
