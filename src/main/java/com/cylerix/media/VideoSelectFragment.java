/*
 * Lists device videos as a date-grouped grid for selection, either across all folders or within
 * one bucket. loadData, reloadData and a null folder go through loadAllImages, while loadFolder
 * builds a list limited to one bucket. Both paths end in refreshGridViewData, which filters the
 * current imageList, rebuilds dataInfoList with date headers and hands it to the adapter. The
 * imageList field is shared state: each load closes the previous list before replacing it, and
 * hiding the fragment closes it too. After each refresh, a message to the main-thread handler
 * shows or hides the empty view.
 */
package com.cylerix.media;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.cylerix.core.gallery.IImage;
import com.cylerix.core.gallery.IImageList;
import com.cylerix.core.gallery.IVideo;
import com.cylerix.core.gallery.ImageManager;
import com.cylerix.model.ImageDateItem;
import com.cylerix.model.ImageItem;
import com.cylerix.view.ExtProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import app.editor.log.UiLogger;
import app.media.DialogToastUtils;
import app.editor.log.FileUtils2;
import app.permission.DateUtils;

public class VideoSelectFragment extends BaseSelectFragment {

    /**
     * Gallery list that the current load reads from; it is replaced on every load and set to null
     * once closed.
     */
    public IImageList imageList;

    public ExtProgressDialog progressDialog;

    /**
     * Size limit in KB for listed videos; zero disables the limit.
     */
    public int maxSize;

    /**
     * Main-looper handler. Message 6 shows emptyView when the adapter has no items and hides it
     * otherwise. The message is dropped once the activity is gone or destroyed.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 6 && (getActivity() == null || getActivity().isDestroyed())) {
                return;
            }
            switch (msg.what) {
                case 6:
                    if (adapter != null) {
                        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    public void loadData() {
        loadAllImages();
    }

    @Override
    public void loadCurrentPath() {
        openFolder(currentFolder);
    }

    @Override
    public void reloadData() {
        loadAllImages();
    }

    @Override
    public void reloadCurrentFolder() {
        openFolder(currentFolder);
    }

    /**
     * Adds a date header row (type 1) when the previous accepted item's formatted date does not
     * end with this item's date, then always adds the item row (type 2). With a null previous item
     * the header is always added. For example, three clips from one day followed by one from the
     * next yield a header, three items, a header and one item.
     */
    public final void addDateItem(ImageItem item, ImageItem previousimageItem) {
        String previousFlag = null;
        if (previousimageItem != null) {
            previousFlag = DateUtils.formatDate(previousimageItem.updateTime, DateUtils.dateFormat);
        }
        String currentFlag = DateUtils.formatDate(item.updateTime, DateUtils.dateFormat);
        if ((previousFlag == null || !previousFlag.endsWith(currentFlag))) {
            ImageDateItem dateItem = new ImageDateItem();
            dateItem.date = currentFlag;
            dateItem.type = 1;
            dataInfoList.add(dateItem);
        }
        ImageDateItem imageDateItem = new ImageDateItem();
        imageDateItem.imageItem = item;
        imageDateItem.type = 2;
        dataInfoList.add(imageDateItem);
    }

    public String getCurrentFolder() {
        return currentFolder;
    }

    /**
     * Does nothing unless isRunning is set. Closes any earlier list and cancels a leftover
     * progress dialog before querying the content resolver for a list over all buckets.
     */
    public final void loadAllImages() {
        if (!isRunning) {
            return;
        }
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
        if (null != progressDialog) {
            progressDialog.cancel();
            progressDialog = null;
        }
        ImageManager.ImageListParam imageListParam = ImageManager.createDrmListDefault(true, true);
        imageList = ImageManager.makeImageList(getContext().getContentResolver(), imageListParam);

        if (imageList != null) {
            try {
                Map<String, String> buckets = imageList.getBuckets();

                for (Map.Entry<String, String> entry : buckets.entrySet()) {
                    String bucketFolder = entry.getKey();
                }
                // Builds the grid from the list before the list is closed on the next line; any
                // exception here is only printed.
                refreshGridViewData(true);
                this.imageList.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void openFolder(final String folder) {
        loadFolder(folder, true);
    }

    /**
     * With isReLoad false and rows already present, only redraws the existing rows. Otherwise it
     * stores folder as currentFolder and rebuilds: a null folder means all videos, and any other
     * value becomes the bucket id of the query. Returns early when the activity is gone or
     * emptyView is not yet set.
     */
    public void loadFolder(final String folder, boolean isReLoad) {
        if (getSafeActivity() == null || getSafeActivity().isDestroyed() || emptyView == null) {
            return;
        }

        if (!isReLoad) {
            if (dataInfoList != null && !dataInfoList.isEmpty()) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }
        this.currentFolder = folder;
        if (folder == null) {
            loadAllImages();
        } else {
            // The earlier list is closed before being replaced, so only one list stays open.
            if (imageList != null) {
                imageList.close();
                imageList = null;
            }
            ImageManager.ImageListParam imageListParam = ImageManager.createDrmListDefault(true, false);
            imageListParam.bucketId = folder;
            imageList = ImageManager.makeImageList(getSafeActivity().getContentResolver(), imageListParam);
            refreshGridViewData(true);
        }
    }

    public void reloadFolder(final boolean isReload) {
        loadFolder(currentFolder, isReload);
    }

    /**
     * If imageList is null, the rows are cleared and the progress dismissed, but the adapter and
     * the empty view are not updated. Otherwise an entry is kept only if it has a non-empty path,
     * a positive id, an existing file not named .wmv, fits maxSize and lasts at least 100 by
     * either duration. Kept entries become rows through addDateItem, in list order.
     */
    public final void refreshGridViewData(boolean showProgress) {
        UiLogger.logLink("==refreshGridViewData==1");
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        if (showProgress) {
            DialogToastUtils.showProgressWithMessage(getActivity(), "");
        }
        dataInfoList.clear();
        if (imageList == null) {
            if (showProgress) {
                DialogToastUtils.dismissProgress();
            }
            return;
        }
        ImageItem imageItem = null;
        final MediaPlayer player = new MediaPlayer();
        for (int i = 0; i < imageList.getCount(); i++) {
            IImage image = null;
            try {
                image = imageList.getImage(i);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (image != null && !TextUtils.isEmpty(image.getDataPath()) && image.getId() > 0) {
                File file = new File(image.getDataPath());
                if (file.exists() && !file.getName().endsWith(".wmv")) {
                    ImageItem item = new ImageItem(image);
                    item.updateTime = file.lastModified();
                    // The file size divided by 1024 must stay below maxSize; with maxSize 2048, a
                    // 1,500 KB clip is kept and a 3,072 KB one is skipped. If reading the size
                    // throws, the clip is kept.
                    try {
                        // 超过大小限制(KB)的视频跳过
                        if (maxSize == 0 || (maxSize > FileUtils2.getFileSize(file) / 1024)) {
                        } else {
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Keeps the clip when either the gallery duration or the item's own duration
                    // reaches 100. imageItem then becomes the previous item for the next date
                    // comparison.
                    if (((IVideo) image).getDuration() >= 100 || item.duration >= 100) {
                        imageItems.add(item);
                        addDateItem(item, imageItem);
                        imageItem = item;
                    }
                }
            }
        }
        player.release();
        adapter.setItems(dataInfoList, sectionItems);
        if (showProgress) {
            DialogToastUtils.dismissProgress();
        }
        // Message 6 updates the empty view from the main looper once the adapter holds the new
        // rows.
        handler.sendEmptyMessage(6);
    }

    /**
     * Sets the KB limit applied by the next refresh; pass 0 for no limit.
     */
    public void setMaxSize(int size) {
        this.maxSize = size;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, closes the list, releases the adapter and detaches it from the
        // RecyclerView. Nothing happens if the adapter was never created.
        if (hidden) {
            if (adapter == null) {
                return;
            }
            if (imageList != null) {
                imageList.close();
                imageList = null;
            }
            adapter.onRelease();
            recyclerView.setAdapter(null);
        }
    }
}
