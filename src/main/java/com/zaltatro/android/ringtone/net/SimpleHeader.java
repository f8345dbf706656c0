/*
 * Immutable name and value pair for one request header; NetRequest drops a header whose name or
 * value is null when it builds the call.
 */
package com.zaltatro.android.ringtone.net;

/**
 * One request header (name and value).
 */
public class SimpleHeader {

    private final String name;
    private final String value;

    public SimpleHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
