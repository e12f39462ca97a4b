/*
 * Picks color resources, either at random from a shared Random or by cycling through fixed lists
 * by index, and builds solid rectangle drawables from them. initImageShow configures ImageShow's
 * memory and disk cache sizes and installs a provider whose placeholder and error images are new
 * random-colored rectangles and whose refresh answer is placeholderFlag, which each drawable built
 * resets to false.
 */
package app.ui2;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.syvitia.imageshow.ImageShow;

import java.util.Random;

public class ImageDefaults {
    /**
     * One shared generator serves every random pick in this class.
     */
    public static Random random = new Random();

    public static int randomColorRes() {
        int colorRes = ColorRes2.m;
        // nextInt(5) returns 0 to 4, so the switch sees 1 to 5; for example 3 selects ColorRes2.o.
        switch ((int) (1 + random.nextInt(5))) {
            case 1:
                colorRes = ColorRes2.m;
                break;
            case 2:
                colorRes = ColorRes2.n;
                break;
            case 3:
                colorRes = ColorRes2.o;
                break;
            case 4:
                colorRes = ColorRes2.p;
                break;
            case 5:
                colorRes = ColorRes2.q;
                break;
            case 6:
                colorRes = ColorRes2.r;
                break;
            default:
                break;
        }
        return colorRes;
    }

    public static int getColorForIndex(int index) {
        int colorRes = ColorRes2.l;
        // A negative index gives a negative remainder, matches no case and keeps ColorRes2.l;
        // otherwise index 10 gives 10 % 8 = 2 and ColorRes2.f.
        switch (index % 8) {
            case 0:
                colorRes = ColorRes2.d;
                break;
            case 1:
                colorRes = ColorRes2.e;
                break;
            case 2:
                colorRes = ColorRes2.f;
                break;
            case 3:
                colorRes = ColorRes2.g;
                break;
            case 4:
                colorRes = ColorRes2.h;
                break;
            case 5:
                colorRes = ColorRes2.i;
                break;
            case 6:
                colorRes = ColorRes2.j;
                break;
            case 7:
                colorRes = ColorRes2.k;
                break;
            default:
                break;
        }
        return colorRes;
    }

    public static int randomThemeColor() {
        int colorRes = ThemeColorRes.a;
        // Same 1 to 5 draw as randomColorRes; for example 2 selects ThemeColorRes.b.
        switch ((int) (1 + random.nextInt(5))) {
            case 1:
                colorRes = ThemeColorRes.a;
                break;
            case 2:
                colorRes = ThemeColorRes.b;
                break;
            case 3:
                colorRes = ThemeColorRes.c;
                break;
            case 4:
                colorRes = ThemeColorRes.d;
                break;
            case 5:
                colorRes = ThemeColorRes.e;
                break;
            case 6:
                colorRes = ThemeColorRes.f;
                break;
            default:
                break;
        }
        return colorRes;
    }

    public static int getFixedColor(int index) {
        int colorRes = ColorRes2.d;
        // Index 0, 5, 10 and so on, and any negative index, keep ColorRes2.d; 7 gives 7 % 5 = 2
        // and ColorRes2.h.
        switch (index % 5) {
            case 0:
                break;
            case 1:
                colorRes = ColorRes2.i;
                break;
            case 2:
                colorRes = ColorRes2.h;
                break;
            case 3:
                colorRes = ColorRes2.k;
                break;
            case 4:
                colorRes = ColorRes2.g;
                break;
            default:
                break;
        }
        return colorRes;
    }

    /**
     * Answered by the provider's shouldRefresh; createCornerDrawable sets it to false on each
     * call.
     */
    public static boolean placeholderFlag = false;

    public static Drawable createDefaultDrawable(Context context) {
        return createCornerDrawable(context, 0);
    }

    /**
     * roundPixel is a corner radius in pixels, so 0 gives square corners. A null context returns
     * null before the flag is touched.
     */
    public static Drawable createCornerDrawable(Context context, int roundPixel) {
        if (context == null) return null;

        int colorRes = randomColorRes();
        placeholderFlag = false;

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(roundPixel);
        drawable.setColor(ContextCompat.getColor(context, colorRes));

        return drawable;
    }

    public static void initImageShow(String cachePath, Application application) {
        // The argument is 10 * 1024 * 1024 = 10,485,760 bytes, passed with the application to
        // ImageShow.calculateCacheSize, whose result is the memory cache size used below.
        int memorySize = ImageShow.calculateCacheSize(application, 10 * 1024 * 1024);

        // 250 * 1024 * 1024 = 262,144,000 bytes of disk cache.
        int diskCacheSize = 250 * 1024 * 1024;

        ImageShow.getInstance().setCacheConfig(
                cachePath, memorySize, diskCacheSize);

        ImageShow.ImageConfigProvider configProvider = new ImageShow.ImageConfigProvider() {
            @Override
            public Drawable getPlaceholder(Context context) {
                // Each call builds a new drawable with corner radius 0, so every placeholder and
                // error image gets its own random color.
                return createDefaultDrawable(context);
            }

            @Override
            public Drawable getErrorDrawable(Context context) {
                return createDefaultDrawable(context);
            }

            @Override
            public boolean shouldRefresh(Context context) {
                return placeholderFlag;
            }
        };

        ImageShow.getInstance().setConfigProvider(configProvider);
    }
}
