package com.lanbetec.ktv.adapter;

import com.lanbetec.ktv.http.ApiResponse;

/**
 * Result callback for an API call.
 */
public interface ApiCallback {
    void onSuccess(ApiResponse response);

    void onFailure(ApiResponse response);
}
