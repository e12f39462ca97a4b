/*
 * Shows a grid of square image and video thumbnails and lets the user pick them in one of two
 * modes. In mode 1 a pick is stored in selectedImages, keyed by the image's data path, and the
 * listener supplies each badge number and the clip-button tint. In mode 2 picks go into the
 * ordered selectedItems list, and a badge shows the item's place in that list. Every bind attaches
 * a fresh ItemClickListener. Its click toggles the pick in the current mode, tells the listener
 * and redraws the grid. A row whose entry has no image is dropped from items when clicked.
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

import com.cylerix.R;
import com.cylerix.core.gallery.IVideo;
import com.cylerix.model.ImageDateItem;
import com.cylerix.model.ImageItem;
import com.cylerix.view.PreviewFrameLayout;
import com.syvitia.imageshow.ImageShow;

import java.util.ArrayList;
import java.util.HashMap;

import app.editor.log.DisplayUtil;
import app.ui.res.DrawableTints;
import app.ui2.ImageDefaults;
import app.permission.TimeFormatter;
import app.permission.ToastUtil;

/**
 * 材料文件适配器
 */
public class MaterialFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<ImageDateItem> items;
    /**
     * Mode 1 picks, keyed by image.getDataPath(). A map keeps no order, so badge numbers in this
     * mode come from the listener.
     */
    public HashMap<String, ImageItem> selectedImages = new HashMap<>();
    public MaterialFileListener listener;

    /**
     * Mode 2 picks in the order they were made; a row's badge is its index here plus one.
     */
    public ArrayList<ImageDateItem> selectedItems = new ArrayList<>();

    /**
     * Binding tests for 2 and clicks test for 1, so a value other than 1 or 2 binds like mode 1
     * but clicks like mode 2.
     */
    public int selectMode = 1;

    public MaterialFileAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setListener(MaterialFileListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(int mode) {
        this.selectMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Binding in mode 1 asks isItemSelected and getItemNumber by imageItemKey. A toggle is
     * reported through onImageSelected in mode 1 and onSelectionChanged otherwise. onItemRemoved
     * reports a row dropped because it had no image.
     */
    public interface MaterialFileListener {
        void onImageSelected(ImageItem item, boolean isSelected);
        boolean isItemSelected(int itemKey);
        int getItemNumber(int itemKey);
        void onItemClicked(int position, ImageItem item);

        void onItemRemoved(long id);

        void onSelectionChanged();
    }

    public static class PhotoItemHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView selectView;
        public TextView durationView;
        public ImageView clipClickView;
        public FrameLayout clipClickLayout;
        public ImageView maskView;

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

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Linear scan by data path that returns the first match, or null when nothing is picked or
     * nothing matches.
     */
    public final ImageDateItem findSelectedByPath(String path) {
        if (!selectedItems.isEmpty()) {
            for (ImageDateItem imageDateItem : selectedItems) {
                if (imageDateItem.imageItem.image.getDataPath().equals(path)) {
                    return imageDateItem;
                }
            }
        }
        return null;
    }

    /**
     * An entry matches when its imageItemKey equals key.hashCode() or its path equals key. A null
     * or empty key returns null before the scan.
     */
    public ImageItem findImageItem(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        for (ImageDateItem item : items) {
            if (item.imageItem == null) {
                continue;
            }
            if (item.imageItem.imageItemKey == key.hashCode()) {
                return item.imageItem;
            }

            if (!TextUtils.isEmpty(item.imageItem.path) && item.imageItem.path.equals(key)) {
                return item.imageItem;
            }
        }

        return null;
    }


    /**
     * Returns a 1-based badge number, with 0 meaning not picked; with picks [A, B, C], B's path
     * gives 2.
     */
    public final int getSelectionNumber(String path) {
        if (!selectedItems.isEmpty()) {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.get(i).imageItem.image.getDataPath().equals(path)) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    public ArrayList<ImageDateItem> getSelectedItems() {
        return selectedItems;
    }

    public void removeSelectedByPath(String path) {
        ImageDateItem item = findSelectedByPath(path);
        if (item != null) {
            selectedItems.remove(item);
        }
        notifyDataSetChanged();
    }


    public void clearSelectedItems() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * An entry with the same data path is removed before the append, so re-picking moves it to the
     * end: [A, B, C] plus A becomes [B, C, A], and A's badge becomes 3.
     */
    public void addSelectedItem(ImageDateItem item) {
        ImageDateItem exists = findSelectedByPath(item.imageItem.image.getDataPath());

        if (exists != null) {
            selectedItems.remove(exists);
        }

        selectedItems.add(item);
        notifyDataSetChanged();
    }

    public void putSelectedImage(ImageItem item) {
        if (item != null) {
            selectedImages.put(item.image.getDataPath(), item);
        }
        notifyDataSetChanged();
    }

    /**
     * The map is keyed by data path, but a caller may pass an item's path field instead. When the
     * key misses, the first value whose path equals the argument is removed by its data path.
     */
    public void removeSelectedImage(String path) {
        ImageItem item = selectedImages.get(path);
        if (item == null) {
            for (ImageItem imageItem : selectedImages.values()) {
                if (path.equals(imageItem.path)) {
                    selectedImages.remove(imageItem.image.getDataPath());
                    break;
                }
            }

        } else {
            selectedImages.remove(path);
        }

        notifyDataSetChanged();
    }

    public void setItems(ArrayList<ImageDateItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Walks items backwards so that removing index i never shifts an index still to be visited.
     * Rows are matched by itemId, not by data path.
     */
    public void removeSelectedFromItems() {
        if (!items.isEmpty() && !selectedItems.isEmpty()) {
            for (int i = items.size() - 1; i >= 0; i--) {
                for (ImageDateItem selectedItem : selectedItems) {
                    if (items.get(i).itemId == selectedItem.itemId) {
                        items.remove(i);
                        break;
                    }
                }
            }

            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_material_manage_item, parent, false);
        return new PhotoItemHolder(view);
    }

    private void dispatchItemClick(int position, ImageItem imageItem, View v) {
        if (listener != null) {
            listener.onItemClicked(position, imageItem);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindPhotoItem(holder, position);
    }

    public void bindPhotoItem(RecyclerView.ViewHolder holder, int position) {
        PhotoItemHolder photoHolder = (PhotoItemHolder) holder;

        // The item root must be a PreviewFrameLayout inside a GridLayoutManager; setting the
        // aspect ratio to 1.0 makes every cell square.
        PreviewFrameLayout layoutPreview = (PreviewFrameLayout) photoHolder.itemView;
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) layoutPreview.getLayoutParams();

        layoutPreview.setAspectRatio(1.0);

        // A new handler per bind fixes the click position to this bind; the same handler serves
        // both the badge and the whole cell.
        ItemClickListener listener = new ItemClickListener();
        photoHolder.selectView.setOnClickListener(listener);
        photoHolder.itemView.setOnClickListener(listener);
        listener.setPosition(position);

        ImageItem imageItem = null;
        ImageDateItem dateItem = items.get(position);
        if (dateItem != null) {
            imageItem = dateItem.imageItem;
        }

        ImageView img = photoHolder.thumbnail;
        if (imageItem != null) {
            if (selectMode == 2) {
                photoHolder.clipClickLayout.setVisibility(View.GONE);
                photoHolder.selectView.setVisibility(View.VISIBLE);

                // Mode 2 reads the pick state and the number from selectedItems alone, with no
                // call to the listener.
                boolean isSelected = findSelectedByPath(imageItem.image.getDataPath()) != null;
                photoHolder.selectView.setSelected(isSelected);

                int number = getSelectionNumber(imageItem.image.getDataPath());
                if (number == 0) {
                    photoHolder.selectView.setText("");
                } else {
                    photoHolder.selectView.setText(String.valueOf(number));
                }

            } else {
                photoHolder.clipClickLayout.setVisibility(View.VISIBLE);
                ImageItem finalImageItem = imageItem;
                // The clip button reports its position and image through onItemClicked without
                // changing any pick.
                photoHolder.clipClickLayout.setOnClickListener(v -> dispatchItemClick(position, finalImageItem, v));

                photoHolder.selectView.setVisibility(View.VISIBLE);

                ImageItem item = selectedImages.get(imageItem.image.getDataPath());
                photoHolder.selectView.setSelected(item != null);

                // In mode 1 the badge number and clip tint come from the listener, while the
                // badge's selected state comes from selectedImages.
                int number = this.listener.getItemNumber(imageItem.imageItemKey);

                if (number == 0) {
                    photoHolder.selectView.setText("");
                } else {
                    photoHolder.selectView.setText(String.valueOf(number));
                }

                if (this.listener.isItemSelected(imageItem.imageItemKey)) {
                    DrawableTints.tintImageViewRes(photoHolder.clipClickView, R.color.c5);
                } else {
                    DrawableTints.tintImageViewRes(photoHolder.clipClickView, R.color.white);
                }
            }

            if (imageItem.image.isValid()) {
                if (imageItem.image instanceof IVideo) {
                    // Sizes the load from the thumbnail's current width and height, which are zero
                    // before the view is first laid out.
                    ImageShow.getInstance().loadFileResized(context, imageItem.image.getDataPath(), img, ImageDefaults.createDefaultDrawable(context), 0, img.getWidth(), img.getHeight());
                } else {
                    ImageShow.getInstance().loadSizedWithPlaceholder(this.context, imageItem.image.getDataPath(), img, img.getWidth(), img.getHeight(), ImageDefaults.createDefaultDrawable(this.context));
                }
            } else {
                if (imageItem.image instanceof IVideo) {
                    img.setImageResource(R.drawable.gallery_video_failed);
                } else {
                    img.setImageResource(R.drawable.gallery_image_failed);
                }
            }

            if (imageItem.image instanceof IVideo) {
                photoHolder.maskView.setVisibility(View.VISIBLE);
                photoHolder.durationView.setVisibility(View.VISIBLE);

                // Falls back to the item's own duration when the video reports 0.
                int duration = (int) ((IVideo) imageItem.image).getDuration();
                if (duration == 0) {
                    duration = (int) imageItem.duration;
                }
                photoHolder.durationView.setText(TimeFormatter.formatDuration(duration));
            } else {
                photoHolder.maskView.setVisibility(View.GONE);
                photoHolder.durationView.setVisibility(View.GONE);
                photoHolder.durationView.setText(null);
            }
        } else {
            // An entry with no image shows only the mask, with no picture, badge, clip button or
            // duration.
            photoHolder.clipClickLayout.setVisibility(View.GONE);
            photoHolder.maskView.setVisibility(View.VISIBLE);
            photoHolder.selectView.setVisibility(View.GONE);
            img.setImageDrawable(null);
            photoHolder.durationView.setVisibility(View.GONE);
        }

        if (position == getItemCount() - 1) {
            // Both branches reset the bottom margin on the cell's grid layout params and apply the
            // params again.
            GridLayoutManager.LayoutParams param = (GridLayoutManager.LayoutParams) layoutPreview.getLayoutParams();
            param.bottomMargin = DisplayUtil.dpToPx(0.0F);
            photoHolder.itemView.setLayoutParams(layoutParams);
        } else {
            GridLayoutManager.LayoutParams param = (GridLayoutManager.LayoutParams) layoutPreview.getLayoutParams();
            param.bottomMargin = 0;
            photoHolder.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Holds the position captured at bind time; it is correct only until the data changes and the
     * grid is rebound.
     */
    public class ItemClickListener implements View.OnClickListener {
        public int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A null entry or one with no image shows a tip and is removed from items. The
            // listener hears of it only when the entry itself exists, since its itemId is needed.
            ImageDateItem item = items.get(position);
            if (item == null || item.imageItem == null) {
                ToastUtil.showText(context.getString(R.string.library_txt_tips3));

                items.remove(position);
                notifyDataSetChanged();

                if (listener != null && item != null) {

                    listener.onItemRemoved(item.itemId);
                }

                return;
            }

            // The new state is the opposite of the stored pick state, not of the clicked view's
            // own selected flag, so a clicked cell and its badge cannot drift apart.
            boolean wasSelected = selectMode == 1
                    ? selectedImages.containsKey(item.imageItem.image.getDataPath())
                    : findSelectedByPath(item.imageItem.image.getDataPath()) != null;
            v.setSelected(!wasSelected);
            if (selectMode == 1) {
                if (v.isSelected()) {
                    selectedImages.put(item.imageItem.image.getDataPath(), item.imageItem);
                } else {
                    if (v instanceof TextView) {
                        ((TextView) v).setText("");
                    }
                    // On unpick, the row's imageItem is replaced by the instance that was stored,
                    // so the listener receives the same object it was handed when the item was
                    // picked.
                    ImageItem imageItem = selectedImages.get(item.imageItem.image.getDataPath());
                    selectedImages.remove(item.imageItem.image.getDataPath());
                    if (imageItem != null) {
                        item.imageItem = imageItem;
                    }
                    // A mode 1 pick triggers no redraw here, while an unpick does, to clear the
                    // badge numbers the listener supplies.
                    notifyDataSetChanged();
                }

                if (listener != null) {

                    listener.onImageSelected(item.imageItem, v.isSelected());
                }
            } else {
                // addSelectedItem and removeSelectedByPath each redraw, and the listener is told
                // before the final redraw.
                if (v.isSelected()) {
                    addSelectedItem(item);
                } else {
                    if (v instanceof TextView) {
                        ((TextView) v).setText("");
                    }
                    removeSelectedByPath(item.imageItem.image.getDataPath());
                }

                if (listener != null) {
                    listener.onSelectionChanged();
                }

                notifyDataSetChanged();
            }
        }
    }
}
