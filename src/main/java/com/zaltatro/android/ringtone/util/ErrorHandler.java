/*
 * Maps a request's error code to a Chinese message and shows it as a toast through the application
 * context. Each toast method ends in showError, which asks getErrorMessage for text with no
 * default. The checks run in order: a given default wins, then auth codes, 404, server errors,
 * timeout, and last the device's network state picks between two generic texts.
 */
package com.zaltatro.android.ringtone.util;

import android.text.TextUtils;

import com.zaltatro.android.ringtone.app.KGRingApplication;

/**
 * Turns the error code of a failed request into the text shown to the user.
 */
public class ErrorHandler {

    /** The text for the code, or defaultMessage when one is given. */
    public static String getErrorMessage(int code, String defaultMessage) {
        if (!TextUtils.isEmpty(defaultMessage)) {
            return defaultMessage;
        }
        if (code == 401 || code == 403) {
            return "登录已失效，请重新登录";
        }
        if (code == 404) {
            return "请求的内容不存在";
        }
        // Any code from 500 through 599 lands here, so 503 gets the server-busy text.
        if (code >= 500 && code < 600) {
            return "服务器繁忙，请稍后重试";
        }
        if (code == 408) {
            return "网络连接超时，请稍后重试";
        }
        // Reached by every other code, such as 0 or 400; with no network the text points to the
        // settings.
        if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication())) {
            return "网络不可用，请检查网络设置";
        }
        return "网络异常，请稍后重试";
    }

    public static void showError(int code) {
        ToolUtils.showToast(KGRingApplication.getMyApplication().getApplication(), getErrorMessage(code, null));
    }

    public static void handleError(int code) {
        showError(code);
    }

    public static void handleErrorCode(int code) {
        showError(code);
    }

    public static void handleStatus(int code) {
        showError(code);
    }

    public static void showErrorToast(int code) {
        showError(code);
    }
}
