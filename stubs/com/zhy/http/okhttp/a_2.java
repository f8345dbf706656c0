/* Stand-in for com.zhy okhttputils (not served by Maven Central): the members the app calls, handing on to OkHttp 3. */
package com.zhy.http.okhttp;

import org.apache.http.message.BasicHeader;

/**
 * Stand-in for com.zhy:okhttputils (not served): a request header (name, value).
 */
public class a_2 extends BasicHeader {

    public a_2(String name, String value) {
        super(name, value);
    }
}
