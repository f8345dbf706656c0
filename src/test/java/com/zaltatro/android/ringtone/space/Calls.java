package com.zaltatro.android.ringtone.space;

import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.upload.FileUploader;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Asks the server stand-in through the app's own client (its headers carry the signed-in user's session)
 * and waits for the answer: for what a test sets up or checks beside the pages it drives.
 */
public final class Calls {
    private Calls() {}

    public static JSONObject get(String url, Map<String, String> params) throws Exception {
        Answer a = new Answer();
        NetInit.enqueue(NetApi.get(url, params, a));
        return a.await(url);
    }

    public static JSONObject post(String url, Map<String, ?> params) throws Exception {
        Answer a = new Answer();
        NetInit.enqueue(NetApi.postJson(url, params, a));
        return a.await(url);
    }

    /** Sends a request of the app's RingApi with the listener given, and waits: the answer, or "error " and its code. */
    public static String api(Consumer<HttpRequestHelper.ResponseListener<String>> send) throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        send.accept(new HttpRequestHelper.ResponseListener<String>() {
            @Override public void onSuccess(String s, HttpError e) { body.set(s); }
            @Override public void onError(int code, String msg, HttpError e) { body.set("error " + code); }
        });
        if (!SignIn.until(() -> body.get() != null)) throw new IllegalStateException("no answer");
        return body.get();
    }

    /**
     * Uploads a file to the upload host through the app's own uploader (FileUploader, as the upload pages
     * send a cover) and waits: the name the host keeps it under, which an upload request then names.
     */
    public static String upload(File file) throws Exception {
        Answer a = new Answer();
        new FileUploader().upload(file.getPath(), 3, "", a);
        return a.await("the upload host").getJSONObject("data").getString("x-bss-filename");
    }

    private static final class Answer extends ComCallback {
        final AtomicReference<String> body = new AtomicReference<>();

        @Override
        public void onResponse(String response) {
            body.set(response);
        }

        @Override
        public void onFailure(String message, int code) {
            body.set("{\"failed\":" + code + "}");
        }

        JSONObject await(String url) throws Exception {
            if (!SignIn.until(() -> body.get() != null)) throw new IllegalStateException("no answer from " + url);
            return new JSONObject(body.get());
        }
    }
}
