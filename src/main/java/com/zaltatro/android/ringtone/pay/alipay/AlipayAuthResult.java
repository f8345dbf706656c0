/*
 * Parses the map an Alipay auth call returns into three strings. resultStatus comes straight from
 * the map; result_code and auth_code are picked out of the '&'-joined result text.
 */
package com.zaltatro.android.ringtone.pay.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The result of an Alipay authorisation: its status and, in result, result_code and auth_code.
 */
public class AlipayAuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AlipayAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Each pair splits at its first '=', and pairs lacking one are skipped. Keys are matched
        // by prefix, and a later matching pair overwrites an earlier one.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            // The length check keeps a lone quote, which both starts and ends with '"', from
            // reaching substring(1, 0). Example: auth_code="abc" with removeBrackets true gives
            // abc.
            if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                value = value.substring(1, value.length() - 1);
            }
            if (pair.startsWith("result_code")) {
                resultCode = value;
            } else if (pair.startsWith("auth_code")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
