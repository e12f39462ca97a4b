/*
 * Shows gallery images or videos as thumbnail cells in a RecyclerView, optionally preceded by one
 * placeholder cell labelled as "other photo" or "other video". updateItems fills the shared items
 * list. onCreateViewHolder attaches one IndexedClickListener to each cell view and stores it as
 * the view's tag, and onBindViewHolder reads that tag back to set the listener's index before
 * drawing the item. A click records checkedPosition, redraws every cell and passes the index and
 * item to the adapter's listener.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.core.gallery.IVideo;
import com.cylerix.model.ImageItem;
import com.cylerix.view.PreviewFrameLayout;
import com.pelvovik.R;

import app.editor.host.IndexedClickListener;
import app.permission.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * gallery adapter
 */
public class GalleryAdapter extends BaseRVAdapter<GalleryAdapter.GalleryViewHolder> {

    public LayoutInflater inflater4;

    /**
     * Index of the last clicked cell, -1 before the first click; written by the click handler and
     * compared there to skip repeated clicks when selectable is off.
     */
    public int checkedPosition = -1;

    /**
     * Chooses the placeholder's label: video wording when true, photo wording otherwise.
     */
    public boolean showVideo;

    public GalleryAdapter(Context context, boolean isVideo) {
        selectable = true;
        showVideo = isVideo;
        inflater4 = LayoutInflater.from(context);
    }

    public List<ImageItem> items = new ArrayList<>();

    /**
     * Replaces the contents without adding a placeholder cell.
     */
    public void setItems(List<ImageItem> list) {
        updateItems(false, list);
    }

    /**
     * When other is true a null entry goes in at index 0 before the list, so a list of 3 items
     * gives getItemCount 4 and position 0 binds as the placeholder; a null or empty list leaves
     * only the placeholder, or nothing at all.
     */
    public void updateItems(boolean other, List<ImageItem> list) {
        items.clear();
        if (other) {
            items.add(null);
        }
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }


    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        public PreviewFrameLayout previewFrame;
        public ImageView thumbnail;
        public TextView durationLabel;
        public RelativeLayout thumbnailLayout;
        public TextView otherLabel;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            previewFrame = itemView.findViewById(R.id.itemGalleryPreview);
            durationLabel = itemView.findViewById(R.id.ivVideoDuration);
            thumbnailLayout = itemView.findViewById(R.id.frameThumbnailLayout);
            thumbnail = itemView.findViewById(R.id.ivPhotoListThumbnail);
            // Fixes the preview frame's aspect ratio at 1 once per holder, before any bind.
            previewFrame.setAspectRatio(1);
            otherLabel = itemView.findViewById(R.id.tvOtherGallery);
        }
    }


    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        // The listener was stored as the view's tag in onCreateViewHolder; updating its index on
        // every bind keeps clicks pointing at the current position after the view is recycled.
        IndexedClickListener listener = (IndexedClickListener) holder.itemView.getTag();
        listener.setIndex(position);
        ImageItem item = getItem(position);
        // A null item is the placeholder entry added by updateItems, drawn with the label only.
        if (item != null) {
            holder.otherLabel.setVisibility(View.GONE);
            holder.thumbnailLayout.setVisibility(View.VISIBLE);
            // Valid media load through Glide from the data path; invalid media get a fixed failure
            // drawable chosen by whether the item is a video.
            if (item.image.isValid()) {
                Glide.with(holder.thumbnail).load(item.image.getDataPath()).into(holder.thumbnail);
            } else if (item.image instanceof IVideo) {
                holder.thumbnail.setImageResource(R.drawable.gallery_video_failed);
            } else {
                holder.thumbnail.setImageResource(R.drawable.gallery_image_failed);
            }
            if (item.image instanceof IVideo) {
                holder.durationLabel.setVisibility(View.VISIBLE);
                holder.durationLabel.setText(TimeFormatter.formatDuration((int) (((IVideo) item.image).getDuration())));
            } else {
                holder.durationLabel.setVisibility(View.GONE);
                // Clearing the text keeps a recycled view from carrying a previous video's
                // duration.
                holder.durationLabel.setText(null);
            }
        } else {
            holder.otherLabel.setText(showVideo ? R.string.other_video : R.string.other_photo);
            holder.otherLabel.setVisibility(View.VISIBLE);
            holder.thumbnailLayout.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater4.inflate(R.layout.item_gallery_layout, parent, false);
        IndexedClickListener listener = new IndexedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // While selectable is set, a repeated click on the same cell still notifies.
                // Otherwise only a change of cell does. For the placeholder cell the item passed
                // is null.
                if (selectable || checkedPosition != index) {
                    checkedPosition = index;
                    notifyDataSetChanged();
                    if (GalleryAdapter.this.listener != null) {
                        GalleryAdapter.this.listener.onItemChanged(index, getItem(index));
                    }
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new GalleryViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Placeholder and media items share one layout and view type; they differ only in which
        // children are visible.
        return 0;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list and returns null for the
     * placeholder.
     */
    public final ImageItem getItem(int pos) {
        return items.get(pos);
    }

}
