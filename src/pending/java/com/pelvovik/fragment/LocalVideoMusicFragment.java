/*
 * Shows the device's local videos in a thumbnail grid, narrowed to one folder through a drop-down
 * popup, and opens the trim screen for a tapped video. onCreate builds the thumbnail fetcher.
 * onCreateView wires the grid, adapters and folder button. onStart either reuses the cached items
 * or calls loadMediaList, whose refreshVideoList filters the query into items and posts message 6
 * to toggle the empty view. showBucketPopup counts qualifying videos per folder on a pool thread,
 * then on the main thread replaces bucketIdList and sends message 11, which fills and shows the
 * popup. Popup row 0 means all videos, and row i maps to bucketIdList entry i-1.
 */
package com.pelvovik.fragment;

import android.content.ContentResolver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.activity.TrimMediaActivity;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.media.gallery.ImageManager;
import com.pelvovik.model.ImageItem;
import com.pelvovik.ui.BounceGridView;
import com.pelvovik.ui.BucketListView;
import com.pelvovik.ui.ExtProgressDialog;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

import lib.editor.adapter.BucketAdapter;
import lib.editor.adapter.VideoSelectorAdapter;
import lib.editor.media.gallery.GalleryImage;
import lib.editor.media.gallery.GalleryImageSet;
import lib.editor.media.gallery.GalleryVideo;
import lib.editor.utils.DialogUtils;
import lib.editor.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 本地视频
 */
public class LocalVideoMusicFragment extends BaseV4Fragment implements VideoSelectorAdapter.OnSelectionListener {

    /**
     * Video query currently being read; loadMediaList and the popup row click replace it, and it
     * is closed after each refresh and again in onDestroy.
     */
    public GalleryImageSet imageSet;
    /**
     * Created in onCreate so it already exists when onCreateView hands it to the grid adapter;
     * onDestroy clears its cache and sets it to null.
     */
    public GalleryImageFetcher imageFetcher;
    public VideoSelectorAdapter adapter;
    public ExtProgressDialog progressDialog;
    /**
     * Filtered videos last shown; kept across stop and start so onStart can reuse them without
     * querying again.
     */
    public ArrayList<ImageItem> items = new ArrayList<>();
    public BounceGridView gridVideos;
    public RelativeLayout noVideosLayout;
    public TextView tvBucketName;
    public ImageView ivBucket;
    public BucketAdapter bucketAdapter;
    /**
     * 视频文件夹列表弹窗
     */
    public PopupWindow popupWindow;
    /**
     * 文件夹ID集合
     */
    public ArrayList<String> bucketIdList = new ArrayList<>();
    //防止短时间内双击
    public long lastClickTime;
    /**
     * View the folder popup drops down from; it is stored on each accepted click and read later
     * when message 11 arrives.
     */
    public View anchorView;

    /**
     * Handler on the main looper: message 6 follows a refresh, and message 11 carries folder names
     * from the background scan; both return early if the activity is gone, since they may arrive
     * after it is destroyed.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //展示数据
                case 6:
                    if (getActivity() == null || getActivity().isDestroyed()) {
                        return;
                    }
                    // The empty-state layout shows only when the adapter holds zero items, for
                    // example when every video was filtered out.
                    noVideosLayout.setVisibility((adapter.getCount() > 0) ? View.GONE : View.VISIBLE);
                    break;
                case 11: {
                    if (getActivity() == null || getActivity().isDestroyed()) {
                        return;
                    }
                    // Comes from the scan's bucketKeys, whose order matches bucketIdList as set
                    // just before this message.
                    List<String> buckets = (List<String>) msg.obj;
                    bucketAdapter.setBuckets(buckets);
                    popupWindow.showAsDropDown(anchorView);
                    ivBucket.setImageResource(R.drawable.select_bucket_dropup);
                    break;
                }
            }
        }
    };

    @Override
    public boolean onExit() {
        return false;
    }

    @Override
    public void onSelectedTrackChanged(int position) {

    }

    @Override
    public int getTitleResId() {
        return -1;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before onCreateView runs, because the grid adapter created there needs the
        // fetcher.
        initImageFetcher();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.video_select_layout2, container, false);
        gridVideos = (BounceGridView) $(R.id.gridVideosSelector);
        noVideosLayout = (RelativeLayout) $(R.id.rlNoVideos);
        tvBucketName = (TextView) $(R.id.tvVideoBuckname);
        ivBucket = (ImageView) $(R.id.ivVideoBucket);
        tvBucketName.setText(R.string.all_video);
        tvBucketName.setTextColor(Color.WHITE);
        LinearLayout llVideoBucket = (LinearLayout) $(R.id.llVideoBucket);
        llVideoBucket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBucketPopup(view);
            }
        });


        // The fragment is both the selection listener and the click target; a tap passes the
        // adapter position on to openTrimmer.
        adapter = new VideoSelectorAdapter(getActivity(), imageFetcher, true);
        adapter.setOnSelectionListener(this);
        adapter.setOnVideoClickListener(new VideoSelectorAdapter.OnVideoClickListener() {

            @Override
            public void onVideoClick(int position) {
                openTrimmer(position);
            }
        });
        bucketAdapter = new BucketAdapter(getActivity(), true);
        gridVideos.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Thumbnail loading pauses only during a fling and resumes on idle or touch
                // scrolling, so decoding does not slow fast scrolling.
                if (scrollState == SCROLL_STATE_FLING) {
                    imageFetcher.setPauseWork(true);
                } else {
                    imageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        gridVideos.setAdapter(adapter);
        return mRoot;
    }

    @Override
    public void onDestroy() {
        // Releases the open query, then the adapter's resources, then the thumbnail cache, before
        // the base class teardown.
        if (imageSet != null)
            imageSet.close();
        imageSet = null;
        if (adapter != null) {
            adapter.recycle();
        }
        gridVideos.setAdapter(null);
        imageFetcher.cleanUpCache();
        imageFetcher = null;
        super.onDestroy();

    }

    public final void initImageFetcher() {
        // thumbnail
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
                "video_thumbnails");
        // With 0.1, the in-memory thumbnail cache is capped at a tenth of the budget it is sized
        // from.
        cacheParams.setMemCacheSizePercent(0.1f);
        // Thumbnails are decoded at the grid cell's width and height from the dimension resources.
        imageFetcher = new GalleryImageFetcher(getActivity(), getResources()
                .getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(null);
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A non-empty list means an earlier load succeeded. An empty one, on first start or when
        // nothing qualified, triggers a fresh query.
        if (items.size() > 0) {
            adapter.setItems(items);
        } else {
            loadAllVideos();
        }
    }

    public final void loadAllVideos() {
        // withCamera and zip false means no wait dialog is shown, and type true records each
        // folder id in bucketIdList.
        loadMediaList(false, false, true);
    }

    public final void openTrimmer(int i) {
        // The position indexes the adapter's current items, the list refreshVideoList last set.
        ImageItem item = adapter.getItem(i);
        try {
            // If MediaObject rejects the path, the exception is printed and no trim screen opens.
            MediaObject mediaObject = new MediaObject(getContext(), item.image.getDataPath());
            TrimMediaActivity.launch(getContext(), mediaObject, 300);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * withCamera and zip both false make the first getListParam flag true; zip also shows a
     * cancelable wait dialog; type decides whether folder ids are collected.
     */
    public final void loadMediaList(boolean withCamera, boolean zip, boolean type) {
        // The previous query is closed and any dialog is cancelled first, so at most one of each
        // is live.
        if (imageSet != null) {
            imageSet.close();
            imageSet = null;
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        if (zip) {
            progressDialog = DialogUtils.showProgressDialog(getActivity(),
                    getResources().getString(R.string.wait), true, true, null);
        }
        ArrayList<String> bucketKeys = new ArrayList<>();
        ImageManager.ImageListParam listParam = ImageManager.getListParam(!withCamera && !zip, true);
        imageSet = ImageManager.makeImageList(getActivity().getContentResolver(), listParam);
        if (imageSet != null) {
            /* 获取文件夹ID与对应的显示名称 */
            HashMap<String, String> name = imageSet.getBucketIds();
            /* 遍历文件夹集合 */
            Iterator<Map.Entry<String, String>> it = name.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                if (key == null) {
                    continue;
                }
                // bucketIdList is not cleared here, so each call with type true appends that
                // query's folder ids to what is already there.
                if (type) {
                    bucketIdList.add(key);
                    bucketKeys.add(name.get(key));
                }
            }
            // The refresh reads imageSet while it is open; afterwards the field still refers to
            // the closed set until the next replacement.
            refreshVideoList(true);
            imageSet.close();
        }

    }

    /**
     * b2 only controls the loading indicator; the filter rules below match the popup's folder
     * count, plus a .wmv check.
     */
    public final void refreshVideoList(boolean b2) {
        if (b2)
            DialogUtils.showLoading(getActivity(), R.string.isloading);
        items.clear();
        // Pending thumbnail tasks end early while the list is rebuilt; the flag is reset on both
        // exits so loading is never left stopped.
        imageFetcher.setExitTasksEarly(true);
        if (imageSet == null) {
            imageFetcher.setExitTasksEarly(false);
            return;
        }
        for (int i = 0; i < imageSet.getCount(); i++) {
            GalleryImage m;
            GalleryVideo video = null;
            try {
                // A failing read is printed and that entry is skipped rather than aborting the
                // loop.
                m = imageSet.getImageAt(i);
            } catch (Exception e) {
                m = null;
                e.printStackTrace();
            }
            if (m == null)
                continue;
            String path = m.getDataPath();
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            /* 无效文件去除 */
            if (m.getId() <= 0) {
                continue;
            }
            video = (GalleryVideo) m;
            // Threshold on getDuration: an entry reporting 1200 is skipped, one reporting 1500 is
            // kept.
            if (video.getDuration() < 1500) {
                continue;
            }
            File file = new File(path);
            if (file == null || !file.exists()) {
                continue;
            }
            // endsWith is case-sensitive, so a name ending in .WMV is still listed.
            if (file.getName().endsWith(".wmv")) {
                continue;
            }
            ImageItem item = new ImageItem(m);
            items.add(item);

        }
        adapter.setItems(items);
        imageFetcher.setExitTasksEarly(false);
        if (b2)
            DialogUtils.dismissLoading();
        // Queued on the main looper, so the empty-view toggle runs after the loading indicator is
        // dismissed.
        handler.sendEmptyMessage(6);
    }

    public final void showBucketPopup(View view) {
        // Debounce: with the last accepted tap at 5000 ms uptime, a tap at 5800 is ignored and one
        // at 6100 proceeds.
        long uptimeMillis=SystemClock.uptimeMillis();
        if((uptimeMillis-lastClickTime)<1000){
            return;
        }
        lastClickTime=SystemClock.uptimeMillis();
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window, null);
        anchorView = view;
        final ImageManager.ImageListParam listParam = ImageManager.getListParam(true, true);
        final ContentResolver resolver = getActivity().getContentResolver();
        // The full folder query is built on the calling thread and read on the pool thread, which
        // closes it.
        final GalleryImageSet allSet = ImageManager.makeImageList(resolver, listParam);
        bucketIdList.clear();
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> bucketKeys = new ArrayList<>();
                // Ids are gathered off-thread and swapped into bucketIdList inside the posted
                // runnable, so the list only changes on the main thread.
                final ArrayList<String> scannedIds = new ArrayList<>();
                HashMap<String, String> bucketIds = allSet.getBucketIds();
                Iterator<Map.Entry<String, String>> it = bucketIds.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    String key = entry.getKey();
                    if (key != null) {
                        // The shared list param is reused, with its bucketId overwritten for each
                        // folder queried.
                        listParam.bucketId = key;
                        GalleryImageSet folderSet = ImageManager.makeImageList(resolver, listParam);
                        if (folderSet == null) {
                            continue;
                        }
                        // Counts videos passing the same id, duration and existence checks as
                        // refreshVideoList, but without the .wmv rule.
                        int count = 0;
                        for (int i = 0; i < folderSet.getCount(); i++) {
                            GalleryVideo video = (GalleryVideo) folderSet.getImageAt(i);
                            if (video == null)
                                continue;
                            String path = video.getDataPath();
                            if (TextUtils.isEmpty(path)) continue;
                            /* 无效文件去除 */
                            if (video.getId() <= 0) {
                                continue;
                            }

                            if (video.getDuration() < 1500) {
                                continue;
                            }

                            boolean exist = FileUtils.isExist(video.getDataPath());
                            if (!exist)
                                continue;
                            count++;
                        }
                        folderSet.close();
                        // A folder with zero qualifying videos is left out, so the popup lists
                        // only folders that would show something.
                        if (count < 1)
                            continue;
                        // Both lists grow together, so entry k of bucketKeys is the name for entry
                        // k of scannedIds.
                        scannedIds.add(key);
                        bucketKeys.add(bucketIds.get(key));

                    }
                }

                allSet.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bucketIdList.clear();
                        bucketIdList.addAll(scannedIds);
                        // dispatchMessage runs handleMessage at once; the posted runnable is
                        // already on the main thread.
                        handler.dispatchMessage(handler.obtainMessage(11, bucketKeys));
                    }
                });
            }
        });
        // The popup is built synchronously while the scan runs. The scan's result is posted to
        // this same main looper, so popupWindow is assigned before message 11 uses it.
        ListView listView = (BucketListView) TimeUtils.findView(v, R.id.lvBucket);
        listView.setAdapter(bucketAdapter);
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 reloads every folder; type false keeps the folder list from being
                // extended.
                if (i == 0) {
                    tvBucketName.setText(R.string.allvideo);
                    loadMediaList(false, false, false);
                } else {
                    // Row i uses name i-1 and id i-1, relying on the two lists staying aligned.
                    tvBucketName.setText(bucketAdapter.getItem(i - 1));
                    ImageManager.ImageListParam listParam = ImageManager.getListParam(true, false);
                    listParam.bucketId = (String) bucketIdList.get(i - 1);
                    //设置视频集合
                    imageSet = ImageManager.makeImageList(getActivity().getContentResolver(), listParam);
                    refreshVideoList(true);
                    if (imageSet != null)
                        imageSet.close();
                }
                popupWindow.dismiss();
            }
        });
        // The background drawable lets the focusable popup close on outside touches and back press
        // on older Android versions.
        popupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the drop-down arrow that message 11 swapped for the drop-up one.
                ivBucket.setImageResource(R.drawable.select_bucket_dropdown);
            }
        });

    }

}
