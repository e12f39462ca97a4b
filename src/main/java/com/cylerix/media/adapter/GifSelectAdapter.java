/*
 * Shows GIF stickers in a three-column grid and tracks which ones the user has picked. Each bind
 * takes one of three sources: an existing local .gif, a cached copy named from the MD5 of the icon
 * URL, or a download through ImageShow whose result GifLoadListener and GifLoadRunnable apply to
 * the cell later. Select and clip taps are handled by listeners made per bind. They move the file
 * into the cache, wrap it as an ImageItem and report to callback. The callback also supplies label
 * visibility, the minimum duration, selection numbers and the confirmed state, and it must be set
 * before any item binds.
 */
package com.cylerix.media.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.MediaType;
import app.util.DigestUtils;
import com.cylerix.model.IImageInfo;
import com.cylerix.model.ImageItem;
import com.cylerix.model.StickerMode;
import com.cylerix.view.PreviewFrameLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syvitia.imageshow.ImageShow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.editor.log.DisplayUtil;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;
import app.media.EditorUtils;
import app.media.ImageLoader3;
import app.media.PathUtils;
import app.model.info.ImageMediaPair;
import app.ui.res.DrawableTints;

import pl.droidsonroids.gif.GifImageView;

public class GifSelectAdapter extends BaseQuickAdapter<StickerMode, BaseViewHolder> {
    /**
     * Picked items keyed by file path; bindItem reads this map to set each select label's state.
     */
    public HashMap<String, ImageItem> selectedItems = new HashMap<>();

    public int itemWidth;

    public Context context;

    public MediaListAdapter.SelectListener callback;

    public GifSelectAdapter(Context context) {
        super(R.layout.select_gif_list_item, new ArrayList<>());
        this.context = context;

        // Side length of one square cell. For example, a 1080 px screen at density 3 gives (1080 −
        // 54) / 3 = 342 px.
        this.itemWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(18.0F)) / 3;
    }

    /**
     * Returns a path ending in "gif" unchanged. Otherwise it copies the file into the cache as
     * MD5(iconUrl) + ".gif", deletes the source and returns the new path. That name matches the
     * cache path bindItem checks, so later binds find the copy. If the source is missing or the
     * copy fails, the original path is returned.
     */
    public final String copyToCache(String path, String iconUrl) {
        if (!path.endsWith("gif")) {
            String localPath = PathUtils.getCacheDir(iconUrl) + "/" + DigestUtils.md5String(iconUrl) + ".gif";
            File outFile = new File(localPath);
            File file = new File(path);
            if (FileUtils2.fileExists(file) && FileUtils2.copyFileOrDir(file, outFile)) {
                //删除原文件
                FileUtils2.deletePath(file.getAbsolutePath());
                path = localPath;
            }
        }
        return path;
    }

    //path gif图片的文件路径
    public final long getGifDuration(String path, String iconUrl) {
        // A path without the gif ending is moved into the cache first, so this call can relocate
        // the file. The duration is read in seconds and returned in milliseconds.
        if (!path.endsWith("gif")){
            path = copyToCache(path, iconUrl);
        }
        MediaObject mo = new MediaObject(path, MediaType.MEDIA_IMAGE_TYPE);
        return EditorUtils.secondsToMillis(mo.getDuration());
    }

    /**
     * Returns null for a null item or an empty local path; otherwise wraps the local path.
     */
    public ImageItem toImageItem(StickerMode item) {
        if (item == null || TextUtils.isEmpty(item.mLocalPath)) {
            return null;
        }
        IImageInfo info = new IImageInfo(item.mLocalPath, 0);

        ImageItem imageItem = new ImageItem(info);
        return imageItem;
    }

    /**
     * Notifies only the first position whose local path matches; if nothing matches, nothing
     * happens.
     */
    public void refreshItemByPath(String localPath) {
        for (int i = 0; i < getData().size(); i++) {
            StickerMode item = getData().get(i);
            if (!TextUtils.isEmpty(item.mLocalPath) && item.mLocalPath.equals(localPath)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Keys the new entry by its image's data path. A null item still redraws every row.
     */
    public void updateSelected(ImageItem item, MediaObject mediaObject) {
        if (item != null) {
            selectedItems.put(item.image.getDataPath(), item);
        }
        notifyDataSetChanged();
    }

    public void setCallback(MediaListAdapter.SelectListener callback) {
        this.callback = callback;
    }

    /**
     * Always clears first, so a null or empty list deselects everything. A pair is added only if
     * its item has a non-empty path, and it is keyed by the image's data path.
     */
    public void replaceSelection(List<ImageMediaPair> selections) {
        selectedItems.clear();
        if (selections != null && !selections.isEmpty()) {
            for (ImageMediaPair imageMediaPair : selections) {
                if (imageMediaPair != null && imageMediaPair.getImageItem() != null && !TextUtils.isEmpty(imageMediaPair.getImageItem().path)) {
                    selectedItems.put(imageMediaPair.getImageItem().image.getDataPath(), imageMediaPair.getImageItem());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Tries path as a key first. Failing that, it removes the first selected item whose path field
     * equals path, using that item's data path as the key. Every row is redrawn in both cases.
     */
    public void removeSelectedItem(String path) {
        ImageItem item = selectedItems.get(path);
        if (item == null) {
            Iterator<ImageItem> itor = selectedItems.values().iterator();
            while (itor.hasNext()) {
                item = itor.next();
                if (path.equals(item.path)) {
                    selectedItems.remove(item.image.getDataPath());
                    break;
                }
            }
        } else {
            ImageItem removeItem = selectedItems.get(path);
            selectedItems.remove(path);
        }
        notifyDataSetChanged();
    }

    /**
     * 点击裁剪按钮调用此监听
     */
    public class ClipClickListener implements View.OnClickListener {
        /**
         * Set at bind time to the data position of the cell this listener belongs to.
         */
        public int position = 0;

        public void setPosition(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            StickerMode item = GifSelectAdapter.this.getItem(position);
            if (item == null) {
                return;
            }

            if (TextUtils.isEmpty(item.mLocalPath)) {
                return;
            }
            // The stored path is replaced by its cache copy before use, so the item keeps pointing
            // at the moved file.
            item.mLocalPath = GifSelectAdapter.this.copyToCache(item.mLocalPath, item.icon);
            ImageItem imageItem = GifSelectAdapter.this.toImageItem(item);
            if (imageItem == null) {
                return;
            }

            // Without a callback, the tap only moves the file into the cache.
            if (GifSelectAdapter.this.callback != null) {
                GifSelectAdapter.this.callback.onClipClick(position, imageItem);
                UiLogger.logDebug("GifSelectAdapter", "onClip:" + item.mLocalPath);
            }
        }

        public void bindHolder(RecyclerView.ViewHolder holder) {
        }
    }

    /**
     * 点击Item选中该GIF调用此监听
     */
    public class SelectClickListener implements View.OnClickListener {
        public int position = 0;

        public void setPosition(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            StickerMode item = GifSelectAdapter.this.getItem(position);
            if (item == null) {
                return;
            }

            if (TextUtils.isEmpty(item.mLocalPath)) {
                UiLogger.logLink("SelectClickListener path null " + position);
                return;
            }
            item.mLocalPath = GifSelectAdapter.this.copyToCache(item.mLocalPath, item.icon);
            ImageItem imageItem = GifSelectAdapter.this.toImageItem(item);
            if (imageItem == null) {
                return;
            }

            // The select label's flag still holds the state from the last bind, so an unselected
            // label adds the item and a selected one removes it. The callback gets the new state as
            // !v.isSelected(), because this method never changes the flag.
            v = v.findViewById(R.id.tvSelect);
            if (!v.isSelected()) {
                // New selections are keyed by the item's local path after the cache move.
                GifSelectAdapter.this.selectedItems.put(item.mLocalPath, imageItem);
            } else {
                // On deselect the number is cleared at once. The stored instance is looked up by
                // data path, so the callback receives the same ImageItem that was added.
                if (v instanceof TextView) {
                    ((TextView) v).setText("");
                }

                // Without an image there is no key to remove by, so the method returns without
                // calling the callback.
                if (imageItem.image == null) {
                    return;
                }
                ImageItem removeItem = GifSelectAdapter.this.selectedItems.get(imageItem.image.getDataPath());
                if (removeItem != null) {
                    imageItem = removeItem;
                }
                GifSelectAdapter.this.selectedItems.remove(imageItem.image.getDataPath());

                GifSelectAdapter.this.notifyDataSetChanged();
            }

            if (GifSelectAdapter.this.callback != null) {
                GifSelectAdapter.this.callback.onItemSelectChanged(imageItem, !v.isSelected());
            }
        }

        public void bindHolder(RecyclerView.ViewHolder holder) {
        }
    }

    @Override
    public void convert(BaseViewHolder helper, StickerMode item) {
        // Subtracts the header rows so the position indexes the data list used by getItem.
        bindItem(helper, helper.getLayoutPosition() - getHeaderLayoutCount());
    }

    public void bindItem(BaseViewHolder view, int position) {
        ((PreviewFrameLayout) view.itemView).setAspectRatio(1.0);
        TextView tvSelect = view.getView(R.id.tvSelect);
        // New listeners are made on every bind so their positions match the current item. The
        // select listener serves both the label and the whole cell.
        SelectClickListener selectClickListener = new SelectClickListener();
        tvSelect.setOnClickListener(selectClickListener);
        view.itemView.setOnClickListener(selectClickListener);
        selectClickListener.setPosition(position);
        selectClickListener.bindHolder(view);

        // The clip listener is attached only in the branches below where a local GIF file is
        // available.
        ClipClickListener clipClickListener = new ClipClickListener();
        ImageView ivClipClick = view.getView(R.id.ivClipClick);
        clipClickListener.setPosition(position);
        clipClickListener.bindHolder(view);

        StickerMode item = getItem(position);
        if (item == null)   {
            return;
        }
        GifImageView gifImageView = view.getView(R.id.gifThumbnail);
        tvSelect.setVisibility(callback.isSelectVisible() ? View.VISIBLE : View.GONE);

        // GifLoadListener and GifLoadRunnable compare against this tag to detect that the holder
        // was rebound.
        view.getView(R.id.gifThumbnail).setTag(item.icon);

        // Recycled holders may still show the previous item's state, so the clip button, mask and
        // duration warning are reset before the source is chosen.
        view.getView(R.id.flClipClick).setOnClickListener(null);
        view.getView(R.id.flClipClick).setVisibility(View.GONE);
        view.getView(R.id.ivMask).setVisibility(View.VISIBLE);
        view.getView(R.id.ivNoSelect).setVisibility(View.GONE);
        if (FileUtils2.pathExists(item.mLocalPath) && item.mLocalPath.endsWith("gif")) {
            view.getView(R.id.flClipClick).setVisibility(View.VISIBLE);
            view.getView(R.id.flClipClick).setOnClickListener(clipClickListener);
            view.getView(R.id.ivMask).setVisibility(View.GONE);
            ImageLoader3.loadImageFull(context, gifImageView, item.mLocalPath, false, itemWidth, itemWidth, 0, null, true);
            // A minimum duration of 0 disables the check. For example, with a minimum of 3000 ms,
            // a 2 s GIF gives 2000 < 3000 and ivNoSelect is shown.
            if (callback.getMinDuration() != 0 && callback.getMinDuration() > getGifDuration(item.mLocalPath, item.icon)) {
                view.getView(R.id.ivNoSelect).setVisibility(View.VISIBLE);
            }
        } else {
            // A cached copy from an earlier download or cache move is adopted as the item's local
            // path.
            String cacheFilePath = PathUtils.getCacheDir(item.icon) + "/" + DigestUtils.md5String(item.icon) + ".gif";
            if (FileUtils2.pathExists(cacheFilePath)) {
                item.mLocalPath = cacheFilePath;
                view.getView(R.id.flClipClick).setVisibility(View.VISIBLE);
                view.getView(R.id.flClipClick).setOnClickListener(clipClickListener);
                view.getView(R.id.ivMask).setVisibility(View.GONE);
                ImageLoader3.loadImageFull(context, gifImageView, item.mLocalPath, false, itemWidth, itemWidth, 0, null, true);
                if (callback.getMinDuration() != 0 && callback.getMinDuration() > getGifDuration(item.mLocalPath, item.icon)) {
                    view.getView(R.id.ivNoSelect).setVisibility(View.VISIBLE);
                }
            } else {
                // No file yet, so the cell is cleared and the GIF is downloaded. With an empty
                // icon, nothing is loaded and the mask stays visible.
                if (!TextUtils.isEmpty(item.icon)) {
                    gifImageView.setImageDrawable(null);
                    view.getView(R.id.flClipClick).setVisibility(View.GONE);
                    view.getView(R.id.flClipClick).setOnClickListener(null);
                    ImageShow.getInstance().preloadFile(context, item.icon, new GifLoadListener(this, view, gifImageView, item, clipClickListener));
                }
            }
        }
        // Selection state applies only to items whose local path ends in gif; any other item shows
        // a blank, unselected label.
        tvSelect.setText("");
        if (!TextUtils.isEmpty(item.mLocalPath) && item.mLocalPath.endsWith("gif")) {
            ImageItem imageItem = null;
            if (item != null) {
                imageItem = toImageItem(item);
            }
            tvSelect.setSelected(selectedItems.get(item.mLocalPath) != null);
            // A select index of 0 leaves the label without a number.
            int selectNum = callback.getSelectIndex(imageItem.imageItemKey);
            if (selectNum!=0) {
                tvSelect.setText(String.valueOf(selectNum));
            }
            view.getView(R.id.ivCheck).setVisibility(View.GONE);

            // The clip icon is tinted with c5 when the callback reports the item as confirmed, and
            // white otherwise.
            if (callback.isConfirmed(imageItem.imageItemKey)){
                DrawableTints.tintImageViewRes(ivClipClick, R.color.c5);
            }else {
                DrawableTints.tintImageViewRes(ivClipClick, R.color.white);
            }
        } else {
            tvSelect.setSelected(false);
        }
    }
}
