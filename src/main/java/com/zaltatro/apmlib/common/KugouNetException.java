/*
 * An IOException subtype with status and error fields. Only the error code has an accessor, and
 * the no-argument constructor leaves it at 0.
 */
package com.zaltatro.apmlib.common;

import java.io.IOException;

public class KugouNetException extends IOException {
    private static final long serialVersionUID = 5034313558843402928L;
    private int statusCode;
    private String statusCodeDetail;
    private int error;
    private Error javaError;
    private byte[] data = null;

    public KugouNetException() {
    }

    public int getErrorCode() {
        return error;
    }
}
