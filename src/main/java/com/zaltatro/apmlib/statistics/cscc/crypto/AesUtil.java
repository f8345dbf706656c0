/*
 * Encrypts and decrypts with AES in CBC mode with PKCS7 padding, taking the key and IV as strings.
 * The overloads that take a string IV turn it into bytes with toIvBytes and then delegate to the
 * byte-array versions, which build a 32-byte key from the key string's UTF-8 bytes. An empty or
 * null key skips the cipher: encrypt returns its input unchanged and decryptToString decodes the
 * input as UTF-8, so the two still pair up. Any cipher failure makes the result null.
 */
package com.zaltatro.apmlib.statistics.cscc.crypto;

import android.text.TextUtils;

import com.zaltatro.apmlib.ApmLog;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    public static byte[] encrypt(String aesKey, String iv, byte[] input) {
        return encrypt(aesKey, input, toIvBytes(iv));
    }

    // Zero-pads the UTF-8 bytes of the IV string to at least 16 bytes
    public static byte[] toIvBytes(String aesIv) {
        byte[] ivBytes;
        try {
            // aesIv must not be null, because only the encoding error is caught here.
            ivBytes = aesIv.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            ivBytes = null;
        }
        byte[] ivBuf;
        if (ivBytes == null) {
            ivBuf = new byte[16];
        } else if (ivBytes.length < 16) {
            ivBuf = new byte[16];
            System.arraycopy(ivBytes, 0, ivBuf, 0, ivBytes.length);
        } else {
            // An IV longer than 16 bytes is kept whole, but cipher init reads only its first 16
            // bytes; for "abc", the 3 bytes are followed by 13 zero bytes.
            ivBuf = ivBytes;
        }
        return ivBuf;
    }

    public static String decryptToString(String aesKey, String iv, byte[] encrypted) {
        return decryptToString(aesKey, encrypted, toIvBytes(iv));
    }

    public static String decryptToString(String aesKey, byte[] encrypted, byte[] ivBuf) {
        String plain = null;
        if(TextUtils.isEmpty(aesKey)){
            if (ApmLog.enabled) {
                ApmLog.log("BLUE", "empty aesKey is AesToll.encryptWithImeiIv");
            }
            try {
                plain = new String(encrypted, "UTF-8");
            } catch (UnsupportedEncodingException e) {

            }
            return plain;
        }
        try {
            // As in encrypt, the key bytes are zero-padded or cut to 32.
            byte[] seed = Arrays.copyOf(aesKey.getBytes("UTF-8"), 32); // 256 bits or 32 bytes
            SecretKeySpec skeySpec = new SecretKeySpec(seed, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(ivBuf, 0, 16));
            // A wrong key or IV, or corrupt data, makes doFinal throw, and the catch leaves plain
            // as null.
            byte[] decrypted = cipher.doFinal(encrypted);
            plain = new String(decrypted, "UTF-8");
        } catch (Exception e) {
            // ignore
        }
        return plain;
    }

    public static byte[] encrypt(String aesKey, byte[] input, byte[] ivBuf) {
        if(TextUtils.isEmpty(aesKey)){
            if (ApmLog.enabled) {
                ApmLog.log("BLUE", "empty aesKey is AesToll.encryptWithImeiIv");
            }
            return input;
        }
        byte[] result = null;
        try {
            // Key "secret" gives 6 bytes followed by 26 zero bytes, while a 40-byte key loses its
            // last 8 bytes.
            byte[] seed = Arrays.copyOf(aesKey.getBytes("UTF-8"), 32); // 256 bits or 32 bytes
            SecretKeySpec skeySpec = new SecretKeySpec(seed, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(ivBuf, 0, 16));

            result = cipher.doFinal(input);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }
}
