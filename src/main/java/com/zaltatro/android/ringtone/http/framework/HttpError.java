/*
 * Carries a request's error code, status and data payload; code starts at a fixed default.
 */
package com.zaltatro.android.ringtone.http.framework;

public class HttpError {
	public int code = 161061273;
	public int status;
	public Object data;

	public HttpError() {
	}

	public HttpError(int code) {
		this.code = code;
	}
}
