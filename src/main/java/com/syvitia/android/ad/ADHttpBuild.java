/*
 * Builds, once per instance, the values an ad request signs itself with: a Base64 block of app and
 * device fields, a timestamp in seconds, a random nonce, and an MD5 signature over all three plus
 * the key. The constructor computes everything and the getters only return it, so a fresh
 * timestamp and nonce need a new instance.
 */
package com.syvitia.android.ad;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * The signed headers of an ad-server request: base is the Base64 of the app and device fields,
 * sign the MD5 of base, timestamp, nonce and the app key.
 */
public class ADHttpBuild {
    private final String base;
    private final long timestamp;
    private final String nonce;
    private final String sign;

    public ADHttpBuild(Context context, String key, String lang, String appId, String adAppId) {
        JsonObject fields = new JsonObject();
        fields.addProperty("app_id", appId);
        fields.addProperty("ad_app_id", adAppId);
        fields.addProperty("lang", lang);
        fields.addProperty("package", context.getPackageName());
        fields.addProperty("os", "android");
        fields.addProperty("os_version", Build.VERSION.RELEASE);
        fields.addProperty("model", Build.MODEL);
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the header value.
        base = Base64.encodeToString(fields.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // Milliseconds divided by 1000 give whole seconds.
        timestamp = System.currentTimeMillis() / 1000;
        // A random UUID without its dashes leaves 32 hex characters.
        nonce = UUID.randomUUID().toString().replace("-", "");
        // A null key signs as an empty string. Example: base abc, timestamp 100, nonce n and key k
        // hash the string abc100nk.
        sign = md5(base + timestamp + nonce + (key == null ? "" : key));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x renders each byte as two lowercase hex digits, giving 32 characters for the
                // 16-byte digest.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as MD5 being unavailable, is rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public String getBase() {
        return base;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getNonce() {
        return nonce;
    }

    public String getSign() {
        return sign;
    }
}
