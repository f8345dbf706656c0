package com.zaltatro.android.ringtone.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds the app's HTTP client and sends the requests that NetApi builds. The callers hand a built
 * request to enqueue, which sends it.
 */
public class NetInit {

    private static OkHttpClient sClient;
    private static Handler sMainHandler;

    public static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /** Sends the request; its callback gets the outcome. */
    public static void enqueue(NetRequest request) {
        if (request != null) {
            request.enqueue();
        }
    }
}
