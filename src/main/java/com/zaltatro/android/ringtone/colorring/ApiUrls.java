/*
 * Wraps two ad-related server calls and returns the raw response body, or null when HttpUtil gives
 * none. getSlashAdUrl signs the is_slash_ad=1 query onto the ad list URL and fetches it with
 * retry. getIdUrl sends the given id as a request parameter to the click-count URL.
 */
package com.zaltatro.android.ringtone.colorring;

import android.content.Context;

import com.zaltatro.android.ringtone.util.HttpUtil;
import com.zaltatro.framework.component.api.RingUrls;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class ApiUrls {

    public static String getSlashAdUrl(Context context) throws ConnectTimeoutException, IOException, JSONException {
        String url = RingUrls.adListDir;
        HashMap<String, String> params = new HashMap<>();
        params.put("is_slash_ad", "1");
        url = HttpUtil.appendSignedQuery(url, params);
        String response = HttpUtil.fetchWithRetry(url, HttpUtil.timeout);
        if (response == null)
            return null;
        return response;
    }

    public static String getIdUrl(Context context, int id) throws ConnectTimeoutException, IOException, JSONException {
        String url = RingUrls.adIncrClickNum;

        HashMap<String, String> params = new HashMap<>();
        // The id travels as decimal text; for example, 42 is sent as "42".
        params.put("id", id + "");
        String response = HttpUtil.fetchWithRetryAndParams(url, HttpUtil.timeout, params);

        if (response == null)
            return null;
        return response;
    }
}
