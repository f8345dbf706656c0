/*
 * Runs the two video-show requests used by the search page: a fixed show list and a keyword
 * search. Both are queued through NetInit and parsed the same way. The JSON body's resCode must
 * equal "000000", and the list is read from the string field response.video_list and converted
 * into List<VideoShow>. Results and errors go to the caller's LoadCallback, and the search call
 * also sends APM reports when its first page fails.
 */
package com.zaltatro.android.ringtone.search;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.util.HttpUtil;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.framework.component.api.RingUrls;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 搜索页网络请求（秀列表、搜索接口）
 */
public class SearchApi {

    /** 获取秀列表 */
    public static void fetchVideoShows(final LoadCallback<List<VideoShow>> callback) {
        // Fixed URL with no query parameters.
        NetInit.enqueue(NetApi.get(RingUrls.VIDEO_SHOW_URL,
                new ComCallback() {
                    @Override
                    public void onFailure(String error, int code) {
                        callback.onError(error, code);
                    }

                    @Override
                    public void onResponse(String jsonData) {
                        try {
                            JSONObject json = new JSONObject(jsonData);
                            String resCode = json.optString("resCode");
                            String resMsg = json.optString("resMsg");
                            // A non-success resCode goes through this callback's own onFailure
                            // with code 0, so the caller receives the server's resMsg.
                            if (!TextUtils.equals(resCode, "000000")) {
                                onFailure(resMsg, 0);
                                return;
                            }
                            // An anonymous TypeToken subclass keeps the generic List<VideoShow>
                            // type available at runtime for the conversion.
                            Type type = new TypeToken<List<VideoShow>>() {
                            }.getType();
                            List<VideoShow> videoShows = (List<VideoShow>) HttpRequestHelper.fromJsonType(json.getJSONObject
                                    ("response")
                                    .getString("video_list"), type);
                            callback.onSuccess(videoShows);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Malformed JSON or a missing response/video_list field reaches the
                            // caller as an empty message with code 0.
                            onFailure("", 0);
                        }
                    }
                }
        ));
    }

    /** 搜索秀场视频 */
    public static void searchVideoShows(final String keyword, final int page, int pageNum,
                                        final LoadCallback<List<VideoShow>> callback) {
        // The keyword goes in q, the page in p and the page size in pn, with plat fixed at "3".
        // appendSignedQuery builds the final URL from these.
        Map<String, String> params = new HashMap<>();
        params.put("q", keyword);
        params.put("plat", "3");
        params.put("p", String.valueOf(page));
        params.put("pn", String.valueOf(pageNum));
        String url = HttpUtil.appendSignedQuery(RingUrls.VIDEO_SHOW_SEARCH_URL, params);
        NetInit.enqueue(NetApi.get(url,
                new ComCallback() {
                    @Override
                    public void onFailure(String error, int code) {
                        callback.onError(error, code);
                        // Only first-page failures are reported to APM, so errors while paging
                        // further do not count as a failed search.
                        if (page == 1) {
                            ApmTracker.getInstance().addParam(ApmEvent.searchResult, "para", "4");
                            ApmReporter.reportCode(ApmEvent.searchResult, code,  "00");
                        }
                    }

                    @Override
                    public void onResponse(String jsonData) {
                        try {
                            JSONObject json = new JSONObject(jsonData);
                            String resCode = json.optString("resCode");
                            String resMsg = json.optString("resMsg");
                            if (!TextUtils.equals(resCode, "000000")) {
                                onFailure(resMsg, 0);
                                // On page 1 the onFailure call above has already reported code 0,
                                // and this adds a custom report with the server's resCode.
                                if (page == 1) {
                                    ApmReporter.reportCustomWithCode(ApmEvent.searchResult, "00", 4, resCode, true);
                                }
                                return;
                            }
                            Type type = new TypeToken<List<VideoShow>>() {
                            }.getType();
                            List<VideoShow> videoShows = (List<VideoShow>) HttpRequestHelper.fromJsonType(json.getJSONObject
                                    ("response")
                                    .getString("video_list"), type);
                            callback.onSuccess(videoShows);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Routed through onFailure, so a parse failure on page 1 also produces
                            // an APM report with code 0.
                            onFailure("", 0);
                        }
                    }
                }
        ));
    }
}
