/*
 * Builds "before/after" text, swapping the order for right-to-left default locales, and attaches
 * one caller span to each side. buildSpannable turns two ints into strings and delegates to
 * formatSpan.
 */
package app.text;

import android.text.Spannable;
import android.text.SpannableString;

import androidx.core.text.TextUtilsCompat;

import java.util.Locale;

public class SlashSpanBuilder {
   public static Spannable buildSpannable(int before, int after, Object beforeSpan, Object afterSpan) {
      return formatSpan(beforeSpan, afterSpan, String.valueOf(before), String.valueOf(after));
   }

   public static int getLayoutDirection() {
      Locale locale = Locale.getDefault();
      return TextUtilsCompat.getLayoutDirectionFromLocale(locale);
   }

   // Joins both values with a slash (swapped for right-to-left layouts) and spans each value.
   public static Spannable formatSpan(Object beforeSpan, Object afterSpan, String before, String after) {
      boolean rtl = isRtl();
      StringBuilder builder;
      if(rtl) {
         builder = new StringBuilder();
         builder.append(after);
         builder.append("/");
         builder.append(before);
      } else {
         builder = new StringBuilder();
         builder.append(before);
         builder.append("/");
         builder.append(after);
      }

      String text = builder.toString();
      SpannableString spannable = new SpannableString(text);
      // afterLength counts the slash, so afterSpan covers it in either direction. Example with
      // before "12" and after "345": left-to-right gives "12/345" with spans [0,2) and [2,6);
      // right-to-left gives "345/12" with spans [4,6) and [0,4).
      int beforeLength = before.length();
      int afterLength = after.length() + 1;
      int afterStart = 0;
      int beforeStart;
      if(rtl) {
         beforeStart = afterLength;
      } else {
         beforeStart = 0;
      }

      if(!rtl) {
         afterStart = beforeLength;
      }

      // A null span is skipped. Passing the same object for both would move it to the second
      // range, since a Spannable keeps one range per span object.
      if(beforeSpan != null) {
         spannable.setSpan(beforeSpan, beforeStart, beforeLength + beforeStart, 33);
      }

      if(afterSpan != null) {
         spannable.setSpan(afterSpan, afterStart, afterLength + afterStart, 33);
      }

      return spannable;
   }

   public static boolean isRtl() {
      int direction = getLayoutDirection();
      boolean rtl;
      // 1 is the right-to-left layout direction
      if(direction == 1) {
         rtl = true;
      } else {
         rtl = false;
      }

      return rtl;
   }
}
