/*
 * Returns the context reconfigured by LanguageUtil for the language it reports as current.
 */
package app.permission;

import android.content.Context;

import com.cylerix.core.utils.LanguageUtil;

public class LocaleContextUtils {
   public static Context wrapLocale(Context context, boolean flag) {
      return LanguageUtil.applyLanguage(context, LanguageUtil.getCurrentLanguage());
   }
}
