/*
 * Helpers for right-to-left support: RTL is judged from the default locale or from a single view,
 * text can be prefixed with a direction mark, and a TextView's compound drawables are read or set
 * through the start/end variants on API 19 and above, with left/right below it.
 */
package app.textdirection;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.text.TextUtilsCompat;

import java.util.Locale;

public class TextDirectionUtils {

    /**
     * 添加方向标记避免字符串显示问题
     */
    public static String wrapWithDirectionMark(String text) {
        return isRtl() ? '\u200E' + text : text;
    }

    public static Drawable[] getCompoundDrawablesCompat(TextView textView) {
        // The relative order is start, top, end, bottom; the fallback gives left, top, right,
        // bottom.
        if (Build.VERSION.SDK_INT >= 19) {
            return textView.getCompoundDrawablesRelative();
        }
        return textView.getCompoundDrawables();
    }

    /**
     * @return {@link View#LAYOUT_DIRECTION_RTL} 或 {@link View#LAYOUT_DIRECTION_LTR}
     */
    public static int getLayoutDirection() {
        // Follows Locale.getDefault at call time, not a view's resolved direction; isViewRtl
        // covers that case.
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault());
    }

    public static boolean isRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isViewRtl(View view) {
        // Below API 17 this is false without calling View.getLayoutDirection, which that level
        // lacks.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && View.LAYOUT_DIRECTION_RTL == view.getLayoutDirection();
    }

    public static void setCompoundDrawablesCompat(TextView textView,
                                                  @Nullable Drawable start,
                                                  @Nullable Drawable top,
                                                  @Nullable Drawable end,
                                                  @Nullable Drawable bottom) {
        // Below API 19 start maps to left and end to right whatever the direction; both setters
        // use each drawable's existing bounds, so those must be set first.
        if (Build.VERSION.SDK_INT >= 19) {
            textView.setCompoundDrawablesRelative(start, top, end, bottom);
        } else {
            textView.setCompoundDrawables(start, top, end, bottom);
        }
    }

    public static void setCompoundDrawablesResWithBounds(TextView textView,
                                                         @DrawableRes int start,
                                                         @DrawableRes int top,
                                                         @DrawableRes int end,
                                                         @DrawableRes int bottom) {
        // A resource id of 0 means no drawable on that side, and intrinsic bounds are applied to
        // the rest.
        if (Build.VERSION.SDK_INT >= 19) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
        }
    }

    public static void setCompoundDrawablesWithBoundsCompat(TextView textView,
                                                            @Nullable Drawable start,
                                                            @Nullable Drawable top,
                                                            @Nullable Drawable end,
                                                            @Nullable Drawable bottom) {
        if (Build.VERSION.SDK_INT >= 19) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
        }
    }
}
