/*
 * Feeds a RecyclerView grid of dated media rows, where each header row is followed by photo or
 * video rows. setData keeps the full list in sourceItems, and refreshItems derives the shown items
 * from it, keeping every header but at most three media rows after each one. Selection lives in
 * selectedMap, keyed by the media's data path. Taps on a cell toggle that map and report to the
 * ListItemListener, which in turn supplies the order number and highlight state used while
 * binding. Removing an unusable entry edits sourceItems and rebuilds items, so later positions
 * shift after each removal.
 */
package com.cylerix.media.material.adapter;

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

import com.cylerix.R;
import com.cylerix.core.gallery.IVideo;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.model.ImageDateItem;
import com.cylerix.model.ImageItem;
import com.cylerix.view.PreviewFrameLayout;
import com.syvitia.imageshow.ImageShow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.editor.log.DisplayUtil;
import app.permission.TimeFormatter;
import app.permission.ToastUtil;
import app.ui.res.DrawableTints;
import app.ui2.ImageDefaults;

public class MaterialManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public Context                   context;
    public ListItemListener          listener;
    /**
     * Full list as given to setData; items is rebuilt from it, so a removal must happen here to
     * survive the next refresh.
     */
    public ArrayList<ImageDateItem>          sourceItems    = new ArrayList<>();
    /**
     * Maps image.getDataPath() to the selected item; both binding and the click listener read it
     * to decide a cell's selected state.
     */
    public HashMap<String, ImageItem> selectedMap    = new HashMap<>();

    /**
     * Rows actually shown; every position used by the adapter and its click listeners indexes into
     * this list, not sourceItems.
     */
    public ArrayList<ImageDateItem> items = new ArrayList<>();

    public MaterialManageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the index of the first media row, or -1 when items is empty or holds only headers;
     * for example [header, photo, photo] gives 1.
     */
    public int findFirstPhotoIndex() {
        if(null != items && !items.isEmpty()) {
            for(int i=0;i<items.size();i++) {
                ImageDateItem imageDateItem = items.get(i);
                if(imageDateItem.type == 2) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Each row is matched by imageItemKey equal to the path's String.hashCode() or by an exact
     * path match, both checked before moving on; headers without an imageItem are skipped, and a
     * null or empty path returns null at once.
     */
    public ImageItem findImageItem(String selImagePath) {
        if(TextUtils.isEmpty(selImagePath)) {
            return null;
        }
        for(ImageDateItem imageDateItem : items) {
            if(imageDateItem.imageItem == null) {
                continue;
            }
            if(imageDateItem.imageItem.imageItemKey == selImagePath.hashCode()) {
                return imageDateItem.imageItem;
            }
            if(!TextUtils.isEmpty(imageDateItem.imageItem.path) && imageDateItem.imageItem.path.equals(selImagePath)) {
                return imageDateItem.imageItem;
            }
        }
        return null;
    }

    /**
     * Reads the shown row first, then deletes the first media entry in sourceItems with the same
     * nonzero itemId, so a row whose itemId is 0 is never removed; rebuilding items then renumbers
     * all later positions.
     */
    public void removeSourceItem(int position) {
        ImageDateItem imageDateItem = items.get(position);
        if(null == sourceItems || sourceItems.isEmpty()) {
            return;
        }
        for(ImageDateItem sourceImageDateItem : sourceItems) {
            if(sourceImageDateItem.type != 2) {
                continue;
            }
            if(sourceImageDateItem.itemId != 0 && sourceImageDateItem.itemId == imageDateItem.itemId) {
                // The break right after the removal keeps the for-each from advancing its iterator
                // over the changed list, which would throw ConcurrentModificationException.
                sourceItems.remove(sourceImageDateItem);
                break;
            }
        }
        refreshItems(sourceItems);
    }

    /**
     * mediaObject is not read, and a null imageItem still triggers a full rebind.
     */
    public void putSelected(ImageItem imageItem, MediaObject mediaObject) {
        if(null != imageItem) {
            selectedMap.put(imageItem.image.getDataPath(), imageItem);
        }
        notifyDataSetChanged();
    }

    public void setListener(ListItemListener listener) {
        this.listener = listener;
    }

    /**
     * selImagePath must be non-null. It is tried first as a map key (a data path); on a miss, the
     * values are scanned for an item whose path field equals it, and that item is removed under
     * its data-path key. Either way every row is rebound.
     */
    public void removeSelected(String selImagePath) {
        ImageItem selItem = selectedMap.get(selImagePath);
        if(null == selItem) {
            Iterator<ImageItem> itemIterator = selectedMap.values().iterator();
            ImageItem imageItem = null;
            while (itemIterator.hasNext()) {
                ImageItem next = itemIterator.next();
                if(selImagePath.equals(next.path)) {
                    imageItem = next;
                    break;
                }
            }
            if(null != imageItem) {
                selectedMap.remove(imageItem.image.getDataPath());
            }
        }
        else {
            selectedMap.remove(selImagePath);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return null != items ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the stored type unchanged; onCreateViewHolder only builds holders for 1 and 2,
        // and refreshItems drops every other type beforehand.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each bind creates a fresh DateClickListener holding this position, so a header tap
        // resolves items at that index.
        if (getItemViewType(position) == 1) {
            PhotoDateHolder rh = (PhotoDateHolder) holder;
            rh.date.setText(items.get(position).date);
            // The count comes from the data as given and is not recomputed from the rows trimmed
            // by refreshItems.
            rh.count.setText(items.get(position).count + "");
            DateClickListener clickListener = new DateClickListener();
            clickListener.setPosition(position);
            rh.nameLayout.setOnClickListener(clickListener);
        } else if (getItemViewType(position) == 2) {
            bindPhotoItem(holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // type 1 为日期标题，type 2 为图片/视频
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_material_manage_list_date_item,
                    parent, false);
            holder = new PhotoDateHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_material_manage_item,
                    parent, false);
            holder = new PhotoItemHolder(view);
        }
        return holder;
    }

    /**
     * Fills a media cell: square aspect ratio, click handling, selection badge, thumbnail or
     * failure image, and video duration. A row without an imageItem gets an empty masked cell with
     * no badge or clip control.
     */
    public void bindPhotoItem(RecyclerView.ViewHolder h, int position) {
        //  设置布局宽高比
        PhotoItemHolder rh = (PhotoItemHolder) h;
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) ((PreviewFrameLayout) rh.itemView).getLayoutParams();
        ((PreviewFrameLayout) rh.itemView).setAspectRatio(1D);
        if (getItemViewType(position) == 2) {
            //  设置触发
            ItemClickListener itemListener = new ItemClickListener();
            // One listener instance serves both the badge and the whole cell, so onClick receives
            // different views; only the badge is a TextView, whose text is cleared on deselection.
            rh.select.setOnClickListener(itemListener);
            h.itemView.setOnClickListener(itemListener);
            itemListener.setPosition(position);
        } else {
            rh.select.setOnClickListener(null);
        }

        ImageDateItem imageDateItem = items.get(position);
        ImageItem imageItem = null;
        if (imageDateItem != null) {
            imageItem = imageDateItem.imageItem;
        }

        ImageView ivThumbnil = rh.thumbnail;

        if (imageItem != null) {
            rh.clipLayout.setVisibility(View.VISIBLE);
            final ImageItem showImageItem = imageItem;
            rh.clipLayout.setOnClickListener(v -> onClipClicked(position, showImageItem, v));
            rh.select.setVisibility(View.VISIBLE);
            // The badge's selected state comes from selectedMap, while its number comes from the
            // listener; a sequence of 0 leaves the badge blank.
            rh.select.setSelected(selectedMap.get(imageItem.image.getDataPath()) != null);
            // setListener must run before the first bind, because listener is called here without
            // a null check.
            final int sequence = listener.getSelectNumber(imageItem.imageItemKey);
            if (sequence == 0) {
                rh.select.setText( "");
            } else {
                rh.select.setText(String.valueOf(sequence));
            }

            if (listener.isHighlighted(imageItem.imageItemKey)) {
                DrawableTints.tintImageViewRes(rh.clipClick, R.color.c5);
            } else {
                DrawableTints.tintImageViewRes(rh.clipClick, R.color.white);
            }

            // Valid media load at the view's current size with a default placeholder; videos use
            // loadFileResized and stills use loadSizedWithPlaceholder, while invalid media get a
            // fixed failure drawable.
            if (imageItem.image.isValid()) {
                if(imageItem.image instanceof IVideo) {
                    ImageShow.getInstance().loadFileResized(context, imageItem.image.getDataPath(), ivThumbnil, ImageDefaults.createDefaultDrawable(context), 0, ivThumbnil.getWidth(), ivThumbnil.getHeight());
                }
                else {
                    ImageShow.getInstance().loadSizedWithPlaceholder(context,
                            imageItem.image.getDataPath(),
                            ivThumbnil,
                            ivThumbnil.getWidth(),
                            ivThumbnil.getHeight(),
                            ImageDefaults.createDefaultDrawable(context));
                }
            } else {
                if(imageItem.image instanceof IVideo) {
                    ivThumbnil.setImageResource(R.drawable.gallery_video_failed);
                }
                else {
                    ivThumbnil.setImageResource(R.drawable.gallery_image_failed);
                }
            }


            if (imageItem.image instanceof IVideo) {
                rh.mask.setVisibility(View.VISIBLE);
                rh.videoDuration.setVisibility(View.VISIBLE);
                // The media object's duration is truncated to int; when that gives 0, the
                // ImageItem's own duration is shown instead.
                int dur = (int) ((IVideo) imageItem.image).getDuration();
                if (dur == 0) {
                    dur = (int) imageItem.duration;
                }
                rh.videoDuration.setText(TimeFormatter.formatDuration(dur));
            } else {
                rh.mask.setVisibility(View.GONE);
                rh.videoDuration.setVisibility(View.GONE);
                // Holders are recycled, so clearing the text stops a former video cell from
                // keeping its old duration.
                rh.videoDuration.setText(null);
            }
        } else {
            // Every visible part is reset here because a recycled holder may still show a previous
            // item's thumbnail, badge or duration.
            rh.mask.setVisibility(View.VISIBLE);
            rh.clipLayout.setVisibility(View.GONE);
            rh.select.setVisibility(View.GONE);
            ivThumbnil.setImageDrawable(null);
            rh.videoDuration.setVisibility(View.GONE);
        }


        // 设置最后一项的底部margin
        if (position == getItemCount() - 1) {
            // The margin is written on every bind so a recycled holder never keeps a value set for
            // another position; the root view must be a PreviewFrameLayout in a GridLayoutManager.
            lp = (GridLayoutManager.LayoutParams) ((PreviewFrameLayout) rh.itemView).getLayoutParams();
            lp.bottomMargin = DisplayUtil.dpToPx(0F);
            rh.itemView.setLayoutParams(lp);
        } else {
            lp = (GridLayoutManager.LayoutParams) ((PreviewFrameLayout) rh.itemView).getLayoutParams();
            lp.bottomMargin = 0;
            rh.itemView.setLayoutParams(lp);
        }
    }

    /**
     * v is not used, and the tap is dropped when no listener is set.
     */
    private void onClipClicked(int position, ImageItem showImageItem, View v) {
        if(null != listener) {
            listener.onClipClicked(position, showImageItem);
        }
    }

    /**
     * Copies list into sourceItems, then builds items from list itself; later changes to the
     * caller's list do not reach the adapter until setData is called again.
     */
    public void setData(ArrayList<ImageDateItem> list) {
        sourceItems.clear();
        sourceItems.addAll(list);
        refreshItems(list);
    }

    /**
     * Works in one pass: each header resets a counter, each media row increments it, and only rows
     * counted 1 to 3 are kept. For example, [H, p1, p2, p3, p4, H, p5] yields [H, p1, p2, p3, H,
     * p5]. Media rows before any header are capped at three the same way, and other types are
     * dropped without touching the counter.
     */
    public void refreshItems(ArrayList<ImageDateItem> list) {
        this.items.clear();
        int leaveCount = 0;
        for (ImageDateItem item : list) {
            if (item.type == 1) {
                this.items.add(item);
                leaveCount = 0;
                continue;
            } else if (item.type == 2) {
                leaveCount++;
            } else {
                continue;
            }

            if (leaveCount > 3) { // 每个日期下最多显示3项
                continue;
            }
            this.items.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the position from the last bind and indexes items directly; every data change here
     * calls notifyDataSetChanged, which rebinds and refreshes the position.
     */
    public class ItemClickListener implements View.OnClickListener {
        public int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ImageDateItem imageDateItem = items.get(position);
            if (imageDateItem != null && imageDateItem.imageItem != null) {
                // selectedMap, keyed by the image's data path, is the source of truth here, and the
                // clicked view's selected state is set to the toggled value.
                v.setSelected(!selectedMap.containsKey(imageDateItem.imageItem.image.getDataPath()));
                // Only deselection forces a full rebind, so other cells renumber their badges; on
                // selection just this view changes.
                if(v.isSelected()) {
                    selectedMap.put(imageDateItem.imageItem.image.getDataPath(), imageDateItem.imageItem);
                }
                else {
                    if(v instanceof TextView) {
                        ((TextView) v).setText("");
                    }
                    ImageItem selItem = selectedMap.get(imageDateItem.imageItem.image.getDataPath());
                    selectedMap.remove(imageDateItem.imageItem.image.getDataPath());
                    if (null != selItem) {
                        // The map's stored instance replaces the row's imageItem, so the listener
                        // receives the same object that was selected earlier.
                        imageDateItem.imageItem = selItem;
                    }
                    notifyDataSetChanged();
                }
                if(null != listener) {
                    listener.onItemSelected(imageDateItem.imageItem, v.isSelected());
                }
            }
            else {
                // A row without an imageItem is treated as unusable: a tip is shown, the row is
                // removed from sourceItems, and the listener receives its itemId.
                ToastUtil.showText(context.getString(R.string.library_txt_tips3));
                removeSourceItem(position);
                notifyDataSetChanged();
                if(null != listener) {
                    listener.onItemRemoved(imageDateItem.itemId);
                }
            }
        }
    }

    /**
     * Reports the header row at the bound position; headers carry no selection state of their own.
     */
    public class DateClickListener implements View.OnClickListener {
        public int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ImageDateItem imageDateItem = items.get(position);
            if(null == imageDateItem) {
                return;
            }
            if(null != listener) {
                listener.onDateClicked(imageDateItem);
            }
        }
    }

    /**
     * No notifyDataSetChanged here, so cells keep their selected look until the next rebind.
     */
    public void clearSelected() {
        selectedMap.clear();
    }


    /**
     * getSelectNumber and isHighlighted are queried during binding with the item's imageItemKey;
     * the other callbacks fire on user actions.
     */
    public interface ListItemListener {
        void onClipClicked(int position, ImageItem imageItem);
        void onItemSelected(ImageItem imageItem, boolean isSelected);
        void onDateClicked(ImageDateItem imageDateItem);
        void onItemRemoved(long itemId);

        int getSelectNumber(int imageItemKey);

        boolean isHighlighted(int imageItemKey);
    }

    /**
     * Lookups run once per holder and are reused on every rebind, so the item layout must contain
     * all six ids.
     */
    public static class PhotoItemHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView  select;
        public FrameLayout clipLayout;
        public ImageView clipClick;
        public TextView  videoDuration;

        public ImageView mask;

        public PhotoItemHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivPhotoListThumbnail);
            select = itemView.findViewById(R.id.tvSelect);
            videoDuration = itemView.findViewById(R.id.ivVideoDur);
            clipClick = itemView.findViewById(R.id.ivClipClick);
            clipLayout = itemView.findViewById(R.id.flClipClick);
            mask = itemView.findViewById(R.id.ivMask);
        }
    }

    /**
     * nameLayout receives the tap that reports the header row, while date and count only display
     * the row's values.
     */
    public static class PhotoDateHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public TextView count;
        public LinearLayout nameLayout;

        public PhotoDateHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.tvFileName);
            count = itemView.findViewById(R.id.tvFileCount);
            nameLayout = itemView.findViewById(R.id.llFileName);
        }
    }

}
