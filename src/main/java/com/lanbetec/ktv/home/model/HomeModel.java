/*
 * Serves list requests for the home screens: loads and refreshes both go to loadInBackground,
 * which handles only user search tagged by SearchUserFragment. searchUsers builds a GET URL with
 * key, page size and page id and fetches it through HttpHelper. A successful reply is parsed into
 * the ApiResponse that searchUsers returns and is also passed, with the next-page value, to the
 * callback from callbackRef.
 */
package com.lanbetec.ktv.home.model;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanbetec.ktv.basics.BaseModel;
import com.lanbetec.ktv.basics.HandlerModel;
import com.lanbetec.ktv.home.entity.SearchKey;
import com.lanbetec.ktv.home.fragment.SearchUserFragment;
import com.lanbetec.ktv.http.ApiResponse;
import com.lanbetec.ktv.http.ApiUrls;
import com.lanbetec.ktv.http.HttpHelper;
import com.lanbetec.ktv.invite.entity.RingUserInfo;
import com.zaltatro.fanxing.allinone.base.net.core.Response;
import com.zaltatro.fanxing.allinone.base.net.service.ResponseCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

public class HomeModel extends BaseModel<HomeCallback> {

    public HomeModel(HomeCallback callback, HandlerModel handler) {
        super(callback, handler);
    }

    public HomeModel(HomeCallback callback, Handler handler) {
        super(callback, handler);
    }

    @Override
    public ApiResponse loadInBackground(int tag, int currentPage, int pageSize, Object params) {
        // Only requests tagged with SearchUserFragment's hashCode and carrying a SearchKey with a
        // keyword are handled. Anything else returns an empty ApiResponse.
        if (tag == SearchUserFragment.class.hashCode()) {
            if (params instanceof SearchKey && !TextUtils.isEmpty(((SearchKey) params).keyWord)) {
                return searchUsers(pageSize, currentPage, ((SearchKey) params).keyWord);
            }
        }
        return new ApiResponse();
    }

    @Override
    public ApiResponse refreshInBackground(int tag, int currentPage, int pageSize, Object params) {
        // Refresh and load send the same request; only the page number passed in decides which
        // page comes back.
        return loadInBackground(tag, currentPage, pageSize, params);
    }

    public ApiResponse searchUsers(int pageSize, int currentPage, final String keyWord) {
        // The callbacks below fill this object, and the method returns this same object.
        final ApiResponse response = new ApiResponse();
        try {
            // Sends key, page_size and page_id as query parameters, and getUrlWithParams gives the
            // full GET URL as a string.
            String url = OkHttpUtils.get()
                    .url(ApiUrls.SEARCH_USER_URL)
                    .addParams("key", keyWord)
                    .addParams("page_size", String.valueOf(pageSize))
                    .addParams("page_id", String.valueOf(currentPage))
                    .b().c().tag(hashCode())
                    .build().getUrlWithParams();
            HttpHelper.get(url, new ResponseCallback() {
                @Override
                public void onSuccess(Response response2) {
                    try {
                        String responseStr = new String(response2.body);
                        JSONObject result = JSONObject.parseObject(responseStr);
                        // loaded is set to true as soon as the body parses, whatever resCode says.
                        response.loaded = true;
                        String errorCode = result.getString("resCode");
                        String nextPage = "";
                        // Only resCode "000000" reads nextPage and the user list; otherwise
                        // nextPage stays "" and data is left unset.
                        if ("000000".equals(errorCode)) {
                            nextPage = result.getString("nextPage");
                            result = result.getJSONObject("response");
                            JSONArray jsonArray = result.getJSONArray("user_list");
                            int nums = jsonArray.size();
                            // An empty user_list leaves data unset rather than storing an empty
                            // list.
                            if (nums > 0) {
                                List<RingUserInfo> info = JSONArray.parseArray(jsonArray.toJSONString(), RingUserInfo.class);
                                response.data = info;
                            }
                        }
                        // After the success branch, result points to the inner "response" object,
                        // so resMsg is read there; otherwise it comes from the top level.
                        response.setErrorMessage(result.getString("resMsg"));
                        HomeCallback callback = callbackRef.get();
                        // If the callback is gone, the result is only in the returned object.
                        if (callback != null) callback.onResult(response, nextPage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Response response2) {
                    // On failure the body goes to ApiResponse.parseResponse, and no HomeCallback
                    // is called.
                    response.parseResponse(new String(response2.body));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
