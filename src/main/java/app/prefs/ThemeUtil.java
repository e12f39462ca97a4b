/*
 * Resolves a colour attribute against the context's current theme and returns 0 when the theme
 * does not define it; the TypedArray is recycled before the value is returned.
 */
package app.prefs;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

public class ThemeUtil {
    @ColorInt
    public static int getThemeColor(Context context, @AttrRes int attrResId) {
        int[] attrs = {attrResId};
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        int colorAccent = ta.getColor(0, 0);
        ta.recycle();
        return colorAccent;
    }
}
