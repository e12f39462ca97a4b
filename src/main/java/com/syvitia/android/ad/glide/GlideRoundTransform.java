/*
 * A Glide bitmap transformation that rounds corners with a pixel radius fixed at construction.
 * Glide matches transformations for its caches through updateDiskCacheKey, equals and hashCode,
 * and all three depend only on the class name and the radius.
 */
package com.syvitia.android.ad.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Rounds an ad image's corners by a radius given in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {
    private final int radius;

    public GlideRoundTransform(Context context, int radiusDp) {
        // Converts dp to pixels and rounds to the nearest pixel: 8 dp at density 2.75 gives 22
        // plus 0.5, truncated to 22.
        radius = (int) (radiusDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The bitmap keeps its own size; only the corners are cut.
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Two instances with the same pixel radius produce the same key and so share cached
        // results.
        messageDigest.update(("com.syvitia.android.ad.glide.GlideRoundTransform" + radius).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ("com.syvitia.android.ad.glide.GlideRoundTransform" + radius).hashCode();
    }
}
