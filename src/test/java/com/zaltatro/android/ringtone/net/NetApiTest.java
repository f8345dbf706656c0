/*
 * Runs NetApi requests against a JDK HttpServer on a free local port. The /ok path records the
 * query, the X-API-ID header and the body it receives, and /missing answers 404 with no body. Each
 * test enqueues a request through NetInit, then polls a Result callback and drains the main looper
 * between sleeps, because the callbacks are posted there. The last test stops the server so that
 * it can check the path taken when nothing answers.
 */
package com.zaltatro.android.ringtone.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.ringtone.model.ComCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The API layer every job calls: NetApi builds the request with the app's headers, NetInit sends
 * it, and the callback gets the body (or the HTTP error) on the UI thread.
 */
@RunWith(RobolectricTestRunner.class)
public class NetApiTest {

    private HttpServer server;
    /**
     * The handler writes these on the server's own thread and the test thread reads them
     * afterwards, so they are atomic references.
     */
    private final AtomicReference<String> seenQuery = new AtomicReference<>();
    private final AtomicReference<String> seenApiId = new AtomicReference<>();
    private final AtomicReference<String> seenBody = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads back the one actually bound;
        // backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> {
            seenQuery.set(exchange.getRequestURI().getRawQuery());
            seenApiId.set(exchange.getRequestHeaders().getFirst("X-API-ID"));
            // A GET carries no body, so read returns -1 and seenBody is set to null; a POST body
            // is read in one call of up to 4096 bytes.
            byte[] in = new byte[4096];
            int n = exchange.getRequestBody().read(in);
            seenBody.set(n > 0 ? new String(in, 0, n, "UTF-8") : null);
            byte[] body = "{\"resCode\":\"000000\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 tells HttpServer there is no response body, so only the 404 status
            // reaches the client.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Either callback sets done, which ends the polling in await; response stays null on failure.
     */
    private static final class Result extends ComCallback {
        String response;
        String message;
        int code;
        boolean done;

        @Override
        public void onResponse(String response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onFailure(String message, int code) {
            this.message = message;
            this.code = code;
            done = true;
        }
    }

    private static void await(Result result) throws InterruptedException {
        // Waits at most 200 rounds of 20 ms, about 4 s, and then returns even if no callback came,
        // leaving the assertions to fail on null fields.
        for (int i = 0; i < 200 && !result.done; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void getSendsQueryAndHeadersAndDeliversBody() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("video_id", "7 8");
        Result result = new Result();
        NetInit.enqueue(NetApi.get(url("/ok"), params, result));
        await(result);

        assertEquals("{\"resCode\":\"000000\"}", result.response);
        // The space in "7 8" arrives form-encoded as a plus sign in the raw query.
        assertEquals("video_id=7+8", seenQuery.get());
        assertEquals("android/4.5.7/" + com.zaltatro.android.ringtone.app.KGRingApplication.getMyApplication().getChannelID()
                + "/release", seenApiId.get());
    }

    @Test
    public void postJsonSendsTheMapAsJson() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("phone", "13800000000");
        Result result = new Result();
        NetInit.enqueue(NetApi.postJson(url("/ok"), params, result));
        await(result);

        assertEquals("{\"phone\":\"13800000000\"}", seenBody.get());
    }

    @Test
    public void httpErrorAndUnreachableHostGoToOnFailure() throws Exception {
        Result notFound = new Result();
        NetInit.enqueue(NetApi.get(url("/missing"), notFound));
        await(notFound);
        assertNull(notFound.response);
        assertEquals(404, notFound.code);

        Result refused = new Result();
        int port = server.getAddress().getPort();
        // After the server stops, the port no longer answers, so the request fails without any
        // HTTP status and the callback gets code -1 instead of a status such as 404.
        server.stop(0);
        NetInit.enqueue(NetApi.get("http://127.0.0.1:" + port + "/ok", refused));
        await(refused);
        assertNull(refused.response);
        assertEquals(-1, refused.code);
    }
}
