/*
 * Static helpers that read error fields out of a JSON response body, choose a generic error
 * message, and send GET or JSON POST requests through HttpManager. Both request methods create a
 * request builder, add the common headers and then execute it with the caller's callback.
 */
package com.lanbetec.ktv.http;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.basics.AppInfo;
import com.lanbetec.ktv.provider.user.UserFacade;
import com.lanbetec.ktv.utils.CommonUtils;
import com.google.gson.Gson;
import com.zaltatro.android.ringtone.ringcommon.helper.BinaryPrefs;
import com.zaltatro.android.ringtone.ringcommon.helper.DeviceUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.fanxing.allinone.base.net.request.RequestBuilder;
import com.zaltatro.fanxing.allinone.base.net.service.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

    public static void init() {
    }

    public static String getNetworkErrorMessage() {
        // Returns the service-failure text when a network is available, and the no-network text
        // otherwise.
        return AppInfo.application.getString(CommonUtils.isNetworkAvailable()
                                          ? R.string.error_fail_service
                                          : R.string.error_not_network);
    }

    /**
     * Each getter parses the body on its own and returns its default when the body is not JSON or
     * has no error object or field: null here, -1 for the code and "" for the data. Example:
     * {"error":{"code":5,"message":"x"}} gives "x", 5 and "".
     */
    public static String getErrorMessage(String data) {
        String message = null;
        try {
            JSONObject json = new JSONObject(data);
            message = json.getJSONObject("error").getString("message");
        } catch (JSONException e) {
        }
        return message;
    }

    public static int getErrorCode(String data) {
        int errCode = -1;
        try {
            JSONObject json = new JSONObject(data);
            errCode = json.getJSONObject("error").getInt("code");
        } catch (JSONException e) {
        }
        return errCode;
    }

    public static String getErrorData(String data) {
        String errData = "";
        try {
            JSONObject json = new JSONObject(data);
            errData = json.getJSONObject("error").optString("data");
        } catch (JSONException e) {
        }
        return errData;
    }

    public static void addCommonHeaders(RequestBuilder builder) {
        String env;
        // The environment tag follows Logger.isEnabled rather than a build flag.
        if (Logger.isEnabled()) {
            env = "debug";
        } else {
            env = "release";
        }

        Map<String, String> headers = new HashMap<>();

        String sessionId = UserFacade.getSessionId();
        // String.valueOf never returns null, so in effect only sessionId decides whether the
        // session headers are sent.
        String userId = String.valueOf(UserFacade.getUid());
        headers.put("Charset", "UTF-8");
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("language", CommonUtils.getLanguage());
        // The format is android/<version name>/<channel>/<env>.
        headers.put("X-API-ID", "android/" + CommonUtils.getVersionName() + "/" + AppInfo.channel + "/" + env);
        headers.put("package", "3");
        // If either lookup throws, the stack trace is printed and the rest of this block is
        // skipped, while the other headers are still sent.
        try {
            headers.put("x-device-id", new DeviceUtil().getDeviceId(AppInfo.application));
            headers.put("Ring-Rec", BinaryPrefs.getBinaryFlag(AppInfo.application));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sessionId != null && userId != null) {
            headers.put("X-SESSION-ID", sessionId);
            headers.put("X-USER-ID", userId);
        }

        // Headers come from a HashMap, so they are added in no fixed order.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(new BasicHeader(entry.getKey(), entry.getValue()));
        }

    }

    public static void get(String url, ResponseCallback callback) {
        RequestBuilder builder = HttpManager.getInstance().newRequest(url).setMethod("GET");
        addCommonHeaders(builder);
        builder.execute(callback);
    }

    public static void post(String url, Map<String, Object> data, ResponseCallback callback) {
        RequestBuilder builder = HttpManager.getInstance().newRequest(url).setMethod("POST");
        addCommonHeaders(builder);
        try {
            // Gson serializes the map as a JSON object; if that fails, the trace is printed and
            // the request is still executed without a body being set.
            builder.setBody(new ByteArrayEntity(new Gson().toJson(data).getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.execute(callback);
    }


}
