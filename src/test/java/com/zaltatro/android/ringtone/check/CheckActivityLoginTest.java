package com.zaltatro.android.ringtone.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Logging in with phone and SMS code: the login page (CheckActivity with song_info 0) sends the
 * code to the app's server, logs in, stores the user and closes; a refused code keeps the guest.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckActivityLoginTest {
    private HttpServer server;
    private String loginAnswer;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String answer;
            if (path.endsWith("/user/login_by_verify_code")) {
                answer = loginAnswer;
            } else if (path.endsWith("/user/login/send_code")) {
                answer = "{\"resCode\":\"000000\",\"resMsg\":\"sent\",\"state\":1}";
            } else {
                answer = "{\"resCode\":\"000000\",\"state\":1,\"response\":{\"phone_type\":1}}";
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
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
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private CheckActivity loginWith(String code) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class);
        intent.putExtra("song_info", 0);
        CheckActivity activity = Robolectric.buildActivity(CheckActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.login_user_name_et)).setText("13812345678");
        ((EditText) activity.findViewById(R.id.login_user_password_et)).setText(code);
        activity.findViewById(R.id.login_button).performClick();
        for (int i = 0; i < 150 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void rightCodeLogsTheUserInAndWrongCodeKeepsTheGuest() throws Exception {
        loginAnswer = "{\"resCode\":\"100002\",\"resMsg\":\"bad code\",\"state\":0}";
        CheckActivity refused = loginWith("000000");
        assertFalse(refused.isFinishing());
        assertTrue(KGRingApplication.getMyApplication().isGuest());

        loginAnswer = "{\"resCode\":\"000000\",\"resMsg\":\"ok\",\"state\":1,\"response\":{\"session_id\":\"s1\","
                + "\"user_info\":{\"user_id\":\"1001\",\"key\":\"k1\",\"nickname\":\"tester\"}}}";
        CheckActivity accepted = loginWith("123456");
        assertTrue(accepted.isFinishing());
        assertFalse(KGRingApplication.getMyApplication().isGuest());
        assertEquals("1001", KGRingApplication.getMyApplication().getUserData().getUser_id());
    }
}
