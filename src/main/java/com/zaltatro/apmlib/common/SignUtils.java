/*
 * Signs request parameters in place. An identifier and a timestamp are added to the table, a
 * digest is computed over the sorted parameters, the secret and any optional body bytes, and that
 * digest is stored under sign. Because Hashtable rejects null keys and values, a null identifier
 * throws when it is put.
 */
package com.zaltatro.apmlib.common;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;

public class SignUtils {
    /**
     * Signs without body bytes, so the digest covers only the sorted parameters and the secret.
     */
    public static Hashtable<String, Object> signParams(Hashtable<String, Object> parameters, String apikeyOrAppid, String secret, long timestamp, boolean apikey) {
        return signParams(parameters, apikeyOrAppid, secret, timestamp, (byte[]) null, apikey);
    }

    public static Hashtable<String, Object> signParams(Hashtable<String, Object> parameters, String apikeyOrAppid, String secret, long timestamp, byte[] data, boolean apikey) {
        if (parameters != null) {
            // A false flag stores the value under apikey; a true flag stores it under appid.
            if (!apikey) {
                parameters.put("apikey", apikeyOrAppid);
            } else {
                parameters.put("appid", apikeyOrAppid);
            }
            parameters.put("_t", timestamp);
            // The identifier and _t are already in the table and so are part of the signed text.
            // sign is put only after the digest is computed.
            String signature = computeSign(secret, parameters, data);
            parameters.put("sign", signature);
        }
        return parameters;
    }

    /**
     * Builds the signing input as the sortedQuery text followed by the secret, encoded as UTF-8,
     * then appends the data bytes when present. For example, parameters {_t=5, apikey=k} with
     * secret s produce the text _t5apikeyks before digesting, and a failed encoding yields an
     * empty signature.
     */
    private static String computeSign(String secret, Hashtable<String, Object> parameters, byte[] data) {
        String preSign = sortedQuery(parameters);
        preSign += secret;
        byte[] byteArrayToEncode = null;
        try {
            byteArrayToEncode = preSign.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (byteArrayToEncode == null) {
            return "";
        }
        if (data != null) {
            byte[] newByteArray = new byte[byteArrayToEncode.length + data.length];
            System.arraycopy(byteArrayToEncode, 0, newByteArray, 0, byteArrayToEncode.length);
            System.arraycopy(data, 0, newByteArray, byteArrayToEncode.length, data.length);
            byteArrayToEncode = newByteArray;
        }
        return new CryptoUtil().digest(byteArrayToEncode);
    }

    // Concatenates key and value of every entry, ordered by key
    static private String sortedQuery(Hashtable<String, Object> parameters) {
        StringBuilder sb = new StringBuilder();
        ArrayList<Map.Entry<String, Object>> sortedList = new ArrayList<Map.Entry<String, Object>>(parameters.entrySet());
        // Keys are ordered by String.compareTo, that is by UTF-16 code unit, so _t sorts before
        // lowercase keys. No separators are placed between keys, values or entries.
        Collections.sort(sortedList, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> entry, Map.Entry<String, Object> entry2) {
                return entry.getKey().compareTo(entry2.getKey());
            }
        });
        for (Map.Entry<String, Object> entry : sortedList) {
            sb.append(entry.getKey() + entry.getValue());
        }
        return sb.toString();
    }
}
