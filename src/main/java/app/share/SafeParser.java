/*
 * Lenient number parsing: any object is converted through String.valueOf, and a default is
 * returned instead of throwing.
 */
package app.share;

public class SafeParser {
	public static float toFloat(Object v) {
        float resut = 0;
        try {
            resut = Float.valueOf(String.valueOf(v));
        } catch (Exception e) {
        }
        return resut;
    }

	public static int toInt(Object v) {
        // -1 is also a valid parse result, so toInt("1.5") and toInt(null), which parses the text
        // "null", both return -1, just like toInt("-1").
        int resut = -1;
        try {
            resut = Integer.valueOf(String.valueOf(v));
        } catch (Exception e) {
        }
        return resut;
    }

	public static long toLong(Object v) {
        long resut = -1;
        try {
            resut = Long.valueOf(String.valueOf(v));
        } catch (Exception e) {
        }
        return resut;
    }

	public static int compareLong(long one, long another) {
        return one < another ? -1 : (one == another ? 0 : 1);
    }
}
