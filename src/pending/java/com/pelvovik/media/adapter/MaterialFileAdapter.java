/*
 * Shows a grid of square image and video thumbnails backed by a list of ImageDateItem rows and
 * tracks which of them the user has picked. onCreateViewHolder inflates one cell layout, bindItem
 * fills it from items and the current selection, and a fresh ItemClickListener per bind toggles
 * selection when the cell or its badge is tapped. Two selection stores are shared by binding and
 * clicking: selectedItems, a map keyed by data path that is used with the listener's index and
 * membership queries, and selectedDateItems, an ordered list whose order gives the badge numbers.
 * Each mutator ends in notifyDataSetChanged so visible cells rebind. The listener should be set
 * before cells bind outside mode 2, since bindItem calls it there without a null check.
 */
package com.pelvovik.media.adapter;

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

import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.model.ImageDateItem;
import com.pelvovik.model.ImageItem;
import com.alvaza.base.lib.ui.PreviewFrameLayout;

import lib.common.base.DrawableTintUtil;
import lib.common.base.resource.ResourceHelper;
import lib.common.base.util.TimeFormatUtil;
import lib.common.base.util.ToastUtil;
import lib.ui.util.DensityUtils;
import lib.media.picker.model.GalleryVideo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 素材管理文件列表
 */
public class MaterialFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for image loading, placeholder lookup and toast strings.
     */
    public Context context;
    /**
     * Rows shown in the grid; a null row or one without an imageItem renders as an empty masked
     * cell and is dropped when tapped.
     */
    public ArrayList<ImageDateItem> items;
    /**
     * Selection store outside mode 2, keyed by image data path; each value is the ImageItem held
     * when it was selected.
     */
    public HashMap<String, ImageItem> selectedItems = new HashMap<>();
    /**
     * Selection store for mode 2 in tap order; an entry's index plus one is the number drawn on
     * its badge.
     */
    public ArrayList<ImageDateItem> selectedDateItems = new ArrayList<>();
    /**
     * bindItem tests for 2 and treats any other value like 1, while ItemClickListener tests for 1
     * and treats any other value like 2.
     */
    public int selectMode = 1;
    public MaterialActionListener listener;

    public MaterialFileAdapter(Context mContext) {
        this.context = mContext;
        // items starts empty, so getItemCount returns 0 until setItems is called.
        this.items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        if (null != items) {
            return items.size();
        }

        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same layout and holder type.
        View mInflater = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_material_manage_item, parent, false);
        return new PhotoItemHolder(mInflater);
    }

    /**
     * Casts the holder to PhotoItemHolder and itemView to PreviewFrameLayout, so it only works
     * with holders made by onCreateViewHolder; the 1.0 aspect ratio keeps each cell square.
     */
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        PhotoItemHolder imageHolder = (PhotoItemHolder) holder;
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) imageHolder.itemView.getLayoutParams();
        ((PreviewFrameLayout) imageHolder.itemView).setAspectRatio(1.0);

        // The listener holds the position from this bind; after a removal, notifyDataSetChanged
        // rebinds every cell so the stored positions are refreshed.
        final ItemClickListener mItemClickListener = new ItemClickListener();
        imageHolder.selectText.setOnClickListener(mItemClickListener);
        holder.itemView.setOnClickListener(mItemClickListener);
        mItemClickListener.setPosition(position);

        ImageDateItem item = items.get(position);
        final ImageItem imageItem = (null != item) ? item.imageItem : null;
        ImageView icon = imageHolder.thumbnail;
        if (null != imageItem) {
            if (selectMode == 2) {
                imageHolder.clipClickLayout.setVisibility(View.GONE);
                imageHolder.selectText.setVisibility(View.VISIBLE);
                // Highlight and number both come from selectedDateItems: a path that is third in
                // the list is shown selected with "3", while 0 means absent and leaves the badge
                // blank.
                imageHolder.selectText.setSelected(null != findSelectedDateItem(imageItem.image.getDataPath()));

                int number = getSelectNumber(imageItem.image.getDataPath());
                if (number == 0) {
                    imageHolder.selectText.setText("");
                } else {
                    imageHolder.selectText.setText(String.valueOf(number));
                }
            } else {
                imageHolder.clipClickLayout.setVisibility(View.VISIBLE);
                // The clip overlay forwards the position and item to the listener instead of
                // toggling selection.
                imageHolder.clipClickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(position, imageItem);
                        }
                    }
                });
                imageHolder.selectText.setVisibility(View.VISIBLE);
                // The selected state comes from the path map, but the number and tint come from
                // the listener by imageItemKey, so both must agree for a cell to look consistent.
                imageHolder.selectText.setSelected(null != selectedItems.get(imageItem.image.getDataPath()));

                int number = listener.getSelectIndex(imageItem.imageItemKey);
                if (number == 0) {
                    imageHolder.selectText.setText("");
                } else {
                    imageHolder.selectText.setText(String.valueOf(number));
                }

                if (listener.isItemSelected(imageItem.imageItemKey)) {
                    DrawableTintUtil.setTintColor(imageHolder.clipClickView, R.color.c5);
                } else {
                    DrawableTintUtil.setTintColor(imageHolder.clipClickView, R.color.white);
                }
            }

            // Valid media is loaded with the placeholder, videos and still images through
            // different ImageShow calls; invalid media shows a failure drawable for its kind.
            if (imageItem.image.isValid()) {
                if (imageItem.image instanceof GalleryVideo) {
                    ImageShow.O().G(context, imageItem.image.getDataPath(), icon, ResourceHelper.getPlaceholder(context), 0, icon.getWidth(), icon.getHeight());
                } else {
                    ImageShow.O().i(context, imageItem.image.getDataPath(), icon, icon.getWidth(), icon.getHeight(), ResourceHelper.getPlaceholder(context));
                }
            } else {
                if (imageItem.image instanceof GalleryVideo) {
                    icon.setImageResource(R.drawable.gallery_video_failed);
                } else {
                    icon.setImageResource(R.drawable.gallery_image_failed);
                }
            }

            if (imageItem.image instanceof GalleryVideo) {
                imageHolder.maskView.setVisibility(View.VISIBLE);
                imageHolder.durationText.setVisibility(View.VISIBLE);
                // Falls back to the stored imageItem.duration when the video reports 0, so a video
                // whose own duration reads 0 still shows the stored length.
                int duration = (int) ((GalleryVideo) imageItem.image).getDuration();
                if (duration == 0) {
                    duration = imageItem.duration;
                }
                imageHolder.durationText.setText(TimeFormatUtil.formatDuration(duration));
            } else {
                imageHolder.maskView.setVisibility(View.GONE);
                imageHolder.durationText.setVisibility(View.GONE);
                imageHolder.durationText.setText(null);
            }
        } else {
            // An empty row shows only the mask, and the image is cleared so a recycled cell does
            // not keep an earlier thumbnail.
            imageHolder.clipClickLayout.setVisibility(View.GONE);
            imageHolder.maskView.setVisibility(View.VISIBLE);
            imageHolder.selectText.setVisibility(View.GONE);
            icon.setImageDrawable(null);
            imageHolder.durationText.setVisibility(View.GONE);
        }

        // The bottom margin is set on every bind because recycled holders move between the last
        // position and the others.
        if (position == getItemCount() - 1) {
            params = (GridLayoutManager.LayoutParams) imageHolder.itemView.getLayoutParams();
            params.bottomMargin = DensityUtils.dpToPx(0.0F);
            imageHolder.itemView.setLayoutParams(params);
        } else {
            params.bottomMargin = 0;
            imageHolder.itemView.setLayoutParams(params);
        }

    }

    /**
     * Caches the cell's child views once, so binding does no view lookups.
     */
    public static class PhotoItemHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public FrameLayout clipClickLayout;
        public ImageView clipClickView;
        public ImageView maskView;
        public TextView durationText;

        public TextView selectText;

        public PhotoItemHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivPhotoListThumbnail);
            selectText = itemView.findViewById(R.id.tvSelect);
            durationText = itemView.findViewById(R.id.ivVideoDur);
            clipClickView = itemView.findViewById(R.id.ivClipClick);
            clipClickLayout = itemView.findViewById(R.id.flClipClick);
            maskView = itemView.findViewById(R.id.ivMask);
        }
    }

    /**
     * Linear search by data path returning the first match, or null when the list is empty or
     * nothing matches; each entry must carry a non-null imageItem.
     */
    public final ImageDateItem findSelectedDateItem(String path) {
        if (!selectedDateItems.isEmpty()) {
            for (ImageDateItem selectedDateItem : selectedDateItems) {
                if (selectedDateItem.imageItem.image.getDataPath().equals(path)) {
                    return selectedDateItem;
                }
            }
        }

        return null;
    }

    /**
     * Matches a row whose imageItemKey equals path.hashCode() or whose path field equals the
     * argument, and returns the first such imageItem; a null or empty path returns null, and rows
     * without an imageItem are skipped.
     */
    public ImageItem findItemByKeyOrPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        ImageItem result = null;
        for (ImageDateItem selectedDateItem : items) {
            if (null == selectedDateItem || null == selectedDateItem.imageItem) {
                continue;
            }
            if (selectedDateItem.imageItem.imageItemKey == path.hashCode() || (!TextUtils.isEmpty(selectedDateItem.imageItem.path) && selectedDateItem.imageItem.path.equals(path))) {
                result = selectedDateItem.imageItem;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the 1-based position of the path in selectedDateItems, or 0 when absent: with [A,
     * B], asking for B gives 2.
     */
    public final int getSelectNumber(String path) {
        if (!selectedDateItems.isEmpty()) {
            for (int i = 0; i < selectedDateItems.size(); i++) {
                if (selectedDateItems.get(i).imageItem.image.getDataPath().equals(path)) {
                    return i + 1;
                }
            }
        }

        return 0;
    }

    /**
     * Returns the adapter's own list, so changes made by the caller change the adapter's mode 2
     * selection.
     */
    public ArrayList<ImageDateItem> getSelectedDateItems() {
        return selectedDateItems;
    }

    public class ItemClickListener implements View.OnClickListener {
        public int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Tapping an empty row shows a tip, removes the row from items and reports its itemId
            // when the row object exists.
            final ImageDateItem item = items.get(position);
            if (null == item || null == item.imageItem) {
                ToastUtil.show(context.getString(R.string.library_txt_tips3));
                items.remove(position);
                notifyDataSetChanged();
                if (listener != null && item != null) {
                    listener.onItemRemoved(item.itemId);
                }
                return;
            }

            // The flag is set to the opposite of the stored selection first, and the branches
            // below read it as the new state.
            boolean wasSelected = (selectMode == 1) ? null != selectedItems.get(item.imageItem.image.getDataPath()) : null != findSelectedDateItem(item.imageItem.image.getDataPath());
            view.setSelected(!wasSelected);
            if (selectMode == 1) {
                if (view.isSelected()) {
                    selectedItems.put(item.imageItem.image.getDataPath(), item.imageItem);
                } else {
                    if (view instanceof TextView) {
                        ((TextView) view).setText("");
                    }

                    // On deselect, the ImageItem stored at selection time replaces the row's, so
                    // the listener below receives that same instance.
                    ImageItem removeItem = selectedItems.get(item.imageItem.image.getDataPath());
                    selectedItems.remove(item.imageItem.image.getDataPath());
                    if (null != removeItem) {
                        item.imageItem = removeItem;
                    }
                    notifyDataSetChanged();
                }

                if (listener != null) {
                    listener.onItemSelected(item.imageItem, view.isSelected());
                }
            } else {
                if (view.isSelected()) {
                    // addSelectedDateItem moves an already present path to the end instead of
                    // adding it twice.
                    addSelectedDateItem(item);
                } else {
                    if (view instanceof TextView) {
                        ((TextView) view).setText("");
                    }
                    removeSelectedDateItem(item.imageItem.image.getDataPath());
                }

                if (listener != null) {
                    listener.onSelectionChanged();
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Public entry that only forwards to the listener's onItemClick.
     */
    public void handleItemClick(int position, ImageItem imageItem, View view) {
        onItemClick(position, imageItem, view);
    }

    private void onItemClick(int position, ImageItem item, View view) {
        if (listener != null) {
            listener.onItemClick(position, item);
        }
    }

    /**
     * Drops from items every row whose itemId matches a selected date item, walking backwards so a
     * removal does not shift rows still to be visited: ids [1, 2, 3] with selection [2] leave [1,
     * 3]. The selection list itself is unchanged.
     */
    public void removeMissingItems() {
        if (items.isEmpty() || selectedDateItems.isEmpty()) {
            return;
        }

        for (int i = items.size() - 1; i >= 0; i--) {
            for (ImageDateItem selectedDateItem : selectedDateItems) {
                if (items.get(i).itemId == selectedDateItem.itemId) {
                    items.remove(i);
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored, but the grid is still refreshed.
     */
    public void addSelectedImage(ImageItem selectedItem) {
        if (selectedItem != null) {
            selectedItems.put(selectedItem.image.getDataPath(), selectedItem);
        }
        notifyDataSetChanged();
    }

    public void addSelectedDateItem(ImageDateItem selectedDateItem) {
        // Deduplicates by data path: with [A, B], adding A again gives [B, A], so A's badge
        // becomes 2.
        ImageDateItem findItem = findSelectedDateItem(selectedDateItem.imageItem.image.getDataPath());
        if (null != findItem) {
            selectedDateItems.remove(findItem);
        }
        selectedDateItems.add(selectedDateItem);
        notifyDataSetChanged();
    }

    public void removeSelectedImage(String dataPath) {
        // Looks up the key first; if absent, removes the first value whose path equals dataPath,
        // using that value's data path as the key. The loop stops right after removing so the map
        // is not changed while being iterated.
        ImageItem imageItem = selectedItems.get(dataPath);
        if (null == imageItem) {
            for (ImageItem item : selectedItems.values()) {
                if (dataPath.equals(item.path)) {
                    selectedItems.remove(item.image.getDataPath());
                    break;
                }
            }
        } else {
            selectedItems.remove(dataPath);
        }

        notifyDataSetChanged();
    }

    public void removeSelectedDateItem(String dataPath) {
        ImageDateItem findItem = findSelectedDateItem(dataPath);
        if (null != findItem) {
            selectedDateItems.remove(findItem);
        }

        notifyDataSetChanged();
    }

    public void setItems(ArrayList<ImageDateItem> items) {
        // Copies into the adapter's own list, so later changes to the argument do not affect the
        // grid.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        // Rebinds every cell because mode decides which views and which selection store each cell
        // uses.
        notifyDataSetChanged();
    }

    public void clearSelectedDateItems() {
        selectedDateItems.clear();
        notifyDataSetChanged();
    }

    public void setListener(MaterialActionListener listener) {
        this.listener = listener;
    }

    public interface MaterialActionListener {

        /**
         * 获取选中图片/视频的序号
         */
        int getSelectIndex(int imageKey);

        /**
         * 是否包含指定的图片/视频
         */
        boolean isItemSelected(int imageKey);

        /**
         * 切换图片/视频选中状态
         */
        void onItemSelected(ImageItem imageItem, boolean isSelect);

        /**
         * 移除无效的图片/视频
         */
        void onItemRemoved(long id);

        /**
         * 选中列表变化
         */
        void onSelectionChanged();

        /**
         * Called from the clip overlay in bindItem and from handleItemClick with the row position
         * and its item.
         */
        void onItemClick(int position, ImageItem item);
    }
}
