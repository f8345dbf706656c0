/*
 * Parses an upload server reply: status and error_code from the top level, and bucket, file name,
 * hash and Etag from the x-bss-prefixed keys of the data object. Fields whose keys are absent keep
 * their defaults, 0 or null.
 */
package com.zaltatro.android.ringtone.upload;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * @description 上传文件服务器返回数据
 *
 */
public class UploadResponse {
	
	public int status;				//上传状态
	public int errorCode;				//错误码
	public String bucket;			//命名空间
	public String fileName;			//服务器文件名
	public String hash;				//server hash
	public String etag;
	
	public void parseResponse(byte[] data) throws Exception{
		String result = new String(data);
		JSONObject root = new JSONObject(result);
		if(root.has("status")) {
			status = root.getInt("status");
		}
		if(root.has("error_code")) {
			errorCode = root.getInt("error_code");
		}
		// data must be a JSON object; getString turns it into text only to test for emptiness, and
		// a data value that is plain text makes getJSONObject throw to the caller.
		if(root.has("data") && !TextUtils.isEmpty(root.getString("data"))) {
			JSONObject dataObject = root.getJSONObject("data");
			if(dataObject.has("x-bss-bucket")) {
				bucket = dataObject.optString("x-bss-bucket");
			}
			if(dataObject.has("x-bss-filename")) {
				fileName = dataObject.optString("x-bss-filename");
			}
			if(dataObject.has("x-bss-hash")) {
				hash = dataObject.optString("x-bss-hash");
			}
			if(dataObject.has("Etag")) {
				etag = dataObject.optString("Etag");
			}
		}
	}
}
