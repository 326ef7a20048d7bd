/*
 * Encrypts or decrypts a whole file into another file with AES in CBC mode; enCrypt and decrypt
 * only pick the cipher mode and share one crypt routine. Both report success as a boolean instead
 * of throwing, so callers must check the result. The same key string always yields the same key,
 * while each encryption draws a fresh IV, so encrypting one file twice gives different bytes.
 */
package com.garveto.jinyong.helper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * File encryption for downloaded audio: AES-128/CBC/PKCS5, the key being the first 16 bytes of the
 * SHA-256 of the key string, and a random IV written as the first 16 bytes of the encrypted file.
 */
public class AESHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static boolean enCrypt(File sourceFile, File targetFile, String key) {
        return crypt(Cipher.ENCRYPT_MODE, sourceFile, targetFile, key);
    }

    public static boolean decrypt(File sourceFile, File targetFile, String key) {
        return crypt(Cipher.DECRYPT_MODE, sourceFile, targetFile, key);
    }

    /**
     * Any exception from opening, reading, key setup or the cipher returns false; by then the
     * target file may already be created and hold partial output.
     */
    private static boolean crypt(int mode, File sourceFile, File targetFile, String key) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(targetFile);
            // The IV is handled before the cipher is initialised: encryption writes it unencrypted
            // ahead of the ciphertext, and decryption consumes the first 16 bytes so the loop
            // below reads only ciphertext. A source shorter than 16 bytes makes readFully throw,
            // and the method returns false.
            byte[] iv = new byte[16];
            if (mode == Cipher.ENCRYPT_MODE) {
                new SecureRandom().nextBytes(iv);
                out.write(iv);
            } else {
                new DataInputStream(in).readFully(iv);
            }
            // SHA-256 gives 32 bytes, of which the first 16 form the AES-128 key, so both
            // directions must use the same key string encoded as UTF-8.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(iv));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // update returns null while the input has not yet completed a block, so only
                // non-null output is written.
                byte[] part = cipher.update(buffer, 0, len);
                if (part != null) {
                    out.write(part);
                }
            }
            // The last (padded) block; a wrong key fails here when decrypting.
            out.write(cipher.doFinal());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Each stream is closed on its own and close swallows IOException, so a failure
            // closing the input still lets the output be closed.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
