/*
 * Checks the upload tab of My ringtones, the second page of the RingtoneCollectionActivity pager.
 * signInAndUpload signs a user in and uploads a DIY ringtone through RingApi, openUploadTab builds
 * the page and returns the tab's list, and shows scans that list's RankInfo rows by name. The
 * tests delete an upload by long-press and check that a list left open switches to whoever signs
 * in next, including a user with no uploads.
 */
package com.zaltatro.android.ringtone.collect;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.space.Calls;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.widget.ListPageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** My ringtones page lists my uploaded DIY ringtone on its upload tab; long-press deletes it. */
@RunWith(RobolectricTestRunner.class)
public class MyRingtonesJobTest {

    /**
     * A missing adapter lists nothing, and only RankInfo rows are compared by name.
     */
    private static boolean shows(ListPageView list, String name) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object row = a.getItem(i);
            if (row instanceof RankInfo && name.equals(((RankInfo) row).getRingName())) return true;
        }
        return false;
    }

    /** Signs phone in and uploads a DIY ringtone called name as that user. */
    private static void signInAndUpload(String phone, String name) throws Exception {
        SignIn.as(phone);
        File tone = File.createTempFile("diy", ".mp3");
        Files.write(tone.toPath(), new byte[]{1, 2, 3});
        // The upload goes through RingApi with a null listener, so nothing reports when it is
        // stored; the 300 ms sleep gives the server that time before the page opens.
        RingApi.getInstance().uploadRing(tone.getPath(), Calls.upload(tone), "", name, "", "mp3", "0", "12", "",
                "", "1", "0", "", null, new HttpError(0));
        Thread.sleep(300);
    }

    /** Opens My ringtones on its upload tab; answers the tab's list. */
    private static ListPageView openUploadTab() throws Exception {
        RingtoneCollectionActivity page = Robolectric.buildActivity(RingtoneCollectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RingtoneCollectionActivity.class)).setup().get();
        SignIn.idle();
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        // Index 1 is the upload tab; its fragment is then found under the tag a
        // FragmentPagerAdapter gives the page at position 1 of this pager's id.
        pager.setCurrentItem(1);
        UploadListFragment uploads = (UploadListFragment) ((RingtongCollectFragment) page.getSupportFragmentManager()
                .getFragments().get(0)).getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1");
        return (ListPageView) uploads.getView().findViewById(R.id.common_listView);
    }

    @Test
    public void uploadedDiyShowsOnTheUploadTabAndLongPressDeletesIt() throws Exception {
        signInAndUpload("13800000067", "My Whistle");

        final ListPageView list = openUploadTab();
        assertTrue(SignIn.until(() -> shows(list, "My Whistle")));

        // Finds the adapter position of the row named My Whistle, stepping past rows that are not
        // RankInfo.
        int row = 0;
        while (!shows(list, "My Whistle") || !(list.getAdapter().getItem(row) instanceof RankInfo)
                || !"My Whistle".equals(((RankInfo) list.getAdapter().getItem(row)).getRingName())) row++;
        // The long-click listener is called directly, with that position as both position and id;
        // the confirm dialog's OK then deletes the upload.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ShadowDialog.getLatestDialog().findViewById(R.id.ringtone_common_dialog_btn_ok).performClick();
        assertTrue(SignIn.until(() -> !shows(list, "My Whistle")));
    }

    @Test
    public void uploadTabFollowsEachUserSignedIn() throws Exception {
        signInAndUpload("13800000511", "First Whistle");
        signInAndUpload("13800000512", "Second Whistle");
        signInAndUpload("13800000513", "Third Whistle");
        SignIn.as("13800000511");
        final ListPageView list = openUploadTab();
        assertTrue(SignIn.until(() -> shows(list, "First Whistle")));

        // The same list stays open while users change; after each sign-in it must show only the
        // new user's uploads.
        SignIn.as("13800000512");
        assertTrue(SignIn.until(() -> shows(list, "Second Whistle") && !shows(list, "First Whistle")));
        SignIn.as("13800000513");
        assertTrue("the upload tab still lists the last user's uploads",
                SignIn.until(() -> shows(list, "Third Whistle") && !shows(list, "Second Whistle")));
    }

    @Test
    public void uploadTabOfAUserWithoutUploadsListsNoneOfTheLastUsers() throws Exception {
        signInAndUpload("13800000514", "Fourth Whistle");
        final ListPageView list = openUploadTab();
        assertTrue(SignIn.until(() -> shows(list, "Fourth Whistle")));

        // This user uploaded nothing, so the list must drop the last user's rows rather than keep
        // them.
        SignIn.as("13800000515");
        assertTrue("the upload tab still lists the last user's uploads", SignIn.until(() -> !shows(list, "Fourth Whistle")));
    }
}
