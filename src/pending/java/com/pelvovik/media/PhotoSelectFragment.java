/*
 * Loads images from the media store on worker threads, groups them by day, and hands the grouped
 * list to the adapter on the main thread. loadAllBuckets reads the bucket ids and calls loadBucket
 * for each; every call adds day headers and items to the shared dateGroups map, which is then
 * flattened into imageDateItems. notifyListUpdated then posts a message that toggles the empty
 * view and refreshes the adapter. switchBucket loads a single named bucket instead, and the
 * cancelled flag set from onPause or back press stops a load between rows.
 */
package com.pelvovik.media;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.pelvovik.media.adapter.MediaListAdapter;
import com.pelvovik.media.gallery.ImageManager;
import com.pelvovik.model.ImageDateItem;
import com.pelvovik.model.ImageItem;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import lib.common.base.util.DateFormatUtils;
import lib.common.data.helper.DownloadIdHelper;
import lib.common.data.helper.FileSizeUtils;
import lib.logging.core.Logger;
import lib.media.option.SelectionConfig;
import lib.media.picker.entity.GalleryImage;
import lib.media.picker.entity.GalleryImageSet;
import lib.media.util.MediaQueryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PhotoSelectFragment extends BaseSelectFragment {
    /**
     * Swaps the arguments to DownloadIdHelper.compare, so whatever order it gives on updateTime is
     * reversed; loadBucket sorts each bucket's items with it before grouping them by day.
     */
    public static Comparator<ImageItem> updateTimeComparator = new Comparator<ImageItem>() {
        @Override
        public int compare(ImageItem first, ImageItem second) {
            return DownloadIdHelper.compare(second.updateTime, first.updateTime);
        }
    };

    public GalleryImageSet imageCursor;

    /**
     * Maps a day string to its header item followed by that day's items. loadAllBuckets replaces
     * it with a map ordered by descending day string, while switchBucket only clears it, so the
     * map keeps the ordering of whichever map was last installed.
     */
    public TreeMap<String, ArrayList<ImageDateItem>> dateGroups = new TreeMap<>();

    /**
     * Set by cancelLoading from onPause and onBackPressed and reset at the start of each load;
     * loadBucket checks it after each row, and loadAllBuckets checks it after each bucket.
     */
    public boolean cancelled;

    /**
     * Size cap in kilobytes for loaded files; a value of 0 turns the check off.
     */
    public int minFileSizeKb;

    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 5 means the list is empty: the empty view is shown, and the empty list
                // is still pushed to the adapter.
                case 5:
                    if (getActivity() == null || getActivity().isDestroyed())
                        return;
                    emptyView.setVisibility(View.VISIBLE);
                    getActivity().runOnUiThread(notifyRunnable);
                    break;
                case 6:
                    if (getActivity() == null || getActivity().isDestroyed())
                        return;
                    emptyView.setVisibility(View.GONE);
                    getActivity().runOnUiThread(notifyRunnable);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True while loadAllBuckets runs; a second call that arrives in the meantime returns at once
     * instead of starting another load.
     */
    public boolean loading;

    public Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.setDateItems(imageDateItems, paths);
        }
    };

    /**
     * Reverses String order, so compareDatesDescending("a", "b") is positive and "b" sorts before
     * "a".
     */
    public static int compareDatesDescending(String d1, String d2) {
        return d2.compareTo(d1);
    }

    @Override
    public void loadData() {
        loadAllAsync(false);
    }

    @Override
    public void onPageResume() {
        refreshBucket(filterText);
    }

    public void cancelLoading() {
        cancelled = true;
    }

    public final void loadAllBuckets(boolean fromCamera) {
        Activity parentActivity = getSafeActivity();
        if (parentActivity == null || parentActivity.isDestroyed() || parentActivity.isFinishing())
            return;
        // Testing and setting loading under the lock makes the check atomic. The lists are cleared
        // before any query, so a failed query leaves an empty list.
        synchronized (this) {
            if (loading)
                return;
            loading = true;
            cancelled = false;
            imageDateItems.clear();
            paths.clear();
            dateGroups = new TreeMap<>(PhotoSelectFragment::compareDatesDescending);
        }

        // Each early exit below resets loading under the lock; otherwise every later call would
        // stop at the loading check.
        try {
            if (parentActivity == null || parentActivity.isDestroyed() || parentActivity.isFinishing()) {
                synchronized (this) {
                    loading = false;
                }
                return;
            }
            ImageManager.ImageListParam param = ImageManager.createVideoListDefault(MediaQueryUtils.getQueryLocation(false), true);
            imageCursor = ImageManager.queryImages(parentActivity.getContentResolver(), param);
            if (imageCursor == null) {
                synchronized (this) {
                    loading = false;
                }
                return;
            }
        } catch (Exception e) {
            synchronized (this) {
                loading = false;
            }
            return;
        }

        HashMap<String, String> bucketIds;
        if (fromCamera) {
            bucketIds = imageCursor.getDCIMBucketIds();
        } else {
            bucketIds = imageCursor.getBucketIds();
        }
        imageCursor.close();

        for (Map.Entry<String, String> bucket : bucketIds.entrySet()) {
            String bucketId = bucket.getKey();
            if (bucketId == null)
                continue;
            loadBucket(bucketId, false);
            if (cancelled)
                break;
        }

        synchronized (this) {
            // Flattens the day groups in map order into imageDateItems, giving each day's header
            // followed by its items.
            for (ArrayList<ImageDateItem> items : dateGroups.values()) {
                imageDateItems.addAll(items);
            }
            loading = false;
        }
        // A cancelled load still builds the list but does not notify the adapter.
        if (!cancelled)
            notifyListUpdated();
    }

    public String getCurrentBucket() {
        return filterText;
    }

    /**
     * Queries one bucket and skips gifs, files that no longer exist, and files over minFileSizeKb.
     * It sorts the rest with updateTimeComparator and appends them under per-day headers in
     * dateGroups, holding the fragment lock throughout. With fromCamera true it also rebuilds
     * imageDateItems and notifies, which is how switchBucket shows a single bucket.
     */
    public final void loadBucket(String bucketId, boolean fromCamera) {
        synchronized (this) {
            ArrayList<ImageItem> tmpList = new ArrayList<>();
            Activity parentActivity = getActivity();
            if (parentActivity == null)
                return;
            ImageManager.ImageListParam param = ImageManager.createDefaultList(MediaQueryUtils.getQueryLocation(false));
            param.bucketId = bucketId;
            GalleryImageSet set = ImageManager.queryImages(parentActivity.getContentResolver(), param);
            if (set != null) {
                try {
                    for (int i = 0; i < set.getCount(); i++) {
                        GalleryImage image = set.getImageAt(i);
                        if (image != null && image.isValid()) {
                            ImageItem itemData = new ImageItem(image);

                            if (!TextUtils.isEmpty(image.getDataPath()) && adapterListener.isGifFile(image.getDataPath())) {
                                Logger.e("loadPhotoList gif");
                                continue;
                            }
                            File file = new File(image.getDataPath());
                            // updateTime starts as the date taken but is overwritten with the
                            // file's modification time once the file is known to exist, so sorting
                            // and grouping use the file time.
                            itemData.updateTime = image.getDateTaken();

                            if (!file.exists())
                                continue;
                            itemData.updateTime = file.lastModified();
                            // A failure while reading the size is only logged, and the file is
                            // kept.
                            try {
                                // skip files at or above the size limit
                                if (minFileSizeKb != 0 && minFileSizeKb <= FileSizeUtils.getFileSize(file) / 1024)
                                    continue;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            tmpList.add(itemData);
                        }
                        // Checked after every row, so cancelling or detaching stops the load
                        // mid-bucket; dateGroups then keeps nothing from this bucket, because
                        // items are added only after the loop.
                        if (cancelled || getActivity() == null)
                            return;
                    }
                    Collections.sort(tmpList, updateTimeComparator);
                    for (int i = 0; i < tmpList.size(); i++) {
                        String date = DateFormatUtils.format(tmpList.get(i).updateTime, DateFormatUtils.DAY_FORMAT);
                        // The first item of a new day creates that day's type 1 header as the
                        // group's first element, and each item is added as type 2. Items from
                        // later buckets are appended to an existing day group, so within a day
                        // they are ordered per bucket, not overall.
                        if (dateGroups.get(date) == null) {
                            ImageDateItem item = new ImageDateItem();
                            item.date = date;
                            item.type = 1;
                            ArrayList<ImageDateItem> items = new ArrayList<>();
                            items.add(item);
                            dateGroups.put(date, items);
                        }
                        ImageDateItem item = new ImageDateItem();
                        item.imageItem = tmpList.get(i);
                        item.type = 2;
                        dateGroups.get(date).add(item);
                    }
                } finally {
                    if (set != null)
                        set.close();
                }
            }
            if (fromCamera) {
                imageDateItems.clear();
                for (ArrayList<ImageDateItem> items : dateGroups.values()) {
                    imageDateItems.addAll(items);
                }
                notifyListUpdated();
            }
        }
    }

    public void loadAllAsync(boolean fromCamera) {
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                loadAllBuckets(fromCamera);
            }
        });
    }

    public void refreshBucket(String bucketName) {
        switchBucket(bucketName, true);
    }

    /**
     * Without force, a non-empty list is only redrawn. A null bucket reloads everything; a named
     * bucket clears the lists and then loads just that bucket on a worker thread under the
     * fragment lock.
     */
    public void switchBucket(final String bucketName, boolean force) {
        if (emptyView == null)
            return;
        if (imageDateItems != null && !imageDateItems.isEmpty() && !force) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        filterText = bucketName;
        if (bucketName == null) {
            loadAllAsync(false);
        } else {
            imageDateItems.clear();
            paths.clear();
            cancelled = false;
            ThreadPoolUtils.executeEx(new Runnable() {
                @Override
                public void run() {
                    synchronized (PhotoSelectFragment.this) {
                        dateGroups.clear();
                        loadBucket(bucketName, true);
                    }
                }
            });
        }
    }

    public void refreshCurrentBucket(boolean force) {
        switchBucket(filterText, force);
    }

    public void setMinFileSizeKb(int minFileSizeKb) {
        this.minFileSizeKb = minFileSizeKb;
    }

    public final void notifyListUpdated() {
        if (getActivity() == null || getActivity().isDestroyed())
            return;
        // Posts message 5 for an empty list and 6 otherwise; handleMessage uses it to show or hide
        // the empty view.
        if (imageDateItems == null || imageDateItems.size() == 0)
            uiHandler.sendEmptyMessage(5);
        else
            uiHandler.sendEmptyMessage(6);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The hosting activity must implement SelectionListener, SelectionConfig and
        // MediaListAdapter.OnItemActionListener, or these casts throw ClassCastException.
        selectionListener = (SelectionListener) activity;
        selectionConfig = (SelectionConfig) activity;
        adapterListener = (MediaListAdapter.OnItemActionListener) activity;
    }

    @Override
    public int onBackPressed() {
        cancelLoading();
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (recyclerView == null)
                return;
            adapter.clearSelection();
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelLoading();
    }
}
