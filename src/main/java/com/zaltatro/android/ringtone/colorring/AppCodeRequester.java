/*
 * Fetches the app recommendation list and reports per-app click and download events to server URLs
 * taken from RingUrls, through one lazily created shared instance. fetchAppList builds a signed
 * query from the page index, page size and type, fetches it through HttpUtil and parses the JSON
 * into an AppEntityList. fetchAppInfo and fetchAppInfoById each send one id to an event URL and
 * hand back the raw response text.
 */
package com.zaltatro.android.ringtone.colorring;

import android.content.Context;

import com.zaltatro.android.ringtone.model.AppEntityList;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.HttpUtil;
import com.zaltatro.android.ringtone.util.JsonUtils;
import com.zaltatro.framework.component.api.RingUrls;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class AppCodeRequester {
    /**
     * Stays null until the first getInstance call creates the single instance.
     */
    private static AppCodeRequester instance = null;

    private static final String TAG = AppCodeRequester.class.getSimpleName();

    private AppCodeRequester() {
    }

    public static AppCodeRequester getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized ("lock") {
                if (instance == null) {
                    instance = new AppCodeRequester();
                }
            }
        }
        return instance;
    }


    /**
     * Network and parse errors inside the try are swallowed, so the caller sees null when the body
     * is null or empty, when parsing fails, or when the fetch throws; context is not used.
     */
    public AppEntityList fetchAppList(Context context,int pageIndex,int pageSize,int type) throws IOException, JSONException {
        AppEntityList appList = null;
        String baseAppRecommendListUrl = RingUrls.appRecommendList;
        Map<String, String> params = new HashMap<String, String>();
        // Numbers become strings by concatenation, so page 2 of size 20 sends page_index=2 and
        // page_size=20.
        params.put("page_index", ""+pageIndex);
        params.put("page_size", ""+pageSize);
        params.put("type",""+type);
        String url = HttpUtil.appendSignedQuery(baseAppRecommendListUrl, params);
        Logger.logDebugTagged("mytest","\u7eee\u60e7\u6427\u6434\u65c2\u6564\u7487\u950b\u7730url-->"+url);
        try {
            String res = HttpUtil.fetchWithRetry(url, 0);
            if (res != null && res.length() > 0) {
                try {
                    appList = JsonUtils.fromJson(res, AppEntityList.class);
                } catch(IllegalStateException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception | NoClassDefFoundError e) {
        }
        return appList;
    }

    /**
     * Static, unlike the other two request methods, so it needs no instance; context is not used,
     * and the response string comes back unchanged, null included.
     */
    public static String fetchAppInfo(Context context
            ,int id
    ) throws ConnectTimeoutException, IOException, JSONException {
        String url = RingUrls.appRecommendClickEvent;
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "" + id);
        String res = HttpUtil.fetchWithRetryAndParams(url, 0, params);

        if (res == null) {
            return null;
        } else {
            return res;
        }

    }
    /**
     * Same request shape as fetchAppInfo, sent to the download event URL through the instance
     * instead.
     */
    public String fetchAppInfoById(int id) throws IOException, JSONException{
        String url = RingUrls.appRecommendDownloadEvent;
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        String res = HttpUtil.fetchWithRetryAndParams(url, 0, params);

        if (res == null) {
            return null;
        } else {
            return res;
        }
    }

}
