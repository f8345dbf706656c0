/*
 * Bridges the app's Request objects to the network library's NetworkClient. NetCore wraps a
 * Request in a RequestBuilder and passes it, with a ResultCollector, to execute. execute keeps the
 * Request on the instance, and in a thread-local for the length of the call. While the library
 * runs, it calls back into resolveHosts, shouldRetry, isRetryEnabled and the timeout getters,
 * which read that Request, and it reports status, headers and body to the ResultCollector.
 * RequestBuilder supplies the URL, method and headers. When no body is set, it builds a UTF-8 form
 * body from params.
 */
package com.zaltatro.fanxing.allinone.base.net.core.impl.kg;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.network.NetworkClient;
import com.zaltatro.common.network.NetworkConstants;
import com.zaltatro.common.network.ResultKinds;
import com.zaltatro.common.network.protocol.BaseProtocolRequest;
import com.zaltatro.common.network.protocol.ICallback;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.fanxing.allinone.base.net.core.Request;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class KGHttpClient extends NetworkClient {

    /**
     * Lets resolveHosts see the Request of the call running on this thread; it is set only inside
     * execute and cleared in its finally block.
     */
    private static final ThreadLocal<Request> currentRequest = new ThreadLocal<>();

    /**
     * The last Request passed to execute; it stays after execute returns and is read by
     * shouldRetry and isRetryEnabled.
     */
    private Request request;

    private int connectTimeout;
    private int readTimeout;

    public KGHttpClient(Context context, NetworkConstants constants) {
        super(context, constants);
    }

    @Override
    public void execute(ProtocolRequest reqBean, ICallback<Object> callback) throws Exception {
        if (reqBean instanceof RequestBuilder) {
            // A ProtocolRequest that is not a RequestBuilder leaves this field as it was, so the
            // previous call's Request is used for it.
            request = ((RequestBuilder) reqBean).request;
        }
        currentRequest.set(request);
        try {
            super.execute(reqBean, callback);
        } finally {
            // Clearing in finally keeps a pooled thread from carrying this Request into a later,
            // unrelated call.
            currentRequest.remove();
        }
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    @Override
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public String[] resolveHosts(String host) {
        // With no current Request or no HostResolver, null is returned; otherwise the resolver
        // gets the host and the URL path, e.g. /a/b for a url ending in /a/b?c=1.
        Request r = currentRequest.get();
        if (r != null && r.filter != null) {
            return r.filter.resolve(host, extractPath(r));
        }
        return null;
    }

    private String extractPath(Request request) {
        if (request != null && !TextUtils.isEmpty(request.url)) {
            try {
                return Uri.parse(request.url).getPath();
            } catch (Throwable e) {

            }
        }
        return null;
    }

    @Override
    public boolean shouldRetry(ICallback callback, Exception e, boolean timeout) {
        // Only type 2 can retry. On a timeout it retries when the collector saw no positive
        // status; otherwise it retries when the status is 300 or above. E.g. type 2 with status
        // 503 and no timeout retries, while type 1 never does.
        boolean longtask = request != null && request.type == 2;
        if (timeout && longtask && callback != null &&  callback instanceof ResultCollector) {
            return ((ResultCollector)callback).isNetworkError();
        }
        if (!timeout && longtask && callback != null && callback instanceof ResultCollector) {
            return ((ResultCollector)callback).isClientError();
        }
        return false;
    }


    @Override
    public boolean isRetryEnabled() {
        return request == null ? false : request.retryable;
    }

    /**
     * Collects one response: acceptStatus and acceptHeaders store status and headers, and
     * onDataReceived stores the body.
     */
    public static class ResultCollector implements NetworkClient.ResponseListener, ICallback<Object> {
        /**
         * 接口调用的返回码
         */
        public int statusCode = -1;
        /**
         * 接口的最新返回信息
         */
        public String responseText = "";

        public byte[] responseBody = null;

        public Header[] responseHeaders;

        @Override
        public void onHeaderFailure(int code, String message, int responseCode, Header[] headers) {
            statusCode = responseCode;
            responseText = "onHeaderException";
        }

        @Override
        public void onBodyReceived(int code, String message, int responseCode, byte[] body) {
            statusCode = responseCode;
            if (body != null && body.length > 0) {
                try {
                    responseText = new String(body, "UTF-8");
                } catch (Exception e) {
                    responseText = "onContentException";
                }
            }
        }

        @Override
        public void onDataReceived(byte[] data) {
            try {
                // Status is set to 200 whenever data arrives, whatever status was recorded
                // earlier.
                statusCode = 200;
                responseBody = data;
            } catch (Exception e) {
            }
        }

        @Override
        public ResultKinds.Kind getResultType() {
            return ResultKinds.Kind.BYTES;
        }

        public byte[] getResponseBody() {
            return responseBody;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public String getErrorMessage() {
            return this.responseText;
        }

        public Header[] getResponseHeaders() {
            return this.responseHeaders;
        }

        @Override
        public boolean acceptUrl(String url) {
            return true;
        }

        @Override
        public boolean acceptStatus(int status) {
            setStatusCode(status);
            return true;
        }

        @Override
        public boolean acceptHeaders(Header[] headers) {
            this.responseHeaders = headers;
            return true;
        }

        public boolean isSuccess() {
            // Anything below 300 counts as success, including the initial -1 when no status
            // arrived, e.g. 204 and -1 succeed while 404 fails.
            return statusCode < HttpURLConnection.HTTP_MULT_CHOICE;
        }

        public boolean isNetworkError() {
            return statusCode <= 0;
        }

        public boolean isClientError() {
            return statusCode >= HttpURLConnection.HTTP_MULT_CHOICE;
        }
    }

    public static class KGHttpException extends Exception {
        public KGHttpException() {

        }

        public KGHttpException(String message) {
            super(message);
        }
    }

    public static class RequestBuilder extends BaseProtocolRequest {

        private Request request;

        public RequestBuilder(Request r) {
            this.request = r;
            // For GET with non-empty params, the params are also set as the library's params,
            // copied into a Hashtable unless they already are one.
            if ("GET".equals(request.method) && r.params!=null && r.params.size() > 0) {
                setParams(r.params instanceof Hashtable ? (Hashtable) r.params : new Hashtable<String, Object>(r.params));
            }

        }

        @Override
        public Header[] getHeaders() {
            return request.headers;
        }

        @Override
        public HttpEntity getEntity() {
            // An explicit body wins; otherwise a form body built from params is cached in
            // request.body, so later calls return the same entity.
            if (request.body != null) {
                return request.body;
            }
            if (request.params != null && request.params.size() > 0) {
                request.body = buildEntity(request.params);
                return request.body;
            }
            return null;
        }

        private HttpEntity buildEntity(Map<String, Object> params) {
            if (params == null || params.size() < 0) {
                return null;
            }
            HttpEntity entity = null;
            try {
                // If encoding throws, null is returned, as if there were no params.
                entity = new UrlEncodedFormEntity(toNameValuePairs(params), "UTF-8");
            } catch (Exception e) {
            }
            return entity;
        }

        private ArrayList<BasicNameValuePair> toNameValuePairs(Map<String, Object> params) {
            ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            for (String key : params.keySet()) {
                pairs.add(new BasicNameValuePair(key, params.get(key).toString()));
            }
            return pairs;
        }

        @Override
        public String getUrl() {
            return request.url;
        }

        @Override
        public String getMethod() {
            return request.method;
        }

        @Override
        public String getClientName() {
            return "FANet";
        }

    }

}
