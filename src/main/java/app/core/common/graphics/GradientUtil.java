package app.core.common.graphics;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

/**
 * Gives a view a rounded left-to-right gradient background with a coloured shadow of the given
 * radius, offset by dx/dy (the shadow comes from the view's elevation).
 */
public class GradientUtil {

    public static void setGradientBackground(View view, int[] colors, int cornerRadius, int shadowColor,
                                             int shadowRadius, int dx, int dy) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        drawable.setCornerRadius(cornerRadius);
        view.setBackground(drawable);
        view.setElevation(shadowRadius);
        view.setTranslationX(dx);
        view.setTranslationY(dy);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.setOutlineAmbientShadowColor(shadowColor);
            view.setOutlineSpotShadowColor(shadowColor);
        }
    }
}
