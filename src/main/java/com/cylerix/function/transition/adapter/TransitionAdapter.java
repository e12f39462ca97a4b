/*
 * Binds TransitionInfo items to DataBlockView tiles one fifth of the screen wide, showing name,
 * cover, download and paid badges, and a selection bar that can open a seek bar. Items live in one
 * ArrayList that setItems either replaces, together with the selection, or appends to with a range
 * insert. Selection changes, finished downloads and seek-bar toggles rebind single rows with the
 * string payloads "check", "progress" and "SHOW_SEEK_BAR". The payload overload handles the first
 * two cheaply and sends the rest through a full bind. Taps report the bound position and item to
 * the inherited listener.
 */
package com.cylerix.function.transition.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.model.TransitionInfo;
import com.cylerix.view.widgets.DataBlockView;
import com.syvitia.imageshow.ImageShow;

import java.util.ArrayList;
import java.util.List;

import app.ui2.ImageDefaults;
import app.media.ImageLoader3;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.share.ShareUtils;

public class TransitionAdapter extends BaseRVAdapter<TransitionAdapter.TransitionItemHolder> {

    public ArrayList<TransitionInfo> items = new ArrayList<>();
    public LayoutInflater inflater;
    public int itemSize;
    public int textBackgroundColor;
    /**
     * An item needs no download if it is built in, already on disk, or backed by a drawable
     * resource (resId != 0). The row's download badge shows for any other item.
     */
    public final boolean isItemValid(TransitionInfo transitionInfo) {
        // 内置、已下载或有本地资源时无需下载
        if (transitionInfo.isBuiltIn() || transitionInfo.isExistFile() || transitionInfo.getResId() != 0) {
            return true;
        }
        return false;
    }

    public TransitionAdapter(Context context, int index) {
        inflater = LayoutInflater.from(context);
        // Example: a 1080 px wide screen gives 216 px tiles.
        itemSize = getColumnWidth();
        // Page 0 uses a fixed colour resource. Page n uses ImageDefaults colour n - 1, so page 1
        // takes the first colour.
        if (index == 0) {
            textBackgroundColor = R.color.data_none;
        } else {
            textBackgroundColor = ImageDefaults.getColorForIndex(index - 1);
        }
        // True on devices that are not low-memory. It decides which cover field is loaded and the
        // last flag passed to loadImageFull in onBindViewHolder.
        disableAnimatedCover = !ShareUtils.isLowMemoryDevice(context);
    }

    public static int getColumnWidth() {
        return DisplayUtil.getScreenWidth() / 5;
    }

    @NonNull
    @Override
    public TransitionItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TransitionItemHolder(inflater.inflate(R.layout.transiton_item_layout, parent, false));
    }

    public boolean showSeekBar;

    public void setSeekBarShown(boolean showSeekBar) {
        this.showSeekBar = showSeekBar;
        // Only the selected row is rebound. The payload overload does not handle this payload, so
        // the row takes the full path and reaches updateSelectionBar.
        notifyItemChanged(selectedPosition, "SHOW_SEEK_BAR");
    }

    public boolean disableAnimatedCover;

    @Override
    public void onBindViewHolder(@NonNull TransitionItemHolder holder, int position) {
        UiLogger.logLink("TransitionAdapter onBindViewHolder " + position);
        TransitionInfo data = items.get(position);
        if (data != null) {
            holder.block.setText(data.getName());

            Context context = holder.itemView.getContext();
            if (data.getResId() != 0) {
                int resId = data.getResId();
                // A resource-backed item at position 0 gets a neutral, centered background and,
                // when selected, a checkmark instead of its own icon. On page 0 this is the "none"
                // entry.
                if (position == 0) {
                    holder.block.getIvIcon().setBackgroundResource(R.color.data_none2);
                    holder.block.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    if (position == selectedPosition) {
                        resId = R.drawable.svg_checkmark_1_24dp_t3;
                    }
                }
                ImageShow.getInstance().loadResourceScaled(context, resId, holder.block.getIvIcon(), ImageShow.ImageScaleType.SCALETYPE_CENTERINSIDE);
            } else {
                // Loads the cover through loadImageFull, passing !disableAnimatedCover as its last
                // flag, when animated covers are disabled or there is no static cover. Otherwise
                // it loads the static cover at itemSize square.
                if (disableAnimatedCover || TextUtils.isEmpty(data.getStaticCover())) {
                    Drawable placeHolder = ContextCompat.getDrawable(context, ImageDefaults.randomThemeColor());
                    ImageLoader3.loadImageFull(context, holder.block.getIvIcon(), data.getCover(),
                            true, itemSize, itemSize, 0, placeHolder, !disableAnimatedCover);
                } else {
                    ImageLoader3.loadImageSized(context, holder.block.getIvIcon(), data.getStaticCover(), true, itemSize, itemSize, 0);
                }
            }
        }

        boolean isItemValid = isItemValid(data);
        holder.block.showDown(!isItemValid);
        holder.block.setTextBackGroundColor(textBackgroundColor);
        holder.block.setShowBarBackGroundColor(textBackgroundColor, 0.7);
        holder.block.tranSelect();
        // Position 0 and resource-backed items skip this, but updateSelectionBar below sets the
        // bar on every full bind anyway.
        if (position != 0 && data.getResId() == 0) {
            holder.block.showBar(selectedPosition == position);
        }
        // The paid badge shows only for payStatus 2.
        holder.block.showVip(data.getPayStatus() == 2);

        updateSelectionBar(holder, position, data);
        // The click handler keeps the position this row was bound at.
        holder.itemView.setOnClickListener(view -> onItemClick(position, view));
    }

    public void notifyProgressChanged(int position) {
        notifyItemChanged(position, "progress");
    }

    @Override
    public void onBindViewHolder(@NonNull TransitionItemHolder holder, int position, @NonNull List<Object> payloads) {
        TransitionInfo data = items.get(position);
        if (!payloads.isEmpty()) {
            String command = (String) payloads.get(0);
            // Position 0 is left out because its selected look is the icon swap, which only the
            // full bind does.
            if ("check".equals(command) && position != 0) {
                UiLogger.logLink("TransitionAdapter select " + (selectedPosition == position) + " " + position);
                holder.block.showBar(selectedPosition == position);
                return;
            } else if ("progress".equals(command)) {
                // A finished download only needs its badge hidden.
                holder.block.showDown(false);
                return;
            }
        }
        // Other payloads, including "SHOW_SEEK_BAR", and an empty list go to the base
        // implementation, and the selection bar is refreshed afterwards.
        super.onBindViewHolder(holder, position, payloads);
        if (data != null) {
            updateSelectionBar(holder, position, data);
        }
    }

    public final void updateSelectionBar(@NonNull TransitionItemHolder holder, int position, TransitionInfo data) {
        // Items with id 0 never show the bar. The bar opens only when the row is selected and
        // showSeekBar is set.
        boolean showSelected = (selectedPosition == position) && data.getId() != 0;
        holder.block.showBar(showSelected);
        if (showSelected && showSeekBar) {
            holder.block.setShowBarOpen();
        } else {
            holder.block.setShowBarClose();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class TransitionItemHolder extends RecyclerView.ViewHolder {

        public DataBlockView block;

        public TransitionItemHolder(View itemView) {
            super(itemView);
            block = itemView.findViewById(R.id.view_block);
            applyItemSize(this);
        }
    }


    /**
     * With refresh true, items are replaced and the selection is set to selected. With false,
     * items are appended and the selection is kept.
     */
    public void setItems(List<TransitionInfo> list, int selected, boolean refresh) {
        if (refresh) {
            items.clear();
            selectedPosition = selected;
        }
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        if (refresh) {
            notifyDataSetChanged();
        } else if (list != null) {
            // Example: 10 items plus a 5-item list notifies an insert at 10 with count 5.
            notifyItemRangeInserted(items.size() - list.size(), list.size());
        }
    }

    public int findPositionById(int status) {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            TransitionInfo sort = getItem(i);
            // Returns the first item whose id equals status. Ids are compared here, not positions.
            if (sort.getId() == status) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setSelectedPosition(int position) {
        // The old and new rows both get the "check" payload, so only their bars change. Setting
        // the same position does nothing.
        if (position != selectedPosition) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(oldPosition, "check");
            notifyItemChanged(selectedPosition, "check");
        }
    }

    public TransitionInfo getItem(int index) {
        // Out-of-range indexes, including -1, give null.
        if (index < getItemCount() && index >= 0) {
            return items.get(index);
        }
        return null;
    }

    public final void applyItemSize(TransitionItemHolder holder) {
        // Tiles are itemSize wide and 18 dp taller than they are wide.
        holder.block.getLayoutParams().height = itemSize + DisplayUtil.dpToPx(18.0F);
        holder.block.getLayoutParams().width = itemSize;
    }


    private void onItemClick(int position, View itemView) {
        if (listener != null) {
            listener.onItemChanged(position, items.get(position));
        }
    }
}
