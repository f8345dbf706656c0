/*
 * Sends GET or POST requests through NetRequest and NetInit.enqueue, decodes the response body
 * with ResponseDecoder and hands the result or the error code to a ResponseListener, through a
 * Runnable posted to NetInit.getMainHandler(). The caller's HttpError object is passed back to the
 * listener unchanged. Static common headers are merged into every request sent after setHeaders.
 * The Gson helpers turn JSON into objects and return null when the JSON is malformed.
 */
package com.zaltatro.android.ringtone.http.framework;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.net.NetRequest;
import com.zaltatro.android.ringtone.net.RequestHelper;
import com.zaltatro.android.ringtone.net.SimpleHeader;
import com.zaltatro.android.ringtone.ringcommon.helper.ResponseDecoder;
import com.zaltatro.apmlib.apm.util.ApmCodeUtil;
import com.zaltatro.fanxing.allinone.base.net.core.Response;
import com.zaltatro.fanxing.allinone.base.net.service.ResponseCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestHelper {

	private enum ErrorType {
		AuthFailureError, NetworkError, NoConnectionError, ParseError, TimeoutError, ServerError
	};


	public static interface ResponseListener<T>
	{
		void onSuccess(T response, HttpError httperror);

		void onError(int code,String msg, HttpError httperror);
	}
	
	public static interface Interceptor {
		
	}

	/**
	 * Shared by every later request. setHeaders replaces the whole map instead of merging into it.
	 */
	private static Map<String, String> headers = null;
	
	private static Interceptor interceptor = null;

	public static void setHeaders(Map<String, String> headers) {
		HttpRequestHelper.headers = headers;
	}
	
	public static void setInterceptor(Interceptor i) {
		interceptor = i;
	}

	public static void sendRequest(int method, String url, final Map<String, String> params,
								   byte[] body, final ResponseListener<String> listener, final HttpError error)
	{
		// Default timeout of 15000 ms.
		sendRequest(method, url, params, body, listener, error, 15 * 1000);
	}

	public static void sendRequest(int method, String url, final Map<String, String> params,
								   byte[] body, final ResponseListener<String> listener, final HttpError error, int timeoutInMills)
	{
		// A method of 1 means POST; any other value sends a GET.
		NetRequest netRequest= RequestHelper.newRequest(method==1 ? "POST" : "GET", url, new ResponseCallback() {
			@Override
			public void onSuccess(final Response response2) {
				String response=null;
				// When response2.data is null, ResponseDecoder.decode receives null. The body
				// bytes are turned into a String with the platform default charset.
				if(response2.data!=null){
					response =new String(response2.body);
				}
				final String decoded=ResponseDecoder.decode(response);
				NetInit.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						if(listener!=null){
							listener.onSuccess(decoded, error);
						}
					}
				});
			}

			@Override
			public void onFailure(final Response response2) {
				final String message=RequestHelper.getNetErrorMessage(response2);
				// The numeric code passed to onError comes from response2.error through
				// ApmCodeUtil.
				final int errCode= ApmCodeUtil.getErrorCode(response2.error);
				NetInit.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						if(listener!=null){
							listener.onError(errCode, message, error);
						}
					}
				});
			}
		});
		// If no request is created, nothing is sent and the listener is never called.
		if(netRequest!=null) {
			// A body is only attached to a POST; for a GET it is ignored.
			if (body != null && method == 1)
				netRequest.setBody(body);
			netRequest.setTimeout(timeoutInMills);
			// The common headers and then params are sent as request headers, not as query or form
			// fields.
			Map<String, String> para = new HashMap<String, String>();
			// Common headers go in first, so a params entry with the same key overrides them:
			// headers {ua=x} and params {ua=y} send ua=y.
			if (headers != null) {
				para.putAll(headers);
			}
			if (params != null) {
				para.putAll(params);
			}
			if (para.size() > 0) {
				for (Map.Entry<String, String> entry : para.entrySet()) {
					netRequest.addHeader(new SimpleHeader(entry.getKey(), entry.getValue()));
				}
			}
			NetInit.enqueue(netRequest);
		}
	}

	private static Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> classOfT){
		T res = null;
		try{
			// Only JsonSyntaxException is caught; other Gson exceptions propagate to the caller.
			res = gson.fromJson(json, classOfT);
		}catch(JsonSyntaxException e){
			e.printStackTrace();
		}
		return res;
	}
	
	public static <T> T fromJsonType(String json, Type typeOfT){
		T res = null;
		try{
			// Takes a generic Type, such as one from a TypeToken; the result is an unchecked cast
			// to T.
			res = gson.fromJson(json, typeOfT);
		}catch(JsonSyntaxException e){
			e.printStackTrace();
		}
		return res;
	}
}
