/*
 * Binds a list of AnimInfo items to RecyclerView rows, each showing a caption and a rounded cover
 * image with a checked state and a progress value. Each row view gets its own
 * IndexedClickListener, kept in the view's tag so that every bind can point it at the current
 * position. A click changes the selection unless progressMap holds a request for that position.
 * Full binds load the cover, while payload binds only refresh the selection and progress styling
 * through updateItemState.
 */
package com.cylerix.function.anim.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.model.AnimInfo;
import com.cylerix.view.ExtRoundRectSimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import app.editor.log.DisplayUtil;
import app.editor.host.IndexedClickListener;
import app.media.EditorUtils;
import app.media.ImageLoader3;
import app.download.OkHttpToolkit;

public class AnimDataAdapter extends BaseRVAdapter<AnimDataAdapter.ItemViewHolder> {

    public Context context;
    public ArrayList<AnimInfo> animList;
    public int normalTextColor;

    /**
     * Positions with an entry here cannot be selected by click; a null map blocks nothing.
     */
    public SparseArray<OkHttpToolkit.DownloadRequest> progressMap;

    /**
     * Drawn on the selected item only; every other item shows 100.
     */
    public int progress;
    public int itemMarginPx;
    public boolean gifEnabled;

    public int selectedTextColor;

    /**
     * Returns null for any position outside the list instead of throwing.
     */
    public AnimInfo getItem(int pos) {
        return (pos >= 0 && pos < animList.size()) ? animList.get(pos) : null;
    }

    @Override
    public int getItemCount() {
        return animList.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anim, parent, false);
        IndexedClickListener listener = new IndexedClickListener() {
            @Override
            public void onItemClick(View v) {
                // progressMap 中有该位置的记录时不允许切换
                if (progressMap == null || progressMap.get(index) == null) {
                    setSelectedPosition2(index);
                    if (AnimDataAdapter.this.listener != null)
                        AnimDataAdapter.this.listener.onItemChanged(index, getItem(index));
                }
            }
        };
        itemView.setOnClickListener(listener);
        itemView.setTag(listener);
        // Computed before the holder is constructed because the ItemViewHolder constructor reads
        // it to set the row's left margin; a zero result leaves the margin alone.
        itemMarginPx = EditorUtils.calcColumnWidth(DisplayUtil.dpToPx(64));
        return new ItemViewHolder(itemView);
    }

    /**
     * Redraws every row, and only when the selection actually moves. Clicking the selected item
     * again therefore only re-notifies the outer listener.
     */
    public void setSelectedPosition2(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        IndexedClickListener listener = (IndexedClickListener) holder.itemView.getTag();
        listener.setIndex(position);
        holder.image.setChecked(selectedPosition == position ? true : false);
        AnimInfo animInfo = animList.get(position);
        if (animInfo != null) {
            holder.caption.setText(animInfo.getName());
            if (!TextUtils.isEmpty(animInfo.getCover())) {
                // The first item's cover holds an integer resource id instead of an image address.
                // If it doesn't parse, the error is printed and no image is loaded.
                if (position == 0){
                    try {
                        int resid = Integer.parseInt(animInfo.getCover());
                        ImageLoader3.loadImageRounded(context, holder.image, resid, 20);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else {
                    ImageLoader3.loadImageWithRadius(context, holder.image, animInfo.getCover(), 20);
                }
            }
        }
        if (gifEnabled) {
            holder.image.setBackColor(Color.BLACK);
            holder.image.setGIF(true);
        }
        updateItemState(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty list defers to the superclass bind. Otherwise only the first payload is read,
        // and it must be a String. The value "check", or the row's own position as text (such as
        // "3" for position 3), refreshes only the selected state and progress without reloading
        // the image; any other payload leaves the row unchanged.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        String obj = (String) payloads.get(0);
        if ("check".equals(obj)) {
            updateItemState(holder, position);
        } else if (String.valueOf(position).equals(obj)) {
            // 此处是payload自定义的type
            updateItemState(holder, position);
        }
    }

    public final void updateItemState(ItemViewHolder holder, int position) {
        if (position == selectedPosition) {
            holder.image.setProgress(progress);
            holder.image.setChecked(true);
            holder.caption.setTextColor(selectedTextColor);
        } else {
            holder.image.setProgress(100);
            holder.image.setChecked(false);
            holder.caption.setTextColor(normalTextColor);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView caption;
        public ExtRoundRectSimpleDraweeView image;

        public ItemViewHolder(View view) {
            super(view);
            caption = (TextView) EditorUtils.findView(view, R.id.tvItemCaption);
            image = (ExtRoundRectSimpleDraweeView) EditorUtils.findView(view, R.id.ivItemImage);
            if (itemMarginPx != 0) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                lp.setMargins(itemMarginPx, 0, 0, 0);
                view.setLayoutParams(lp);
            }
        }
    }
}
