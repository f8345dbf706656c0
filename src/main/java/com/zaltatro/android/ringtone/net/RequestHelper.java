package com.zaltatro.android.ringtone.net;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.DeviceUtil;
import com.zaltatro.fanxing.allinone.base.net.core.Response;
import com.zaltatro.fanxing.allinone.base.net.service.ResponseCallback;

import org.json.JSONObject;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * Builds requests whose outcome goes to a ResponseCallback, for the callers that read the raw
 * response (HttpRequestHelper, HttpUtil, ColorRingtoneApi); they carry the app's common headers,
 * so the server knows the signed-in user (a topic's is_favorite).
 */
public class RequestHelper {

    public static NetRequest newRequest(String method, String url, ResponseCallback callback) {
        return NetApi.withAppHeaders(new NetRequest(method, url, (ResponseCallback<String>) callback));
    }

    public static NetRequest getRequest(String url, ResponseCallback callback) {
        return newRequest("GET", url, callback);
    }

    /** POST of a text body (form encoded when it is not JSON). */
    public static NetRequest postRequest(String url, String body, ResponseCallback callback) {
        NetRequest request = newRequest("POST", url, callback);
        request.setBody(body == null ? new byte[0] : body.getBytes());
        if (body == null || !body.trim().startsWith("{")) {
            request.setContentType(MediaType.parse("application/x-www-form-urlencoded"));
        }
        return request;
    }

    /** POST of the map as a JSON object. */
    public static NetRequest postJsonRequest(String url, Map<String, ?> params, ResponseCallback callback) {
        Map<String, Object> copy = new HashMap<>();
        if (params != null) {
            copy.putAll(params);
        }
        NetRequest request = newRequest("POST", url, callback);
        request.setBody(new JSONObject(copy).toString().getBytes());
        return request;
    }

    /** The text shown to the user for a failed request. */
    public static String getNetErrorMessage(Response response) {
        Throwable error = response != null ? response.error : null;
        if (error instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        }
        if (error instanceof UnknownHostException) {
            return "网络不可用，请检查网络设置";
        }
        if (response != null && response.statusCode >= 500) {
            return "服务器繁忙，请稍后重试";
        }
        return "网络异常，请稍后重试";
    }

    /** Adds the device's id and platform to a login / register request. */
    public static void addDeviceParams(Map params) {
        String deviceId = null;
        try {
            deviceId = new DeviceUtil().getDeviceId(KGRingApplication.getMyApplication().getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("device_id", deviceId == null ? "" : deviceId);
        params.put("plat", "9");
    }
}
