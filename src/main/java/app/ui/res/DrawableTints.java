package app.ui.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static helpers that tint drawables and image views. Callers in this class mutate a drawable
 * before tinting it, so other users of the same resource keep their colors.
 */
public class DrawableTints {

    /**
     * Returns a bitmap from a given drawable
     * @param drawable the source drawable
     * @return a newly created bitmap
     */
    public static Bitmap createBitmapFromDrawable(Drawable drawable) {
        // The intrinsic size must be positive. Drawables without one report -1, and createBitmap
        // then throws IllegalArgumentException.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565, which has no alpha and takes 2 bytes per pixel. A 100x100
        // bitmap then needs 20,000 bytes instead of 40,000 with ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(
            width,
            height,
            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, otherwise the drawable renders into whatever bounds it
        // already had.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Set the background for a view in a compatible way
     */
    public static void setViewBackground(View view, Drawable drawable) {
        // setBackground exists only from API 16, so older devices use the deprecated equivalent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Tint the drawable of an ImageView to a color contained in a color @res
     *
     * @param view A ImageView
     * @param color The color contained in a @res
     */
    public static void tintImageViewRes(View view, @ColorRes int color) {
        try {
            // A null view or a view that is not an ImageView is ignored, since instanceof already
            // rejects null.
            if (view != null && view instanceof ImageView) {
                Drawable drawable = ((ImageView) view).getDrawable();
                if (drawable == null) {
                    return;
                }
                // mutate comes first so the tint does not spread to other views sharing the same
                // drawable state. Only a missing resource is caught; other exceptions propagate.
                drawable = wrapAndTint(drawable.mutate(),
                    view.getContext().getResources().getColor(color), null);
                ((ImageView) view).setImageDrawable(drawable);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the view image resource and tint the drawable to color contained in@res
     *
     * @param view A ImageView
     * @param resId The image resource
     * @param color The color contained in a @res
     */
    public static void setImageResourceTinted(View view, int resId, int color) {
        if (view != null && view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
            // The new image must be set first so that the tint applies to it rather than to the
            // previous drawable.
            tintImageViewRes(view, color);
        }
    }

    /**
     * Tint the drawable of an ImageView to an exact color
     *
     * @param view A ImageView
     * @param color The color see (see {@link Color}
     */
    public static void tintImageView(View view, @ColorInt int color) {
        // Unlike tintImageViewRes, this catches any exception and only logs it.
        try {
            if (view != null && view instanceof ImageView) {
                Drawable drawable = ((ImageView) view).getDrawable();
                if (drawable == null) {
                    return;
                }
                drawable = wrapAndTint(drawable.mutate(), color, null);
                ((ImageView) view).setImageDrawable(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the view image resource and tint the drawable to an exact color
     *
     * @param view A ImageView
     * @param resId The image resource
     * @param color The color (see {@link Color}
     */
    public static void setImageResourceAndTint(View view, int resId, @ColorInt int color) {
        if (view != null && view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
            tintImageView(view, color);
        }
    }

    /**
     * Tint the drawable of an ImageView to a color contained in a {@link ColorStateList}
     *
     * @param view A ImageView
     * @param colorState the color state list resource
     */
    public static void tintImageViewWithStateList(View view, int colorState) {
        try {
            if (view != null && view instanceof ImageView) {
                Drawable drawable = ((ImageView) view).getDrawable();
                if (drawable == null) {
                    return;
                }
                // colorState is a color state list resource ID, so the tint can change with the
                // view's state, such as pressed or selected.
                ColorStateList colorStateList = AppCompatResources.getColorStateList(view.getContext(),
                    colorState);
                drawable = wrapAndTintList(drawable.mutate(), colorStateList, null);
                ((ImageView) view).setImageDrawable(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get a tinted drawable for a color resource
     *
     * @param context the context
     * @param drawableId the source drawable resource
     * @param colorId the color resource
     * @return the tinted drawable
     */
    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableId, @ColorRes int colorId) {
        // Returns null if the drawable resolves to null or either resource is missing, so the
        // caller must handle null.
        try {
            Drawable tintedDrawable = AppCompatResources.getDrawable(context, drawableId);
            if (tintedDrawable == null) {
                return null;
            }
            tintedDrawable = wrapAndTint(tintedDrawable.mutate(),
                context.getResources().getColor(colorId), null);
            return tintedDrawable;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get a tinted drawable for a color resource
     *
     * @param context the context
     * @param drawable the source drawable
     * @param colorId the color resource
     * @return the tinted drawable
     */
    public static Drawable getTintedDrawableFrom(Context context, Drawable drawable,
        @ColorRes int colorId) {
        // A null input yields null, and a missing color resource also yields null after logging.
        if (drawable == null) {
            return null;
        }
        try {
            Drawable tintedDrawable = wrapAndTint(drawable.mutate(),
                context.getResources().getColor(colorId), null);
            return tintedDrawable;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wrap a drawable and tint it with an exact color
     *
     * @param drawable the source drawable
     * @param color the tint color
     * @param tintMode the tint mode, or null to leave it unchanged
     * @return the tinted drawable
     */
    public static Drawable wrapAndTint(
        @NonNull Drawable drawable, @ColorInt int color, @Nullable PorterDuff.Mode tintMode) {
        Drawable wrapped = drawable;
        // On API 23 only, wrapping goes through a reflective wrapForTinting call. If the class or
        // method cannot be found or the call fails, the exception is swallowed and the unwrapped
        // drawable is tinted directly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            try {
                Method wrapForTinting = Class.forName("android.support.v4.graphics.drawable.DrawableCompatLollipop").getMethod("wrapForTinting", Drawable.class);
                Drawable tintable = (Drawable) wrapForTinting.invoke(null, new Object[]{drawable});
                if (tintable != null) {
                    wrapped = tintable;
                }
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        } else {
            // Other API levels wrap with DrawableCompat, so setTint also works on older platforms.
            wrapped = DrawableCompat.wrap(drawable);
        }
        // A null tintMode leaves the drawable's current mode in place.
        if (tintMode != null) {
            DrawableCompat.setTintMode(wrapped, tintMode);
        }
        DrawableCompat.setTint(wrapped, color);
        // Callers must use the returned drawable, which may be a wrapper rather than the one
        // passed in.
        return wrapped;
    }

    /**
     * Get a tinted drawable for an exact color
     *
     * @param context the context
     * @param drawableId the source drawable resource
     * @param color the color (see {@link Color}
     * @return the tinted drawable
     */
    public static Drawable getTintedDrawableById(Context context, int drawableId, @ColorInt int color) {
        // Every exception is caught here, so any failure returns null.
        try {
            Drawable tintedDrawable = AppCompatResources.getDrawable(context, drawableId);
            if (tintedDrawable == null) {
                return null;
            }
            tintedDrawable = wrapAndTint(tintedDrawable.mutate(), color, null);
            return tintedDrawable;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wrap a drawable and tint it with a color state list
     *
     * @param drawable the source drawable
     * @param tint the tint color state list
     * @param tintMode the tint mode {@link android.graphics.PorterDuff.Mode}
     * @return the tinted drawable
     */
    public static Drawable wrapAndTintList(@NonNull Drawable drawable, @Nullable ColorStateList tint,
         @Nullable PorterDuff.Mode tintMode) {
        Drawable wrapped = drawable;
        // This takes the same API 23 reflective path as wrapAndTint, but here lookup and call
        // failures are logged instead of ignored.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            try {
                Method wrapForTinting;
                wrapForTinting = Class.forName("android.support.v4.graphics.drawable.DrawableCompatLollipop").getMethod("wrapForTinting", Drawable.class);
                Drawable tintable = (Drawable) wrapForTinting.invoke(null, new Object[]{drawable});
                if (tintable != null) {
                    wrapped = tintable;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            wrapped = DrawableCompat.wrap(drawable);
        }
        if (tintMode != null) {
            DrawableCompat.setTintMode(wrapped, tintMode);
        }
        // A null tint clears any tint on the wrapped drawable.
        DrawableCompat.setTintList(wrapped, tint);
        return wrapped;
    }
}
