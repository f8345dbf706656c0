package com.lanbetec.ktv.home;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.http.ApiUrls2;
import com.lanbetec.ktv.recyclerview.IRecycler.IRecyclerView;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.ringtone.search.SearchUserActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 18: searching users by nickname lists the users the server finds for the key.
 */
@RunWith(RobolectricTestRunner.class)
public class KtvSearchUserJobTest {
    private HttpServer server;
    private String searchUrl;

    @After
    public void restore() {
        if (server != null) server.stop(0);
        if (searchUrl != null) ApiUrls2.SEARCH_USER_URL = searchUrl;
    }

    @Test
    public void searchListsFoundUsers() throws Exception {
        final String[] query = new String[1];
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/search", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            byte[] body = ("{\"resCode\":\"000000\",\"nextPage\":\"\",\"response\":{\"resMsg\":\"ok\","
                    + "\"user_list\":[{\"user_id\":\"7\",\"nickname\":\"bob\",\"is_noticed\":0}]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        searchUrl = ApiUrls2.SEARCH_USER_URL;
        ApiUrls2.SEARCH_USER_URL = "http://localhost:" + server.getAddress().getPort() + "/search";

        SearchUserActivity activity = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.search_input)).setText("bob");
        activity.findViewById(R.id.search_go).performClick();
        IRecyclerView list = (IRecyclerView) activity.findViewById(R.id.template_list);
        for (int i = 0; i < 50 && list.getAdapter().b() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().b());
        assertEquals(true, query[0].contains("key=bob"));
    }
}
