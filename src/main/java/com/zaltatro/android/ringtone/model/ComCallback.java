package com.zaltatro.android.ringtone.model;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * okhttp callback of the app's API calls: hands the body text, or the error, to the UI thread.
 */
public abstract class ComCallback implements Callback {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public abstract void onResponse(String response);

    public abstract void onFailure(String message, int code);

    @Override
    public void onFailure(final Call call, final IOException e) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(call.request().url().toString(), e.getMessage());
            }
        });
    }

    /**
     * The request to url got no answer (network error); by default it goes on as
     * onFailure(message, -1).
     */
    public void onFailure(String url, String message) {
        onFailure(message, -1);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final int code = response.code();
        final String body;
        try {
            body = response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        final boolean ok = response.isSuccessful();
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    onResponse(body);
                } else {
                    onFailure(null, code);
                }
            }
        });
    }
}
