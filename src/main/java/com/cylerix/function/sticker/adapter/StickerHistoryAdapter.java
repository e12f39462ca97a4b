/*
 * Shows sticker entries as a grid of square, fixed-size cells and tracks one selected cell through
 * selectedPosition, which it shares with BaseRVAdapter. Each created cell gets its own
 * IndexedClickListener, kept as the item view's tag. Binding points that listener at the cell's
 * position, and a click moves the selection with setSelectedIndex and then reports the item to the
 * adapter's listener. How an icon is loaded depends on the sticker's category, whether it is
 * downloaded and whether its cell is the selected one.
 */
package com.cylerix.function.sticker.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.model.StickerMode;
import com.cylerix.view.ExtRoundRectView;
import com.syvitia.imageshow.ImageShow;

import java.io.File;
import java.util.ArrayList;

import app.editor.host.IndexedClickListener;
import app.media.ImageLoader3;
import app.editor.log.DisplayUtil;
import app.editor.log.FileUtils2;

import pl.droidsonroids.gif.GifImageView;

public class StickerHistoryAdapter extends BaseRVAdapter<StickerHistoryAdapter.ItemViewHolder> {
    public Context context;
    public ArrayList<StickerMode> items = new ArrayList<>();
    public int lastClickedIndex;
    public int itemSize;

    public StickerHistoryAdapter(Context context) {
        // A fresh adapter starts with the first cell selected; setItems later resets this to no
        // selection.
        selectedPosition = 0;
        this.context = context;
        // Four cells share the width left after five 6dp gaps, one on each side and three between.
        // With a 1080px screen and 6dp at 18px: (1080 - 90) / 4 = 247px, and integer division
        // drops any remainder.
        itemSize = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(6.0f) * 5) / 4;
    }

    public void setItems(ArrayList<StickerMode> data) {
        // New data starts with no cell checked. Null or empty data just empties the list, then the
        // whole grid is redrawn.
        selectedPosition = -1;
        items.clear();
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public ArrayList<StickerMode> getItems() {
        return items;
    }

    /**
     * Out-of-range positions give null rather than throwing.
     */
    public StickerMode getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Linear scan that returns the first position whose pid matches, or -1 when none does.
     */
    public int findPositionByPid(int pid) {
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            if (getItem(i).pid == pid) {
                return i;
            }
        }
        return -1;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ExtRoundRectView borderView;
        public ImageView vipView;
        public GifImageView iconView;

        public ItemViewHolder(View view) {
            super(view);
            borderView = view.findViewById(R.id.item_border);
            iconView = view.findViewById(R.id.icon);
            vipView = view.findViewById(R.id.iv_vip);
        }
    }

    public final IndexedClickListener createItemClickListener() {
        return new IndexedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // A click that arrives with an index of -1 is dropped.
                if (index == -1) {
                    return;
                }

                int currIndex = selectedPosition;
                // Clicking the cell that is already selected does nothing, so the listener hears
                // only real changes. The selection is moved before the callback so the callback
                // sees the new state.
                if (currIndex != index) {
                    lastClickedIndex = index;
                    setSelectedIndex(index);

                    if (StickerHistoryAdapter.this.listener != null) {
                        StickerHistoryAdapter.this.listener.onItemChanged(index, getItem(index));
                    }
                }
            }

            @Override
            public int getMinInterval() {
                return 0;
            }
        };
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker_history_layout, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        // Forces the bordered cell to an itemSize square, overriding the layout's own size.
        holder.borderView.getLayoutParams().height = itemSize;
        holder.borderView.getLayoutParams().width = itemSize;
        IndexedClickListener listener = createItemClickListener();
        view.setOnClickListener(listener);
        // Kept as the tag so onBindViewHolder can fetch this holder's listener and point it at the
        // current position.
        view.setTag(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int position) {
        holder.borderView.setChecked(selectedPosition == position);
        StickerMode node = items.get(position);
        if (node != null) {
            String icon = node.icon;
            // The badge is hidden first so a recycled cell does not keep it; only the last
            // category branch can show it again.
            holder.vipView.setVisibility(View.GONE);
            // Category "10000": a downloaded, selected sticker prefers a local file at icon, then
            // one at mLocalPath, and otherwise loads icon through ImageLoader3. Every other cell
            // of this category plays icon as a GIF through Glide.
            if ("10000".equals(node.category)) {
                if (node.isDownloaded && position == selectedPosition) {
                    ImageLoader3.loadImageDefault(context, holder.iconView, node.icon);
                    if (FileUtils2.pathExists(node.icon)) {
                        holder.iconView.setImageURI(Uri.fromFile(new File(node.icon)));
                    } else if (FileUtils2.pathExists(node.mLocalPath)) {
                        holder.iconView.setImageURI(Uri.fromFile(new File(node.mLocalPath)));
                    } else {
                        ImageLoader3.loadImageDefault(context, holder.iconView, node.icon);
                    }
                } else {
                    com.bumptech.glide.Glide.with(context)
                            .asGif()
                            .load(node.icon)
                            .into(holder.iconView);
                }
            } else if ("10001".equals(node.category)) {
                // Category "10001": the icon is loaded only when it names an existing file.
                if (new File(icon).exists()) {
                    ImageShow.getInstance().loadUrl(context, icon, holder.iconView);
                }
            } else {
                // All other categories show the badge when getPayStatus() is 2. Only the selected,
                // downloaded cell uses icon; other cells prefer staticIcon and fall back to a GIF
                // of icon.
                holder.vipView.setVisibility(node.getPayStatus() == 2 ? View.VISIBLE : View.GONE);
                if (node.isDownloaded && position == selectedPosition) {
                    ImageLoader3.loadImageDefault(context, holder.iconView, node.icon);
                } else {
                    if (!TextUtils.isEmpty(node.staticIcon)) {
                        ImageLoader3.loadImageDefault(context, holder.iconView, node.staticIcon);
                    } else {
                        com.bumptech.glide.Glide.with(context)
                                .asGif()
                                .load(node.icon)
                                .into(holder.iconView);
                    }
                }
            }
        }

        // Clicks on the icon are forwarded to the holder's item listener, using the position
        // captured at bind time.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IndexedClickListener listener = (IndexedClickListener) holder.itemView.getTag();
                listener.setIndex(position);
                listener.onClick(holder.itemView);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setSelectedIndex(int position) {
        // Redraws only the old and new cells, passing payload 101 with each change. Setting the
        // current selection again is a no-op.
        if (position != selectedPosition) {
            int oldSelection = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(oldSelection, 101);
            notifyItemChanged(position, 101);
        }
    }
}
