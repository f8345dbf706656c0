/*
 * Holds one raw payment result string and, once parse has run, its status, result and memo parts.
 * The getters return null before parse is called, and also when a part is absent from the string.
 */
package com.zaltatro.android.ringtone.pay.alipay;

import android.text.TextUtils;

/**
 * The result text of an Alipay payment: "resultStatus={9000};memo={...};result={...}".
 */
public class AlipayPayResult {

    private final String rawResult;
    private String resultStatus;
    private String result;
    private String memo;

    public AlipayPayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus is tested first because it also starts with "result"; in the other
            // order the status text would land in result.
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part);
            } else if (part.startsWith("result")) {
                result = valueOf(part);
            } else if (part.startsWith("memo")) {
                memo = valueOf(part);
            }
        }
    }

    /**
     * Takes the text between the first { and the last }, so memo={paid} gives paid; gives an empty
     * string when either brace is missing.
     */
    private static String valueOf(String part) {
        int start = part.indexOf('{');
        int end = part.lastIndexOf('}');
        return start >= 0 && end > start ? part.substring(start + 1, end) : "";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
