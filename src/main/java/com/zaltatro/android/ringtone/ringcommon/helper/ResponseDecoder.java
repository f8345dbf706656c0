/*
 * Returns the response string as given; null stays null.
 */
package com.zaltatro.android.ringtone.ringcommon.helper;

/**
 * 服务端响应解码。服务端返回明文json，原样交给调用方解析
 */
public class ResponseDecoder {

    public static String decode(String response) {
        return response;
    }
}
