package com.zaltatro.common.network;

/**
 * The form in which a callback wants the response body.
 */
public class ResultKinds {
    public enum Kind {
        BYTES, STRING
    }
}
