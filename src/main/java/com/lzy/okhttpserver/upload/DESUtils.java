/*
 * Turns strings into Base64 text and back using CryptUtil's desEncrypt and desDecrypt with one
 * fixed key. encrypt and decrypt must be used as a pair, because each undoes the other's Base64
 * step.
 */
package com.lzy.okhttpserver.upload;

import android.util.Base64;
import android.util.Log;

public class DESUtils {
    private static String password = "CHANGEME";

    public static String encrypt(String encryptData) {
        // Uses the platform default charset for both data and key, so the same charset must be in
        // effect when decrypting.
        byte[] encryptbytes = encryptData.getBytes();
        byte[] keybytes = password.getBytes();
        byte[] EncryptedBytes = CryptUtil.desEncrypt(encryptbytes, keybytes);

        // NO_WRAP keeps the output on one line, so decrypt must decode with the same flag.
        String encodeString = Base64.encodeToString(EncryptedBytes, Base64.NO_WRAP);
        Log.d("CryptDebug", "DES加密后的数据长度 " + encodeString.length());

        return encodeString;
    }

    public static String decrypt(String encryptedData) {

        byte[] decryptBytes = password.getBytes();

        byte[] base64Decodedbytes = Base64.decode(encryptedData.getBytes(), Base64.NO_WRAP);

        byte[] byteDecode = CryptUtil.desDecrypt(base64Decodedbytes, decryptBytes);

        // Rebuilds the string with the default charset, mirroring the getBytes call in encrypt.
        String decodeString = new String(byteDecode);
        Log.d("CryptDebug", "DES解密后的数据长度 " + decodeString.length());

        return decodeString;
    }
}
