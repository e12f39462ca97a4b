/*
 * Formats epoch milliseconds as date text. formatDate uses any supplied format, such as the shared
 * yyyy-MM-dd dateFormat, while getTodayDate builds its own.
 */
package app.permission;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.share.TimeFormats;

public class DateUtils {
   public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

   // These formats are built at class load; their results are not kept.
   static {
      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      Calendar.getInstance();
      TimeFormats.createFormat("yyyy-M-d");
      TimeFormats.createFormat("yyyy/M/d");
      TimeFormats.createFormat("H:mm");
      TimeFormats.createFormat("M-d");
   }

   public static String formatDate(long time, SimpleDateFormat format) {
      String text;
      try {
         // Any exception while formatting is printed and turned into an empty string.
         text = format.format(new Date(time));
      } catch (Exception e) {
         e.printStackTrace();
         text = "";
      }

      return text;
   }

   public static String getTodayDate() {
      Date date = new Date(System.currentTimeMillis());
      // A new formatter per call with Locale.US gives eight ASCII digits: year, then month, then
      // day.
      return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
   }
}
