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
