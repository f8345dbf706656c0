/*
 * Adapts OkHttp's Callback so subclasses receive results through the Handler passed in, not on
 * OkHttp's callback thread. A successful HTTP reply whose JSON has status 1 goes to onResponse
 * with the raw body. Anything else goes to onFailure with a message and an error code. The static
 * helpers read status, error_code and data from the JSON and map known error codes to fixed
 * messages.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SimpleCallback implements Callback {

    /**
     * Every result is posted here, so the abstract callbacks run on this handler's looper.
     */
    private final Handler mUiHandler;

    public SimpleCallback(Handler uiHandler) {
        mUiHandler = uiHandler;
    }

    /**
     * A network failure carries no body, so the subclass gets a null message and code 0.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(null, 0);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // These stay null and 0 when the HTTP status is not successful, so such replies reach
        // onFailure the same way network errors do.
        String errorMsg = null;
        int errorCode = 0;
        if (response.isSuccessful()) {
            // string() reads the whole body into memory and consumes it, so the body cannot be
            // read a second time.
            final String data = response.body().string();
            if (data != null) {
                int status = parseKgStatus(data);
                // Only a status of exactly 1 counts as success. A missing or unparsable status
                // parses as 0 and falls through to the error path.
                if (status == 1) {
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(data);
                        }
                    });
                    return;
                }
                // For example, error_code 30702 maps to a fixed message. An unlisted code such as
                // 12345 gives null, and the message then falls back to the data field.
                errorCode = parseKgCode(data);
                errorMsg = loginErrorCodeToString(errorCode);
                if (errorMsg == null) {
                    errorMsg = parseKgData(data, String.class);
                }
            }
        }
        final String finalErrorMsg = errorMsg;
        final int finalCode = errorCode;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(finalErrorMsg, finalCode);
            }
        });


    }

    /**
     * Runs the same message lookup as the failure path of onResponse, for callers that already
     * hold the body text.
     */
    public static String getErrorMessage(String content) {
        int errorCode = parseKgCode(content);
        String errorMsg = loginErrorCodeToString(errorCode);
        if (errorMsg == null) {
            errorMsg = parseKgData(content, String.class);
        }
        return errorMsg;
    }

    /**
     * Returns null for empty text, text that is not a JSON object, or a missing or null data
     * field. For String.class, data is read as a string. Otherwise data must be a JSON object,
     * which Gson turns into clz; if data is not an object, getJSONObject throws, and null is
     * returned.
     */
    public static <T> T parseKgData(String content, Class<T> clz) {
        if (!TextUtils.isEmpty(content)) {
            JSONObject jsonObject = null;
            T data = null;
            try {
                jsonObject = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null && !jsonObject.isNull("data")) {
                try {
                    if (clz == String.class) {
                        data = (T) jsonObject.getString("data");
                    } else {
                        data = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), clz);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return data;
        }
        return null;
    }

    /**
     * Returns 0 for empty text, invalid JSON, a missing status key, or a status that getInt cannot
     * read as an int.
     */
    public static int parseKgStatus(String content) {
        if (!TextUtils.isEmpty(content)) {
            JSONObject jsonObject = null;
            int clz = 0;
            try {
                jsonObject = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null && jsonObject.has("status")) {
                try {
                    clz = jsonObject.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return clz;
        }
        return 0;
    }

    /**
     * Parses the same way as parseKgStatus but reads error_code, so 0 also means the code was
     * absent or unreadable.
     */
    public static int parseKgCode(String content) {
        if (!TextUtils.isEmpty(content)) {
            JSONObject jsonObject = null;
            int clz = 0;
            try {
                jsonObject = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null && jsonObject.has("error_code")) {
                try {
                    clz = jsonObject.getInt("error_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return clz;
        }
        return 0;
    }

    /**
     * Three cases share one message. Any code not listed returns null, so callers fall back to the
     * server's data text.
     */
    public static String loginErrorCodeToString(int code) {
        String msg;
        switch (code) {
            case 20018:
                msg = "token过期";
                break;
            case 30733:
                msg = "手机号已被占用";
                break;
            case 30702:
                msg = "密码错误";
                break;
            case 30703:
                msg = "用户帐号不存在";
                break;
            case 30706:
                msg = "登录失败次数太多";
                break;
            case 30712:
                msg = "手机号已存在";
                break;
            case 30786:
                msg = "帐号被锁定";
                break;
            case 20021:
            case 20020:
            case 34111:
                msg = "验证码错误";
                break;
            default:
                msg = null;
                break;
        }
        return msg;
    }

    public abstract void onResponse(String result);

    public abstract void onFailure(String msg, int code);

}
