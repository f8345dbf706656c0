/*
 * Callback base for HomeModel results, whose onResult receives a page's response and next-page
 * value.
 */
package com.lanbetec.ktv.home.model;

import com.lanbetec.ktv.basics.Callback;
import com.lanbetec.ktv.http.ApiResponse;

public class HomeCallback extends Callback {
    public void onResult(ApiResponse response, String nextPage) {
    }
}
