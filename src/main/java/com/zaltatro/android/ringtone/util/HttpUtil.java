/*
 * Wraps RequestHelper requests in blocking-style calls that return the response body as a String,
 * and builds signed query strings. Each fetch or post method creates a ResultHolder, lets the
 * request's onSuccess callback store the decoded body there, calls execute, and returns whatever
 * the holder has when execute returns, which is null if onSuccess has not run by then. Most
 * methods first check connectivity with ToolUtils.isNetworkAvailable and return null at once when
 * offline, while fetchString and postFormData skip that check. appendSignedQuery runs signParams
 * and then buildQueryString on the same map.
 */
package com.zaltatro.android.ringtone.util;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.net.NetRequest;
import com.zaltatro.android.ringtone.net.RequestHelper;
import com.zaltatro.android.ringtone.net.SimpleHeader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.search.LoadCallback;
import com.zaltatro.apmlib.apm.util.ApmCodeUtil;
import com.zaltatro.fanxing.allinone.base.net.core.Response;
import com.zaltatro.fanxing.allinone.base.net.service.ResponseCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;

public class HttpUtil{
    /**
     * Default timeout value; fetchWithRetry and fetchWithRetryAndParams take their own timeout
     * parameter, which shadows this field inside them.
     */
    public static int timeout = 2000;
    /**
     * Mutable box that lets the anonymous callbacks pass the body back out, since the locals they
     * capture must be final.
     */
    public static class ResultHolder {
        public String value;
    }

    public static String fetchString(String url) {
        final ResultHolder holder = new ResultHolder();
        // Sends a POST with an empty body; failures are dropped silently and leave the result
        // null.
        NetRequest request = RequestHelper.postRequest(url,"",new ResponseCallback() {
            @Override
            public void onSuccess(Response e) {
                // Decodes the body bytes with the platform default charset.
                holder.value = new String(e.body);
            }

            @Override
            public void onFailure(Response e) {
            }
        });
        request.execute();
        return holder.value;
    }

    public static String fetchStringIfOnline(String url) throws ConnectTimeoutException, IOException {
        if (ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication())) {
            final ResultHolder holder = new ResultHolder();
            NetRequest request = RequestHelper.getRequest(url, new ResponseCallback() {
                @Override
                public void onSuccess(Response e) {
                    holder.value = new String(e.body);
                }

                @Override
                public void onFailure(Response e) {

                }
            });
            request.execute();
            return holder.value;
        } else {
            return null;
        }
    }

    public static String fetchStringWithCallback(String url, final LoadCallback<String> callback) throws ConnectTimeoutException, IOException {
        if (ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication())) {
            final ResultHolder holder = new ResultHolder();
            NetRequest request = RequestHelper.getRequest(url, new ResponseCallback() {
                @Override
                public void onSuccess(Response e) {
                    holder.value = new String(e.body);
                }

                @Override
                public void onFailure(Response e) {
                    // Failures go to callback.onError with a readable message and an APM error
                    // code, and the method still returns the empty holder's null.
                    String errMsg = RequestHelper.getNetErrorMessage(e);
                    int resultCode = ApmCodeUtil.getErrorCode(e.error);
                    callback.onError(errMsg, resultCode);
                }
            });
            request.execute();
            return holder.value;
        } else {
            return null;
        }
    }

    public static String postFormData(String url,HashMap<String,String> header, List<NameValuePair> params) {
        final ResultHolder holder = new ResultHolder();

        HashMap<String,Object> map = new HashMap<>();
        // A null list sends an empty map; for duplicate names the later pair overwrites the
        // earlier one.
        if(params != null){
            for(int i = 0; i < params.size(); i++){
                NameValuePair nameValuePair = params.get(i);
                String name = nameValuePair.getName();
                String value = nameValuePair.getValue();
                map.put(name,value);
            }
        }

        NetRequest request = RequestHelper.postJsonRequest(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(Response e) {
                holder.value = new String(e.body);
            }

            @Override
            public void onFailure(Response e) {

            }
        });

        // Headers are attached after the request is built but before execute; header must be
        // non-null, as size() is called on it unconditionally.
        if(header.size()>0){
            for (Map.Entry<String, String> entry : header.entrySet()) {
                request.addHeader(new SimpleHeader(entry.getKey(),entry.getValue()));
            }
        }
        request.execute();
        return holder.value;
    }

    public static String postWithParams(String url, HashMap<String, String> header) throws ConnectTimeoutException, IOException {
        if (ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication())) {
            final ResultHolder holder = new ResultHolder();
            // The request is built with RequestHelper.getRequest, the same call the fetch methods
            // use, and only the given headers are added to it.
            NetRequest request = RequestHelper.getRequest(url, new ResponseCallback() {
                @Override
                public void onSuccess(Response e) {
                    holder.value = new String(e.body);
                }

                @Override
                public void onFailure(Response e) {

                }
            });

            if (header.size() > 0) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    request.addHeader(new SimpleHeader(entry.getKey(), entry.getValue()));
                }
            }
            request.execute();
            return holder.value;
        } else {
            return null;
        }
    }

    public static String postWithCallback(String url, HashMap<String, String> header, final LoadCallback<String> callback) throws ConnectTimeoutException, IOException {
        if (ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication())) {
            final ResultHolder holder = new ResultHolder();
            // Same request as postWithParams, with failures also forwarded to callback.onError
            // with message and APM code.
            NetRequest request = RequestHelper.getRequest(url, new ResponseCallback() {
                @Override
                public void onSuccess(Response e) {
                    holder.value = new String(e.body);
                }

                @Override
                public void onFailure(Response e) {
                    String errMsg = RequestHelper.getNetErrorMessage(e);
                    int resultCode = ApmCodeUtil.getErrorCode(e.error);
                    callback.onError(errMsg, resultCode);
                }
            });
            //设置请求头
            if (header.size() > 0) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    request.addHeader(new SimpleHeader(entry.getKey(), entry.getValue()));
                }
            }
            request.execute();
            return holder.value;
        } else {
            return null;
        }
    }

    public static String fetchWithRetry(String url, int timeout) throws ConnectTimeoutException, IOException {
        if (ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication())) {
            final ResultHolder holder = new ResultHolder();
            NetRequest request = RequestHelper.getRequest(url, new ResponseCallback() {
                @Override
                public void onSuccess(Response e) {
                    holder.value = new String(e.body);
                }

                @Override
                public void onFailure(Response e) {

                }
            });
            // The per-call timeout is set before execute so it governs this request.
            request.setTimeout(timeout);
            request.execute();
            return holder.value;
        } else {
            return null;
        }
    }

    public static String fetchWithRetryAndParams(String url, int timeout, Map<String, String> params) throws ConnectTimeoutException, IOException {
        if (ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication())) {
            final ResultHolder holder = new ResultHolder();
            NetRequest request = RequestHelper.getRequest(url, new ResponseCallback() {
                @Override
                public void onSuccess(Response e) {
                    holder.value = new String(e.body);
                }

                @Override
                public void onFailure(Response e) {
                }
            });
            // Entries in params are sent as request headers, not as query parameters; an empty map
            // adds none.
            if (params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    request.addHeader(new SimpleHeader(entry.getKey(), entry.getValue()));
                }
            }
            request.setTimeout(timeout);
            request.execute();
            return holder.value;
        } else {
            return null;
        }
    }

    private static void signParams(Map<String, String> params, boolean ignoreNullValue) {
        // Adds a dateline timestamp to the caller's map before signing, so it is covered by the
        // signature and later appears in the query string.
        params.put("dateline", System.currentTimeMillis() + "");
        List<String> pList = new ArrayList<String>();
        for (String key : params.keySet()) {
            // With ignoreNullValue set, values bracketed as [ ... ] are left out of the signature
            // but stay in the map and therefore in the query string.
            if (ignoreNullValue
                    && params.get(key).startsWith("[")
                    && params.get(key).endsWith("]"))
                continue;
            // Each key and value are joined with no separator, and the strings are sorted so map
            // iteration order cannot change the token; for example b=2, a=1 and dateline=5 give
            // a1, b2, dateline5 in that order.
            pList.add(key + params.get(key));
        }
        Collections.sort(pList);
        // the signing salt wraps the sorted key/value pairs on both sides
        StringBuilder sb = new StringBuilder("<SIGN_SECRET>");
        for (String param : pList) {
            sb.append(param);
        }
        sb.append("<SIGN_SECRET>");
        // The MD5 hex of the salted string becomes the token entry, which the query string then
        // carries alongside the signed pairs.
        String signStr = SignUtils.md5Hex(sb.toString());
        params.put("token", signStr);
        // The full map, token included, is written to the debug log.
        Logger.logDebugTagged("http_volley","token处理成功" + params.toString());
    }

    private static String buildQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params.size() == 0)
            return "";
        sb.append("?");
        // Keys follow the map's iteration order, not the sorted signing order, and each value is
        // encoded with FormatUtils.encodeQueryValue.
        for (String key : params.keySet())
            sb.append(key)
                    .append("=")
                    .append(FormatUtils.encodeQueryValue(params
                            .get(key))).append("&");
        // Every pair leaves a trailing &, and appending &&& turns the end into &&&& for replace to
        // remove; for a=1 the builder holds ?a=1&, becomes ?a=1&&&&, and ends as ?a=1.
        return sb.append("&&&").toString().replace("&&&&", "");
    }

    public static String appendSignedQuery(String url, Map<String, String> params) {
        // Signing mutates params, so the caller's map gains dateline and token.
        signParams(params, true);
        return url + buildQueryString(params);
    }
}
