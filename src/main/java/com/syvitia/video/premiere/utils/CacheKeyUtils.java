package com.syvitia.video.premiere.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheKeyUtils {

    /**
     * Disk-cache key of the data: its MD5 as 32 lower-case hex digits (valid DiskLruCache key).
     */
    public static String generateKey(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(java.util.Arrays.hashCode(data));
        }
    }
}
