package com.zaltatro.android.ringtone.upload;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * @description 上传文件服务器返回数据
 *
 */
public class UploadResponse {
	
	/**
	 * Numeric fields stay 0 when missing, so 0 cannot be told apart from an absent key.
	 */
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
		// getJSONObject throws when data is a non-empty string that is not an object.
		if(root.has("data") && !TextUtils.isEmpty(root.getString("data"))) {
			JSONObject data2 = root.getJSONObject("data");
			if(data2.has("x-bss-bucket")) {
				bucket = data2.optString("x-bss-bucket");
			}
			if(data2.has("x-bss-filename")) {
				fileName = data2.optString("x-bss-filename");
			}
			if(data2.has("x-bss-hash")) {
				hash = data2.optString("x-bss-hash");
			}
			if(data2.has("Etag")) {
				etag = data2.optString("Etag");
			}
		}
	}
}
