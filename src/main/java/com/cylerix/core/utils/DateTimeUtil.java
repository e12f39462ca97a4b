/*
 * Formats times and durations as text and computes the start of the next UTC day. Date strings use
 * fixed English patterns. The formatted dates and durations get a left-to-right mark in front when
 * TextDirectionUtils reports a right-to-left layout, so their digits keep their order inside
 * right-to-left text.
 */
package com.cylerix.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.textdirection.TextDirectionUtils;
import app.share.TimeFormats;

public class DateTimeUtil {
    public static long utcToLocalMillis(long utcMillis) {
        SimpleDateFormat utcFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utcFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(utcMillis);
        utcFmt.format(date);
        utcFmt.setTimeZone(TimeZone.getDefault());
        String dateStr = utcFmt.format(date.getTime());
        Date localDate = null;
        try {
            localDate = utcFmt.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns 0 when the string cannot be parsed back.
        return localDate == null ? 0 : localDate.getTime();
    }

    /**
     * Pads single digits: 7 gives "07", while 12 stays "12".
     */
    public static String padTwoDigits(int value) {
        if (value <= 9) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    public static String formatDateTime(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar mCalendar=Calendar.getInstance();// 获取当前日期
        mCalendar.setTimeInMillis(timeMillis);// 设置指定毫秒

        // The Calendar and the formatter both use the device's default time zone.
        return addLeftToRightMark(sdf.format(mCalendar.getTime()));
    }

    /**
     * U+200E is the Unicode left-to-right mark. It is added only under a right-to-left layout;
     * otherwise the input comes back unchanged.
     */
    public static String addLeftToRightMark(String in) {
        String s = in;
        if (TextDirectionUtils.isRtl()){
            s = "\u200e" + s;
        }
        return s;
    }

    /**
     * Gives the same output as formatDateTime by formatting the millis directly in the default
     * zone.
     */
    public static String formatTimestamp(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return addLeftToRightMark(sdf.format(timeMillis));
    }

    public static String formatWith(SimpleDateFormat sdf, long timeMillis) {
        return addLeftToRightMark(sdf.format(timeMillis));
    }

    public static String formatNextDayStart(String format) {
        return formatWith(new SimpleDateFormat(format, Locale.ENGLISH), getNextDayStartMillis());
    }

    public static long getNextDayStartMillis() {
        // The next UTC midnight, passed through utcToLocalMillis.
        return utcToLocalMillis(getNextUtcMidnight());
    }

    /**
     * Moves one day forward in UTC and zeroes the time of day. Any moment during a UTC day, even
     * one just after midnight, gives the first millisecond of the following UTC day. The value is
     * returned as a boxed Long.
     */
    public static Long getNextUtcMidnight() {
        Calendar utcCal = Calendar.getInstance();
        utcCal.setTimeZone(TimeZone.getTimeZone("UTC"));
        utcCal.add(Calendar.DAY_OF_YEAR, 1);
        utcCal.set(Calendar.HOUR_OF_DAY, 0);
        utcCal.set(Calendar.MINUTE, 0);
        utcCal.set(Calendar.SECOND, 0);
        utcCal.set(Calendar.MILLISECOND, 0);
        return utcCal.getTimeInMillis();
    }

    public static boolean isSameDay(long timeStamp1, long timeStamp2) {
        // Compares yyyyMMdd strings from TimeFormats, so the two stamps match when they fall on
        // the same calendar day as that formatter sees it.
        String day1 = TimeFormats.formatTimestamp(timeStamp1, "yyyyMMdd");
        String day2 = TimeFormats.formatTimestamp(timeStamp2, "yyyyMMdd");
        return day1.equals(day2);
    }

    /**
     * @param second seconds
     * @return HH:MM:SS
     */
    public static String formatDuration(int second){
        String time;
        int h = 0;
        int m = 0;
        int s = 0;
        // Worked example: 3725 seconds gives h = 1, temp = 125, m = 2 and s = 5, so "01:02:05".
        // 125 seconds takes the else branch with m = 2 and s = 5, giving "00:02:05".
        int temp = second%3600;
        if(second>=3600){
            h=second/3600;
            if(temp!=0){
                if(temp>=60){
                    m=temp/60;
                    if(temp%60!=0){
                        s=temp%60;
                    }
                }else{
                    s=temp;
                }
            }
        }else{
            m=second/60;
            if(second%60!=0){
                s=second%60;
            }
        }

        time = padTwoDigits(h) +":"+ padTwoDigits(m) +":"+ padTwoDigits(s);
        if (TextDirectionUtils.isRtl()){
            time = "\u200e" + time;
        }
        return time;
    }

    /**
     * @param second seconds
     * @return MM:SS
     */
    public static String formatShortDuration(int second){
        // Shows minutes and seconds only: 125 gives "02:05" and 59 gives "00:59".
        String time;
        int h = 0;
        int m = 0;
        int s = 0;
        int temp = second%3600;
        if(second>3600){
            h=second/3600;
            if(temp!=0){
                if(temp>=60){
                    m=temp/60;
                    if(temp%60!=0){
                        s=temp%60;
                    }
                }else{
                    s=temp;
                }
            }
        }else{
            m=second/60;
            if(second%60!=0){
                s=second%60;
            }
        }

        time = padTwoDigits(m) +":"+ padTwoDigits(s);
        if (TextDirectionUtils.isRtl()){
            time = "\u200e" + time;
        }
        return time;
    }
}
