/*
 * Feeds a four-column grid of custom stickers, where position 0 is always an add tile and every
 * later position shows a sticker icon loaded from a local file, plus a delete button. The checked
 * tile is tracked in selectedPosition. Taps on an item view go through an IndexedClickListener
 * kept as that view's tag; it moves the check mark with setChecked and reports onItemChanged. The
 * add tile reports onItemChanged directly, and the delete button reports onItemSelected with its
 * position.
 */
package com.cylerix.function.sticker.adapter;

import android.content.Context;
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
import com.syvitia.imageshow.GlideImageView;
import com.syvitia.imageshow.ImageShow;

import java.io.File;
import java.util.ArrayList;

import app.editor.log.DisplayUtil;
import app.editor.host.IndexedClickListener;
import app.ui.res.DrawableTints;

public class StickerCustomAdapter extends BaseRVAdapter<StickerCustomAdapter.ItemViewHolder> {
    public Context context;
    public ArrayList<StickerMode> stickers = new ArrayList<>();
    /**
     * Records the index most recently chosen through the item click listener.
     */
    public int lastSelected;
    public int itemSize;

    {
        // Starts with the add tile checked, until replaceData resets the selection to -1.
        selectedPosition = 0;
    }

    //RecyclerView的ViewHolder，用于加载每一个item布局
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ExtRoundRectView borderView;
        public GlideImageView iconView;
        public ImageView deleteView;
        public ImageView addView;

        //提供一个构造方法，将自定义控件与ViewHolder绑定
        public ItemViewHolder(View itemView) {
            super(itemView);
            borderView = (ExtRoundRectView) itemView.findViewById(R.id.item_border);
            iconView = (GlideImageView) itemView.findViewById(R.id.icon);
            addView = (ImageView) itemView.findViewById(R.id.add);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_custom_del);
        }
    }

    public StickerCustomAdapter(Context context) {
        this.context = context;
        // Screen width minus five 6dp gaps, split four ways; e.g. 1080px at 3x density gives (1080
        // - 5 * 18) / 4 = 247 after integer division.
        itemSize = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(6.0f) * 5) / 4;
    }

    public void replaceData(ArrayList<StickerMode> list) {
        // A reload leaves no tile checked; a null or empty list leaves the adapter empty.
        selectedPosition = -1;
        this.stickers.clear();
        if (list != null && list.size() > 0) {
            this.stickers.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if (position >= stickers.size()) {
            return;
        }

        // Keeps the selection on the same sticker: removing it clears the selection, and removing
        // an earlier row shifts it down, e.g. selected 3, remove 1, selected becomes 2.
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else if (selectedPosition > position) {
            selectedPosition--;
        }
        stickers.remove(position);
        notifyDataSetChanged();
    }

    public ArrayList<StickerMode> getStickers() {
        return stickers;
    }

    public StickerMode getItem(int position) {
        if (position >= 0 && position < stickers.size()) {
            return stickers.get(position);
        } else {
            return null;
        }
    }

    /**
     * Linear scan that returns the first index whose pid matches, or -1.
     */
    public int findPositionByPid(int pid) {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (getItem(i).pid == pid) {
                return i;
            }
        }
        return -1;
    }

    public final IndexedClickListener createItemClickListener() {
        return new IndexedClickListener() {
            @Override
            public int getMinInterval() {
                return 0;
            }

            @Override
            public void onThrottledClick(View v) {
                // An index of -1 carries no position, so the tap is dropped.
                if (index == -1) {
                    return;
                }
                // Tapping the already checked tile does nothing, so the listener fires only when
                // the selection changes.
                if (selectedPosition != index) {
                    lastSelected = index;
                    setChecked(index);
                    if (listener != null) {
                        listener.onItemChanged(index, getItem(index));
                    }
                }
            }

        };
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int position) {
        boolean isSelected = (selectedPosition == position);
        holder.borderView.setChecked(isSelected);

        final StickerMode mode = stickers.get(position);

        //添加的自定义贴纸
        DrawableTints.setImageResourceTinted(holder.addView, R.drawable.svg_add_1_32dp, R.color.t3);
        // Position 0 is the add tile whatever its StickerMode holds, and its icon is cleared so a
        // recycled holder doesn't keep an old sticker image.
        if (position == 0) {
            holder.deleteView.setVisibility(View.GONE);
            holder.addView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.color.transparent);
        } else {
            holder.addView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
            // The icon is a file path; if the file is missing, the view is cleared rather than
            // left showing a stale image from a recycled holder.
            if (mode != null && new File(mode.icon).exists()) {
                ImageShow.getInstance().loadIntoView(context, mode.icon, holder.iconView);
            } else {
                holder.iconView.setImageResource(R.color.transparent);
            }
        }

        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sticker tiles reuse the item view's tagged listener, setting its index first, so
                // an icon tap follows the same selection path as tapping the item view.
                if (position != 0) {
                    ((IndexedClickListener) holder.itemView.getTag()).setIndex(position);
                    ((IndexedClickListener) holder.itemView.getTag()).onClick(holder.itemView);
                } else {
                    // The add tile skips selection and reports position 0 straight to the
                    // listener.
                    if (listener != null) {
                        listener.onItemChanged(position, mode);
                    }
                }
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter removes nothing here; it only reports the position, and the add tile
                // never reports one.
                if (position != -1 && position != 0) {
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker_custom_layout, parent, false);
        final ItemViewHolder holder = new ItemViewHolder(view);
        // Tiles are square at itemSize, and the icon takes the same height.
        holder.borderView.getLayoutParams().height = itemSize;
        holder.borderView.getLayoutParams().width = itemSize;
        holder.iconView.getLayoutParams().height = itemSize;
        //设置点击事件
        IndexedClickListener mClickListener = createItemClickListener();
        view.setOnClickListener(mClickListener);
        // The tag lets the icon click handler set up in onBindViewHolder find this holder's
        // listener.
        view.setTag(mClickListener);
        return holder;
    }

    public void setChecked(int position) {
        if (position != selectedPosition) {
            // Only the old and new checked rows are refreshed, not the whole list.
            int prevCheckedPosition = selectedPosition;
            selectedPosition = position;
            // 101 is passed as the change payload
            notifyItemChanged(prevCheckedPosition, 101);
            notifyItemChanged(selectedPosition, 101);
        }
    }
}
