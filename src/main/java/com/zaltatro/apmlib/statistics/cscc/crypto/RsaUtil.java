package com.zaltatro.apmlib.statistics.cscc.crypto;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

    /**
     * Returns the RSA-encrypted bytes, or null on any failure, including a bad key or input too
     * long for one PKCS#1 block.
     */
    public static byte[] encrypt(String input,String publicKey) {
        byte[] encoded = null;
        try {
            // Get an instance of the Cipher for RSA encryption/decryption
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Initiate the Cipher, telling it that it is going to Encrypt, giving it the public key
            byte[] data = input.getBytes();
            c.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKey));
            // Perform the actual encryption
            encoded = c.doFinal(data);
        }catch(Exception e){
            e.printStackTrace();
        }

        return encoded;
    }

    /**
     * Expects Base64 of an X.509 SubjectPublicKeyInfo encoded key.
     */
    public static PublicKey getPublicKey(String key) throws Exception{
        byte[] keyBytes = decodeBase64(key);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    public static byte[] decodeBase64(String cipher) {
        return android.util.Base64.decode(cipher,android.util.Base64.DEFAULT);
    }
}
