/*
 * Lets the GIF decoder recycle its frame bitmaps through Glide's BitmapPool and its scratch arrays
 * through an optional ArrayPool. Without an ArrayPool, arrays are newly allocated on get and
 * simply dropped on put.
 */
package vdeg.filter;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * {@link GifDecoder.BitmapPool} implementation that retrieves {@link Bitmap}s from a given
 * {@link BitmapPool} and arrays from an optional {@link ArrayPool}.
 */
public final class BitmapPoolAdapter implements GifDecoder.BitmapPool {
    private final BitmapPool bitmapPool;
    @Nullable
    private final ArrayPool arrayPool;

    public BitmapPoolAdapter(BitmapPool bitmapPool) {
        this(bitmapPool, null);
    }

    public BitmapPoolAdapter(BitmapPool bitmapPool, @Nullable ArrayPool arrayPool) {
        this.bitmapPool = bitmapPool;
        this.arrayPool = arrayPool;
    }

    @NonNull
    @Override
    public Bitmap getBitmap(int width, int height, @NonNull Bitmap.Config config) {
        // getDirty skips erasing a reused bitmap, so its pixels may still hold earlier content and
        // the caller must overwrite them.
        return bitmapPool.getDirty(width, height, config);
    }

    @Override
    public void putBitmap(@NonNull Bitmap bitmap) {
        bitmapPool.put(bitmap);
    }

    @Override
    public void putByteArray(@NonNull byte[] bytes) {
        // Without an array pool there is nowhere to return the array, so it is left for garbage
        // collection.
        if (arrayPool == null) {
            return;
        }
        arrayPool.put(bytes);
    }

    @Override
    public void putIntArray(@NonNull int[] array) {
        if (arrayPool == null) {
            return;
        }
        arrayPool.put(array);
    }

    @NonNull
    @Override
    public byte[] getByteArray(int size) {
        if (arrayPool == null) {
            return new byte[size];
        }
        // With a pool, the array may be a reused one handed back by Glide's ArrayPool rather than
        // a new allocation.
        return arrayPool.get(size, byte[].class);
    }

    @NonNull
    @Override
    public int[] getIntArray(int size) {
        if (arrayPool == null) {
            return new int[size];
        }
        return arrayPool.get(size, int[].class);
    }
}
