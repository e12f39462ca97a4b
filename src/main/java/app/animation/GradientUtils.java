package app.animation;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Gives a view a rounded background filled with a left-to-right colour gradient and a soft shadow.
 */
public class GradientUtils {

    /**
     * radius: corner radius; shadowRadius, dx, dy: blur and offset of a shadow in shadowColor (none
     * when shadowRadius is 0). All in pixels.
     */
    public static void setGradientBackground(View view, final int[] colors, final int radius, final int shadowColor,
                                             final int shadowRadius, final int dx, final int dy) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                RectF rect = new RectF(bounds.left + shadowRadius, bounds.top + shadowRadius,
                        bounds.right - shadowRadius, bounds.bottom - shadowRadius);
                paint.setShader(new LinearGradient(rect.left, 0, rect.right, 0, colors, null, Shader.TileMode.CLAMP));
                if (shadowRadius > 0) {
                    paint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
                }
                canvas.drawRoundRect(rect, radius, radius, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        });
    }
}
