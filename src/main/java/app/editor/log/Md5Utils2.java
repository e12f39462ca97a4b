/*
 * Computes the MD5 digest of bytes or of a string's UTF-8 bytes and returns it as a 32-character
 * lowercase hex string. Errors give "", and a null string gives null.
 */
package app.editor.log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils2 {
    public static String md5Bytes(byte[] data) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(data);

            for (byte aB : b) {
                // 加256后去掉首位，保证每个字节输出两位十六进制
                result += Integer.toString((aB & 0xff) + 256, 16).substring(1);
            }
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the empty string is returned. Hex already appended stays in
            // the result only if the failure came later, which cannot happen here.
            e.printStackTrace();
        }

        return result;
    }


    public static String md5String(String str) {
        if (str == null) {
            return null;
        }
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        byte[] data = null;
        try {
            // UTF-8 is used explicitly, so the hash does not depend on the device's default
            // charset.
            data = str.getBytes(Charset.forName("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        byte[] md5 = messageDigest.digest(data);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < md5.length; ++i) {
            int tmp = md5[i] & 0xFF;
            // Values below 16 print as a single hex digit, so a leading "0" is added. For example,
            // 10 becomes "0a".
            if (tmp < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(tmp));
        }
        return sb.toString();
    }
}
