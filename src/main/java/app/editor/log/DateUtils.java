/*
 * Returns the current time as a local-time string (minute or day precision) or as whole epoch
 * seconds.
 */
package app.editor.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 获得当前的时间
     *
     * @return 当前yyyy-MM-dd HH:mm样式的时间字符串
     */
    public static String getCurrentDateTime() {

        // A new SimpleDateFormat is built on every call, so no formatter instance is shared
        // between threads.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = null;

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

        return dateFormat.format(date);
    }

    /**
     * 获得当前的时间，单位为秒
     *
     * @return 当前时间，单位为秒
     */
    public static long getCurrentTimeSeconds() {
        // Integer division drops the remainder, so for example 1,999 ms gives 1 second.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 获得当前的日期
     *
     * @return 当前yyyy-MM-dd样式的日期字符串
     */
    public static String getCurrentDate() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = null;

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        return dateFormat.format(date);
    }
}
