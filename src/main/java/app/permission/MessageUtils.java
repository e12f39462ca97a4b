/*
 * Turns numeric error codes into user-facing text, using a context stored statically through
 * setContext. Until setContext is called, getErrorMessage and showError produce an empty string.
 * Token codes instead post a notification on the EventBus and give no text.
 */
package app.permission;

import android.content.Context;

import com.cylerix.common.event.NotifyEvent;

import java.util.List;

import app.editor.log.DeviceUtil;
import app.ui.StringRes2;

public class MessageUtils {
   public static Context context;

   public static String getErrorMessage(int code) {
      return buildErrorMessage(context, code, (List)null);
   }

   // Codes -5/103 and 221 report the token state on the event bus and yield an empty message.
   public static String buildErrorMessage(Context context, int code, List<String> args) {
      String message = "";
      if(context == null) {
         return "";
      }

      String defaultMessage = !DeviceUtil.isNetworkAvailable(context) ? context.getString(StringRes2.error_message) : context.getString(StringRes2.error_message);
      // Every code other than -5, 103 and 221 resolves to the same error_message string, -65534
      // included.
      if(code != -65534) {
         if(code != -5 && code != 103) {
            if(code != 221) {
               message = defaultMessage;
            } else {
               org.greenrobot.eventbus.EventBus.getDefault().post(new NotifyEvent.NotifyMessage(NotifyEvent.NotifyType.TOKEN_LOGOUTED));
            }
         } else {
            org.greenrobot.eventbus.EventBus.getDefault().post(new NotifyEvent.NotifyMessage(NotifyEvent.NotifyType.TOKEN_INVALID));
         }
      } else {
         message = context.getString(StringRes2.error_message);
      }

      return message;
   }

   public static void setContext(Context newContext) {
      context = newContext;
   }

   /**
    * Passes the message to ToastUtil even when it is empty, and returns true in every case.
    */
   public static boolean showError(int code) {
      ToastUtil.showText(getErrorMessage(code));
      return true;
   }
}
