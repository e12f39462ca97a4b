/*
 * Loads images and videos from the media store into a day-grouped list for the adapter.
 * loadBucketList or loadByKeyword opens imageCursor, and loadGridData shows a loading dialog and
 * hands off to a worker thread. There, buildMediaList filters and sorts the rows, adds day
 * headers, replaces imageDateItems, and posts message 6, so that the main thread refreshes the
 * adapter, closes the dialog and toggles the empty view. Along the way it counts items per parent
 * folder and saves a folder summary and the busiest Camera folder to ConfigMng.
 */
package com.pelvovik.media;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.cylerix.core.utils.ConfigMng;
import com.pelvovik.media.gallery.ImageManager;
import com.pelvovik.model.ImageDateItem;
import com.pelvovik.model.ImageItem;
import com.pelvovik.ui.ExtProgressDialog;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import lib.common.base.util.DateFormatUtils;
import lib.common.data.helper.FileSizeUtils;
import lib.logging.core.Logger;
import lib.media.picker.entity.GalleryImage;
import lib.media.picker.entity.GalleryImageSet;
import lib.media.picker.entity.GalleryVideo;
import lib.media.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPhotoSelectFragment extends BaseSelectFragment {

    public GalleryImageSet imageCursor;

    /**
     * Number of listed items per parent directory path; each buildMediaList refills it, and
     * saveCameraPaths reads it.
     */
    public HashMap<String, Integer> folderCounts = new HashMap<>();

    /**
     * Size caps in kilobytes for videos and for images. A value of 0 disables that cap, and a file
     * whose size in whole kilobytes reaches the cap is skipped.
     */
    public int maxVideoSizeKb;
    public int maxImageSizeKb;

    public ExtProgressDialog progressDialog;

    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    if (getActivity() == null || getActivity().isDestroyed())
                        return;
                    // The loading dialog is dismissed only when an adapter exists, and the empty
                    // view follows the adapter's item count once the new list is set.
                    if (adapter != null) {
                        adapter.setDateItems(imageDateItems, paths);
                        DialogUtils.dismissLoadingDialog();
                        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void loadData() {
        loadBucketList();
    }

    @Override
    public void onPageResume() {
        reloadByKeyword(filterText);
    }

    public String getCurrentKeyword() {
        return filterText;
    }

    public void rebuildMediaList() {
        buildMediaList();
    }

    /**
     * Runs on a worker thread. It skips unreadable rows, empty paths, ids of 0 or below, missing
     * files, .wmv names and over-limit files. A null or empty cursor clears the current list and
     * posts it.
     */
    private void buildMediaList() {
        ArrayList<ImageItem> tmpList = new ArrayList<>();
        ImageItem itemData = null;
        // The loop still checks the field on each row, so clearing imageCursor elsewhere ends the
        // build early.
        final GalleryImageSet cursor = imageCursor;
        if (cursor != null && !cursor.isEmpty()) {
            paths.clear();
            folderCounts.clear();

            int size = cursor.getCount();
            for (int i = 0; i < size; i++) {
                GalleryImage image = null;
                try {
                    if (imageCursor == null) {
                        return;
                    }
                    image = cursor.getImageAt(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A row that fails to read leaves image null and is skipped.
                if (image != null && !TextUtils.isEmpty(image.getDataPath()) && image.getId() > 0) {
                    File file = new File(image.getDataPath());
                    if (file.exists() && !file.getName().endsWith(".wmv")) {
                        itemData = new ImageItem(image);
                        itemData.updateTime = file.lastModified();
                        // Videos below 100 by both GalleryVideo.getDuration and itemData.duration
                        // are left out; images always pass this test.
                        if (!(image instanceof GalleryVideo) || ((GalleryVideo) image).getDuration() >= 100
                                || itemData.duration >= 100) {
                            // A size check that throws is logged and the file is kept. Videos are
                            // checked against maxVideoSizeKb and everything else against
                            // maxImageSizeKb; for example, with maxImageSizeKb 2048, a photo of
                            // 3072 KB is skipped.
                            try {
                                if (image instanceof GalleryVideo) { //筛选视频
                                    if (maxVideoSizeKb != 0 && maxVideoSizeKb <= FileSizeUtils.getFileSize(file) / 1024)
                                        continue;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (!(image instanceof GalleryVideo)) { //筛选照片
                                    if (maxImageSizeKb != 0 && maxImageSizeKb <= FileSizeUtils.getFileSize(file) / 1024)
                                        continue;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            tmpList.add(itemData);
                        }
                    }
                }
            }

            // Uses ImageItem's own natural ordering, not a separate comparator.
            Collections.sort(tmpList);

            List<ImageDateItem> items = new ArrayList<>();
            // Adds a type 1 header before the first item, and again whenever the previous item's
            // day string does not end with the current one. Items are type 2 and are also counted
            // per folder, so days A, A, B give header A, item, item, header B, item.
            for (int i = 0; i < tmpList.size(); i++) {
                if (i == 0) {
                    String date = DateFormatUtils.format(tmpList.get(i).updateTime, DateFormatUtils.DAY_FORMAT);
                    ImageDateItem info = new ImageDateItem();
                    info.date = date;
                    info.type = 1;
                    items.add(info);
                } else {
                    String lastDate = DateFormatUtils.format(tmpList.get(i - 1).updateTime, DateFormatUtils.DAY_FORMAT);
                    String currenDate = DateFormatUtils.format(tmpList.get(i).updateTime, DateFormatUtils.DAY_FORMAT);
                    if (!lastDate.endsWith(currenDate)) {
                        ImageDateItem info = new ImageDateItem();
                        info.date = currenDate;
                        info.type = 1;
                        items.add(info);
                    }
                }

                ImageDateItem item = new ImageDateItem();
                item.imageItem = tmpList.get(i);
                item.type = 2;
                countFolderItem(item);
                items.add(item);
            }

            if (cursor != null)
                cursor.close();

            // The list is replaced and message 6 posted before the camera paths are saved, so a
            // failure in saveCameraPaths does not hold back the UI update.
            try {
                imageDateItems.clear();
                imageDateItems.addAll(items);
                uiHandler.sendEmptyMessage(6);

                saveCameraPaths(); //获取相机路径
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            paths.clear();
            imageDateItems.clear();
            uiHandler.sendEmptyMessage(6);
        }

    }

    /**
     * Keys on the parent directory of the item's file, and a path with no parent throws inside the
     * try and is only logged. For example, two photos in one folder leave that folder's count at
     * 2.
     */
    public final void countFolderItem(ImageDateItem item) {
        try {
            File file = new File(item.imageItem.image.getDataPath());
            String path = file.getParentFile().getAbsolutePath();
            Integer count = folderCounts.get(path);
            if (count == null) {
                folderCounts.put(path, 1);
            } else {
                folderCounts.put(path, ++count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless isRunning is set. Otherwise it closes any previous cursor, queries all
     * images and videos, and starts loadGridData if the query returns a cursor.
     */
    public final void loadBucketList() {
        if (!isRunning)
            return;

        if (imageCursor != null) {
            imageCursor.close();
            imageCursor = null;
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

        ImageManager.ImageListParam param = ImageManager.createImageListDefault(true, true);
        imageCursor = ImageManager.queryImages(getContext().getContentResolver(), param);
        if (imageCursor != null) {
            try {
                for (Map.Entry<String, String> bucket : imageCursor.getBucketIds().entrySet()) {
                    String bucketId = bucket.getKey();
                }
                loadGridData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reloadByKeyword(String bucketName) {
        loadByKeyword(bucketName, true);
    }

    public void loadByKeyword(String keyword, boolean force) {
        if (getSafeActivity() == null || getSafeActivity().isDestroyed())
            return;
        // Without force, a non-empty list is only redrawn. A null keyword reloads everything; any
        // other keyword is used as the bucket id for a new query.
        if (!force && imageDateItems != null && !imageDateItems.isEmpty()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        filterText = keyword;
        if (keyword == null) {
            loadBucketList();
        } else {
            ImageManager.ImageListParam param = ImageManager.createImageListDefault(true, true);
            param.bucketId = keyword;
            if (imageCursor != null) {
                imageCursor.close();
                imageCursor = null;
            }
            // If this query returns null, loadGridData returns at once and the previous list stays
            // on screen.
            imageCursor = ImageManager.queryImages(getSafeActivity().getContentResolver(), param);
            loadGridData();
        }
    }

    public void reloadCurrentKeyword(boolean force) {
        loadByKeyword(filterText, force);
    }

    public final void loadGridData() {
        if (imageCursor == null)
            return;
        // uiHandler dismisses this loading dialog after the worker posts message 6.
        DialogUtils.showLoadingDialog(getActivity(), "");
        Logger.e("==refreshGridViewData==");
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                rebuildMediaList();
            }
        });
    }

    /**
     * Builds a summary of the device model and release, then one line per folder with the count
     * padded to six characters and left-aligned before the path, so a count of 42 becomes "42    "
     * followed by the path. It stores the summary with apply. Among paths containing Camera, the
     * one with the highest count is also stored with commit; on a tie, the first one met in
     * HashMap order is kept.
     */
    public final void saveCameraPaths() {
        if (folderCounts == null || folderCounts.size() == 0)
            return;
        String cameraPath = null;
        int maxCount = 0;
        StringBuffer sb = new StringBuffer();
        sb.append("Model: " + Build.MODEL);
        sb.append("  version: " + Build.VERSION.RELEASE);
        sb.append("\n");
        for (Map.Entry<String, Integer> entry : folderCounts.entrySet()) {
            String countT = String.valueOf(entry.getValue());
            if (!TextUtils.isEmpty(countT)) {
                countT = String.format("%-6s", countT);
            }
            if (entry.getKey().contains("Camera")) {
                if (entry.getValue() > maxCount) {
                    cameraPath = entry.getKey();
                    maxCount = entry.getValue();
                }
            }
            sb.append(countT + entry.getKey());
            sb.append("\n");
        }
        ConfigMng.getInstance().putString("CAMERA_SAVE_PATHS", sb.toString());
        ConfigMng.getInstance().apply();
        Logger.e(sb.toString());
        if (!TextUtils.isEmpty(cameraPath)) {
            ConfigMng.getInstance().putString("CAMERA_SAVE_PATH_20210524", cameraPath);
            ConfigMng.getInstance().commit();
        }
    }

    /**
     * The arguments are taken as images first, videos second.
     */
    public void setSizeLimits(int maxImageSizeKb, int maxVideoSizeKb) {
        this.maxVideoSizeKb = maxVideoSizeKb;
        this.maxImageSizeKb = maxImageSizeKb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On hide, the cursor is closed and cleared, which also ends a running buildMediaList at
        // its next row. Then the selection is cleared and the adapter detached.
        if (hidden) {
            if (adapter == null) {
                return;
            }

            if (imageCursor != null) {
                imageCursor.close();
                imageCursor = null;
            }
            adapter.clearSelection();
            recyclerView.setAdapter(null);
        }
    }
}
