/*
 * Fetches a user profile over HTTP in a background task and hands the result to a UserCallback on
 * the main thread. When built with a HandlerModel, it also watches the user content URI and,
 * depending on the change type, either reloads the profile or pushes the cached UserInfo. The
 * Handler constructor skips that registration, so such a model never reacts to changes. The
 * generic load and refresh entry points return an empty ApiResponse.
 */
package com.lanbetec.ktv.user.model;

import android.net.Uri;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.lanbetec.ktv.basics.BaseModel;
import com.lanbetec.ktv.basics.HandlerModel;
import com.lanbetec.ktv.http.ApiResponse;
import com.lanbetec.ktv.http.ApiUrls;
import com.lanbetec.ktv.login.entity.UserInfo;
import com.lanbetec.ktv.provider.DataChangeListener;
import com.lanbetec.ktv.provider.user.UserContract;
import com.lanbetec.ktv.provider.user.UserFacade;
import com.lanbetec.ktv.user.entity.BaseUserInfo;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Response;

public class UserModel extends BaseModel<UserCallback> {


    final DataChangeListener userInfoListener = new DataChangeListener() {

        @Override
        public void onChange(Uri selfChange, long result, int type, String data, int state) {
            // Type 100 is ignored, 104 starts a fresh network load for the logged-in uid, and
            // every other type delivers the cached UserInfo without a request.
            switch (type) {
                case 100:
                    break;
                case 104:
                    loadUserInfo(UserFacade.getUid());
                    break;
                default:
                    // Read on the notifying thread before posting, so the callback receives the
                    // value as it was when the notification arrived.
                    final UserInfo userInfo = UserFacade.getUserInfo();
                    taskRunner.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            UserCallback callback = callbackRef.get();
                            if (callback != null) {
                                callback.onUserInfoChanged(userInfo);
                            }
                        }
                    });
                    break;
            }
        }
    };

    public UserModel(UserCallback callback, Handler handler) {
        super(callback, handler);
    }

    public UserModel(UserCallback callback, HandlerModel model) {
        super(callback, model);
        model.registerObserver(userInfoListener, UserContract._URI_);
    }

    @Override
    public ApiResponse loadInBackground(int action, int mode, int param, Object reserve) {
        return new ApiResponse();
    }


    @Override
    public ApiResponse refreshInBackground(int action, int mode, int param, Object reserve) {
        return loadInBackground(action, mode, param, reserve);
    }


    /**
     * 加载用户信息
     *
     * @param uid
     */
    public void loadUserInfo(final int uid) {
        // Each call posts its own Task. Its result field is filled in runInBackground and read in
        // runOnMain, which is the only state the two phases share.
        taskRunner.post(new HandlerModel.Task() {
            ApiResponse result = new ApiResponse();

            @Override
            public boolean runInBackground() {
                try {
                    Response response = OkHttpUtils.get()
                            .url(ApiUrls.USER_INFO)
                            .b()
                            .c()
                            .addParams("user_id", String.valueOf(uid))
                            .build().execute();
                    // A non-2xx reply leaves result as constructed, but the callback still fires
                    // with it, so receivers need to check loaded.
                    if (response.isSuccessful()) {
                        BaseUserInfo userInfo = JSONObject.parseObject(response.body().string(), BaseUserInfo.class, Feature.IgnoreNotMatch);
                        result.data = userInfo;
                        result.loaded = true;
                        // 修正房间号
                        if (userInfo.room_id > 0) {
                            if (UserFacade.getUid() == uid) {
                                UserFacade.saveRoomId(userInfo.room_id);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures are swallowed; anything already set on result before the exception
                    // is still delivered.
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void runOnMain() {
                UserCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onUserInfoLoaded(result);
                }
            }
        });
    }
}
