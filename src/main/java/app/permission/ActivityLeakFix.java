/*
 * Static helpers: one uses reflection to clear a static context field inside the system
 * ActivityManager when that field still points at the given activity. The other three classify a
 * throwable by matching text in its message, and in one case also its stack trace and thread, so a
 * caller can tell these known errors apart.
 */
package app.permission;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.editor.log.UiLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ActivityLeakFix {
  /**
   * Clears Samsung's static ActivityManager.mContext field
   * to avoid leaking of activities
   *
   * @param activity activity to check
   */
  public static void fixSamsungActivityLeak(Activity activity) {
    // Runs only above API 15 and only for the one manufacturer checked below; every other case
    // returns without using reflection.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      return;
    }
    if (!Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
      return;
    }
    try {
      final ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
      Class managerClass = activityManager.getClass();
      Field sPreviousCurrentActivity = managerClass.getDeclaredField("mContext");
      int flags = sPreviousCurrentActivity.getModifiers();
      // An instance field is left alone, since get(null) and set(null, null) below work only on a
      // static field.
      if (Modifier.isStatic(flags) == false) {
        return;
      }
      sPreviousCurrentActivity.setAccessible(true);
      // Cleared only when the field refers to this exact activity, so a reference held for another
      // activity stays.
      if (sPreviousCurrentActivity.get(null) == activity) {
        sPreviousCurrentActivity.set(null, null);
      }
    } catch (NoSuchFieldException x) {
      UiLogger.logError("Samsung activity leak fix has to be removed " +
          "as ActivityManager field has changed");
    } catch (IllegalAccessException x) {
      UiLogger.logError("Samsung activity leak fix did not work, " +
          "probably activity has leaked");
    }
  }

  // Detects the GMS "Results have already been set" error thrown off the main thread
  public static boolean isGmsResultsError(Thread t, Throwable e) {
    // Thread id 1 is treated as the main thread, so errors raised there return false.
    if (e != null && t.getId() != 1) {
      try {
        final String exMsg = e.getMessage();
        if (!TextUtils.isEmpty(exMsg) && exMsg.contains("Results have already been set")) {

          StackTraceElement[] stackTraces = e.getStackTrace();
          if (stackTraces == null) {
            return false;
          }

          // A match needs both the message text and at least one frame whose string contains the
          // checked package prefix; any exception thrown during the check is printed and yields
          // false.
          for (StackTraceElement stackTraceElement : stackTraces) {
            if (stackTraceElement.toString().contains("com.google.android.gms")) {
              return true;
            }
          }
        }
      } catch (Throwable throwable) {
        throwable.printStackTrace();
      }
    }
    return false;
  }

  public static boolean isAlreadyReleasedError(Throwable e) {
    if (e != null) {
      final String exMsg = e.getMessage();
      if (!TextUtils.isEmpty(exMsg) && exMsg.contains("Already released")) {
        // Prints the stack trace as a side effect before reporting the match.
        e.printStackTrace();
        return true;
      }
    }
    return false;
  }
  
  /**
   * tensorflow加载模型异常崩溃
   */
  public static boolean isTensorflowInterpreterError(Throwable e) {
    if (e != null) {
      final String exMsg = e.getMessage();
      if (!TextUtils.isEmpty(exMsg) && exMsg.contains("org.tensorflow.lite.NativeInterpreterWrapper")) {
        e.printStackTrace();
        return true;
      }
    }
    return false;
  }
}
