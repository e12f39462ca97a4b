package app.permission;

import java.util.Locale;

/**
 * Time texts for players, lists and timelines: "mm:ss", "h:mm:ss" from an hour on, and
 * "mm:ss.S" with tenths when asked for.
 */
public final class TimeFormatter {

    /**
     * @param ms        the time in milliseconds (below 0 counts as 0)
     * @param tenths    adds the tenths of a second
     * @param padMinute pads the minutes to two digits
     */
    public static String format(long ms, boolean tenths, boolean padMinute) {
        long t = Math.max(0, ms);
        long seconds = t / 1000;
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        String text;
        if (h > 0) {
            text = String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        } else {
            text = String.format(Locale.US, padMinute ? "%02d:%02d" : "%d:%02d", m, s);
        }
        return tenths ? text + "." + (t % 1000) / 100 : text;
    }

    public static String format(long ms) {
        return format(ms, false, true);
    }

    public static String formatTime(long ms, boolean tenths, boolean padMinute) {
        return format(ms, tenths, padMinute);
    }

    public static String formatTime(long ms) {
        return format(ms);
    }

    public static String formatDuration(long ms, boolean tenths, boolean padMinute) {
        return format(ms, tenths, padMinute);
    }

    public static String formatDuration(long ms) {
        return format(ms);
    }

    public static String formatSeconds(float seconds) {
        return format((long) (seconds * 1000));
    }
}
