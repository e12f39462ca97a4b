/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, passing ciphertext as
 * Base64 without line breaks. The bytes of the key and IV strings are used directly, so the key
 * must give 16, 24 or 32 bytes and the IV 16. Any failure is printed and becomes a null return,
 * which callers must check.
 */
package com.syvitia.video.ae.template.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description: AES加密
 */
public class AesCrypto {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String data, String aesKey, String iV) {
        try {
            String encrypted;
            byte[] raw;
            IvParameterSpec iv = new IvParameterSpec(iV.getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes(), "AES");

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            // Padding rounds up to whole 16-byte blocks: a 5-byte input gives 16 bytes of
            // ciphertext, which Base64 turns into 24 characters.
            raw = cipher.doFinal(data.getBytes());
            encrypted = Base64.encodeToString(raw, Base64.NO_WRAP);
            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String decrypt(String encrypted, String aesKey, String iV) {
        try {
            String originData;
            byte[] raw;
            byte[] encryptedByte = Base64.decode(encrypted, Base64.NO_WRAP);
            IvParameterSpec iv = new IvParameterSpec(iV.getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            raw = cipher.doFinal(encryptedByte);

            originData = new String(raw);
            return originData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
