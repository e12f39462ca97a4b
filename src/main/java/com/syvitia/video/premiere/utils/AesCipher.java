/*
 * Converts strings to and from AES-CBC ciphertext carried as Base64 text, with the key and IV
 * given as strings. encrypt pads and encrypts the plaintext bytes, then Base64-encodes them;
 * decrypt reverses those steps. A value from encrypt therefore decrypts only with the same key and
 * iv. Both methods return null on any failure.
 */
package com.syvitia.video.premiere.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 使用AES加密数据
 * Uses AES to encrypt data
 */
public class AesCipher {

    /**
     * PKCS5 padding rounds the output up to a whole 16-byte block and always adds at least one
     * byte, so 5 plaintext bytes give 16 cipher bytes and 16 give 32.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * 对base64编码的密文进行AES解密
     * Decrypts base64 encoded ciphertext with AES
     *
     * @param ciphertext 密文
     *                   ciphertext
     * @param key        加密key值
     *                   the encryption key
     * @param iv         加密iv值
     *                   the encryption iv value
     * @return 结果
     * result
     */
    public static String decrypt(String ciphertext, String key, String iv) {
        try {
            byte[] decodedBytes = Base64.decode(ciphertext, Base64.NO_WRAP);
            // After getBytes the IV must be exactly 16 bytes and the key 16, 24 or 32 bytes,
            // otherwise init throws and the method returns null.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

            byte[] decryptedBytes = cipher.doFinal(decodedBytes);

            return new String(decryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            // Bad Base64, a wrong key or IV, or a padding mismatch all end here with null rather
            // than an exception.
            return null;
        }
    }

    public static String encrypt(String plaintext, String key, String iv) {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);

            byte[] encryptedBytes = cipher.doFinal(plaintext.getBytes());

            // NO_WRAP keeps the output on one line and matches the flag used to decode in decrypt.
            return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
