/*
 * Uploads one local file in two steps. upload reads the file into memory and asks the credentials
 * endpoint for a bucket and sign with method POST and the given upload_type; only when resCode is
 * "000000" and sign is non-empty does it call postFile. postFile sends the bytes as an
 * octet-stream POST with the sign as Authorization header and the bucket and suffix in the query,
 * then passes the server's body to the caller's callback. The class keeps no fields, so one
 * instance can serve several uploads.
 */
package com.zaltatro.android.ringtone.upload;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.framework.component.api.RingUrls;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.KGOKHttpClientExt;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUploader {

	public FileUploader() {
	}

	public FileUploader(Context context) {

	}

	/**
	 * 1.获取认证信息 2.上传文件
	 */
	public void upload(String localUri,int uploadType,String suffix,
			final ComCallback callback) {
		final Hashtable<String, String> values = new Hashtable<>();
		values.put("method", "POST");
		values.put("upload_type", uploadType + "");
		File file = new File(localUri);
		if (!file.exists()) {
			ToastUtil.showShortToast(KGRingApplication
					.getMyApplication().getApplication(), "文件不存在");
			return;
		}
		// With no suffix given, the text after the last dot is used: "/sdcard/a/b.mp3" gives
		// "mp3".
		if (TextUtils.isEmpty(suffix)) {
			String suffixStrings[] = localUri.split("\\.");
			if(suffixStrings.length > 0) {
				suffix = suffixStrings[suffixStrings.length-1];
			}
		}
		// jpeg is used when no suffix could be taken from the path either.
		if(TextUtils.isEmpty(suffix)) {
			suffix = "jpeg";
		}
		final String extendType = suffix;
		// The whole file is read before the credentials request and held by the callback until
		// postFile sends it.
		final byte[]fileBytes = StoragePaths.readFileBytes(localUri);

		NetInit.enqueue(NetApi.get(RingUrls.ringShowVideoBssInfo
                + RingApi.getInstance().buildQuery(values),
				new ComCallback() {
					@Override
					public void onFailure(String message,int statusCode) {
						callback.onFailure(message,statusCode);
					}

					@Override
					public void onResponse(String response) {
						try {
							// An empty credentials response produces no callback at all.
							if (!TextUtils.isEmpty(response)) {
								byte[] data = response.getBytes();
								UploadAuthResponse result = new UploadAuthResponse();
								result.parseResponse(data);
								if(!TextUtils.isEmpty(result.resCode) && "000000".equals(result.resCode) 
										&& !TextUtils.isEmpty(result.sign)) {
									postFile(result.bucket,result.sign,fileBytes,extendType,callback);
								} else {
									if(result!=null){
										// The server's resCode is passed as the message with
										// status -1; an exception while parsing is reported the
										// same way with its message.
										callback.onFailure(result.resCode,-1);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							callback.onFailure(e.getMessage(),-1);
						}
					}
				}));
	}

	private void postFile(final String bucket,String sign,byte[]fileBytes, String extendType,
			final ComCallback callback) {
		String url = "http://upload.example/upload?bucket="+bucket+"&extendname="+extendType;
		RequestBody fileBody = RequestBody
				.create(MediaType
						.parse("application/octet-stream"),
						fileBytes);
		Request request = new Request.Builder()
		.url(url)
		.post(fileBody)
		.addHeader("Authorization", sign)
		.build();
		// A client is built for each call, with a 30-second connect timeout.
		KGOKHttpClientExt.onlyCallByKGHttpClient().connectTimeout(30, TimeUnit.SECONDS).build().newCall(request)
				.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						callback.onFailure(call, e);
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						String body = response.body().string();
						if (!TextUtils.isEmpty(body)) {
							String msg = "";
							try {
								// If the caller's onResponse throws, its message is wrapped in an
								// IOException and sent through this callback's onFailure to
								// callback.onFailure; an empty body takes the same route.
								callback.onResponse(body);
								return;
							} catch (Exception e) {
								e.printStackTrace();
								msg = e.getMessage();
							}
							onFailure(call, new IOException(msg));
						} else {
							onFailure(call, new IOException("body数据为空"));
						}
					}
				});
	}

}
