package app.editor.log.gcs.config;

import java.security.SecureRandom;

/**
 * Settings of the cloud-storage upload requests: whether they log, and the nonce they sign.
 */
public final class GcsConfig {

    public static boolean debug = false;

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** length random letters and digits. */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
