/*
 * Callback handed to ImageShow.O().L for one GIF thumbnail bind, carrying that bind's adapter,
 * view holder, target view, StyleInfo and clip listener. Its callback taking a File hands the file
 * to a ThumbnailReadyRunnable on the view's queue; its callback taking a GlideException resets the
 * row to the no-clip state. Each change to the row is applied only while the holder's thumbnail
 * tag still matches the model.
 */
package com.pelvovik.media.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvovik.R;
import com.pelvovik.model.StyleInfo;

import i.e.a.q.f_2;
import i.e.a.q.j.j_2;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class GifLoadListener implements f_2<File> {
    public final GifSelectAdapter adapter;
    public final BaseViewHolder holder;
    public final GifImageView gifView;
    public final StyleInfo info;
    public final GifSelectAdapter.ClipClickListener clipClick;

    public GifLoadListener(GifSelectAdapter adapter, BaseViewHolder holder, GifImageView gifImageView, StyleInfo info, GifSelectAdapter.ClipClickListener clipClick) {
        this.adapter = adapter;
        this.holder = holder;
        gifView = gifImageView;
        this.info = info;
        this.clipClick = clipClick;
    }

    @Override
    public boolean o(final File resource, final Object model, j_2<File> target, DataSource dataSource, boolean isFirstResource) {
        // 投递到视图消息队列中处理
        gifView.post(new ThumbnailReadyRunnable(this, model, resource));
        return true;
    }

    @Override
    public boolean l(@Nullable GlideException e, final Object model, j_2<File> target, boolean isFirstResource) {

        if (model != null) {
            // bindItemView tags the thumbnail with the item's icon, so a mismatch means the holder
            // now shows another item and must be left untouched.
            if (holder.getView(R.id.gifThumbnail).getTag() != null &&
                    holder.getView(R.id.gifThumbnail).getTag().toString()
                            .equals(model.toString())) { //holder复用时,对应model不一致。需判断处理
                holder.getView(R.id.flClipClick).setVisibility(View.GONE);
                holder.getView(R.id.flClipClick).setOnClickListener(null);
                gifView.setImageDrawable(null);
                holder.getView(R.id.ivMask).setVisibility(View.GONE);
            }
        }
        // Returns false, whereas the File callback returns true.
        return false;
    }

}
