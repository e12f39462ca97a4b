/*
 * Runs on the thumbnail view's queue after GifLoadListener receives a file, and applies it only if
 * the holder's tag still equals the model. It stores the file's absolute path as the StyleInfo's
 * mlocalpath, enables the clip button with that bind's listener, loads the GIF as an itemWidth
 * square and removes the mask, ending in the same state as bindItemView's local-file case.
 */
package com.pelvovik.media.adapter;

import android.view.View;

import com.pelvovik.R;

import lib.media.utils.ImageLoader;

import java.io.File;

public class ThumbnailReadyRunnable implements Runnable {
    public final GifLoadListener listener;
    public final Object model;
    public final File file;

    public ThumbnailReadyRunnable(GifLoadListener listener, Object model, File file) {
        this.listener = listener;
        this.model = model;
        this.file = file;
    }

    @Override
    public void run() {
        if (model != null) {
            if (listener.holder.getView(R.id.gifThumbnail).getTag() != null &&
                    listener.holder.getView(R.id.gifThumbnail).getTag().toString()
                            .equals(model.toString())) { //holder复用时,对应model不一致。需判断处理
                // Stored first so the load below and later taps and binds use the downloaded file.
                listener.info.mlocalpath =file.getAbsolutePath();
                listener.holder.getView(R.id.flClipClick).setVisibility(View.VISIBLE);
                listener.holder.getView(R.id.flClipClick).setOnClickListener(listener.clipClick);
                ImageLoader.loadImage(GifSelectAdapter.getAdapterContext(listener.adapter),listener.gifView,listener.info.mlocalpath, false, GifSelectAdapter.getItemWidth(listener.adapter),GifSelectAdapter.getItemWidth(listener.adapter),0,null ,true);
                listener.holder.getView(R.id.ivMask).setVisibility(View.GONE);
            }
        }
    }
}
