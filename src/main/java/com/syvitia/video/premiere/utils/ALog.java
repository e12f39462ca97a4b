package com.syvitia.video.premiere.utils;

import android.util.Log;

import java.util.List;

/**
 * <p/>
 * 本项目的Log统一管理类。 <br/>
 */
public class ALog {
    /**
     * Compile-time constant; while true every debug-gated branch runs. If set to false, d, v, w,
     * e, iLong and iList write nothing, but i still logs because ii does not check it.
     */
    private static final boolean debug = true;
    /**
     * Every tag gets this prefix; d("Player", "x") logs under the tag "VideoPremiere|Player".
     */
    private static final String TAG = "VideoPremiere";

    /**
     * debug log
     *
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
        dd(TAG + "|" + tag, msg);
    }

    /**
     * debug log
     *
     * @param msg
     */
    public static void d(String msg) {
        dd(TAG, msg);
    }

    /**
     * error log
     *
     * @param tag
     * @param format
     * @param args
     */
    public static void e(String tag, String format, Object... args) {
        if (debug)
            ee(TAG + "|" + tag, format, args);
    }

    /**
     * error log
     *
     * @param format
     * @param args
     */
    public static void e(String format, Object... args) {
        if (debug)
            ee(TAG, format, args);
    }

    /**
     * info log
     *
     * @param tag
     * @param format
     * @param args
     */
    public static void i(String tag, String format, Object... args) {
        ii(TAG + "|" + tag, format, args);
    }

    /**
     * info log
     *
     * @param format
     * @param args
     */
    public static void i(String format, Object... args) {
        ii(TAG, format, args);
    }

    /**
     * Walks the list and calls toString() on each element; nothing is written to the log.
     *
     * @param list
     */
    public static void iList(String tag, List list) {
        if (list != null && debug) {
            for (Object o : list) {
                o.toString();
            }
        }
    }

    /**
     * 解决Log打印最大的长度有限问题
     *
     * @param msg
     */
    public static void iLong(String msg) {
        iiLong(TAG, msg);
    }

    /**
     * 解决Log打印最大的长度有限问题
     *
     * @param msg
     */
    public static void iLong(String tag, String msg) {
        iiLong(TAG + "|" + tag, msg);
    }

    /**
     * verbose log
     *
     * @param msg
     */
    public static void v(String msg) {
        vv(TAG, msg);
    }

    /**
     * verbose log
     *
     * @param msg
     */
    public static void v(String tag, String msg) {
        vv(TAG + "|" + tag, msg);
    }

    /**
     * warn log
     *
     * @param tag
     * @param format
     * @param args
     */
    public static void w(String tag, String format, Object... args) {
        ww(TAG + "|" + tag, format, args);
    }

    /**
     * warn log
     *
     * @param format
     * @param args
     */
    public static void w(String format, Object... args) {
        ww(TAG, format, args);
    }

    /**
     * debug log
     *
     * @param tag
     * @param msg
     */
    private static void dd(String tag, String msg) {
        if (debug)
            Log.d(tag, msg);
    }

    /**
     * error log
     *
     * @param tag
     * @param format
     * @param args
     */
    private static void ee(String tag, String format, Object... args) {
        // The message goes through String.format only when args are passed, so a '%' in a message
        // with no args is logged as written. With args, the format must match them.
        Log.e(tag, (args != null && args.length > 0) ? String.format(format, args) : format);
    }

    /**
     * info log
     *
     * @param tag
     * @param format
     * @param args
     */
    private static void ii(String tag, String format, Object... args) {
        Log.i(tag, (args != null && args.length > 0) ? String.format(format, args) : format);
    }

    /**
     * The parameter TAG hides the class constant, so the caller's already prefixed tag is used
     * here.
     */
    private static void iiLong(String TAG, String msg) {
        // A null tag or message logs nothing.
        if (TAG == null || msg == null) return;
        int nLen = msg.length();
        final int MAX_LONG = 1000;
        // Splits the message into 1000-char chunks; a 2500-char message gives [0,1000),
        // [1000,2000) and [2000,2500).
        int block = nLen / MAX_LONG;
        for (int i = 0; i <= block; i++) {
            int nStart = i * MAX_LONG;
            int nEnd = (i + 1) * MAX_LONG;
            // Only the final chunk is clipped to the message length; the earlier chunks are always
            // full.
            if (i == block) {
                if (nEnd > nLen) nEnd = nLen;
            }
            if (debug)
                Log.i(TAG, msg.substring(nStart, nEnd));
        }
    }

    /**
     * Not gated by debug; e must be non-null.
     */
    public static void printStackTrace(Exception e) {
        e.printStackTrace();
    }

    /**
     * verbose log
     *
     * @param tag
     * @param msg
     */
    private static void vv(String tag, String msg) {
        if (debug)
            Log.v(tag, msg);
    }

    /**
     * warn log
     *
     * @param tag
     * @param format
     * @param args
     */
    private static void ww(String tag, String format, Object... args) {
        if (debug)
            Log.w(tag, (args != null && args.length > 0) ? String.format(format, args) : format);
    }

}
