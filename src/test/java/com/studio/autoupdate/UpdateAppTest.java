package com.studio.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.ringtone.app.KGRingApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The app's update check (KGRingApplication.initUpdateApp, as Settings starts it) asks the check
 * server (reached through the HTTP proxy setting) and compares the served version code with the
 * installed one (457 in the manifest).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {
    private HttpServer server;
    private String answer;
    private int httpStatus = 200;
    private int status = -1;
    private UpdateInfo info;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(httpStatus, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        UpdateApp.getInstance(RuntimeEnvironment.getApplication()).exit();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void check() throws InterruptedException {
        KGRingApplication.getMyApplication().initUpdateApp(new UpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateInfo updateInfo) {
                status = updateStatus;
                info = updateInfo;
            }
        }, null);
        for (int i = 0; i < 200 && status == -1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newerVersionIsOfferedAndForcedOnlyWhenTheServerSaysSo() throws Exception {
        answer = "{\"code\":200,\"name\":\"app\",\"versionName\":\"4.6.0\",\"versionCode\":\"460\",\"forceUpdate\":0,\"desc\":\"new\",\"url\":\"http://applink.example/a.apk\"}";
        check();
        assertEquals(7, status);
        assertEquals("4.6.0", info.versionName);

        status = -1;
        answer = answer.replace("\"forceUpdate\":0", "\"forceUpdate\":1");
        check();
        assertEquals(3, status);
    }

    @Test
    public void sameOrOlderVersionIsNoUpdateAndAFailedCheckGivesNoInfo() throws Exception {
        answer = "{\"code\":200,\"versionName\":\"4.5.7\",\"versionCode\":\"457\"}";
        check();
        assertEquals(2, status);

        status = -1;
        UpdateApp.getInstance(RuntimeEnvironment.getApplication()).exit();
        httpStatus = 500;
        answer = "server error";
        check();
        assertEquals(6, status);
        assertNull(info);
    }
}
