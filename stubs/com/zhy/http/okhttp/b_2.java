/* Stand-in for com.zhy okhttputils (not served by Maven Central): the members the app calls, handing on to OkHttp 3. */
package com.zhy.http.okhttp;

/**
 * Stand-in for com.zhy:okhttputils (not served): the name some callers give OkHttpUtils.
 */
public class b_2 extends OkHttpUtils {

    private b_2() {
    }
}
