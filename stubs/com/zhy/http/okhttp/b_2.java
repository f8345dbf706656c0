package com.zhy.http.okhttp;

/**
 * Stand-in for com.zhy:okhttputils (not served): the name some callers give OkHttpUtils.
 */
public class b_2 extends OkHttpUtils {

    private b_2() {
    }
}
