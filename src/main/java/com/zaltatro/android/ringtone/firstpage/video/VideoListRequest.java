/*
 * Builds GET requests to the video list endpoints and queues them on the shared network client,
 * passing the raw response text or the error to a LoadCallback. The list type selects the endpoint
 * and any extra query parameter, then paging and platform parameters are added before the query
 * string is built. A usable customUrl replaces the built address entirely. reportCount sends a
 * count to the viewing endpoint and ignores the reply.
 */
package com.zaltatro.android.ringtone.firstpage.video;

import android.text.TextUtils;

import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.search.LoadCallback;
import com.zaltatro.framework.component.api.RingUrls;

import java.util.HashMap;

public class VideoListRequest {
    /**
     * 视频列表
     *
     * @param videoListType 1：热门 2：最新 3：推荐 4：收藏 5、6：用户视频 7：某分类下的视频列表 8：来电秀 9：动态壁纸
     * @param sourceType    若videoListType是3，决定type参数
     * @param userId        若videoListType是5或6，返回用户视频列表，需要传递此参数用户id
     * @param categoryId    若videoListType是7，返回某分类视频列表，需要传递此参数分类id
     * @param customUrl     自定义的url，为空或"null"时使用拼接的url
     * @param callback      请求结果回调
     */
    public static void requestVideoList(int videoListType, int sourceType,String userId, String categoryId, String customUrl, LoadCallback<String> callback) {
        // Sends the plat parameter by default.
        requestVideoList(videoListType, sourceType, userId, categoryId, customUrl, true, callback);
    }

    public static void requestVideoList(int videoListType, int sourceType, String userId, String categoryId, String customUrl, boolean usePlatParm, LoadCallback<String> callback) {

        String api;

        int page = 1;

        // Types with no branch below, such as 0 or 10, fall back to the hot list.
        api = RingUrls.ringShowVideoHotPage;
        HashMap<String, String> params = new HashMap<>();
        if (videoListType == 1) {
            // 热门 page_size	每页个数,page_num	页码
            api = RingUrls.ringShowVideoHotPage;
        } else if (videoListType == 2) {
            // 最新
            api = RingUrls.ringShowVideoNewPage;
        } else if (videoListType == 4) {
            // Only the first page is ever requested: page 0 for favourites and page 1 for every
            // other type.
            page = 0;
            api = RingUrls.ringShowVideoCollectList;
        }else if (videoListType == 3) {

            api = RingUrls.ringShowVideoRecommendPage;
            // Any sourceType other than 1 is sent as type 0.
            params.put("type", String.valueOf(sourceType == 1 ? 1 : 0));
        } else if (videoListType == 5 || videoListType == 6) {
            // 用户视频列表
            if (TextUtils.isEmpty(userId)) return;
            // Reached only with a non-empty userId; an empty one has already returned above
            // without calling the callback, so neither success nor error arrives.
            params.put("user_id", userId);
            api = RingUrls.ringShowVideoUserList;
        } else if (videoListType == 7) {
            // 分类视频列表

            api = RingUrls.ringShowVideoCategoryVideoList;
            params.put("", categoryId);
        }else if (videoListType == 8) {

            api = RingUrls.ringShowVideoIncomingCall;
        } else if (videoListType == 9) {

            api = RingUrls.ringShowVideoDynamicWallpaper;
        }
        // page_size is fixed at 30 for every type.
        params.put("page_num", String.valueOf(page));
        params.put("page_size", String.valueOf(30));
        // plat=3 is added unless the caller switches it off through the longer overload.
        if (usePlatParm) {
            params.put("plat", String.valueOf(3));

        }
        String url = api + RingApi.buildQuery(params);
        // A customUrl that is non-empty and not the literal text "null" replaces the whole
        // address, dropping every parameter built above.
        if (!TextUtils.isEmpty(customUrl) && !customUrl.equals("null")) {
            url = customUrl;
        }
        // Both outcomes are forwarded unchanged, and callback is dereferenced on either path, so
        // it must be non-null.
        NetInit.enqueue(NetApi.get(url, new ComCallback() {
            @Override
            public void onFailure(String message, int statusCode) {
                callback.onError(message, statusCode);
            }

            @Override
            public void onResponse(String responseBody) {
                callback.onSuccess(responseBody);
            }
        }));

    }

    public static void reportCount(int count) {

        String api = RingUrls.ringShowVideoSee;
        HashMap<String, String> params = new HashMap<>();
        params.put("", String.valueOf(count));
        String url = api + RingApi.buildQuery(params);
        // Fire-and-forget: both callbacks are empty, so the caller never learns whether the report
        // failed.
        NetInit.enqueue(NetApi.get(url, new ComCallback() {
            @Override
            public void onFailure(String message, int statusCode) {
            }

            @Override
            public void onResponse(String responseBody) {
            }
        }));
    }
}
