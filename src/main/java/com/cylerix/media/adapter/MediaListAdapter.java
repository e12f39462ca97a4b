/*
 * Backs a picker grid of media rows, each an ImageDateItem whose type picks the layout: 0 header,
 * 1 date title, 2 photo or video cell, 3 footer. setItems copies rows in, may wrap them with a
 * header and footer, and rebuilds dateTitles and sectionRatios, which fast scroll reads through
 * getTexts, getScales and getSectionTitle. Selection lives in selectedItems, keyed by the media
 * data path. bindPhotoItem draws each cell from that map and from the SelectListener flags, and
 * PositionClickListener toggles the selection and reports back. A listener must be set before
 * media or header rows are created or bound, because those paths call it without a null check.
 */
package com.cylerix.media.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.core.gallery.IVideo;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.framework.adapter.DefaultRecyclerViewHolder;
import com.cylerix.media.extract.SelectExtractMusicMediaActivityFromMain;
import com.cylerix.model.ImageDateItem;
import com.cylerix.model.ImageItem;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.widgets.fastscroll.SectionTitleProvider;
import com.google.android.gms.common.api.GoogleApiClient;
import com.syvitia.imageshow.ImageShow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.editor.log.FileUtils2;
import app.editor.host.TextAndScaleSource;
import app.model.info.ImageMediaPair;
import app.media.EditorUtils;
import app.ui.res.DrawableTints;
import app.ui2.ImageDefaults;
import app.permission.TimeFormatter;
import app.editor.log.DisplayUtil;
import com.bumptech.glide.Glide;

import pl.droidsonroids.gif.GifImageView;

public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionTitleProvider, TextAndScaleSource {

    /**
     * Callback that supplies display flags and receives selection and clip events. bindPhotoItem
     * and header creation dereference it directly.
     */
    public SelectListener listener;
    public ArrayList<ImageDateItem> items;
    /**
     * Selected items keyed by image.getDataPath(). A cell counts as selected exactly when its data
     * path is a key here.
     */
    public HashMap<String, ImageItem> selectedItems = new HashMap<>();
    /**
     * Paths that get the material input badge while the listener reports material input mode.
     * setSelectedPaths replaces the reference instead of copying into it, so the caller's set is
     * the one read on later binds.
     */
    public Set<String> selectedPaths = new HashSet<>();
    public Context context;
    /**
     * One title per date section, in list order. findSectionIndex maps rows to indexes in this
     * list by comparing the row's date string.
     */
    public List<String> dateTitles = new ArrayList<>();
    /**
     * Start of each date section as a fraction of the total row count, rebuilt by
     * computeSectionRatios.
     */
    public List<Float> sectionRatios = new ArrayList<>();
    /**
     * Position of the last handled tap, shared by every PositionClickListener. Each rebind creates
     * new listeners, so keeping this here lets the one-second guard survive a rebind.
     */
    private int lastClickPosition = -1;
    /**
     * Time of that tap, in milliseconds since the epoch.
     */
    private long lastPositionClickTime;

    /**
     * Starts with an empty row list, so getItemCount returns 0 until setItems runs.
     */
    public MediaListAdapter(Context context, boolean vertical) {
        this.context = context;
        items=new ArrayList<>();
    }

    /**
     * Returns the live list, which setItems clears and refills in place, so whoever holds this
     * reference sees later updates.
     */
    @Override
    public List<String> getTexts() {
        return dateTitles;
    }

    /**
     * Also live: computeSectionRatios clears and refills this same list.
     */
    @Override
    public List<Float> getScales() {
        return sectionRatios;
    }

    /**
     * Adds or replaces the selection entry for the item's data path. A null item only triggers a
     * full rebind.
     */
    public void onImageUpdated(ImageItem imageItem, MediaObject object) {
        if (imageItem != null)
            selectedItems.put(imageItem.image.getDataPath(), imageItem);
        notifyDataSetChanged();
    }

    public void onRelease() {
    }

    /**
     * 计算 fastscroll 各个 section 的相对位移大小.
     */
    public final void computeSectionRatios() {
        // Each date row at index i adds i / size. Example: 10 rows with date rows at 1 and 5 give
        // 0.1 and 0.5. Null rows are skipped, and an empty list leaves the ratios empty. The size
        // includes header and footer rows, which shifts every ratio.
        int size = items.size();
        sectionRatios.clear();
        for (int i = 0; i < items.size(); i++) {
            // only date title rows (type 1) start a section
            if (items.get(i)==null||items.get(i).type != 1) {
                continue;
            }

            sectionRatios.add(i / (size * 1.0f));
        }
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedPaths(Set<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    /**
     * Rebuilds the selection from scratch. An entry is skipped when the pair or its item is null
     * or the item's path is empty, yet the kept ones are keyed by image.getDataPath(), not by
     * path. A null or empty list clears every selection.
     */
    public void setSelection(List<ImageMediaPair> value) {
        selectedItems.clear();
        if (value != null && !value.isEmpty()) {
            for (ImageMediaPair pair : value) {
                if (pair != null && pair.getImageItem() != null) {
                    if (!TextUtils.isEmpty(pair.getImageItem().path)) {
                        selectedItems.put(pair.getImageItem().image.getDataPath(), pair.getImageItem());
                    }
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Accepts either key form. A direct hit on the data-path key is removed; otherwise the first
     * item whose path field equals mediaPath is removed under its data-path key. The break ends
     * iteration right after the removal, avoiding a ConcurrentModificationException from the
     * values view. On that fallback mediaPath must be non-null, since equals is called on it.
     */
    public void removeSelection(String mediaPath) {
        ImageItem imageItem = selectedItems.get(mediaPath);
        if (null == imageItem) {
            Collection<ImageItem> values = selectedItems.values();
            for (ImageItem item : values) {
                if (mediaPath.equals(item.path)) {
                    selectedItems.remove(item.image.getDataPath());
                    break;
                }
            }
        } else {
            selectedItems.remove(mediaPath);
        }
        notifyDataSetChanged();
    }


    /**
     * Counts header, footer and date rows too, not only media cells.
     */
    @Override
    public int getItemCount() {
        if(items!=null){
            return items.size();
        }else{
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        ImageDateItem imageDateItem = items.get(position);
        if (imageDateItem == null) {
            // a missing entry is shown as a photo cell
            return 2;
        } else {
            return imageDateItem.type;
        }

    }

    /**
     * A -1 from findSectionIndex (no date row at or above the position, or no matching title)
     * falls back to the first title. Exceptions, such as a null row reached inside
     * findSectionIndex, are logged and give "".
     */
    @Override
    public String getSectionTitle(int position) {
        if (dateTitles.isEmpty()) {
            return "";
        }

        try {
            int ret = findSectionIndex(position);
            if (ret >= dateTitles.size()) {
                return dateTitles.get(dateTitles.size() - 1);
            } else if (ret < 0) {
                return dateTitles.get(0);
            }
            return dateTitles.get(ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // index in dateTitles of the date row that the given position belongs to, or -1
    public final int findSectionIndex(int pos) {
        // A position at or past the end gives -1. A date row is matched by its own date text; any
        // other row walks back to the nearest date row at or above it and uses that row's date.
        // The first non-empty equal title wins, so two sections with the same date both map to the
        // first index. Example: rows [header, date "May 1", photo, photo] with titles ["May 1"]
        // map position 3 to 0. Position 0 has no date row at or above it and gives -1.
        if (pos >= items.size()) {
            return -1;
        }
        if (items.get(pos).type == 1) {
            if (dateTitles.isEmpty()) {
                return -1;
            } else {
                for (int i = 0; i < dateTitles.size(); i++) {
                    if (!TextUtils.isEmpty(dateTitles.get(i)) && dateTitles.get(i).equals(items.get(pos).date)) {
                        return i;
                    }
                }
                return -1;
            }
        } else {
            int datePos = -1;
            for (int i = pos; i >= 0; i--) {
                if (items.get(i).type == 1) {
                    datePos = i;
                    break;
                }
            }
            if (datePos == -1) {
                return -1;
            }
            for (int i = 0; i < dateTitles.size(); i++) {
                if (!TextUtils.isEmpty(dateTitles.get(i)) && dateTitles.get(i).equals(items.get(datePos).date)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Only date rows and media rows are bound. Header and footer rows keep the views set up in
     * onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            ((PhotoDateHolder) holder).dateText.setText(items.get(position).date);
        } else if (getItemViewType(position) == 2) {
            bindPhotoItem(holder, position);
        }
    }

    /**
     * 绑定照片数据
     */
    public void bindPhotoItem(RecyclerView.ViewHolder holder, int position) {
        // The cell is forced square. Every bind attaches new click listeners holding this
        // position, so a recycled holder never reports the position it had before. Inside the type
        // check, listener names the local PositionClickListener; after that block, listener again
        // means the adapter's SelectListener.
        PhotoItemHolder itemHolder = (PhotoItemHolder) holder;
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) ((PreviewFrameLayout) holder.itemView).getLayoutParams();
        ((PreviewFrameLayout) holder.itemView).setAspectRatio(1.0);
        if (getItemViewType(position) == 2) {
            PositionClickListener listener = new PositionClickListener();
            itemHolder.selectView.setOnClickListener(listener);
            listener.setPosition(position);
        } else {
            itemHolder.selectView.setOnClickListener(null);
        }

        ImageItem imageItem = null;
        ImageDateItem imageDateItem = items.get(position);
        if (imageDateItem != null) {
            imageItem = imageDateItem.imageItem;
        }
        // Reset on each bind so a recycled cell does not keep the overlay. Below, it is shown
        // again only for media shorter than the listener's minimum duration.
        itemHolder.noSelect.setVisibility(View.GONE);
        GifImageView imageView = itemHolder.thumbnail;
        // In tap-to-select mode the thumbnail itself toggles selection and the badge is hidden.
        // Otherwise the badge's visibility follows isSelectVisible.
        if (listener.isItemClickSelect()) {
            itemHolder.selectView.setVisibility(View.GONE);
            PositionClickListener positionClickListener = new PositionClickListener();
            imageView.setOnClickListener(positionClickListener);
            positionClickListener.setPosition(position);
        } else {
            itemHolder.selectView.setVisibility(listener.isSelectVisible() ? View.VISIBLE: View.GONE);
        }


        // The clip button shows only when clipping is both supported and enabled and material
        // input mode is off. The lambda needs finalImageItem because imageItem is reassigned above
        // and so is not effectively final.
        if (listener.isClipSupported() && listener.isClipEnabled() && !listener.isMaterialInputMode()) {
            ImageItem finalImageItem = imageItem;
            itemHolder.clipLayout.setOnClickListener(v -> notifyClipClicked(position, finalImageItem, v));
            itemHolder.clipLayout.setVisibility(View.VISIBLE);
        } else {
            itemHolder.clipLayout.setVisibility(View.GONE);
        }

        // Hidden by default. It is shown only for selectedPaths entries while in material input
        // mode.
        itemHolder.materialInput.setVisibility(View.GONE);

        if (imageItem != null) {

            if (listener.isMaterialInputMode() && selectedPaths.contains(imageItem.image.getDataPath())) {
                itemHolder.materialInput.setVisibility(View.VISIBLE);
            }

            // Selection state comes only from selectedItems. The check mark needs both a selected
            // cell and isCheckMarkEnabled.
            itemHolder.selectView.setSelected(selectedItems.get(imageItem.image.getDataPath()) != null);
            if (itemHolder.selectView.isSelected() && listener.isCheckMarkEnabled()) {
                itemHolder.check.setVisibility(View.VISIBLE);
            } else {
                itemHolder.check.setVisibility(View.GONE);
            }

            // A non-zero index is shown as the order number, so 3 shows "3". 0 leaves the badge
            // empty.
            int selectIndex = listener.getSelectIndex(imageItem.imageItemKey);

            if (selectIndex == 0) {
                itemHolder.selectView.setText("");
            } else {
                itemHolder.selectView.setText(String.valueOf(selectIndex));
            }

            // Confirmed items tint the clip icon with R.color.c5 and all others white. The tint is
            // set on every bind so a recycled cell does not inherit it.
            boolean confirmed = listener.isConfirmed(imageItem.imageItemKey);
            if (confirmed) {
                DrawableTints.tintImageViewRes(itemHolder.clipClick, R.color.c5);
            } else {
                DrawableTints.tintImageViewRes(itemHolder.clipClick, R.color.white);
            }

            // Valid videos load through loadFileResized, .gif and .webp files try an animated
            // drawable, and other images load with a placeholder, all sized to the view's current
            // width and height. Invalid media get the failure drawable for their kind.
            if (imageItem.image.isValid()) {
                if (imageItem.image instanceof IVideo) {
                    ImageShow.getInstance().loadFileResized(context, imageItem.image.getDataPath(), imageView, ImageDefaults.createDefaultDrawable(context), 0, imageView.getWidth(), imageView.getHeight());
                } else {
                    if (!TextUtils.isEmpty(imageItem.image.getDataPath()) && (imageItem.image.getDataPath().endsWith(".gif") || imageItem.image.getDataPath().endsWith(".webp"))) {
                        File file = new File(imageItem.image.getDataPath());
                        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes. Any exception from the
                        // size check or from GifDrawable falls back to loadSizedWithPlaceholder.
                        try {
                            // large animated files are loaded as a still image
                            if (FileUtils2.getFileSize(file) > 10 * 1024 * 1024) {
                                ImageShow.getInstance().loadBitmapTransformed(context, imageItem.image.getDataPath(), imageView, imageView.getWidth(), imageView.getHeight(), ImageDefaults.createDefaultDrawable(context));
                            } else {
                                pl.droidsonroids.gif.GifDrawable gifDrawable = new pl.droidsonroids.gif.GifDrawable(file);
                                // A loop count of 0 makes the GifDrawable loop without end.
                                gifDrawable.setLoopCount(0);
                                imageView.setImageDrawable(gifDrawable);
                            }
                        } catch (Exception e) {
                            ImageShow.getInstance().loadSizedWithPlaceholder(context, imageItem.image.getDataPath(), imageView, imageView.getWidth(), imageView.getHeight(), ImageDefaults.createDefaultDrawable(context));
                        }
                    } else {
                        ImageShow.getInstance().loadSizedWithPlaceholder(context, imageItem.image.getDataPath(), imageView, imageView.getWidth(), imageView.getHeight(), ImageDefaults.createDefaultDrawable(context));
                    }
                }
            } else {
                if (imageItem.image instanceof IVideo) {
                    imageView.setImageResource(R.drawable.gallery_video_failed);
                } else {
                    imageView.setImageResource(R.drawable.gallery_image_failed);
                }
            }

            // The duration comes from IVideo and falls back to imageItem.duration when that reads
            // 0. If the listener's minimum exceeds it, the no-select overlay is shown. The value
            // is divided by 1000 for display, so it is treated as milliseconds; for example, 4500
            // reaches formatSeconds as 4.5.
            if (imageItem.image instanceof IVideo) {
                itemHolder.mask.setVisibility(View.VISIBLE);
                itemHolder.videoDuration.setVisibility(View.VISIBLE);
                int duration = (int) ((IVideo) imageItem.image).getDuration();
                duration = duration == 0 ? (int) imageItem.duration : duration;
                long max = listener.getMinDuration();
                if (max > duration) {
                    itemHolder.noSelect.setVisibility(View.VISIBLE);
                }
                itemHolder.videoDuration.setText(TimeFormatter.formatSeconds(duration / 1000.0f));

            } else {
                // Clearing the duration text keeps a recycled video cell's duration from showing
                // on an image.
                itemHolder.mask.setVisibility(View.GONE);
                itemHolder.videoDuration.setVisibility(View.GONE);
                itemHolder.videoDuration.setText(null);
                // Among non-video items, only .gif paths get a duration check. Their duration
                // comes from getGifDuration and is compared with the same minimum used for videos.
                if (null != imageItem.image && !TextUtils.isEmpty(imageItem.image.getDataPath()) && imageItem.image.getDataPath().endsWith(".gif")) {
                    long gifDuration = getGifDuration(imageItem.image.getDataPath());
                    long max = listener.getMinDuration();
                    if (max > gifDuration) {
                        itemHolder.noSelect.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            // Rows without an image item show a fixed placeholder with no badge and no duration.
            itemHolder.selectView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.word_broad);
            itemHolder.videoDuration.setVisibility(View.GONE);
        }
        // params is the same object that getLayoutParams returns, so the margin edit lands on it,
        // and setLayoutParams reapplies it to request a new layout.
        if (position == getItemCount() - 1) {
            ((GridLayoutManager.LayoutParams) ((PreviewFrameLayout) holder.itemView).getLayoutParams()).bottomMargin = DisplayUtil.dpToPx(0);
            holder.itemView.setLayoutParams(params);
        } else {
            ((GridLayoutManager.LayoutParams) ((PreviewFrameLayout) holder.itemView).getLayoutParams()).bottomMargin = 0;
            holder.itemView.setLayoutParams(params);
        }
    }

    /**
     * Reads the duration through a MediaObject opened as an image and converts it with
     * EditorUtils.secondsToMillis so it can be compared with getMinDuration. It runs during
     * binding for each .gif cell.
     */
    public final long getGifDuration(String gifPath) {
        MediaObject mediaObject = new MediaObject(gifPath, MediaType.MEDIA_IMAGE_TYPE);
        long duration = EditorUtils.secondsToMillis(mediaObject.getDuration());
        return duration;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header height depends on the listener's entry type: -1 collapses viewHead to 0, 1 or 2
        // set it to 54dp, and any other value keeps the layout's height. The footer's llFoot is
        // always set to 125dp.
        RecyclerView.ViewHolder holder = null;
        // view types: 0 head, 1 date title, 2 photo, 3 bottom
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_photo_list_date_item, parent, false);
            holder = new PhotoDateHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_photo_list_item, parent, false);
            holder = new PhotoItemHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_photo_list_head_item, parent, false);
            if (listener.getEntryType() == -1) {
                View viewById = view.findViewById(R.id.viewHead);
                viewById.getLayoutParams().height = DisplayUtil.dpToPx(0);
            } else if (listener.getEntryType() == 2
                    || listener.getEntryType() == 1) {
                View viewById = view.findViewById(R.id.viewHead);
                viewById.getLayoutParams().height = DisplayUtil.dpToPx(54);
            }
            holder = new DefaultRecyclerViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_photo_list_bottom_item, parent, false);
            View viewById = view.findViewById(R.id.llFoot);
            viewById.getLayoutParams().height = DisplayUtil.dpToPx(125);
            holder = new DefaultRecyclerViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clearing the drawable and the Glide request on ivPhotoListThumbnail stops a pending load
        // from landing in the view after it is reused. Holders without that view are left alone,
        // failures are only logged, and super still runs.
        try {
            ImageView imageView = holder.itemView.findViewById(R.id.ivPhotoListThumbnail);
            if (imageView != null) {
                imageView.setImageDrawable(null);
                Glide.with(imageView.getContext()).clear(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onViewRecycled(holder);
    }

    public void setItems(ArrayList<ImageDateItem> items, List<String> dates) {
        // Header and footer are added only when the list is non-empty and its first row is
        // non-null and not already a header, so passing an already wrapped list does not add them
        // twice. They are inserted into the caller's own list. When context is a
        // SelectExtractMusicMediaActivityFromMain, neither is added. items must not be null, since
        // addAll below would throw.
        if (items != null && items.size()>0
                && items.get(0) != null && items.get(0).type != 0) {
            if (!(context instanceof SelectExtractMusicMediaActivityFromMain)) {
                ImageDateItem headItem = new ImageDateItem();
                headItem.type = 0;
                items.add(0, headItem);
                ImageDateItem bottomItem = new ImageDateItem();
                bottomItem.type = 3;
                items.add(bottomItem);
            }
        }
        // The field list is cleared and refilled in place rather than replaced, so getItems keeps
        // returning the same instance.
        this.items.clear();
        this.items.addAll(items);
        dateTitles.clear();
        // Titles passed in take precedence. Without them, titles are collected from date rows in
        // list order, matching computeSectionRatios one to one.
        if (dates == null || dates.size() == 0) {
            if (!this.items.isEmpty()) {
                for (ImageDateItem item : this.items) {
                    if ((null != item) && item.type == 1) {
                        dateTitles.add(item.date);
                    }
                }
            }
        } else {
            dateTitles.addAll(dates);
        }
        // Ratios must be recomputed after the rows change, because they divide by the new row
        // count.
        computeSectionRatios();
        notifyDataSetChanged();
    }

    /**
     * Handles taps on a cell's select badge or thumbnail. position must be set right after
     * construction, and it is checked against the current row list only when a tap arrives.
     */
    public class PositionClickListener implements View.OnClickListener {

        public long lastClickTime;
        public int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A tap whose row is gone, null or has no image item is dropped, so a stale position
            // after a list change does nothing.
            if (position >= getItems(MediaListAdapter.this).size()) {
                return;
            }
            // The first timing test below uses this instance's lastClickTime, which starts fresh
            // on every rebind; the second uses the adapter-wide position and time. Example: a tap
            // on position 5 triggers notifyDataSetChanged, and the new listener's lastClickTime of
            // 0 passes the first test. A second tap on 5 within 1000 ms still stops at the second
            // test.
            ImageDateItem imageItem = getItems(MediaListAdapter.this).get(position);
            if (imageItem == null || null == imageItem.imageItem) {
                return;
            }
            // ignore clicks within one second of the previous one
            if (System.currentTimeMillis() - lastClickTime < 1000
                    || (position == lastClickPosition && System.currentTimeMillis() - lastPositionClickTime < 1000)) {
                return;
            }
            // The selection, not the clicked view's own flag, decides whether this tap selects.
            v.setSelected(getSelectedItems(MediaListAdapter.this).get(imageItem.imageItem.image.getDataPath()) == null);
            // Selecting adds the item and rebinds every cell, which redraws badges and their
            // numbers. Deselecting clears this badge's number and removes the entry, without a
            // rebind here.
            if (v.isSelected()) {
                getSelectedItems(MediaListAdapter.this).put(imageItem.imageItem.image.getDataPath(), imageItem.imageItem);
                notifyDataSetChanged();
            } else {
                if (v instanceof TextView) {
                    ((TextView) v).setText("");
                }
                // On deselect the row's item is swapped for the instance held in the selection
                // under the same data path, and that instance is what the listener receives.
                ImageItem original = getSelectedItems(MediaListAdapter.this).get(imageItem.imageItem.image.getDataPath());
                getSelectedItems(MediaListAdapter.this).remove(imageItem.imageItem.image.getDataPath());
                imageItem.imageItem = original;
            }
            // The listener receives the item and its new state. Timestamps are recorded only for
            // taps that get this far.
            if (null != getListener(MediaListAdapter.this)) {
                getListener(MediaListAdapter.this).onItemSelectChanged(imageItem.imageItem, v.isSelected());
            }
            lastClickTime = System.currentTimeMillis();
            lastClickPosition = position;
            lastPositionClickTime = lastClickTime;
        }
    }

    /**
     * Holds the title text view of a date row.
     */
    public static class PhotoDateHolder extends RecyclerView.ViewHolder {
        public TextView dateText;

        public PhotoDateHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * Views of one media cell from select_photo_list_item, looked up once per holder so that
     * binding avoids repeated findViewById calls.
     */
    public static class PhotoItemHolder extends RecyclerView.ViewHolder {

        public GifImageView thumbnail;
        public TextView selectView;
        public TextView videoDuration;
        public ImageView clipClick;
        public FrameLayout clipLayout;
        public ImageView mask;
        public ImageView noSelect;
        public AppCompatImageView check;
        public TextView materialInput;

        public PhotoItemHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivPhotoListThumbnail);
            selectView = itemView.findViewById(R.id.tvSelect);
            videoDuration = itemView.findViewById(R.id.ivVideoDur);
            clipClick = itemView.findViewById(R.id.ivClipClick);
            clipLayout = itemView.findViewById(R.id.flClipClick);
            mask = itemView.findViewById(R.id.ivMask);
            noSelect = itemView.findViewById(R.id.ivNoSelect);
            check = itemView.findViewById(R.id.ivCheck);
            materialInput = itemView.findViewById(R.id.tvMaterialInput);
        }
    }

    /**
     * Reads the field once into a local and does nothing when no listener is set.
     */
    private void notifyClipClicked(int position, ImageItem imageItem, View view) {
        SelectListener listener = this.listener;
        if (null != listener) {
            listener.onClipClick(position, imageItem);
        }
    }

    /**
     * These static accessors return the live fields, not copies. PositionClickListener reaches
     * adapter state through them.
     */
    public static ArrayList<ImageDateItem> getItems(MediaListAdapter adapter) {
        return adapter.items;
    }

    public static HashMap<String, ImageItem> getSelectedItems(MediaListAdapter adapter) {
        return adapter.selectedItems;
    }

    public static SelectListener getListener(MediaListAdapter adapter) {
        return adapter.listener;
    }

    /**
     * Callbacks and display flags for the picker. While binding, the adapter reads getSelectIndex
     * (0 means no number), isConfirmed, getMinDuration (compared with durations treated as
     * milliseconds) and getEntryType (-1, 1 or 2 size the header). On taps it calls
     * onItemSelectChanged and onClipClick.
     */
    public interface SelectListener {
        void onItemSelectChanged(ImageItem imageItem, boolean selected);
        void onClipClick(int position, ImageItem imageItem);
        void onItemClick(int position, ImageItem item);
        int getSelectIndex(int imageItemKey);
        boolean isSelectVisible();
        boolean isClipSupported();
        long getMinDuration();
        boolean isItemClickSelect();
        boolean isConfirmed(int imageItemKey);
        boolean isMaterialInputMode();
        boolean isPathSelected(String path);
        boolean isClipEnabled();
        boolean isCheckMarkEnabled();
        List<ImageMediaPair> getSelectionList();
        int getEntryType();
        void setGoogleApiClient(GoogleApiClient mGoogleApiClient);
    }
}
