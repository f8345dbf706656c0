/*
 * Each request runs on a new thread of its own. The parameters go into a signed query, and the
 * text reply is parsed with a Gson type token. The result or the error is then posted to the main
 * thread through one shared Handler. A reply counts as success only when it parsed and its result
 * code equals the fixed success code.
 */
package com.zaltatro.android.ringtone.video.merge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.search.LoadCallback;
import com.zaltatro.android.ringtone.util.HttpUtil;
import com.zaltatro.framework.component.api.RingUrls;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the video maker: background music for a video, and the check of a video's text.
 * Callbacks run on the main thread.
 */
public class VideoApi {
    /**
     * Bound to the main looper, so every posted callback runs on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Music that fits a video of the given length (ms, 0 for any length).
     */
    public static void fetchRingBackMusic(Context context, final long videoDuration, final LoadCallback<ArrayList<Ringtone>> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                // The server gets whole seconds: 15500 ms becomes 15, and 0 stays 0.
                params.put("duration", String.valueOf(videoDuration / 1000));
                RingBackMusicRespone<ArrayList<Ringtone>> respone = request(RingUrls.ringCtgRandomList, params,
                        new TypeToken<RingBackMusicRespone<ArrayList<Ringtone>>>() {
                        }.getType());
                // A success reply without a list is reported as an error.
                if (isSuccess(respone) && respone.getResponse() != null) {
                    postSuccess(callback, respone.getResponse());
                } else {
                    postError(callback, respone);
                }
            }
        }).start();
    }

    /**
     * Asks the server whether the text may be published; an empty text passes at once.
     */
    public static void checkText(final String text, final LoadCallback<String> callback) {
        // This shortcut calls back at once on the calling thread; it is not posted like the other
        // results.
        if (TextUtils.isEmpty(text)) {
            callback.onSuccess(text);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("content", text);
                RingBackMusicRespone<Object> respone = request(RingUrls.ringKeywordFilter, params,
                        new TypeToken<RingBackMusicRespone<Object>>() {
                        }.getType());
                // Only the result code matters here. On success the caller gets its own text back.
                if (isSuccess(respone)) {
                    postSuccess(callback, text);
                } else {
                    postError(callback, respone);
                }
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private static <T> RingBackMusicRespone<T> request(String url, Map<String, String> params, Type type) {
        try {
            String result = HttpUtil.fetchStringIfOnline(HttpUtil.appendSignedQuery(url, params));
            if (!TextUtils.isEmpty(result)) {
                return (RingBackMusicRespone<T>) HttpRequestHelper.fromJsonType(result, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isSuccess(RingBackMusicRespone<?> respone) {
        return respone != null && "000000".equals(respone.getResCode());
    }

    private static <T> void postSuccess(final LoadCallback<T> callback, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private static void postError(final LoadCallback<?> callback, final RingBackMusicRespone<?> respone) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // When no reply was parsed, the callback gets a null message and -1 as the state.
                callback.onError(respone == null ? null : respone.getMessage(), respone == null ? -1 : respone.getState());
            }
        });
    }
}
