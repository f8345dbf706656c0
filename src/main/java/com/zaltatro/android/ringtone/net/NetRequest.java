/*
 * Holds one request's method, url, headers, body, content type and optional timeout until newCall
 * turns them into an okhttp Call on the shared client. Both enqueue and execute go through newCall
 * and then route the outcome through deliver or fail. These pick whichever of the two callbacks
 * the constructor set. cancel stops the current call and clears both callbacks, so any later
 * outcome is dropped.
 */
package com.zaltatro.android.ringtone.net;

import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.fanxing.allinone.base.net.service.ResponseCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP request of the app, built by NetApi / RequestHelper and sent by NetInit (async) or
 * execute() (on the calling thread). Its outcome goes to a ComCallback (UI thread) or to a
 * ResponseCallback (the thread that ran the request).
 */
public class NetRequest {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String method;
    private final String url;
    private final List<SimpleHeader> headers = new ArrayList<>();
    private byte[] body;
    /**
     * Used only for POST; a GET carries no body.
     */
    private MediaType contentType = JSON;
    /**
     * In milliseconds; 0 or less keeps the shared client's 15-second timeouts.
     */
    private int timeout;
    private ComCallback comCallback;
    private ResponseCallback<String> responseCallback;
    private Call call;

    public NetRequest(String method, String url, ComCallback callback) {
        this.method = method;
        this.url = url;
        this.comCallback = callback;
    }

    public NetRequest(String method, String url, ResponseCallback<String> callback) {
        this.method = method;
        this.url = url;
        this.responseCallback = callback;
    }

    public String getUrl() {
        return url;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setContentType(MediaType contentType) {
        this.contentType = contentType;
    }

    public void setTimeout(int timeoutInMills) {
        this.timeout = timeoutInMills;
    }

    public void addHeader(SimpleHeader header) {
        // Walks backwards so that remove(i) does not shift entries not yet checked. Names match
        // case-insensitively, so adding "Accept" after "accept" leaves only the new one.
        for (int i = headers.size() - 1; i >= 0; i--) {
            if (headers.get(i).getName().equalsIgnoreCase(header.getName())) {
                headers.remove(i);
            }
        }
        headers.add(header);
    }

    synchronized Call newCall() {
        OkHttpClient client = NetInit.getClient();
        // The derived client shares the base client's connection pool but uses this timeout. For
        // example, setTimeout(5000) gives 5 s for both connect and read instead of 15 s.
        if (timeout > 0) {
            client = client.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS).build();
        }
        Request.Builder builder = new Request.Builder().url(url);
        for (SimpleHeader h : headers) {
            // Null names or values are skipped. header() replaces rather than appends, so one
            // value per name is sent.
            if (h.getName() != null && h.getValue() != null) {
                builder.header(h.getName(), h.getValue());
            }
        }
        // Any method other than the exact string "POST" is sent as GET, for example "post" or
        // "PUT". A null body posts zero bytes.
        if ("POST".equals(method)) {
            builder.post(RequestBody.create(contentType, body != null ? body : new byte[0]));
        } else {
            builder.get();
        }
        call = client.newCall(builder.build());
        return call;
    }

    /** Sends the request on the calling thread; the callback runs before this returns. */
    public void execute() {
        Call c;
        try {
            c = newCall();
        } catch (IllegalArgumentException e) {
            fail(null, new IOException(e));
            return;
        }
        try {
            Response response = c.execute();
            deliver(c, response);
        } catch (IOException e) {
            fail(c, e);
        }
    }

    void enqueue() {
        Call c;
        try {
            c = newCall();
        } catch (IllegalArgumentException e) {
            fail(null, new IOException(e));
            return;
        }
        // okhttp runs these methods on its own worker thread, so deliver and fail run there too.
        c.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                deliver(call, response);
            }
        });
    }

    /**
     * Synchronized with newCall, so it never sees a half-set call. Clearing the callbacks makes
     * deliver and fail drop any outcome that arrives later.
     */
    public synchronized void cancel() {
        if (call != null) {
            call.cancel();
        }
        comCallback = null;
        responseCallback = null;
    }

    private void deliver(Call c, Response response) throws IOException {
        // A ComCallback gets the raw Response and reads the body itself.
        if (comCallback != null) {
            comCallback.onResponse(c, response);
            return;
        }
        // Read before the callback check, so the body is consumed and closed even when cancel has
        // cleared the callback.
        byte[] bytes = response.body() != null ? response.body().bytes() : null;
        if (responseCallback == null) {
            return;
        }
        // isSuccessful means a 2xx code. Otherwise, for example on 404, the body bytes are still
        // passed along with an IOException("HTTP 404").
        if (response.isSuccessful()) {
            String data = bytes != null ? new String(bytes, "UTF-8") : null;
            responseCallback.onSuccess(new com.zaltatro.fanxing.allinone.base.net.core.Response<String>(response.code(), null, bytes, data, true, null));
        } else {
            responseCallback.onFailure(new com.zaltatro.fanxing.allinone.base.net.core.Response<String>(response.code(), null, bytes, null, false,
                    new IOException("HTTP " + response.code())));
        }
    }

    private void fail(Call c, IOException e) {
        // The ComCallback takes precedence; when neither callback is set, the failure is dropped.
        if (comCallback != null) {
            comCallback.onFailure(c, e);
        } else if (responseCallback != null) {
            responseCallback.onFailure(new com.zaltatro.fanxing.allinone.base.net.core.Response<String>(e));
        }
    }
}
