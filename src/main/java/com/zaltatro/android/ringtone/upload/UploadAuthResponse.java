/*
 * Parses the credentials reply: resCode from the top level, and bucket and sign from the nested
 * response value, which is read as text and parsed again, so it may be a JSON object or a string
 * holding one; absent fields stay null.
 */
package com.zaltatro.android.ringtone.upload;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * @description 认证信息
 *
 */
public class UploadAuthResponse {
	
	public String resCode;
	public String bucket;
	public String sign;
	
	public void parseResponse(byte[] data) throws Exception{
		String result = new String(data);
		JSONObject root = new JSONObject(result);
		if(root.has("resCode")) {
			resCode = root.getString("resCode");
		}
		if(!TextUtils.isEmpty(root.optString("response"))) {
			JSONObject response = new JSONObject(root.getString("response"));
			if(response.has("bucket")) {
				bucket = response.optString("bucket");
			}
			if(response.has("sign")) {
				sign = response.optString("sign");
			}
		}
	}
}
