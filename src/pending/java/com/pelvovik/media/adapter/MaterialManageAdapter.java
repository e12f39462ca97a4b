/*
 * A RecyclerView adapter for a grid that mixes date headers (type 1) with square photo or video
 * tiles (type 2). setSourceItems keeps the full list in sourceItems and builds the shown list,
 * items, keeping at most three tiles after each header. Binding reads items by position. Click
 * listener objects store that position and send header clicks, tile toggles and removals to a
 * MaterialListener. Selected tiles are kept in selectedItems, keyed by image data path, while the
 * selection number and icon tint come from the listener. setListener must therefore be called
 * before any tile is bound.
 */
package com.pelvovik.media.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.model.ImageDateItem;
import com.pelvovik.model.ImageItem;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.models.MediaObject;

import lib.core.base.DrawableTintUtil;
import lib.core.base.resource.ResourceHelper;
import lib.core.base.util.TimeFormatUtil;
import lib.core.base.util.ToastUtil;
import lib.display.metrics.DensityUtils;
import lib.pick.gallery.model.GalleryVideo;

import java.util.ArrayList;
import java.util.HashMap;

public class MaterialManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list the grid shows, rebuilt by refreshDisplayItems; every position used by holders and
     * click listeners indexes into it.
     */
    public ArrayList<ImageDateItem> items = new ArrayList<>();
    /**
     * The full, untrimmed list. Removals are made here and the shown list is then rebuilt from it.
     */
    public ArrayList<ImageDateItem> sourceItems = new ArrayList<>();
    /**
     * Key is image.getDataPath(), value is the ImageItem; onBindViewHolder uses a key's presence
     * to decide a tile's selected state.
     */
    public HashMap<String, ImageItem> selectedItems = new HashMap<>();
    public Context context;

    public MaterialManageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when no listener is set.
     */
    private void dispatchItemClick(int position, ImageItem item, View v) {
        if (listener != null) {
            listener.onItemClick(position, item);
        }
    }

    /**
     * The map is cleared without any notify call, so tiles already on screen keep their selected
     * look until they are bound again.
     */
    public void clearSelection() {
        selectedItems.clear();
    }

    /**
     * Holds the views of one photo or video tile; each is looked up once per inflated view.
     */
    public static class PhotoItemHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView selectView;
        public TextView durationText;
        public ImageView clipClickIcon;
        public FrameLayout clipClickLayout;
        public ImageView maskView;

        public PhotoItemHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivPhotoListThumbnail);
            selectView = itemView.findViewById(R.id.tvSelect);
            durationText = itemView.findViewById(R.id.ivVideoDur);
            clipClickIcon = itemView.findViewById(R.id.ivClipClick);
            clipClickLayout = itemView.findViewById(R.id.flClipClick);
            maskView = itemView.findViewById(R.id.ivMask);
        }
    }

    /**
     * Holds the views of one date header; nameLayout is the area that takes the header click.
     */
    public static class PhotoDateHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView countText;
        public LinearLayout nameLayout;

        public PhotoDateHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvFileName);
            countText = itemView.findViewById(R.id.tvFileCount);
            nameLayout = itemView.findViewById(R.id.llFileName);
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only 1 and 2 are handled by onCreateViewHolder and onBindViewHolder.
        return items.get(position).type;
    }

    /**
     * The path can be either a map key or an ImageItem.path. If it is not a key, the values are
     * scanned and the first item whose path matches is removed under its data-path key. The loop
     * breaks right after removing, because changing the map further while iterating its values
     * would throw.
     */
    public void removeSelectedItem(String path) {
        ImageItem item = selectedItems.get(path);
        if (item == null) {
            for (ImageItem selectItem : selectedItems.values()) {
                if (path.equals(selectItem.path)) {
                    selectedItems.remove(selectItem.image.getDataPath());
                    break;
                }
            }
        } else {
            selectedItems.remove(path);
        }
        // The grid is refreshed even when nothing was removed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // view type 1: date header, 2: photo item
        if (getItemViewType(position) == 1) {
            PhotoDateHolder dateHolder = (PhotoDateHolder) holder;
            dateHolder.nameText.setText(items.get(position).date);
            dateHolder.countText.setText(items.get(position).count + "");
            // A new listener is made on every bind, so it holds the position this view has now.
            DateClickListener listener = new DateClickListener();
            listener.setPosition(position);
            dateHolder.nameLayout.setOnClickListener(listener);
        } else if (getItemViewType(position) == 2) {
            bindPhotoItem(holder, position);
        }
    }

    public void bindPhotoItem(RecyclerView.ViewHolder holder, int position) {
        // The item view must be a PreviewFrameLayout inside a GridLayoutManager, or these casts
        // throw.
        PreviewFrameLayout parent = (PreviewFrameLayout) holder.itemView;
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) parent.getLayoutParams();
        PhotoItemHolder item = (PhotoItemHolder) holder;
        parent.setAspectRatio(1.0);

        // This is always true when called from onBindViewHolder. The else branch only matters for
        // other callers.
        if (getItemViewType(position) == 2) {
            // The badge and the whole tile share one listener, so a tap on either toggles the same
            // selection.
            PhotoClickListener listener = new PhotoClickListener();
            item.selectView.setOnClickListener(listener);
            holder.itemView.setOnClickListener(listener);
            listener.setPosition(position);
        } else {
            item.selectView.setOnClickListener(null);
        }

        ImageDateItem model = items.get(position);
        ImageItem curItem;
        if (model != null) {
            curItem = model.imageItem;
        } else {
            curItem = null;
        }
        ImageView ivPicture = item.thumbnail;
        // A type-2 entry with no imageItem falls to the last branch and is shown as an empty
        // masked tile.
        boolean isClipItem = curItem != null;

        if (isClipItem) {
            item.clipClickLayout.setVisibility(View.VISIBLE);
            item.clipClickLayout.setOnClickListener(v -> dispatchItemClick(position, curItem, v));
            item.selectView.setVisibility(View.VISIBLE);
            boolean selected = selectedItems.get(curItem.image.getDataPath()) != null;
            item.selectView.setSelected(selected);
            // A selection number of 0 means the item is not in the selection order, so the badge
            // is blank. For example, 3 shows "3".
            int selectedIndex = listener.getSelectionOrder(curItem.imageItemKey);
            if (selectedIndex == 0) {
                item.selectView.setText("");
            } else {
                item.selectView.setText(String.valueOf(selectedIndex));
            }

            if (listener.isItemSelected(curItem.imageItemKey)) {
                DrawableTintUtil.setTint(item.clipClickIcon, R.color.c5);
            } else {
                DrawableTintUtil.setTint(item.clipClickIcon, R.color.white);
            }

            // Invalid media gets a fixed failure drawable instead of a load. Width and height may
            // be 0 if the view is not yet laid out.
            if (curItem.image.isValid()) {
                if (curItem.image instanceof GalleryVideo) {
                    ImageShow.O().G(context, curItem.image.getDataPath(), ivPicture, ResourceHelper.getPlaceholder(context), 0,
                            ivPicture.getWidth(), ivPicture.getHeight());
                } else {
                    ImageShow.O().i(context, curItem.image.getDataPath(), ivPicture, ivPicture.getWidth(), ivPicture.getHeight(),
                            ResourceHelper.getPlaceholder(context));
                }
            } else {
                if (curItem.image instanceof GalleryVideo) {
                    ivPicture.setImageResource(R.drawable.gallery_video_failed);
                } else {
                    ivPicture.setImageResource(R.drawable.gallery_image_failed);
                }
            }

            if (curItem.image instanceof GalleryVideo) {
                item.maskView.setVisibility(View.VISIBLE);
                item.durationText.setVisibility(View.VISIBLE);
                // If the gallery reports a duration of 0, the ImageItem's own duration is used
                // instead.
                int duration = (int) ((GalleryVideo) curItem.image).getDuration();
                if (duration == 0) {
                    duration = curItem.duration;
                }
                String timeStr = TimeFormatUtil.formatDuration(duration);
                item.durationText.setText(timeStr);
            } else {
                item.maskView.setVisibility(View.GONE);
                item.durationText.setVisibility(View.GONE);
                item.durationText.setText(null);
            }
        } else {
            // The thumbnail is cleared so a recycled view does not keep showing the previous
            // tile's image.
            item.maskView.setVisibility(View.VISIBLE);
            item.clipClickLayout.setVisibility(View.GONE);
            item.selectView.setVisibility(View.GONE);
            ivPicture.setImageDrawable(null);
            item.durationText.setVisibility(View.GONE);
        }

        // the last item gets its own bottom margin
        if (position == getItemCount() - 1) {
            ((GridLayoutManager.LayoutParams) ((PreviewFrameLayout) item.itemView).getLayoutParams()).bottomMargin = DensityUtils.dpToPx(0.0F);
            // lp is the same object that getLayoutParams() returns, so this call reapplies the
            // margin just set.
            item.itemView.setLayoutParams(lp);
        } else {
            ((GridLayoutManager.LayoutParams) ((PreviewFrameLayout) item.itemView).getLayoutParams()).bottomMargin = 0;
            item.itemView.setLayoutParams(lp);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 1 or 2 leaves holder null.
        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_material_manage_list_date_item, parent, false);
            holder = new PhotoDateHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_material_manage_item, parent, false);
            holder = new PhotoItemHolder(view);
        }
        return holder;
    }

    public void setSourceItems(ArrayList<ImageDateItem> items) {
        sourceItems.clear();
        // The caller's list is copied, so later changes to it do not reach sourceItems.
        sourceItems.addAll(items);
        refreshDisplayItems(items);
    }

    public void refreshDisplayItems(ArrayList<ImageDateItem> items) {
        // Clearing comes first, so the argument must not be this.items itself. Other view types
        // are dropped. Example: header, 5 photos, header, 2 photos gives header, 3 photos, header,
        // 2 photos, which is 7 entries. Photos before any header count from 0, so the first three
        // are kept.
        this.items.clear();
        // at most three photos are shown after each date header
        int photoCount = 0;
        for (ImageDateItem model : items) {
            if (model.type == 1) {
                this.items.add(model);
                photoCount = 0;
            } else if (model.type == 2) {
                photoCount++;
                if (photoCount <= 3) {
                    this.items.add(model);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void handleItemClick(int position, ImageItem item, View v) {
        dispatchItemClick(position, item, v);
    }

    /**
     * Toggles the selection of the tile at the stored position, or handles an entry whose image is
     * gone.
     */
    public class PhotoClickListener implements View.OnClickListener {
        public int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ImageDateItem item = items.get(position);
            // An entry without an imageItem is dropped from the source list by itemId, the grid is
            // rebuilt, and the listener gets that itemId.
            if (item == null || item.imageItem == null) {
                ToastUtil.show(context.getString(R.string.library_txt_tips3));
                removeFromSourceItems(position);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onMaterialRemoved(item.itemId);
                }
                return;
            }

            // The toggle acts on whichever view was tapped, the badge or the tile root. The new
            // state decides whether the map gains or loses this data path.
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                selectedItems.put(item.imageItem.image.getDataPath(), item.imageItem);
            } else {
                // On deselect, the badge is cleared and the entry takes back the instance stored
                // in the map. The grid is then refreshed so the numbers on other badges update.
                // Selecting does not refresh the grid.
                if (v instanceof TextView) {
                    ((TextView) v).setText("");
                }
                ImageItem itemBase = selectedItems.get(item.imageItem.image.getDataPath());
                selectedItems.remove(item.imageItem.image.getDataPath());
                if (itemBase != null) {
                    item.imageItem = itemBase;
                }
                notifyDataSetChanged();
            }

            if (listener != null) {
                // The listener gets the state after the toggle.
                listener.onItemSelected(item.imageItem, v.isSelected());
            }
        }
    }

    public void removeFromSourceItems(int currentIndex) {
        // The display entry is read before the source list changes, so currentIndex refers to the
        // list as it was.
        ImageDateItem currentItem = items.get(currentIndex);
        if (sourceItems != null && !sourceItems.isEmpty()) {
            for (ImageDateItem item : sourceItems) {
                // Only type-2 entries with a nonzero itemId can match, and only the first match is
                // removed. The break avoids changing the list while it is being iterated.
                if (item.type != 2) continue;
                if (item.itemId == 0) continue;
                if (item.itemId == currentItem.itemId) {
                    sourceItems.remove(item);
                    break;
                }
            }

            // The rebuild can move a photo that was trimmed under the same header into the free
            // slot among the three shown. With an itemId of 0, nothing is removed but the grid is
            // still rebuilt.
            refreshDisplayItems(sourceItems);
        }

    }

    /**
     * Gives the position of the first tile, usually just after the first header, or -1 when no
     * tiles are shown.
     */
    public int indexOfFirstPhoto() {
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).type == 2) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Matches an imageItemKey equal to target.hashCode(), or an exact path, and returns the first
     * match. Only shown entries are searched, so tiles trimmed past the third under a header are
     * never found.
     */
    public ImageItem findItemByKeyOrPath(String target) {
        if (TextUtils.isEmpty(target)) {
            return null;
        }
        for (ImageDateItem item : items) {
            if (item.imageItem == null) continue;
            if (item.imageItem.imageItemKey == target.hashCode() || (!TextUtils.isEmpty(item.imageItem.path) && item.imageItem.path.equals(target))) {
                return item.imageItem;
            }
        }
        return null;
    }

    /**
     * Passes the whole header entry to the listener; a null entry is ignored.
     */
    public class DateClickListener implements View.OnClickListener {
        public int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ImageDateItem item = items.get(position);
            if (item == null) return;
            if (listener != null) {
                listener.onDateClick(item);
            }
        }
    }

    /**
     * bindPhotoItem calls this without a null check, so it must be set before tiles are bound.
     */
    public MaterialListener listener;

    public void setListener(MaterialListener listener) {
        this.listener = listener;
    }

    public interface MaterialListener {
        void onDateClick(ImageDateItem item);

        // 单张图片操作
        boolean isItemSelected(int ImageItemKey);

        void onItemClick(int position, ImageItem item);

        void onItemSelected(ImageItem item, boolean selected);

        /**
         * Returns 0 for items that have no selection number, which leaves the badge text empty.
         */
        int getSelectionOrder(int imageItemKey);

        void onMaterialRemoved(long itemId);
    }

    /**
     * Adds the item under its data path. The grid is refreshed even when item is null.
     */
    public void putSelectedItem(ImageItem item, MediaObject selectedMedia) {
        if (item != null) {
            selectedItems.put(item.image.getDataPath(), item);
        }
        notifyDataSetChanged();
    }
}
