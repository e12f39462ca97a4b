/*
 * Loads photos from the device media store, groups them by day and hands them to the list adapter.
 * doLoadPhotoBuckets reads the bucket map once, then calls loadPhotoList for each bucket.
 * loadPhotoList filters the files and appends them into the shared dateGroups map. The groups are
 * flattened into items, with one header entry of type 1 per day followed by that day's entries of
 * type 2, and sendRefreshMessage passes a copy to the adapter on the main thread. Loads run on
 * pool threads, so dateGroups, items and the loading flag are changed under the fragment's
 * monitor.
 */
package com.cylerix.media;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.cylerix.core.base.lib.utils.ThreadPoolUtils;
import com.cylerix.core.gallery.IImage;
import com.cylerix.core.gallery.IImageList;
import com.cylerix.core.gallery.ImageManager;
import com.cylerix.core.utils.VirtualUtils;
import com.cylerix.media.adapter.MediaListAdapter;
import com.cylerix.model.ImageDateItem;
import com.cylerix.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import app.permission.DateUtils;
import app.editor.host.Selectable;
import app.media.AppContext;
import app.editor.log.FileUtils2;
import app.share.SafeParser;
import app.editor.log.UiLogger;

/**
 * 系统图片选择器（系统相册）
 */
public class PhotoSelectFragment extends BaseSelectFragment {
    /**
     * Used only to read the bucket map, and closed as soon as the buckets are taken; each bucket
     * scan opens its own list.
     */
    public IImageList imageList;
    /**
     * Maps a formatted day to that day's header and entries. doLoadPhotoBuckets replaces this map
     * with a reverse-ordered one, so flattening emits the greatest date string first.
     */
    public TreeMap<String, ArrayList<ImageDateItem>> dateGroups = new TreeMap<>();

    /**
     * 文件最大大小
     */
    public int maxFileSizeKb;

    /**
     * Set by back presses and pauses; it is checked between files and between buckets, stops the
     * scan and suppresses the final refresh.
     */
    public boolean loadCancelled;
    /**
     * Keeps two bucket scans from running at once. Every exit of doLoadPhotoBuckets after it has
     * been set clears it again, so a later call can start.
     */
    public boolean loading;

    public void cancelLoad() {
        loadCancelled = true;
    }

    /**
     * Runs on a worker thread, loading every bucket in turn into dateGroups. Passing true reads
     * only the DCIM buckets. Buckets with a null path are skipped.
     */
    public final void doLoadPhotoBuckets(boolean dcim) {
        Activity activity = getSafeActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // The check and the set happen under the monitor, so a second caller returns instead of
        // starting a parallel scan.
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;

            loadCancelled = false;
            items.clear();
            dateKeys.clear();
            dateGroups = new TreeMap<>(new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o2.compareTo(o1);
                }
            });
        }
        UiLogger.logLink("doLoadPhotoBuckets start");
        if (activity != null) {
            HashMap<String, String> buckets;

            {
                try {
                    // Checked again because the activity can finish between the first guard and
                    // this query.
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        synchronized (this) {
                            loading = false;
                        }
                        return;
                    }
                    ImageManager.ImageListParam param = ImageManager.createDefaultList(true);
                    imageList = ImageManager.makeImageList(activity.getContentResolver(), param);
                } catch (Exception e) {
                    synchronized (this) {
                        loading = false;
                    }
                    return;
                }
                if (imageList == null) {
                    synchronized (this) {
                        loading = false;
                    }
                    return;
                }
                if (dcim) {
                    buckets = imageList.getDcimBuckets();
                } else {
                    buckets = imageList.getBuckets();
                }

                imageList.close();
            }

            int lastDateSize = 0;
            int lastItemSize = 0;
            for (Map.Entry<String, String> entry : buckets.entrySet()) {
                String path = entry.getKey();

                if (path == null) {
                    continue;
                }
                loadPhotoList(path, false);

                if (loadCancelled) {
                    break;
                }

                // Items are rebuilt only when this bucket added a new day. A progressive refresh
                // is posted only when the list grew by more than 1000 entries since the previous
                // rebuild: 200 then 1250 posts, 200 then 900 does not.
                if (lastDateSize != dateGroups.size()) {
                    synchronized (this) {
                        items.clear();
                        for (ArrayList<ImageDateItem> value : dateGroups.values()) {
                            items.addAll(value);
                        }
                    }
                    if (items.size() - lastItemSize > 1000) {
                        UiLogger.logLink("doLoadPhotoBuckets start " + items.size());
                        sendRefreshMessage();
                    }
                    lastItemSize = items.size();
                }

                lastDateSize = dateGroups.size();
            }

            synchronized (this) {
                loading = false;
            }
            // A cancelled scan leaves the adapter as it was.
            if (!loadCancelled) {
                sendRefreshMessage();
            }
        }
    }

    /**
     * Synchronized on the fragment, so it shares the lock with the blocks in doLoadPhotoBuckets
     * and changePath. A cancel returns before this bucket is grouped; the finally block still
     * closes the list.
     */
    public final synchronized void loadPhotoList(String path, boolean doRefresh) {
        Activity activity = getActivity();

        ArrayList<ImageItem> items1 = new ArrayList<>();

        if (activity != null) {
            ImageManager.ImageListParam param = ImageManager.createDefaultList(true);
            param.bucketId = path;
            IImageList imageList2 = ImageManager.makeImageList(activity.getContentResolver(), param);
            if (imageList2 != null) {
                try {
                    for (int i = 0; i < imageList2.getCount(); i++) {
                        IImage media = imageList2.getImage(i);
                        if (media == null || !media.isValid()) {
                            if (loadCancelled || getActivity() == null) {
                                return;
                            }
                            continue;
                        }
                        ImageItem item = new ImageItem(media);


                        // Entries without a path are skipped, and so are files for which
                        // callback.isFileAllowed returns true.
                        if (TextUtils.isEmpty(media.getDataPath()) || callback.isFileAllowed(media.getDataPath())) {
                            UiLogger.logLink("loadPhotoList gif");
                            continue;
                        }

                        // An .mp4 or .3gp file with a positive duration is left out; one that
                        // reports no duration stays in the list.
                        if (media.getDataPath().endsWith(".mp4") || media.getDataPath().endsWith(".3gp")) {
                            if (VirtualUtils.getVideoDuration(media.getDataPath()) > 0) {
                                UiLogger.logLink("loadPhotoList mp4");
                                continue;
                            }
                        }

                        File file = new File(media.getDataPath());
                        item.updateTime = media.getDateTaken();
                        if (!file.exists()) {
                            continue;
                        }

                        // For any file that exists, its modification time replaces the date taken,
                        // so sorting and day grouping use the modification time.
                        item.updateTime = file.lastModified();
                        try {
                            // A limit of 0 turns the check off. Otherwise a file is dropped once
                            // its size in whole kilobytes reaches the limit: with a limit of 500,
                            // a file of 512000 bytes is 500 KB and is skipped. If the size read
                            // fails, the file is kept.
                            if (maxFileSizeKb != 0 && maxFileSizeKb <= (FileUtils2.getFileSize(file)) / 1024L) {
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        items1.add(item);
                        if (loadCancelled || getActivity() == null) {
                            return;
                        }
                    }

                    // Sorting newest first makes each day's entries come out in descending time. A
                    // header is created when a day is first seen, and its date string is added to
                    // dateKeys in the order days are met.
                    Collections.sort(items1, updateTimeComparator);
                    for (int i = 0; i < items1.size(); i++) {
                        ImageItem imageItem = items1.get(i);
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


                        final ArrayList<ImageDateItem> imageDateItems = dateGroups.get(date);
                        imageDateItems.add(dateItem2);

                    }
                } finally {
                    imageList2.close();
                }
            }

            // Only the single-bucket path asks for this; the bucket loop flattens the groups
            // itself.
            if (doRefresh) {
                items.clear();
                for (ArrayList<ImageDateItem> value : dateGroups.values()) {
                    items.addAll(value);
                }
                sendRefreshMessage();
            }
        }
    }

    /**
     * Orders items by updateTime, descending. VideoPhotoSelectFragment also uses it.
     */
    public static Comparator<ImageItem> updateTimeComparator = new Comparator<ImageItem>() {
        @Override
        public int compare(ImageItem o1, ImageItem o2) {
            return SafeParser.compareLong(o2.updateTime, o1.updateTime);
        }
    };

    @Override
    public void loadData() {
        loadPhotoBucketsAsync(false);
    }

    @Override
    public void loadCurrentPath() {
        changePathAndLoad(currentPath);
    }

    /**
     * Moves the media store queries onto the light pool, away from the UI thread.
     */
    public void loadPhotoBucketsAsync(final boolean dcim) {
        ThreadPoolUtils.executeLight(new Runnable() {
            @Override
            public void run() {
                doLoadPhotoBuckets(dcim);
            }
        });
    }
    public void changePathAndLoad(String path) {
        changePath(path, true);
    }

    /**
     * Does nothing before the view exists. When items are already loaded and checkChange is false,
     * it only redraws. A null path scans all buckets; any other path reloads that single bucket.
     */
    public void changePath(final String path, boolean checkChange) {
        if (emptyView == null) {
            return;
        }
        if (items != null && !items.isEmpty() && !checkChange) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        currentPath = path;
        if (path == null) {
            loadPhotoBucketsAsync(false);
        } else {
            items.clear();
            dateKeys.clear();
            loadCancelled = false;
            // dateGroups is cleared under the monitor on the worker thread, so a running
            // loadPhotoList can't be handed a half-cleared map.
            ThreadPoolUtils.executeBackground(new Runnable() {
                @Override
                public void run() {
                    synchronized (PhotoSelectFragment.this) {
                        dateGroups.clear();
                    }
                    loadPhotoList(path, true);
                }
            });
        }
    }

    public void reloadCurrentPath(boolean forceReload) {
        changePath(currentPath, forceReload);
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setMaxFileSizeKb(int maxFileSizeKb) {
        this.maxFileSizeKb = maxFileSizeKb;
    }

    /**
     * Posts 6 when there are entries and 5 when the list is empty.
     */
    public final void sendRefreshMessage() {
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        if (items != null && items.size() != 0) {
            handler.sendEmptyMessage(6);
        } else {
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Both messages set the empty view, and both then refresh the adapter with the current lists.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    if (getActivity() == null || getActivity().isDestroyed()) {
                        return;
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    getActivity().runOnUiThread(refreshAdapterTask);
                    break;
                case 6:
                    if (getActivity() == null || getActivity().isDestroyed()) {
                        return;
                    }
                    emptyView.setVisibility(View.GONE);
                    getActivity().runOnUiThread(refreshAdapterTask);
                    break;
            }
        }
    };

    /**
     * Passes copies, so later background changes to items or dateKeys do not alter the adapter's
     * lists.
     */
    public Runnable refreshAdapterTask = new Runnable() {
        @Override
        public void run() {
            adapter.setItems(new ArrayList<>(items), new ArrayList<>(dateKeys));
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement all three interfaces, otherwise these casts throw
        // ClassCastException.
        callback = (Callback) context;
        selectable = (Selectable) context;
        selectListener = (MediaListAdapter.SelectListener) context;
    }

    @Override
    public int onBackPressed() {
        cancelLoad();
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, the adapter is released and detached from the RecyclerView.
        if (hidden) {
            if (recyclerView == null) {
                return;
            }
            adapter.onRelease();
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelLoad();
    }

}
