/*
 * Builds Glide requests for the panels' item icons. Each request ends in into(view), so the
 * loading runs asynchronously. Every cropped or rounded load goes through round, which picks the
 * transformation from centerCrop and radius. loadImageFull adds the fixed size, the placeholder
 * and the still-frame switch on top of that.
 */
package app.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Glide loads for the panels' item icons: drawable ids and paths, with rounded corners of radius
 * px (none when 0), a fixed size, a placeholder, and a still first frame for animated files.
 */
public final class ImageLoader3 {

    public static void loadImageDefault(Context context, ImageView view, Object model) {
        Glide.with(context).load(model).into(view);
    }

    public static void loadImagePlain(Context context, ImageView view, Object model) {
        loadImageDefault(context, view, model);
    }

    public static void loadImageRes(Context context, ImageView view, int resId) {
        Glide.with(context).load(resId).into(view);
    }

    public static void loadImageRounded(Context context, ImageView view, int resId, int radius) {
        // Passes centerCrop true, so a drawable is always cropped to the view, and it is also
        // rounded when radius > 0.
        round(Glide.with(context).load(resId), true, radius).into(view);
    }

    public static void loadImageWithRadius(Context context, ImageView view, String path, int radius) {
        round(Glide.with(context).load(path), true, radius).into(view);
    }

    public static void loadImageSized(Context context, ImageView view, String path, boolean centerCrop,
                                      int width, int height, int radius) {
        loadImageFull(context, view, path, centerCrop, width, height, radius, null, false);
    }

    /** asStill shows an animated file's first frame only. */
    public static void loadImageFull(Context context, ImageView view, String path, boolean centerCrop, int width,
                                     int height, int radius, Drawable placeholder, boolean asStill) {
        // asBitmap makes Glide decode a single bitmap, so a GIF or other animated file shows as a
        // still instead of playing.
        RequestBuilder<?> request = asStill ? Glide.with(context).asBitmap().load(path) : Glide.with(context).load(path);
        // The size is applied after the transformations are chosen. A null placeholder leaves the
        // view empty until the image arrives.
        round(request, centerCrop, radius).override(width, height).placeholder(placeholder).into(view);
    }

    private static <T> RequestBuilder<T> round(RequestBuilder<T> request, boolean centerCrop, int radius) {
        if (radius > 0) {
            // CenterCrop has to come before RoundedCorners: rounding first would let the crop cut
            // the rounded corners off.
            return centerCrop ? request.transform(new CenterCrop(), new RoundedCorners(radius)) : request.transform(new RoundedCorners(radius));
        }
        // With no radius, a false centerCrop returns the request unchanged, so Glide keeps its
        // default scaling.
        return centerCrop ? request.centerCrop() : request;
    }
}
