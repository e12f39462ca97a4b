/*
 * Shows a flat list of ImageDateItem rows in a RecyclerView grid, where each row's type picks its
 * kind: 0 head spacer, 1 date header, 2 media cell (also used for null entries) and 3 footer.
 * setDateItems loads the rows, may wrap them with head and foot rows, and rebuilds the parallel
 * section title and offset lists that the fast scroller reads through getSectionTitles,
 * getSectionOffsets and getSectionTitle. Selection is held in selectedItems, keyed by each media's
 * data path; ItemClickListener toggles it on taps, and bindPhotoItem reads it back to set the
 * selected state, check marks and counters. Most display choices come from OnItemActionListener,
 * which must be set before views are created or bound, because onCreateViewHolder and
 * bindPhotoItem call it without a null check.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.framework.adapter.DefaultRecyclerViewHolder;
import com.google.android.gms.common.api.GoogleApiClient;
import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.media.SelectExtractMusicMediaActivityFromMain;
import com.pelvovik.model.ImageDateItem;
import com.pelvovik.model.ImageItem;
import com.pelvovik.ui.widgets.fastscroll.SectionTitleProvider;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.models.MediaObject;

import i.e.a.c;
import common.core.data.file.FileUtils;
import common.core.ui.DrawableTintUtil;
import common.core.ui.res.ResourceHelper;
import common.core.ui.text.TimeFormatUtil;
import common.device.display.DensityUtils;
import common.media.scroll.SectionListProvider;
import common.media.picker.gallery.GalleryVideo;
import common.media.picker.listener.ClipClickListener;
import common.media.picker.material.MaterialItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pl.droidsonroids.gif.GifImageView;

public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionTitleProvider, SectionListProvider {
    /**
     * Source of callbacks and display settings; a head row or media cell cannot be created or
     * bound while this is null.
     */
    public OnItemActionListener listener;
    public Context mContext;
    /**
     * Rows in display order; adapter positions index this list directly.
     */
    public ArrayList<ImageDateItem> mImageItems;
    /**
     * Current selection, keyed by the media's data path with the selected ImageItem as value.
     */
    public HashMap<String, ImageItem> selectedItems = new HashMap<>();
    /**
     * Data paths that get the material-input label in material input mode; setSelectedPaths stores
     * the caller's set itself rather than a copy.
     */
    public Set<String> selectedPaths = new HashSet<>();
    /**
     * Date of each type 1 row, in list order; kept parallel to sectionOffsets.
     */
    public List<String> sectionTitles = new ArrayList<>();
    /**
     * For each type 1 row, its position divided by the row count, so each value lies in [0, 1).
     */
    public List<Float> sectionOffsets = new ArrayList<>();

    /**
     * Starts with an empty row list; rows arrive through setDateItems.
     */
    public MediaListAdapter(Context context, boolean search) {
        this.mContext = context;
        mImageItems = new ArrayList<>();
    }

    /**
     * The argument is first tried as a data path key; if that misses, the values are scanned for
     * an entry whose path field equals it, and that entry is removed by its data path, stopping at
     * the first match. The whole list is refreshed even when nothing was removed.
     */
    public void removeSelected(String item) {
        if (selectedItems.get(item) == null) {
            Iterator<ImageItem> I = selectedItems.values().iterator();
            while (I.hasNext()) {
                ImageItem item1 = I.next();
                if (item.equals(item1.path)) {
                    selectedItems.remove(item1.image.getDataPath());
                    break;
                }
            }
        } else {
            selectedItems.remove(item);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
    }

    /**
     * Replaces the whole selection; a null or empty list leaves it empty. Entries that are null,
     * lack an ImageItem or have an empty path are skipped, and two entries with the same data path
     * leave only the later one.
     */
    public void setSelectedMedia(List<MaterialItem> selectedMedias) {
        selectedItems.clear();
        if (selectedMedias != null && !selectedMedias.isEmpty()) {
            for (MaterialItem m : selectedMedias) {
                if (m != null) {
                    if (m.getImageItem() != null && !TextUtils.isEmpty(m.getImageItem().path)) {
                        selectedItems.put(m.getImageItem().image.getDataPath(), m.getImageItem());
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectedPaths(Set<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    /**
     * Wrapping happens only when the first row is not already a head row (type 0), so passing a
     * list that is already wrapped does not add a second head and foot. Example: [date, media,
     * media] becomes [head, date, media, media, foot]. The caller's list is changed in place
     * before it is copied into mImageItems.
     */
    public void setDateItems(ArrayList<ImageDateItem> dateItems, List<String> mMediaCache) {
        if (dateItems != null && dateItems.size() > 0 && dateItems.get(0) != null && dateItems.get(0).type != 0) {
            if (!(mContext instanceof SelectExtractMusicMediaActivityFromMain)) {
                ImageDateItem dateItemHead = new ImageDateItem();
                dateItemHead.type = 0;
                dateItems.add(0, dateItemHead);
                ImageDateItem dateItemFoot = new ImageDateItem();
                dateItemFoot.type = 3;
                dateItems.add(dateItemFoot);
            }
        }
        mImageItems.clear();
        mImageItems.addAll(dateItems);
        sectionTitles.clear();
        // Only date rows become titles; null rows are skipped, so titles match the rows that
        // computeSectionOffsets records.
        if (!dateItems.isEmpty()) {
            for (ImageDateItem z : mImageItems) {
                if (z != null) {
                    if (z.type == 1) {
                        sectionTitles.add(z.date);
                    }
                }
            }
        }
        computeSectionOffsets();
        notifyDataSetChanged();
    }

    /**
     * Example: five rows with date rows at positions 1 and 3 give offsets 0.2 and 0.6. The float
     * multiply avoids integer division, which would make every offset 0. An empty list leaves the
     * offsets empty.
     */
    public final void computeSectionOffsets() {
        int listSize = mImageItems.size();
        sectionOffsets.clear();
        for (int i = 0; i < mImageItems.size(); i++) {
            if (mImageItems.get(i) != null) {
                if (mImageItems.get(i).type == 1) {
                    sectionOffsets.add(i / (listSize * 1f));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mImageItems != null ? mImageItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry reports type 2, so it is bound as a media cell with no image item.
        ImageDateItem item = mImageItems.get(position);
        return item == null ? 2 : item.type;
    }

    @Override
    public String getSectionTitle(int position) {
        if (sectionTitles.isEmpty()) {
            return "";
        }
        try {
            int sectionIndex = findSectionIndex(position);
            if (sectionIndex >= sectionTitles.size()) {
                return sectionTitles.get(sectionTitles.size() - 1);
            }
            if (sectionIndex < 0) {
                return sectionTitles.get(0);
            }
            return sectionTitles.get(sectionIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A date row is matched by its own date; any other row walks backward to the nearest date row
     * above it. Example: rows [head, date "A", media, date "B", media]: position 4 walks back to 3
     * and returns 1, while position 0 finds no date row and returns -1. Matching by string means a
     * repeated date always resolves to its first title.
     */
    public final int findSectionIndex(int position) {
        if (position >= mImageItems.size()) {
            return -1;
        }
        int type = getItemViewType(position);
        if (type == 1) {
            if (sectionTitles.isEmpty()) {
                return -1;
            }
            for (int i = 0; i < sectionTitles.size(); i++) {
                if (!TextUtils.isEmpty(sectionTitles.get(i))) {
                    if (sectionTitles.get(i).equals(mImageItems.get(position).date)) {
                        return i;
                    }
                }
            }
            return -1;
        }
        //先确定当前位置在哪个section
        int sectionItemPosition = -1;
        for (int i = position; i >= 0; i--) {
            if (getItemViewType(i) == 1) {
                sectionItemPosition = i;
                break;
            }
        }
        if (sectionItemPosition != -1) {
            for (int i = 0; i < sectionTitles.size(); i++) {
                if (!TextUtils.isEmpty(sectionTitles.get(i))) {
                    if (sectionTitles.get(i).equals(mImageItems.get(sectionItemPosition).date)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public List<String> getSectionTitles() {
        return sectionTitles;
    }

    @Override
    public List<Float> getSectionOffsets() {
        return sectionOffsets;
    }

    /**
     * A new instance is made at each bind and holds that bind's adapter position; the position is
     * checked against the current row count before use.
     */
    public class ItemClickListener implements View.OnClickListener {
        public int position = 0;

        public ItemClickListener() {
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (position >= mImageItems.size()) {
                return;
            }
            ImageDateItem item = mImageItems.get(position);
            if (item != null) {
                if (item.imageItem != null) {
                    // The view's selected flag is first set to the opposite of the item's current
                    // state in selectedItems, and its new value decides whether the item is added
                    // to or removed from selectedItems, which are keyed by data path.
                    v.setSelected(selectedItems.get(item.imageItem.image.getDataPath()) == null);
                    //添加item到全部选中列表中
                    if (v.isSelected()) {
                        selectedItems.put(item.imageItem.image.getDataPath(), item.imageItem);
                    } else {
                        // On deselect, a TextView's counter text is cleared at once rather than
                        // waiting for the next bind.
                        if (v instanceof TextView) {
                            ((TextView) v).setText("");
                        }
                        // temp cannot be null here, since this branch is reached only when the
                        // data path was already in the map; the row then points at the same object
                        // that was stored as selected.
                        ImageItem temp = selectedItems.get(item.imageItem.image.getDataPath());
                        selectedItems.remove(item.imageItem.image.getDataPath());
                        item.imageItem = temp;
                        // Rebinding every cell makes the other cells read their selection numbers
                        // from the listener again; selecting does not trigger a refresh here.
                        notifyDataSetChanged();
                    }
                    // The listener is told after the map is updated and gets the view's final
                    // selected flag.
                    if (listener != null) {
                        listener.onItemSelected(item.imageItem, v.isSelected());
                    }
                }
            }
        }
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards to the listener's onItemClicked; nothing happens when no listener is set.
     */
    public void onItemClick(int position, ImageItem item, View v) {
        dispatchItemClick(position, item, v);
    }

    private void dispatchItemClick(int position, ImageItem item, View v) {
        if (listener != null) {
            listener.onItemClicked(position, item);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only date rows and media cells need data; head and foot rows are fully set up in
        // onCreateViewHolder.
        if (getItemViewType(position) == 1) {// 日期栏
            ((PhotoDateHolder) holder).dateText.setText(mImageItems.get(position).date);
        } else if (getItemViewType(position) == 2) { // 素材
            bindPhotoItem(holder, position);
        }
    }

    public void bindPhotoItem(RecyclerView.ViewHolder holder, final int position) {
        PhotoItemHolder h = (PhotoItemHolder) holder;
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) ((PreviewFrameLayout) holder.itemView).getLayoutParams();
        ((PreviewFrameLayout) holder.itemView).setAspectRatio(1.0d);
        if (this.getItemViewType(position) == 2) {
            ItemClickListener listener = new ItemClickListener();
            // The same listener serves both the select label and the whole cell, so either one
            // toggles the selection.
            h.selectText.setOnClickListener(listener);
            holder.itemView.setOnClickListener(listener);
            listener.setPosition(position);
        } else {
            h.selectText.setOnClickListener(null);
        }
        ImageDateItem item = mImageItems.get(position);
        ImageItem imageItem = null;
        if (item != null) {
            imageItem = item.imageItem;
        }
        GifImageView imageView = h.thumbnailView;
        // In click-to-select mode the label is hidden and the thumbnail gets its own toggle
        // listener.
        if (listener.isClickToSelect()) {
            h.selectText.setVisibility(View.GONE);
            ItemClickListener listener = new ItemClickListener();
            imageView.setOnClickListener(listener);
            listener.setPosition(position);
        } else {
            h.selectText.setVisibility(listener.isSelectVisible() ? View.VISIBLE : View.GONE);
        }
        // The clip button appears only when clipping is enabled and supported and the adapter is
        // not in material input mode; ClipClickListener receives imageItem even when it is null.
        if (listener.isClipEnabled() && listener.isClipSupported() && !listener.isMaterialInputMode()) {
            h.clipLayout.setOnClickListener(new ClipClickListener(this, position, imageItem));
            h.clipLayout.setVisibility(View.VISIBLE);
        } else {
            h.clipLayout.setVisibility(View.GONE);
        }
        // Reset on every bind because holders are recycled; it is shown again only for paths in
        // selectedPaths.
        h.materialInputText.setVisibility(View.GONE);
        if (imageItem != null) {
            if (listener.isMaterialInputMode() && selectedPaths.contains(imageItem.image.getDataPath())) {
                h.materialInputText.setVisibility(View.VISIBLE);
            }
            //选中状态的保存
            h.selectText.setSelected(selectedItems.get(imageItem.image.getDataPath()) != null);
            // The check mark needs both the selected state and the listener's setting.
            if (h.selectText.isSelected() && listener.isCheckMarkEnabled()) {
                h.checkView.setVisibility(View.VISIBLE);
            } else {
                h.checkView.setVisibility(View.GONE);
            }
            // 设置显示选择次数
            int index = listener.getSelectIndex(imageItem.imageItemKey);
            // The number comes from the listener by imageItemKey, not by path; 0 leaves the label
            // blank, while 3 shows "3".
            if (index == 0) {
                h.selectText.setText("");
            } else {
                h.selectText.setText(String.valueOf(index));
            }
            if (listener.isClipped(imageItem.imageItemKey)) {
                DrawableTintUtil.setTint(h.clipIcon, R.color.c5);
            } else {
                DrawableTintUtil.setTint(h.clipIcon, R.color.white);
            }
            // Valid media take one of three paths: videos, gif or webp files read by file size,
            // and all other images. Invalid media show a failure drawable chosen by media kind.
            if (imageItem.image.isValid()) {
                if (imageItem.image instanceof GalleryVideo) {
                    ImageShow.O()
                            .G(mContext,
                                    imageItem.image.getDataPath(),
                                    imageView,
                                    ResourceHelper.getPlaceholder(mContext),
                                    0,
                                    imageView.getWidth(),
                                    imageView.getHeight());
                } else if (!TextUtils.isEmpty(imageItem.image.getDataPath())
                        && (imageItem.image.getDataPath().endsWith(".gif") || imageItem.image.getDataPath().endsWith(".webp"))) {
                    File file = new File(imageItem.image.getDataPath());
                    try {
                        // Files larger than 10 MB are not decoded as animated drawables
                        if (FileUtils.getFileSize(file) > 1024 * 1024 * 10) {
                            ImageShow.O()
                                    .t(mContext,
                                            imageItem.image.getDataPath(),
                                            imageView,
                                            imageView.getWidth(),
                                            imageView.getHeight(),
                                            ResourceHelper.getPlaceholder(mContext));
                        } else {
                            t.a.a.c mGifDrawable = new t.a.a.c(file);
                            mGifDrawable.j(0);
                            imageView.setImageDrawable(mGifDrawable);
                        }
                    } catch (Exception e) {
                        ImageShow.O()
                                .i(mContext,
                                        imageItem.image.getDataPath(),
                                        imageView,
                                        imageView.getWidth(),
                                        imageView.getHeight(),
                                        ResourceHelper.getPlaceholder(mContext));
                    }
                } else {
                    ImageShow.O().i(mContext, imageItem.image.getDataPath(), imageView, imageView.getWidth(), imageView.getHeight(), ResourceHelper.getPlaceholder(mContext));
                }
            } else {
                if (imageItem.image instanceof GalleryVideo) {
                    imageView.setImageResource(R.drawable.gallery_video_failed);
                } else {
                    imageView.setImageResource(R.drawable.gallery_image_failed);
                }
            }
            if (imageItem.image instanceof GalleryVideo) {
                h.maskView.setVisibility(View.VISIBLE);
                h.durationText.setVisibility(View.VISIBLE);
                // A zero duration from the video falls back to the item's own duration field. The
                // value is treated as milliseconds and rounded up to whole seconds, so 1500
                // becomes ceil(1.5) = 2 before formatting.
                int dur = (int) ((GalleryVideo) imageItem.image).getDuration();
                if (dur == 0) {
                    dur = imageItem.duration;
                }
                h.durationText.setText(TimeFormatUtil.formatSeconds((float) Math.ceil(dur / 1000f)));
            } else {
                // The text is also cleared so a recycled cell that showed a video carries no stale
                // duration.
                h.maskView.setVisibility(View.GONE);
                h.durationText.setVisibility(View.GONE);
                h.durationText.setText(null);
            }
        } else {
            // A null row shows the word_broad drawable with no select label or duration.
            h.selectText.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.word_broad);
            h.durationText.setVisibility(View.GONE);
        }
        // Both branches change the bottom margin on the params object fetched at the start of the
        // method and then set it again, which makes the view request a new layout.
        if (position == this.getItemCount() - 1) {
            ((GridLayoutManager.LayoutParams) ((PreviewFrameLayout) holder.itemView).getLayoutParams()).bottomMargin = DensityUtils.dpToPx(0.0f);
            holder.itemView.setLayoutParams(layoutParams);
        } else {
            ((GridLayoutManager.LayoutParams) ((PreviewFrameLayout) holder.itemView).getLayoutParams()).bottomMargin = 0;
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types other than 0 to 3 fall through all branches and return null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_photo_list_date_item, parent, false);
            holder = new PhotoDateHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_photo_list_item, parent, false);
            holder = new PhotoItemHolder(v);
        } else if (viewType == 0) {//head
            // A head mode of -1 gives a 0 dp spacer, modes 1 and 2 give 54 dp, and any other mode
            // keeps the height set in the layout.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_photo_list_head_item, parent, false);
            // The head height depends on the listener's head mode
            if (listener.getHeadMode() == -1) {
                v.findViewById(R.id.viewHead).getLayoutParams().height = DensityUtils.dpToPx(0.0f);
            } else if (listener.getHeadMode() == 2 || listener.getHeadMode() == 1) {
                v.findViewById(R.id.viewHead).getLayoutParams().height = DensityUtils.dpToPx(54.0f);
            }
            holder = new DefaultRecyclerViewHolder(v);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_photo_list_bottom_item, parent, false);
            // The footer always gets a fixed height of 125 dp.
            v.findViewById(R.id.llFoot).getLayoutParams().height = DensityUtils.dpToPx(125.0f);
            holder = new DefaultRecyclerViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        try {
            ImageView imageView = holder.itemView.findViewById(R.id.ivPhotoListThumbnail);
            if (imageView != null) {
                imageView.setImageDrawable(null);
                c.v(imageView.getContext()).i(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onViewRecycled(holder);
    }

    /**
     * Adds the item under its data path; a null item still triggers a full refresh.
     */
    public void onMediaAdded(ImageItem imageItem, MediaObject item) {
        if (imageItem != null) {
            selectedItems.put(imageItem.image.getDataPath(), imageItem);
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up every child view once when the holder is created, so binding does not search the
     * view tree again.
     */
    public static class PhotoItemHolder extends RecyclerView.ViewHolder {
        public GifImageView thumbnailView;
        public TextView selectText;
        public TextView durationText;
        public ImageView clipIcon;
        public FrameLayout clipLayout;
        public ImageView maskView;
        public AppCompatImageView checkView;
        public TextView materialInputText;

        public PhotoItemHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.ivPhotoListThumbnail);
            selectText = itemView.findViewById(R.id.tvSelect);
            durationText = itemView.findViewById(R.id.ivVideoDur);
            clipIcon = itemView.findViewById(R.id.ivClipClick);
            clipLayout = itemView.findViewById(R.id.flClipClick);
            maskView = itemView.findViewById(R.id.ivMask);
            checkView = itemView.findViewById(R.id.ivCheck);
            materialInputText = itemView.findViewById(R.id.tvMaterialInput);
        }
    }

    /**
     * Holds the label for a date header row, which onBindViewHolder fills from the row's date.
     */
    public static class PhotoDateHolder extends RecyclerView.ViewHolder {

        public TextView dateText;

        public PhotoDateHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * getSelectIndex and isClipped are queried by imageItemKey, and a select index of 0 means the
     * cell shows no number. isClickToSelect, isSelectVisible, isClipEnabled, isClipSupported,
     * isMaterialInputMode and isCheckMarkEnabled are read on every media bind, and getHeadMode is
     * read when a head row is created.
     */
    public interface OnItemActionListener {
        void onItemSelected(ImageItem item, boolean selected);

        void onItemClicked(int position, ImageItem item);

        boolean isActive();

        int getSelectIndex(int itemId);

        boolean isClipped(int itemId);

        boolean isCheckMarkEnabled();

        boolean isClipSupported();

        boolean matchesPath(String path);

        List<MaterialItem> getMaterials();

        boolean isClipEnabled();

        boolean isSelectVisible();

        boolean isClickToSelect();

        int getHeadMode();

        boolean isMaterialInputMode();

        void setGoogleApiClient(GoogleApiClient client);
    }
}
