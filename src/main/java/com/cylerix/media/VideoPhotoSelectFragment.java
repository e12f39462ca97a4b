/*
 * Loads photos and videos from the media store into day groups for the list adapter, and counts
 * the files in each folder. openImageList or loadFolderList builds imageList. refreshGridViewAsync
 * then shows a progress dialog, sets refreshing and runs refreshGridViewData on a pool thread.
 * That scan filters entries and groups them with addToDateGroup, posting partial results every
 * 1000 kept items. After closing the list it posts the final groups to the handler, which copies
 * them into the adapter on the main thread.
 */
package com.cylerix.media;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.cylerix.core.base.lib.utils.ThreadPoolUtils;
import com.cylerix.core.gallery.IImage;
import com.cylerix.core.gallery.IImageList;
import com.cylerix.core.gallery.IVideo;
import com.cylerix.core.gallery.ImageManager;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.model.ImageDateItem;
import com.cylerix.model.ImageItem;
import com.cylerix.view.ExtProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import app.permission.DateUtils;
import app.media.DialogToastUtils;
import app.editor.log.FileUtils2;
import app.share.SafeParser;
import app.editor.log.UiLogger;

/**
 * 系统视频选择器（系统相册）
 */
public class VideoPhotoSelectFragment extends BaseSelectFragment {
    /**
     * Set by openImageList and loadFolderList and read by the background scan, which closes it
     * when the scan is done.
     */
    public IImageList imageList;
    public ExtProgressDialog progressDialog;
    public int maxVideoSizeKb;
    public int maxImageSizeKb;
    /**
     * Maps the absolute parent directory to the number of kept files in it. It is refilled on each
     * scan and read by saveCameraSavePaths.
     */
    public HashMap<String, Integer> folderCounts = new HashMap<>();


    @Override
    public void loadData() {
        openImageList();
    }

    @Override
    public void loadCurrentPath() {
        loadFolder(currentPath);
    }

    /**
     * Runs on a pool thread. It rebuilds dateKeys, folderCounts and items from imageList, then
     * posts message 6.
     */
    private void refreshGridViewData() {
        UiLogger.logLink("==refreshGridViewData start==2");
        final ArrayList<ImageItem> videoList = new ArrayList<>();
        // An empty list goes through the scan below, which closes it, posts the empty list and
        // ends the refresh.
        if (imageList == null) {
            return;
        }

        {
            dateKeys.clear();
            folderCounts.clear();
            int count = imageList.getCount();
            // A local map ordered by reverse string comparison, so the greatest date string is
            // flattened first.
            TreeMap<String, ArrayList<ImageDateItem>> dateGroups = new TreeMap<>(new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    // 从大到小
                    return o2.compareTo(o1);
                }
            });
            for (int i = 0; i < count; i++) {
                IImage image = null;
                try {
                    // Checked again inside the loop because onHiddenChanged can null the list
                    // while the scan runs.
                    if (imageList == null) {
                        return;
                    }
                    image = imageList.getImage(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    if (image != null) {
                        // Entries are kept only when they have a path and a positive id.
                        if (!TextUtils.isEmpty(image.getDataPath()) && image.getId() > 0) {


                            if (!TextUtils.isEmpty(image.getDataPath()) && callback.isFileAllowed(image.getDataPath())) {
                                UiLogger.logLink("loadPhotoList gif");
                                continue;
                            }

                            File file = new File(image.getDataPath());
                            // Files that no longer exist are skipped, and so are .wmv files.
                            if (file.exists() && !file.getName().endsWith(".wmv")) {
                                ImageItem item = new ImageItem(image);
                                item.updateTime = file.lastModified();

                                // A video is dropped only when both its own duration and the
                                // item's duration are under 100.
                                if (image instanceof IVideo && ((IVideo) image).getDuration() < 100 && item.duration < 100) {
                                    continue;
                                }

                                try {
                                    if (image instanceof IVideo) {
                                        // Videos are checked against maxVideoSizeKb and everything
                                        // else against maxImageSizeKb. A limit of 0 turns the
                                        // check off. If the size read fails, the file is kept.
                                        if (maxVideoSizeKb != 0 && maxVideoSizeKb <= FileUtils2.getFileSize(file) / 1024L) {
                                            continue;
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    refreshing = false;
                                }

                                try {
                                    if (!(image instanceof IVideo)) {
                                        if (maxImageSizeKb != 0 && maxImageSizeKb <= FileUtils2.getFileSize(file) / 1024L) {
                                            continue;
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    refreshing = false;
                                }


                                videoList.add(item);
                                addToDateGroup(dateGroups, item);
                                // Every 1000th kept item (1000, 2000, …) triggers a flatten and a
                                // post, so the list fills in while the scan continues.
                                if (videoList.size() % 1000 == 0) {
                                    UiLogger.logLink("Album refresh " + videoList.size());
                                    items.clear();
                                    for (ArrayList<ImageDateItem> value : dateGroups.values()) {
                                        items.addAll(value);
                                    }
                                    handler.sendEmptyMessage(6);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception while handling an entry ends the whole scan. What was
                    // collected so far is still posted.
                    e.printStackTrace();
                    break;
                }
            }
            IImageList oldList = imageList;
            if (oldList != null) {
                oldList.close();
            }
            try {
                items.clear();
                // Below 10000 items, the whole list is sorted newest first and regrouped. At 10000
                // or more, the scan-order groups are kept and only the per-day sort below orders
                // them.
                if (videoList.size() < 10000) {
                    Collections.sort(videoList, PhotoSelectFragment.updateTimeComparator);
                    dateGroups.clear();
                    for (ImageItem imageItem : videoList) {
                        addToDateGroup(dateGroups, imageItem);
                    }
                }
                for (ArrayList<ImageDateItem> value : dateGroups.values()) {
                    // Sorts each day's entries newest first before they are appended.
                    Collections.sort(value, videoDateComparator);
                    items.addAll(value);
                }
                handler.sendEmptyMessage(6);
                // Folder statistics are stored only after the final list has been posted.
                saveCameraSavePaths();
                refreshing = false;
                UiLogger.logLink("==refreshGridViewData end==");
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Adds one item under its formatted day and counts its folder. Two items from the same day
     * give one header of type 1 followed by two entries of type 2. The day's string goes into
     * dateKeys only once, when the header is created.
     */
    public final void addToDateGroup(TreeMap<String, ArrayList<ImageDateItem>> dateGroups, ImageItem imageItem) {
        String date = DateUtils.formatDate(imageItem.updateTime, DateUtils.dateFormat);
        if (dateGroups.get(date) == null) {
            ImageDateItem dateItem = new ImageDateItem();
            dateItem.date = date;
            dateItem.type = 1;
            final ArrayList<ImageDateItem> imageDateItems = new ArrayList<>();
            imageDateItems.add(dateItem);
            dateGroups.put(date, imageDateItems);
            dateKeys.add(dateItem.date);
        }
        ImageDateItem dateItem2 = new ImageDateItem();
        dateItem2.imageItem = imageItem;
        dateItem2.type = 2;
        dateGroups.get(date).add(dateItem2);
        countFolder(dateItem2);
    }

    /**
     * Compares entries by image time, newest first. Any pair in which either entry has no
     * imageItem, such as a day header, compares as equal.
     */
    public static Comparator<ImageDateItem> videoDateComparator = (o1, o2) -> {
        if (o1.imageItem != null && o2.imageItem != null) {
            return SafeParser.compareLong(o2.imageItem.updateTime, o1.imageItem.updateTime);
        }
        return 0;
    };

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Counts the item under its parent directory: /a/b/c.jpg adds one to /a/b. Failures such as a
     * missing parent are printed and ignored.
     */
    public final void countFolder(ImageDateItem item) {
        try {
            IImage image = item.imageItem.image;
            String parent = new File(image.getDataPath()).getParentFile().getAbsolutePath();
            Integer count = folderCounts.get(parent);
            if (count == null) {
                folderCounts.put(parent, 1);
            } else {
                folderCounts.put(parent, count + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the fragment is not running or a scan is in progress. It closes any
     * previous list and cancels any open dialog before querying the full list.
     */
    public final synchronized void openImageList() {
        if (!isRunning || refreshing) {
            return;
        }
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }

        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

        ImageManager.ImageListParam param = ImageManager.createImageListDefault(true, true);
        imageList = ImageManager.makeImageList(getContext().getContentResolver(), param);
        if (imageList != null) {
            try {
                refreshGridViewAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        refreshing = false;
    }

    public boolean refreshing = false;
    /**
     * Refreshes the adapter with copies, dismisses the progress dialog and shows the empty view
     * only when the adapter has no items.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    if (getActivity() == null || getActivity().isDestroyed()) {
                        return;
                    }
                    if (adapter != null) {
                        adapter.setItems(new ArrayList<>(items), new ArrayList<>(dateKeys));
                        DialogToastUtils.dismissProgress();
                        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    }

                    break;
            }
        }
    };


    public void loadFolder(String path) {
        loadFolderList(path, true);
    }

    /**
     * When doRefresh is false and items exist, it only redraws. A null path reloads everything
     * through openImageList. Any other path queries that bucket and starts a scan, which does
     * nothing while another scan is running.
     */
    public void loadFolderList(String path, boolean doRefresh) {
        if (getSafeActivity() == null || getSafeActivity().isDestroyed()) {
            return;
        }
        if (!doRefresh && items != null && !items.isEmpty()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        currentPath = path;
        if (path == null) {
            openImageList();
        } else {
            ImageManager.ImageListParam param = ImageManager.createImageListDefault(true, true);
            param.bucketId = path;
            imageList = ImageManager.makeImageList(getSafeActivity().getContentResolver(), param);
            this.refreshGridViewAsync();
        }
    }

    public void reloadFolder(boolean doRefresh) {
        loadFolderList(currentPath, doRefresh);
    }

    /**
     * Synchronized together with openImageList, so checking and setting refreshing can't
     * interleave with another caller.
     */
    public final synchronized void refreshGridViewAsync() {
        if (imageList == null || refreshing) {
            return;
        }
        DialogToastUtils.showProgressWithMessage(getActivity(), "");
        UiLogger.logLink("==refreshGridViewData start==1");
        refreshing = true;
        ThreadPoolUtils.executeLight(() -> VideoPhotoSelectFragment.this.refreshGridViewData());
    }

    /**
     * Writes a report to config: the device model and OS release, then one line per folder with
     * its count. It also stores the folder whose path contains "Camera" and holds the most files.
     */
    public final void saveCameraSavePaths() {
        if (folderCounts == null || folderCounts.size() == 0) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("Model: ").append(Build.MODEL).append("  version: ").append(Build.VERSION.RELEASE).append("\n");
        String cameraPath = null;
        int maxCountCamera = 0;
        for (Map.Entry<String, Integer> entry : folderCounts.entrySet()) {
            String count = String.valueOf(entry.getValue());
            if (!TextUtils.isEmpty(count)) {
                // Pads the count on the right to six characters so the paths line up, for example
                // "42    /dir".
                count = String.format("%-6s", count);
            }
            // The comparison is strict, so among folders with equal counts the first one reached
            // wins; HashMap iteration order is unspecified.
            if (entry.getKey().contains("Camera")) {
                if (entry.getValue() > maxCountCamera) {
                    cameraPath = entry.getKey();
                    maxCountCamera = entry.getValue();
                }
            }
            buffer.append(count).append(entry.getKey()).append("\n");
        }
        // The report is saved with apply; the camera path is then saved with commit.
        ConfigMng.getInstance().putString2("CAMERA_SAVE_PATHS", buffer.toString());
        ConfigMng.getInstance().apply();
        UiLogger.logLink(buffer.toString());
        if (!TextUtils.isEmpty(cameraPath)) {
            ConfigMng.getInstance().putString2("CAMERA_SAVE_PATH_20210524", cameraPath);
            ConfigMng.getInstance().commit();
        }
    }

    /**
     * The parameters are in image-then-video order, unlike the field order.
     */
    public void setMaxSizes(int maxImageSizeKb, int maxVideoSizeKb) {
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
        // When hidden, the open list is closed, so a running scan stops at its next null check.
        // The adapter is then released and detached.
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
