/*
 * Abstract CallbackDrawable holding one shared filter that draws 0x33-alpha black over only the
 * already-drawn pixels (SRC_ATOP).
 */
package ui.drawable;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public abstract class ShadowDrawable extends CallbackDrawable {
  public static ColorFilter shadeFilter =
      new PorterDuffColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);


}
