package lib.common.graphics.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Bitmaps for the doodle brush stamps: a drawable resource drawn into a bitmap, and resizing.
 */
public class BitmapUtils {

    /** The drawable at its own size (24 px when it has none), as a bitmap. */
    public static Bitmap decodeResource(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 24;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 24;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }
}
