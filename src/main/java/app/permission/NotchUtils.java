/*
 * Decides whether the screen has a notch by running vendor probes in order and stopping at the
 * first true one. The probes are a system property read through a reflected
 * SystemProperties.getInt, a reflected hasNotchInScreen call, a package-manager system feature, a
 * reflected FtFeature.isFeatureSupport call, and then getNotchInfo. Each reflective probe logs its
 * failure and reports no notch, so devices without the vendor classes fall through to the next
 * probe.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;

import app.editor.log.UiLogger;

public class NotchUtils {
   public static boolean hasNotch(Activity activity) {
      // The property must equal exactly 1; getSystemPropertyInt returns 0 when the property is
      // absent or not read.
      return getSystemPropertyInt("ro.miui.notch", activity) == 1 || hasHuaweiNotch(activity) || hasOppoNotch(activity) || hasVivoNotch(activity) || getNotchInfo(activity) != null;
   }

   public static boolean hasHuaweiNotch(Context context) {
      boolean hasNotch;
      try {
         Class notchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
         // The class object is passed as the receiver, which reflection ignores for a static
         // method. An error thrown inside the vendor method, or a null result, lands in the
         // generic catch.
         hasNotch = ((Boolean)notchSizeUtil.getMethod("hasNotchInScreen").invoke(notchSizeUtil)).booleanValue();
      } catch (ClassNotFoundException e) {
         UiLogger.logInfo("BangsUtils", "hasNotchAtHuawei:ClassNotFoundException " + e);
         return false;
      } catch (NoSuchMethodException e) {
         UiLogger.logInfo("BangsUtils", "hasNotchAtHuawei:NoSuchMethodException " + e);
         return false;
      } catch (Exception e) {
         UiLogger.logInfo("BangsUtils", "hasNotchAtHuawei:Exception " + e);
         return false;
      }

      return hasNotch;
   }

   public static boolean hasOppoNotch(Context context) {
      // No reflection here; the package manager answers directly, with no catch around it.
      return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
   }

   public static boolean hasVivoNotch(Context context) {
      boolean hasNotch;
      try {
         Class ftFeature = context.getClassLoader().loadClass("android.util.FtFeature");
         // Same static-call pattern as hasHuaweiNotch, with one int argument.
         hasNotch = ((Boolean)ftFeature.getMethod("isFeatureSupport", new Class[]{Integer.TYPE}).invoke(ftFeature, new Object[]{Integer.valueOf(32)})).booleanValue();
      } catch (ClassNotFoundException e) {
         UiLogger.logInfo("BangsUtils", "hasNotchAtVivo:ClassNotFoundException:" + e);
         return false;
      } catch (NoSuchMethodException e) {
         UiLogger.logInfo("BangsUtils", "hasNotchAtVivo:NoSuchMethodException:" + e);
         return false;
      } catch (Exception e) {
         UiLogger.logInfo("BangsUtils", "hasNotchAtVivo:Exception:" + e);
         return false;
      }

      return hasNotch;
   }

   public static boolean isXiaomi() {
      // An exact, case-sensitive manufacturer match, unlike the lowercased brand test in
      // StoreUtils.
      return "Xiaomi".equals(Build.MANUFACTURER);
   }

   public static Object getNotchInfo(Activity activity) {
      return null;
   }

   public static int getSystemPropertyInt(String key, Activity activity) {
      int value = 0;
      if(isXiaomi()) {
         try {
            Class systemProperties = activity.getClassLoader().loadClass("android.os.SystemProperties");
            // getInt is given a default of 0, so a missing property reads as 0. A null or
            // non-Integer result is not among the caught exceptions.
            value = ((Integer)systemProperties.getMethod("getInt", new Class[]{String.class, Integer.TYPE}).invoke(systemProperties, new Object[]{new String(key), new Integer(0)})).intValue();
         } catch (ClassNotFoundException e) {
            UiLogger.logInfo("BangsUtils", "isXiaomi: ClassNotFoundException:" + e);
            value = 0;
         } catch (NoSuchMethodException e) {
            UiLogger.logInfo("BangsUtils", "isXiaomi:NoSuchMethodException:" + e);
            value = 0;
         } catch (IllegalAccessException e) {
            UiLogger.logInfo("BangsUtils", "isXiaomi:IllegalAccessException:" + e);
            value = 0;
         } catch (IllegalArgumentException e) {
            UiLogger.logInfo("BangsUtils", "isXiaomi:IllegalArgumentException:" + e);
            value = 0;
         } catch (InvocationTargetException e) {
            UiLogger.logInfo("BangsUtils", "isXiaomi:InvocationTargetException:" + e);
            value = 0;
         }
      }

      return value;
   }
}
