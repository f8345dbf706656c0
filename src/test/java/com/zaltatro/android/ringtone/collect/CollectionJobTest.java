/*
 * Checks the collections page against the local server. Ringtones are collected through RingApi as
 * the signed-in user, the page is opened through PageNavigator, and the list in its
 * CollectCenterFragment is read through its adapter until the expected RankInfo rows appear. The
 * paging test collects 21 ringtones, sees 20 on the first page, then simulates a scroll to the
 * bottom and waits for the 21st. upload adds the user's own ringtones by posting to the server
 * directly, with the session id the sign-in stored.
 */
package com.zaltatro.android.ringtone.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;

import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.songSheet.collect.CollectionActivity;
import com.zaltatro.android.ringtone.space.Calls;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.widget.ListPageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** My collections list the ringtones the signed-in user collected, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class CollectionJobTest {

    @Test
    public void collectedRingtoneShowsInMyCollections() throws Exception {
        SignIn.as("13800000066");
        // No listener is passed, so there is no answer to wait on; the 300 ms sleep gives the
        // request time to reach the server before the page asks for the list.
        RingApi.getInstance().collectRing("1003", null, new HttpError(0));
        Thread.sleep(300);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openCollectionPage(home, false);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // PageNavigator only starts an intent on the host; the assertion pins which activity it
        // targets before the page is built from that intent.
        assertEquals(CollectionActivity.class.getName(), intent.getComponent().getClassName());
        CollectionActivity page = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
        SignIn.idle();
        Fragment center = page.getSupportFragmentManager().getFragments().get(0);
        assertTrue(center instanceof CollectCenterFragment);
        final ListPageView list = (ListPageView) center.getView().findViewById(com.zaltatro.android.ringtone.R.id.collection_listView);
        // SignIn.until polls this check; a null adapter or rows that are not RankInfo just do not
        // match yet.
        assertTrue(SignIn.until(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof RankInfo && "City Lights".equals(((RankInfo) row).getRingName())) return true;
            }
            return false;
        }));
    }

    /** More than a page of collections: the list shows the first 20 and the rest once scrolled to the bottom. */
    @Test
    public void collectionsPastTheFirstPageShowAtTheBottom() throws Exception {
        SignIn.as("13800000065");
        // 21 collected ringtones: the catalogue's 12 and 9 of the user's own uploads
        List<String> ids = new ArrayList<>();
        // The 12 catalogue ids plus 9 uploads make 21, one more than the 20 the first page holds,
        // so exactly one row must arrive with the second page.
        for (int i = 1001; i <= 1012; i++) ids.add(String.valueOf(i));
        for (int i = 1; i <= 9; i++) ids.add(upload("Upload " + i));
        for (String id : ids) {
            // Calls.api waits for the listener's answer; an answer starting with "error " fails
            // the test, with that text as the message.
            String answer = Calls.api(l -> RingApi.getInstance().collectRing(id, l, new HttpError(0)));
            assertFalse(answer, answer.startsWith("error "));
        }

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openCollectionPage(home, false);
        CollectionActivity page = Robolectric.buildActivity(CollectionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        SignIn.idle();
        Fragment center = page.getSupportFragmentManager().getFragments().get(0);
        final ListPageView list = (ListPageView) center.getView().findViewById(com.zaltatro.android.ringtone.R.id.collection_listView);
        assertTrue(SignIn.until(() -> names(list).size() == 20));
        assertEquals("Morning Bell", names(list).get(0));

        int n = list.getAdapter().getCount();
        // Reports the whole list as visible (first 0, n visible, n total), so the last row is on
        // screen; the idle scroll state then lets the list ask for its next page. With n = 20, the
        // next page must bring the 21st row.
        list.onScroll(list, 0, n, n);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(SignIn.until(() -> names(list).size() == 21));
        // Index 20 is the 21st row, the last upload collected.
        assertEquals("Upload 9", names(list).get(20));
    }

    /**
     * Names of the RankInfo rows in adapter order; other rows are skipped, and a null adapter
     * gives an empty list.
     */
    private static List<String> names(ListPageView list) {
        List<String> l = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof RankInfo) l.add(((RankInfo) row).getRingName());
        }
        return l;
    }

    /** A ringtone the signed-in user uploads (its file, then the upload request, as the upload page sends them): its id. */
    private static String upload(String name) throws Exception {
        File file = File.createTempFile("diy", ".mp3");
        // The file holds the ringtone's name as bytes, so each upload has different content.
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        String uploaded = Calls.upload(file);
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.ring.example/user/diy/add_diy_ring").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The session id the sign-in saved is what ties the upload to the signed-in user.
        c.setRequestProperty("X-SESSION-ID", CommonPrefs.getString(RuntimeEnvironment.getApplication(), "session_id"));
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("ringName", name).put("duration", "20").put("filename", uploaded).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns -1 at the end of the stream; getInputStream throws on an
            // error status, which fails the test before any parsing.
            for (int k; (k = in.read(buf)) > 0; ) answer.write(buf, 0, k);
            return new JSONObject(answer.toString("UTF-8")).getJSONObject("response").getString("ringId");
        }
    }
}
