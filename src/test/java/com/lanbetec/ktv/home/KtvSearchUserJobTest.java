/*
 * Drives the user-search screen under Robolectric against an embedded JDK HttpServer, so each test
 * can see exactly which queries the screen sent. serveSearch starts that server on a free port and
 * points the static ApiUrls.SEARCH_USER_URL at it. restore puts the old URL back and stops the
 * server after each test. Replies come back asynchronously, so the tests alternate short real
 * sleeps with idling the paused main looper, polling in bounded loops until a row, a query or a
 * page count appears. The follow test instead relies on SignIn, which signs in an account and
 * waits with its own helpers.
 */
package com.lanbetec.ktv.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.http.ApiUrls;
import com.lanbetec.ktv.recyclerview.IRecycler.IRecyclerView;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.ringtone.firstpage.HomeFeedJobTest;
import com.zaltatro.android.ringtone.search.SearchUserActivity;
import com.zaltatro.android.ringtone.space.SignIn;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Searching users by nickname lists the users the server finds for the key; following one
 * from the list shows on its button, and a second tap unfollows after the confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class KtvSearchUserJobTest {
    /**
     * Set by serveSearch and null in tests that never start a server, so restore skips stopping
     * it.
     */
    private HttpServer server;
    /**
     * Holds the search URL from before serveSearch replaced it; ApiUrls.SEARCH_USER_URL is static,
     * so without restoring it a later test would still aim at this test's stopped server.
     */
    private String searchUrl;

    @After
    public void restore() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        if (server != null) server.stop(0);
        if (searchUrl != null) ApiUrls.SEARCH_USER_URL = searchUrl;
    }

    /**
     * Types the key and clicks the search button; callers poll afterwards because the result
     * arrives asynchronously.
     */
    private static void search(SearchUserActivity activity, String key) {
        ((TextView) activity.findViewById(R.id.search_input)).setText(key);
        activity.findViewById(R.id.search_go).performClick();
    }

    /**
     * Each round sleeps 100 ms of real time so background work can finish, then runs what it
     * posted to the main looper; idle(20) therefore waits about two seconds.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Answers the user search from this test: users maps each request's query to its user_list. */
    private void serveSearch(Function<String, String> users) throws IOException {
        // Port 0 lets the OS pick a free port, read back below through getAddress; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/search", exchange -> {
            // Wraps the callback's JSON array in the response envelope with resCode 000000 and an
            // empty nextPage; the callback receives the raw query string, on which the tests match
            // key= and page_id=.
            byte[] body = ("{\"resCode\":\"000000\",\"nextPage\":\"\",\"response\":{\"resMsg\":\"ok\","
                    + "\"user_list\":" + users.apply(exchange.getRequestURI().getQuery()) + "}}").getBytes(StandardCharsets.UTF_8);
            // The exact byte length goes out as the content length, so the body is fully built
            // before the headers are sent.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The old URL is saved only here, so restore rewrites ApiUrls only in tests that started a
        // server.
        searchUrl = ApiUrls.SEARCH_USER_URL;
        ApiUrls.SEARCH_USER_URL = "http://localhost:" + server.getAddress().getPort() + "/search";
    }

    /** The follow button of the list's first row (the row before the load-more footer). */
    private static TextView followButton(IRecyclerView list) {
        // Rows are scanned in child order and the first child holding a follow button wins; a list
        // with no user row yields null, which callers treat as not loaded yet.
        for (int i = 0; i < list.mRecyclerView.getChildCount(); i++) {
            View follow = list.mRecyclerView.getChildAt(i).findViewById(R.id.homepage_user_follow);
            if (follow != null) return (TextView) follow;
        }
        return null;
    }

    /**
     * Covers a hit, then a miss after a hit, then a screen opened with no key, in one run; the
     * queries list is filled on the server thread and read here, hence the synchronized add.
     */
    @Test
    public void searchListsFoundUsers() throws Exception {
        final List<String> queries = new ArrayList<>();
        serveSearch(query -> {
            synchronized (queries) {
                queries.add(query);
            }
            // Only a query carrying key=bob gets a user, with is_noticed 0; any other key gets an
            // empty list.
            return query.contains("key=bob") ? "[{\"user_id\":\"7\",\"nickname\":\"bob\",\"is_noticed\":0}]" : "[]";
        });

        SearchUserActivity activity = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        IRecyclerView list = (IRecyclerView) activity.findViewById(R.id.template_list);
        search(activity, "bob");
        // Polls at most 50 rounds, about five seconds, until a row with a follow button is laid
        // out.
        for (int i = 0; i < 50 && followButton(list) == null; i++) idle(1);
        assertEquals(1, list.getAdapter().getAdapterItemCount());
        assertEquals("bob", ((TextView) list.mRecyclerView.getChildAt(0).findViewById(R.id.homepage_user_friendName)).getText().toString());
        // One query so far: opening the screen without a key sent none.
        assertEquals(1, queries.size());
        assertEquals(true, queries.get(0).contains("key=bob"));

        // a key nobody's nickname holds (searched once the list has settled): the previous rows leave
        // the screen and the empty prompt shows
        idle(20);
        search(activity, "nobody");
        // Waits until the second request reaches the server, then idle(3) gives the empty reply
        // time to reach the list.
        for (int i = 0; i < 50 && queries.size() < 2; i++) idle(1);
        idle(3);
        assertEquals(true, queries.get(1).contains("key=nobody"));
        // Zero children means the earlier row is gone, not merely covered by the prompt.
        assertEquals(0, list.mRecyclerView.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.template_prompt).getVisibility());

        // a page opened without a key shows neither an error nor a loading row, and refreshing the list
        // (a pull) asks the server nothing
        SearchUserActivity fresh = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        // Twenty rounds of a 50 ms sleep plus 100 ms of looper time let any start-up load or error
        // prompt appear before the checks.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Null for the network-error text and for the loading text means neither is on the keyless
        // screen.
        assertNull(HomeFeedJobTest.find(fresh.getWindow().getDecorView(), "网络异常，点击屏幕重试"));
        assertNull(HomeFeedJobTest.find(fresh.getWindow().getDecorView(), "加载中…"));
        ((IRecyclerView) fresh.findViewById(R.id.template_list)).notifyRefresh();
        idle(10);
        // Still two queries, both from the first activity, so the refresh on the keyless screen
        // sent nothing.
        assertEquals(2, queries.size());
    }

    @Test
    public void tappingTheEmptyPromptSearchesAgain() throws Exception {
        final List<String> queries = new ArrayList<>();
        // Every query is recorded and answered with an empty list.
        serveSearch(query -> {
            synchronized (queries) {
                queries.add(query);
            }
            return "[]";
        });

        SearchUserActivity activity = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        search(activity, "nobody");
        for (int i = 0; i < 50 && queries.isEmpty(); i++) idle(1);
        // Five more rounds after the request arrives so the empty reply is rendered before the
        // prompt is checked.
        idle(5);
        View emptyPrompt = activity.findViewById(R.id.template_prompt_emptyData);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.template_prompt).getVisibility());
        assertEquals("抱歉，未找到相关结果", ((TextView) emptyPrompt.findViewById(R.id.prompt_no_data_text)).getText().toString());

        // a tap on the empty prompt asks the server for the same key again
        emptyPrompt.performClick();
        for (int i = 0; i < 50 && queries.size() < 2; i++) idle(1);
        // A second query with the same key shows the prompt's click reruns the last search.
        assertEquals(2, queries.size());
        assertTrue(queries.get(1).contains("key=nobody"));
    }

    /**
     * Uses no local server: it runs against the default search URL, signed in through SignIn, and
     * expects exactly one user for the key beat.
     */
    @Test
    public void followShowsAndASecondTapUnfollows() throws Exception {
        SignIn.as("13800000018");
        SearchUserActivity activity = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        final IRecyclerView list = (IRecyclerView) activity.findViewById(R.id.template_list);
        search(activity, "beat");
        // SignIn.until serves as a bounded wait that returns whether the condition came true; the
        // test needs both one data row and a laid-out follow button.
        assertTrue(SignIn.until(() -> list.getAdapter().getAdapterItemCount() == 1 && followButton(list) != null));
        assertEquals("关注", followButton(list).getText().toString());

        followButton(list).performClick();
        assertTrue(SignIn.until(() -> "已关注".contentEquals(followButton(list).getText())));
        // searched again, the user (who does not follow back) still shows 已关注, not 相互关注
        search(activity, "beat");
        assertTrue(SignIn.until(() -> list.getAdapter().getAdapterItemCount() == 1 && followButton(list) != null));
        // Lets the second search finish rebinding before the text is read, so a stale row cannot
        // pass the check.
        SignIn.idle();
        assertEquals("已关注", followButton(list).getText().toString());

        // the second tap asks to confirm, then unfollows
        followButton(list).performClick();
        // The confirmation is the newest dialog shown; clicking its OK button starts the unfollow.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_ok).performClick();
        assertTrue(SignIn.until(() -> "关注".contentEquals(followButton(list).getText())));
    }

    @Test
    public void scrollingDownKeepsLoadingFullPages() throws Exception {
        final List<String> pages = new ArrayList<>();
        serveSearch(query -> {
            // Extracts the page_id digits; a query with no page_id passes through unchanged,
            // because replaceAll leaves a non-matching string as it is.
            String page = query.replaceAll(".*page_id=(\\d+).*", "$1");
            synchronized (pages) {
                pages.add(page);
            }
            StringBuilder users = new StringBuilder();
            // Fifteen users per page, with ids built from page and index: page 1 gives ids 10 to
            // 114 and nicknames amy1-0 to amy1-14.
            for (int i = 0; i < 15; i++) {
                users.append(i == 0 ? "[" : ",").append("{\"user_id\":\"").append(page).append(i)
                        .append("\",\"nickname\":\"amy").append(page).append('-').append(i).append("\",\"is_noticed\":0}");
            }
            return users.append(']').toString();
        });

        SearchUserActivity activity = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        IRecyclerView list = (IRecyclerView) activity.findViewById(R.id.template_list);
        search(activity, "amy");
        // every page the server sends is full, so scrolling to the end keeps asking for the next one
        for (int i = 0; i < 100 && list.getAdapter().getAdapterItemCount() < 45; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Scrolling to the last position, getItemCount minus one, brings the end of the list
            // into view each round, which is when the next page is asked for.
            list.mRecyclerView.scrollToPosition(list.getAdapter().getItemCount() - 1);
        }
        // 45 is three full pages of 15; the loop stops there, so later requests may still be in
        // flight.
        assertEquals(45, list.getAdapter().getAdapterItemCount());
        // Pages are asked for from 0 in order; only the first three recorded are compared because
        // a fourth may already have been requested.
        assertEquals(Arrays.asList("0", "1", "2"), pages.subList(0, 3));
    }
}
