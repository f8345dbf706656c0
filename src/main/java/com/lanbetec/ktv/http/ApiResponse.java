/*
 * Holds the outcome of one API call: status flags, an error code, a payload, and an error message
 * that falls back to a generic text when it is empty.
 */
package com.lanbetec.ktv.http;

import android.text.TextUtils;

public class ApiResponse {

    private String errorMessage;
    public boolean loaded;
    public boolean success;

    /**
     * Stays -1 until parseResponse sets it, which is also what HttpHelper returns when the code is
     * missing.
     */
    public int errorCode = -1;
    public Object data;

    public String getErrorMessage() {
        return TextUtils.isEmpty(errorMessage) ? HttpHelper.getNetworkErrorMessage() : errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * All three fields are read from the body's error object; data gets error.data as a string, or
     * "" when it is missing.
     */
    public void parseResponse(String data) {
        errorMessage = HttpHelper.getErrorMessage(data);
        errorCode = HttpHelper.getErrorCode(data);
        this.data = HttpHelper.getErrorData(data);
    }

}
