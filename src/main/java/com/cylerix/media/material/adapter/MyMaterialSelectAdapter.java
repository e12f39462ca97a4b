/*
 * Drives a grid of media thumbnails with one head row (type 0), media rows (type 2) and one bottom
 * row (type 3), all held in one row list. The selection lives in a map keyed by each image's data
 * path. setCheckList, updateItem, updateMediaPath and the click listener change that map and then
 * re-bind the rows. Every media bind asks the SelectListener whether clicks select, whether the
 * badge and clip button show, what index number to print and which clip tint to use. Select
 * changes and clip taps are reported back to that listener.
 */
package com.cylerix.media.material.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.framework.adapter.DefaultRecyclerViewHolder;
import com.syvitia.imageshow.ImageShow;
import com.cylerix.R;
import com.cylerix.core.gallery.IVideo;
import com.cylerix.media.adapter.MediaListAdapter;
import com.cylerix.model.ImageDateItem;
import com.cylerix.model.ImageItem;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.core.models.media.MediaObject;

import app.editor.log.DisplayUtil;
import app.model.info.ImageMediaPair;
import app.permission.TimeFormatter;
import app.permission.ToastUtil;
import app.ui.res.DrawableTints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyMaterialSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Called on every media bind without a null check, so setAdapterListener must run before rows
     * are bound; click forwarding and the selection callback do check for null.
     */
    public MediaListAdapter.SelectListener selectionListener;
    /**
     * Keyed by the image's data path, not the ImageItem path field; a non-null entry is what marks
     * a row's badge as selected.
     */
    public HashMap<String, ImageItem> selectedItems = new HashMap<>();
    public Context context;
    /**
     * Rows as shown, including the head row at index 0 and the bottom row at the end that setData
     * inserts; adapter positions index straight into this list.
     */
    public ArrayList<ImageDateItem> items;

    public MyMaterialSelectAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Returns the adapter's own list rather than a copy, so a caller's edits change what the next
     * refresh shows.
     */
    public ArrayList<ImageDateItem> getImageDateItems() {
        return items;
    }

    private void notifyItemClick(int position, ImageItem info, View view) {
        if (selectionListener != null) {
            selectionListener.onItemClick(position, info);
        }
    }

    public void onItemClick(int position, ImageItem info, View view) {
        notifyItemClick(position, info, view);
    }

    /**
     * 更新选中的媒体
     */
    public void updateItem(ImageItem info, MediaObject selected) {
        // Stores info under its data path, replacing any entry with the same key; a null info only
        // triggers a full refresh.
        if (info != null) {
            selectedItems.put(info.image.getDataPath(), info);
        }
        notifyDataSetChanged();
    }

    public void setAdapterListener(MediaListAdapter.SelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Replaces the whole selection: the map is cleared first, so a null or empty list deselects
     * everything. Pairs with no image item or an empty path field are skipped, while the key used
     * is the data path.
     */
    public void setCheckList(List<ImageMediaPair> selectedItems) {
        this.selectedItems.clear();

        if (selectedItems != null && !selectedItems.isEmpty()) {
            for (ImageMediaPair item : selectedItems) {
                if (item == null || item.getImageItem() == null || TextUtils.isEmpty(item.getImageItem().path)) {
                    continue;
                }

                this.selectedItems.put(item.getImageItem().image.getDataPath(), item.getImageItem());
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(items!=null){
            return items.size();
        }
        return 0;
    }

    /**
     * Removes one item from the selection by either key. A direct lookup handles a data path;
     * otherwise the values are scanned for an item whose path field matches, and it is removed
     * under its data path. Example: with an entry keyed "b" whose path is "a",
     * updateMediaPath("a") misses the lookup, finds it in the scan and removes key "b". If neither
     * matches, the map is unchanged but the list still refreshes.
     */
    public void updateMediaPath(String selectedPath) {
        //先从selectedItems中找，找到了，直接移除
        ImageItem item = selectedItems.get(selectedPath);
        if (item == null) {
            for (ImageItem value : selectedItems.values()) {
                if ((selectedPath).equals(value.path)) {
                    item = value;
                    break;
                }

            }
            if (item != null) {
                selectedItems.remove(item.image.getDataPath());
            }


        }else {
            selectedItems.remove(selectedPath);

        }



        notifyDataSetChanged();


    }

    @Override
    public int getItemViewType(int position) {
        ImageDateItem item = items.get(position);

        // A null row is reported as a media row, so bindPhotoItem's null-item branch draws it as
        // an empty masked cell.
        if (item == null) {
            return 2;
        }
        return item.type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Head and bottom rows carry only static layout, so nothing is bound for them.
        if (getItemViewType(position) == 2) {
            bindPhotoItem(holder, position);
        } 
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // View types follow setData: 0 head, 2 media, 3 bottom.
        if (viewType == 2) {
            viewHolder = new PhotoItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_material_manage_item, parent, false));
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_photo_list_head_item, parent, false);
            viewHolder = new DefaultRecyclerViewHolder(view);
        }else if(viewType == 3){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_photo_list_bottom_item, parent, false);
            // The footer height is set to 125 dp, converted to pixels, each time a bottom holder
            // is created.
            view.findViewById(R.id.llFoot).getLayoutParams().height= DisplayUtil.dpToPx(125.0F);
            viewHolder = new DefaultRecyclerViewHolder(view);
        }
        return viewHolder;
    }

    public static class PhotoItemHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail,maskView,clipClickView;
        public FrameLayout clipClickLayout;
        public TextView durationView;
        public TextView selectView;

        public PhotoItemHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivPhotoListThumbnail);
            selectView = itemView.findViewById(R.id.tvSelect);
            durationView = itemView.findViewById(R.id.ivVideoDur);
            clipClickView = itemView.findViewById(R.id.ivClipClick);
            clipClickLayout = itemView.findViewById(R.id.flClipClick);
            maskView = itemView.findViewById(R.id.ivMask);
        }
    }

    /**
     * Wraps a non-empty list with a head item and a bottom item.
     */
    public void setData(ArrayList<ImageDateItem> items) {
        // The caller's list is modified in place before its contents are copied. Example: three
        // media rows become five, with the head at 0, media at 1 to 3 and the bottom at 4. An
        // empty list gets no head or bottom, so the adapter shows nothing.
        if (items != null && items.size() > 0) {
            ImageDateItem head = new ImageDateItem();
            head.type = 0;
            items.add(0, head);
            ImageDateItem bottom = new ImageDateItem();
            bottom.type = 3;
            items.add(bottom);
        }
        // Clearing and refilling keeps the same list object, so references from getImageDateItems
        // stay valid.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void bindPhotoItem(RecyclerView.ViewHolder holder, int position) {
        PhotoItemHolder photoHolder = (PhotoItemHolder) holder;
        // The item view must be a PreviewFrameLayout inside a GridLayoutManager; a ratio of 1.0
        // makes each cell square.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) ((PreviewFrameLayout) photoHolder.itemView).getLayoutParams();
        ((PreviewFrameLayout) photoHolder.itemView).setAspectRatio(1.0);

        if (getItemViewType(position) == 2) {
            // A new listener is made on each bind and given this position, so a click on the badge
            // or the whole cell acts on the row index current at bind time.
            ItemClickListener listener = new ItemClickListener();
            photoHolder.selectView.setOnClickListener(listener);
            holder.itemView.setOnClickListener(listener);
            listener.setPosition(position);
        } else {
            photoHolder.selectView.setOnClickListener(null);
        }
        ImageItem info = null;
        ImageDateItem item = items.get(position);
        if (item != null) {
            info = item.imageItem;
        }

        ImageView image = photoHolder.thumbnail;

        // In click-to-select mode the badge is hidden and the thumbnail also toggles selection;
        // otherwise the listener decides whether the badge is shown.
        if (selectionListener.isItemClickSelect()) {
            photoHolder.selectView.setVisibility(View.GONE);
            ItemClickListener listener = new ItemClickListener();
            image.setOnClickListener(listener);
            listener.setPosition(position);
        } else  photoHolder.selectView.setVisibility(selectionListener.isSelectVisible() ? View.VISIBLE : View.GONE);

        if (info != null) {
            // The clip button shows only when the listener both enables and supports clipping; the
            // lambda captures this row's item and position.
            if(selectionListener.isClipEnabled() && selectionListener.isClipSupported()) {
                ImageItem clipped = info;
                photoHolder.clipClickLayout.setOnClickListener(v -> selectionListener.onClipClick(position, clipped));
                photoHolder.clipClickLayout.setVisibility(View.VISIBLE);
            } else {
                photoHolder.clipClickLayout.setVisibility(View.GONE);
            }

            photoHolder.selectView.setSelected(selectedItems.get(info.image.getDataPath()) != null ? true : false);
            // An index of 0 clears the badge text; any other value, such as 2, is shown as "2".
            int selectionNumber = selectionListener.getSelectIndex(info.imageItemKey);
            if (selectionNumber == 0) {
                photoHolder.selectView.setText("");
            } else {
                photoHolder.selectView.setText(selectionNumber + "");
            }
            // A confirmed item tints the clip icon c5, any other white, so recycled holders always
            // get one of the two.
            if(selectionListener.isConfirmed(info.imageItemKey)) {
                DrawableTints.tintImageViewRes(photoHolder.clipClickView, R.color.c5);
            } else {
                DrawableTints.tintImageViewRes(photoHolder.clipClickView, R.color.white);
            }
            // Valid media load through ImageShow at the thumbnail's current size with a
            // placeholder, videos through the file loader; invalid media get a fixed failure
            // drawable per type.
            if (info.image.isValid()) {
                if (info.image instanceof IVideo) {
                    ImageShow.getInstance().loadFileResized(context, info.image.getDataPath(), image, ImageShow.getInstance().getPlaceholder(context), 0, image.getWidth(), image.getHeight());
                } else {
                    ImageShow.getInstance().loadSizedWithPlaceholder(context, info.image.getDataPath(), image, image.getWidth(), image.getHeight(), ImageShow.getInstance().getPlaceholder(context));
                }

            } else {
                if (info.image instanceof IVideo) {
                    image.setImageResource(R.drawable.gallery_video_failed);
                } else {
                    image.setImageResource(R.drawable.gallery_image_failed);
                }
            }
            if (info.image instanceof IVideo) {
                photoHolder.maskView.setVisibility(View.VISIBLE);
                photoHolder.durationView.setVisibility(View.VISIBLE);
                // The video's own duration is used first, and 0 falls back to the item's stored
                // duration. The value is divided by 1000 before formatting, so 65000 is formatted
                // from 65.0.
                int duration = (int) ((IVideo) info.image).getDuration();
                if (duration == 0) {
                    duration = (int) info.duration;
                }
                photoHolder.durationView.setText(TimeFormatter.formatSeconds(duration / 1000.0f));

            } else {
                // Cleared so a recycled holder that last showed a video drops its mask and time.
                photoHolder.maskView.setVisibility(View.GONE);
                photoHolder.durationView.setVisibility(View.GONE);
                photoHolder.durationView.setText(null);
            }
        } else {
            // A row with no item becomes an empty masked cell with every control hidden.
            photoHolder.maskView.setVisibility(View.VISIBLE);
            photoHolder.clipClickLayout.setVisibility(View.GONE);
            photoHolder.selectView.setVisibility(View.GONE);
            image.setImageDrawable(null);
            photoHolder.durationView.setVisibility(View.GONE);
        }

        // Both branches set the bottom margin to 0 and reapply the params, resetting any margin a
        // recycled holder carried.
        if (position == getItemCount() - 1) {
            ((GridLayoutManager.LayoutParams)((PreviewFrameLayout) photoHolder.itemView).getLayoutParams()).bottomMargin = DisplayUtil.dpToPx(0.0F);
            photoHolder.itemView.setLayoutParams(layoutParams);
        } else{
            ((GridLayoutManager.LayoutParams)((PreviewFrameLayout) photoHolder.itemView).getLayoutParams()).bottomMargin = 0;
            photoHolder.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Toggles the selection of the row whose position it was given at bind time.
     */
    public class ItemClickListener implements View.OnClickListener {
        public int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            ImageDateItem item = items.get(position);
            // A row with no media is removed after a toast, and the whole list is refreshed so
            // positions shift down.
            if (item == null || item.imageItem == null) {
                ToastUtil.show(context.getString(R.string.library_txt_tips3));
                items.remove(position);
                notifyDataSetChanged();
                return;
            }
            // The selection map is the source of truth for select versus deselect.
            view.setSelected(!selectedItems.containsKey(item.imageItem.image.getDataPath()));

            // Selecting only flips the clicked view's state, with no refresh. Deselecting clears a
            // TextView's badge number, puts the ImageItem held in the map back on the row, and
            // refreshes all rows.
            if (view.isSelected()) {
                selectedItems.put(item.imageItem.image.getDataPath(), item.imageItem);
            } else {
                if(view instanceof TextView) {
                    ((TextView) view).setText("");
                }

                ImageItem temp = selectedItems.get(item.imageItem.image.getDataPath());
                selectedItems.remove(item.imageItem.image.getDataPath());
                if (temp != null) {
                    item.imageItem = temp;
                }

                notifyDataSetChanged();
            }

            // The listener receives the row's item and its new state after the map has been
            // updated.
            if (selectionListener != null) {
                selectionListener.onItemSelectChanged(item.imageItem, view.isSelected());
            }
        }
    }
}
