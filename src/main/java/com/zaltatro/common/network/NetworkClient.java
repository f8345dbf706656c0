/*
 * Sends a ProtocolRequest over one HttpURLConnection and lets an ICallback stop the exchange at
 * the URL, the status or the headers. execute wraps send in a retry loop limited by the constants'
 * RetryPolicy. send builds the URL, applies a resolved address or proxy and writes the body. It
 * passes the response body to the callback only when the callback also implements
 * ResponseListener. resolveHosts, shouldRetry, isRetryEnabled and refresh are hooks with
 * pass-through defaults for subclasses.
 */
package com.zaltatro.common.network;

import android.content.Context;

import com.zaltatro.common.network.protocol.ICallback;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.request.RequestHandle;
import com.zaltatro.common.network.retry.RetryPolicy;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Sends ProtocolRequests over HttpURLConnection and hands status, headers and body to the
 * callback. Failed sends are repeated as the constants' retry policy allows.
 */
public class NetworkClient {

    /**
     * Receives the response body.
     */
    public interface ResponseListener {
        /**
         * send passes code 0, the reason phrase and the HTTP status when acceptHeaders refuses the
         * response.
         */
        void onHeaderFailure(int code, String message, int responseCode, Header[] headers);

        /**
         * Used for statuses of 300 and above, with code 0; statuses below 300 go to onDataReceived
         * instead.
         */
        void onBodyReceived(int code, String message, int responseCode, byte[] body);

        void onDataReceived(byte[] data);
    }

    protected final Context context;
    protected final NetworkConstants constants;
    /**
     * Zero or less falls back to the NetworkConstants default in getReadTimeout.
     */
    private int readTimeout;

    public NetworkClient(Context context, NetworkConstants constants) {
        this.context = context;
        this.constants = constants;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getConnectTimeout() {
        return NetworkConstants.connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout > 0 ? readTimeout : NetworkConstants.readTimeout;
    }

    /**
     * Addresses to use instead of the host; null keeps the host.
     */
    public String[] resolveHosts(String host) {
        // Null keeps the URL's host; otherwise send connects to the first entry and keeps the
        // original name in the Host header.
        return null;
    }

    /**
     * Asked only after an IOException while retries remain; false rethrows at once. timeout marks
     * a SocketTimeoutException.
     */
    public boolean shouldRetry(ICallback callback, Exception e, boolean timeout) {
        return true;
    }

    public boolean isRetryEnabled() {
        return true;
    }

    /**
     * Drops per-connection state; nothing is kept between requests here.
     */
    public void refresh() {
    }

    /**
     * Only IOException is retried; any other exception propagates from the first send. For
     * example, with maxRetries 2 and every send timing out, the request goes out three times and
     * the third exception is thrown.
     */
    public void execute(ProtocolRequest request, ICallback<Object> callback) throws Exception {
        RetryPolicy policy = constants != null ? constants.getRetryPolicy() : null;
        // Missing constants or policy, or retries switched off, give 0, which means a single
        // attempt.
        int maxRetries = isRetryEnabled() && policy != null ? policy.getMaxRetries() : 0;
        int attempt = 0;
        while (true) {
            try {
                send(request, callback);
                return;
            } catch (IOException e) {
                boolean timeout = e instanceof SocketTimeoutException;
                if (attempt >= maxRetries || !shouldRetry(callback, e, timeout)) {
                    throw e;
                }
                attempt++;
            }
        }
    }

    private void send(ProtocolRequest request, ICallback<Object> callback) throws IOException {
        String url = buildUrl(request);
        // A refused URL opens no connection, and execute treats the call as finished.
        if (callback != null && !callback.acceptUrl(url)) {
            return;
        }
        URL target = new URL(url);
        String[] hosts = resolveHosts(target.getHost());
        if (hosts != null && hosts.length > 0 && hosts[0] != null) {
            target = new URL(target.getProtocol(), hosts[0], target.getPort(), target.getFile());
        }
        RequestHandle handle = constants != null ? constants.createRequestHandle(url) : null;
        HttpURLConnection conn;
        // A proxy is used only when the handle exists, is not direct and names a host.
        if (handle != null && !handle.isDirect() && handle.getHost() != null) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(handle.getHost().getHostName(), handle.getHost().getPort()));
            conn = (HttpURLConnection) target.openConnection(proxy);
        } else {
            conn = (HttpURLConnection) target.openConnection();
        }
        try {
            conn.setConnectTimeout(getConnectTimeout());
            conn.setReadTimeout(getReadTimeout());
            String method = request.getMethod() == null ? "GET" : request.getMethod();
            conn.setRequestMethod(method);
            // The connection may target a resolved address, so Host carries the name from the
            // original URL.
            if (hosts != null && hosts.length > 0) {
                conn.setRequestProperty("Host", new URL(url).getHost());
            }
            Header[] headers = request.getHeaders();
            if (headers != null) {
                for (Header header : headers) {
                    if (header != null) {
                        conn.setRequestProperty(header.getName(), header.getValue());
                    }
                }
            }
            // GET never sends a body, even when the request supplies one.
            HttpEntity entity = "GET".equalsIgnoreCase(method) ? null : request.getEntity();
            if (entity != null) {
                conn.setDoOutput(true);
                if (entity.getContentType() != null) {
                    conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                OutputStream out = conn.getOutputStream();
                try {
                    entity.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            if (callback != null && !callback.acceptStatus(status)) {
                return;
            }
            Header[] responseHeaders = readHeaders(conn);
            if (callback != null && !callback.acceptHeaders(responseHeaders)) {
                if (callback instanceof ResponseListener) {
                    ((ResponseListener) callback).onHeaderFailure(0, conn.getResponseMessage(), status, responseHeaders);
                }
                return;
            }
            // The error stream of a 4xx or 5xx response can be null; readAll then yields an empty
            // body.
            InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
            byte[] body = readAll(in);
            if (callback instanceof ResponseListener) {
                if (status < HttpURLConnection.HTTP_MULT_CHOICE) {
                    ((ResponseListener) callback).onDataReceived(body);
                } else {
                    ((ResponseListener) callback).onBodyReceived(0, conn.getResponseMessage(), status, body);
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String buildUrl(ProtocolRequest request) throws IOException {
        String url = request.getUrl();
        Hashtable<String, Object> params = request.getParams();
        if (params == null || params.isEmpty()
                || (request.getMethod() != null && !"GET".equalsIgnoreCase(request.getMethod()))) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            // Keys and values are form-encoded as UTF-8 after values are turned to text with
            // String.valueOf.
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Yields one Header per value, so a name with two values gives two entries.
     */
    private static Header[] readHeaders(HttpURLConnection conn) {
        List<Header> list = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
            // HttpURLConnection lists the status line under a null key, so it is skipped.
            if (entry.getKey() == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                list.add(new BasicHeader(entry.getKey(), value));
            }
        }
        return list.toArray(new Header[list.size()]);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // A null stream gives an empty array instead of failing.
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
