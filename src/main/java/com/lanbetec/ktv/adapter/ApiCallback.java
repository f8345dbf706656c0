package com.lanbetec.ktv.adapter;

import com.lanbetec.ktv.http.ApiResponse;

/**
 * Result callback of BaseModel: a loaded page (load more) or a refreshed first page.
 */
public interface ApiCallback {
    void onPageLoaded(ApiResponse response);

    void onRefreshed(ApiResponse response);
}
