/*
 * Builds a Toast, routing it through a ToastContextWrapper only on API level 25, where the wrapper
 * is also handed the toast it wraps; other levels call Toast.makeText directly.
 */
package app.ui.toast;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class ToastCompat {
  public static Toast makeToast(Context context, CharSequence text, int duration) {
    if (Build.VERSION.SDK_INT == 25) {
      ToastContextWrapper wrapper = new ToastContextWrapper(context);
      Toast  toast = Toast.makeText(wrapper, text, duration);
      wrapper.setToast(toast);
      return  toast;
    } else {
      return Toast.makeText(context, text, duration);
    }
  }
}
