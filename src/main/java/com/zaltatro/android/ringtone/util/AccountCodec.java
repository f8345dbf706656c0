package com.zaltatro.android.ringtone.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the user's account data (phone numbers, partner ids, passwords) before it is stored or
 * sent, and decodes it back.
 */
public class AccountCodec {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "zaltatro.ring.ac".getBytes(UTF8);

    public static String encode(String plain) {
        if (TextUtils.isEmpty(plain)) {
            return plain;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return plain;
        }
    }

    /** The plain text of an encoded value; a value that is not encoded comes back as it is. */
    public static String decode(String cipherText) {
        if (TextUtils.isEmpty(cipherText)) {
            return cipherText;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            return cipherText;
        }
    }

    public static String decrypt(String cipherText) {
        return decode(cipherText);
    }

    public static String encodeAccount(String plain) {
        return encode(plain);
    }

    public static String decodeAccount(String cipherText) {
        return decode(cipherText);
    }

    public static String decodeAccountId(String cipherText) {
        return decode(cipherText);
    }

    public static String decodePhone(String cipherText) {
        return decode(cipherText);
    }
}
