/*
 * Fetches one page of the users attached to a ringtone. The ringtone id and the paging values
 * become query parameters on RingUrls.userThumbUserList, and the GET request is enqueued on the
 * shared network layer. The result reaches the caller's Callback either as the raw response string
 * or as a tag and a status code.
 */
package com.zaltatro.android.ringtone.firstpage.community;

import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.framework.component.api.RingUrls;

import java.util.Hashtable;
import java.util.List;

public class CommentListRequest {
    /**
     * 用户列表
     *
     * @param ship_id 铃声id
     */
    public static void request(String ship_id, int page_index, int page_size, final Callback<List<User.UserInfo>> callback) {
        // Hashtable refuses null values, so a null ship_id throws NullPointerException here,
        // before any request is built.
        Hashtable<String, String> param = new Hashtable<>();
        param.put("page_size", String.valueOf(page_size));
        param.put("page_index", String.valueOf(page_index));
        param.put("ring_id", ship_id);
        String url = RingUrls.userThumbUserList + RingApi.getInstance().buildQuery(param);
        // The request is handed to NetInit.enqueue together with the NetApi.get result; the
        // ComCallback then forwards failure or the response body to the caller.
        NetInit.enqueue(NetApi.get(url, new ComCallback() {
            @Override
            public void onFailure(String tag, int statusCode) {
                callback.onError(tag, statusCode);
            }

            @Override
            public void onResponse(String resposne) {
                callback.onSuccess(resposne);
            }
        }));
    }

    /**
     * onSuccess receives the unparsed response body; turning it into users is left to the caller.
     */
    public interface Callback<T> {
        void onSuccess(String data);

        void onError(String message, int errorcode);
    }
}
