/*
 * Encrypts or decrypts a byte array with DES in ECB mode and PKCS5 padding. Both directions go
 * through one helper that builds a new key and cipher on each call.
 */
package com.lzy.okhttpserver.upload;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) over raw bytes; the key's first 8 bytes are used.
 */
public class CryptUtil {

    public static byte[] desEncrypt(byte[] data, byte[] key) {
        return des(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] desDecrypt(byte[] data, byte[] key) {
        return des(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] des(int mode, byte[] data, byte[] key) {
        try {
            // A key shorter than 8 bytes throws InvalidKeyException, which is caught below as a
            // GeneralSecurityException.
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, secretKey);
            // On encryption the padding rounds the output up to the next multiple of 8, so 13
            // bytes give 16 and 16 give 24.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }
}
