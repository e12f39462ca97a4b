/*
 * Routes log calls to android.util.Log under a tag that starts with "Exoplayer", with "|" and the
 * caller's tag added when one is given. The short methods e, w, i, d and v only build that tag and
 * hand off to error, warn, info, debug and verbose, which call Log directly. The three varargs
 * methods run String.format only when arguments are present. iLong passes long text through
 * infoChunked so that each Log.i call carries at most 1000 characters.
 */
package com.syvitia.video.core.player.exoplayer.utils;

import android.util.Log;

import java.util.List;

public class ALog {
    public static void e(String message, Object... objects) {
        error("Exoplayer", message, objects);
    }

    public static void e(String tag, String message, Object... objects) {
        error("Exoplayer|" + tag, message, objects);
    }

    public static void w(String message, Object... objects) {
        warn("Exoplayer", message, objects);
    }

    public static void w(String tag, String message, Object... objects) {
        warn("Exoplayer|" + tag, message, objects);
    }

    public static void i(String message, Object... objects) {
        info("Exoplayer", message, objects);
    }

    public static void i(String tag, String message, Object... objects) {
        info("Exoplayer|" + tag, message, objects);

    }

    public static void debug(String tag,String message){
        Log.d(tag,message);
    }

    public static void verbose(String tag,String message){
        Log.v(tag,message);
    }

    /**
     * Formatting is skipped when there are no arguments, so a message holding a literal % sign is
     * logged as written instead of being parsed as a format string.
     */
    public static void error(String tag, String message, Object... objects) {
        if (objects != null && objects.length > 0) {
            Log.e(tag, String.format(message, objects));
        } else {
            Log.e(tag, message);
        }
    }

    public static void info(String tag, String message, Object... objects) {
        if (objects != null && objects.length > 0) {
            Log.i(tag, String.format(message, objects));
        } else {
            Log.i(tag, message);
        }
    }

    public static void d(String message) {
        debug("Exoplayer", message);
    }
    public static void d(String tag,String message){
        debug("Exoplayer|"+tag,message);
    }

    public static void v(String message) {
        verbose("Exoplayer", message);
    }
    public static void v(String tag,String message){
        verbose("Exoplayer|"+tag,message);
    }
    public static void warn(String tag, String message, Object... objects) {
        if (objects != null && objects.length > 0) {
            Log.w(tag, String.format(message, objects));
        } else {
            Log.w(tag, message);
        }
    }

    public static void iLong(String message) {
        infoChunked("Exoplayer", message);
    }

    public static void iLong(String tag, String message) {
        infoChunked("Exoplayer" + "|" + tag, message);
    }

    // Logs long text in chunks of 1000 characters
    public static void infoChunked(String tag, String text) {
        // A null tag or null text logs nothing.
        if (tag != null && text != null) {
            int max_str_length = 1000;
            int length = text.length();
            // count is the number of full 1000-character chunks, and the loop runs count + 1
            // times. For 2500 characters count is 2, giving 0–1000, 1000–2000 and 2000–2500. For
            // exactly 2000 characters the last pass logs an empty substring.
            int count = length / max_str_length;

            for (int i = 0; i <= count; i++) {
                int start = max_str_length * i;
                int end = max_str_length * (i + 1);
                // Only the last pass can run past the end of the text, so the end is clamped to
                // the text length only there.
                if (i == count) {
                    if (end > length) {
                        end = length;
                    }
                }
                Log.i(tag, text.substring(start, end));
            }
        }
    }

    public static void printStackTrace(Exception e) {
        e.printStackTrace();
    }

    public static void iList(String s, List list) {
        if (list != null) {
            for (Object tem : list) {
                tem.toString();
            }
        }
    }
}
