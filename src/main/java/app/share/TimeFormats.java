/*
 * Time helpers for durations, day differences, and date formatting wrapped with a direction mark
 * by TextDirectionUtils.
 */
package app.share;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.textdirection.TextDirectionUtils;

public class TimeFormats {

    /**
     * Returns a string showing a number of seconds in h:mm:ss or mm:ss
     * format, or null for a negative number.
     *
     */
	public static String formatDuration(int seconds, boolean showHours) {
        String time = null;
        if (seconds < 0) {
            return null;
        }
        // 3725 seconds gives "1:02:05" with showHours and "62:05" without it. Below 3600 both give
        // mm:ss, and the minutes part can exceed 59.
        if (seconds >= 3600 && showHours) {
            time = String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
        } else {
            time = String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
        }
        return time;
    }

	public static int daysBetween(long from, long to) {
        // Divides before the cast and truncates toward zero, so 36 hours in either direction gives
        // 1.
        return Math.abs((int) ((to - from) / 86400000L));
    }

	public static String formatTimestamp(long value, String pattern) {
        return formatDate(value, createFormat(pattern));
    }

	public static String formatDate(long date, SimpleDateFormat dateFormat) {
        return TextDirectionUtils.wrapWithDirectionMark(dateFormat.format(date));
    }

	public static final SimpleDateFormat createFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

	public static String currentMillisecond() {
        Calendar calendar = Calendar.getInstance();
        // Only the millisecond field of the current time, from 0 to 999, not milliseconds since
        // the epoch.
        return String.valueOf(calendar.get(Calendar.MILLISECOND));
    }
}
