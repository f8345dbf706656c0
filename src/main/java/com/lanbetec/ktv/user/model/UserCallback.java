/*
 * Callback whose hooks have empty bodies, so subclasses override only what they need; UserModel
 * calls both hooks on the main thread.
 */
package com.lanbetec.ktv.user.model;

import com.lanbetec.ktv.basics.Callback;
import com.lanbetec.ktv.http.ApiResponse;
import com.lanbetec.ktv.login.entity.UserInfo;

public class UserCallback extends Callback {

    public void onUserInfoLoaded(ApiResponse response) {

    }

    public void onUserInfoChanged(UserInfo userInfo) {

    }
}
