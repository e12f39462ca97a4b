/*
 * Receives the result of downloading a GIF for one grid cell and updates that cell only while its
 * holder still shows the same item. A success is handed to a GifLoadRunnable posted on the image
 * view, and a failure clears the cell directly.
 */
package com.cylerix.media.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.model.StickerMode;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class GifLoadListener implements RequestListener<File> {
    public final GifSelectAdapter adapter;
    public final BaseViewHolder holder;
    public final GifImageView imageView;
    public final StickerMode mode;
    public final GifSelectAdapter.ClipClickListener clipClickListener;

    public GifLoadListener(GifSelectAdapter adapter, BaseViewHolder holder, GifImageView imageView,
                           StickerMode mode, GifSelectAdapter.ClipClickListener clipClickListener) {
        this.adapter = adapter;
        this.holder = holder;
        this.imageView = imageView;
        this.mode = mode;
        this.clipClickListener = clipClickListener;
    }

    @Override
    public boolean onResourceReady(File result, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
        // Posting runs the view changes on the view's thread. Returning true tells Glide the
        // result is already handled, so the target is not given the file.
        imageView.post(new GifLoadRunnable(this, model, result));
        return true;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
        // The thumbnail tag holds the icon set at bind time. A mismatch means the holder was
        // rebound to another item, so the cell is left alone. On a match, the clip button is
        // hidden and made unclickable, the image is cleared and the mask is hidden.
        if (model != null && holder.getView(R.id.gifThumbnail).getTag() != null && holder.getView(R.id.gifThumbnail).getTag().toString().equals(model.toString())) {
            holder.getView(R.id.flClipClick).setVisibility(View.GONE);
            holder.getView(R.id.flClipClick).setOnClickListener(null);
            imageView.setImageDrawable(null);
            holder.getView(R.id.ivMask).setVisibility(View.GONE);
        }
        // Returning false lets Glide continue its usual failure handling.
        return false;
    }
}
