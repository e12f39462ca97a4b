/*
 * Sends application logging through android.util.Log under a shared tag prefix. Each public level
 * method first checks the constant debug flag. It then builds the tag from TAG alone or from TAG
 * joined with the caller's tag. Finally it hands off to a private helper that formats the text and
 * calls the matching Log method. iLong also cuts long text into pieces before logging them at info
 * level.
 */
package com.syvitia.video.ae.template.utils;

import android.util.Log;

import java.util.List;

@SuppressWarnings("ALL")
public class ALog {
    /**
     * Every public method except printStackTrace returns at once, without logging, when this is
     * false.
     */
    private static final boolean debug = true;
    /**
     * One-argument overloads log under this tag alone. Two-argument ones join it with the caller's
     * tag, so tag "Render" becomes "VideoAETemplate|Render".
     */
    private static final String TAG = "VideoAETemplate";

    private static void vv(String tag, String msg) {
        Log.v(tag, msg);
    }

    private static void dd(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * String.format runs only when at least one argument is passed, so text with a literal '%' and
     * no arguments is logged verbatim. With arguments, a format that does not match them throws
     * from String.format. ii and ww follow the same rule.
     */
    private static void ee(String tag, String format, Object... args) {
        String msg;
        if (args != null && args.length > 0) {
            msg = String.format(format, args);
        } else {
            msg = format;
        }
        Log.e(tag, msg);
    }

    private static void ii(String tag, String format, Object... args) {
        String msg;
        if (args != null && args.length > 0) {
            msg = String.format(format, args);
        } else {
            msg = format;
        }
        Log.i(tag, msg);
    }

    /**
     * Logs msg in pieces of at most 1000 characters, each through ii with no arguments, so the
     * pieces are never formatted. For 2500 characters, 2500/1000 = 2 gives three passes: 0-1000,
     * 1000-2000 and 2000-2500. A null tag or message logs nothing.
     */
    private static void iiLong(String tag, String msg) {
        if (tag == null || msg == null) {
            return;
        }
        int index = 0;
        int maxLength = 1000;
        String sub;
        while (index < msg.length() / maxLength + 1) {
            int start = index * maxLength;
            int end = (index + 1) * maxLength;
            // Only the last pass can run past the end of the string, so end is clamped to its
            // length there.
            if (index == msg.length() / maxLength && end > msg.length()) {
                end = msg.length();
            }
            sub = msg.substring(start, end);
            index++;
            ii(tag, sub);
        }
    }

    private static void ww(String tag, String format, Object... args) {
        String msg;
        if (args != null && args.length > 0) {
            msg = String.format(format, args);
        } else {
            msg = format;
        }
        Log.w(tag, msg);
    }


    public static void v(String msg) {
        if (!debug) {
            return;
        }
        vv(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (!debug) {
            return;
        }
        vv(TAG + "|" + tag, msg);
    }

    public static void d(String msg) {
        if (!debug) {
            return;
        }
        dd(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (!debug) {
            return;
        }
        dd(TAG + "|" + tag, msg);
    }

    public static void e(String msg, Object... args) {
        if (!debug) {
            return;
        }
        ee(TAG, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        if (!debug) {
            return;
        }
        ee(TAG + "|" + tag, msg, args);
    }

    public static void i(String msg, Object... args) {
        if (!debug) {
            return;
        }
        ii(TAG, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        if (!debug) {
            return;
        }
        ii(TAG + "|" + tag, msg, args);
    }

    public static void iList(String tag, List<?> list) {
        if (!debug || list == null) return;
        for (Object o : list) {
            // elements are only converted to strings, nothing is logged
            o.toString();
        }
    }

    public static void iLong(String msg) {
        if (!debug) {
            return;
        }
        iiLong(TAG, msg);
    }

    public static void iLong(String tag, String msg) {
        if (!debug) {
            return;
        }
        iiLong(TAG + "|" + tag, msg);
    }

    public static void w(String msg, Object... args) {
        if (!debug) {
            return;
        }
        ww(TAG, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        if (!debug) {
            return;
        }
        ww(TAG + "|" + tag, msg, args);
    }

    /**
     * Ignores both debug and TAG; the trace goes through Throwable.printStackTrace, not Log.
     */
    public static void printStackTrace(Exception e) {
        e.printStackTrace();
    }
}
