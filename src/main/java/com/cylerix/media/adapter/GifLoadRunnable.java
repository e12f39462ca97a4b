/*
 * Applies a downloaded GIF file to its grid cell on the view's thread, after checking that the
 * cell still shows the same item.
 */
package com.cylerix.media.adapter;

import android.view.View;

import com.cylerix.R;

import java.io.File;

import app.media.ImageLoader3;

public class GifLoadRunnable implements Runnable{
    public final GifLoadListener listener;
    public final Object model;
    public final File file;

    public GifLoadRunnable(GifLoadListener listener, Object model, File file) {
        this.listener = listener;
        this.model = model;
        this.file = file;
    }

    @Override
    public void run() {
        // Same tag check as the failure path: a recycled holder that now shows another item is
        // left untouched.
        if (model != null && listener.holder.getView(R.id.gifThumbnail).getTag() != null && listener.holder.getView(R.id.gifThumbnail).getTag().toString().equals(model.toString())) {
            // Storing the path on the item lets later binds load the file from disk instead of
            // downloading it again.
            listener.mode.mLocalPath = file.getAbsolutePath();
            listener.holder.getView(R.id.flClipClick).setVisibility(View.VISIBLE);
            listener.holder.getView(R.id.flClipClick).setOnClickListener(listener.clipClickListener);
            ImageLoader3.loadImageFull(listener.adapter.context, listener.imageView, listener.mode.mLocalPath, false, listener.adapter.itemWidth, listener.adapter.itemWidth, 0, null, true);
            listener.holder.getView(R.id.ivMask).setVisibility(View.GONE);
        }
    }

}
