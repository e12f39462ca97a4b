/*
 * Lists device videos as date-grouped rows for selection, either across all media or within one
 * bucket. loadAllMedia and loadBucket open a GalleryImageSet query into imageList, then
 * refreshGridViewData filters its entries, sorts them, interleaves date headers and hands the rows
 * to the adapter. The main-looper handler then shows or hides the empty view from the adapter's
 * count. filterText holds the current bucket id, with null meaning all media, and onPageResume
 * reloads it. Hiding the fragment closes the query and detaches the adapter.
 */
package com.pelvovik.media;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.pelvovik.media.gallery.ImageManager;
import com.pelvovik.model.ImageDateItem;
import com.pelvovik.model.ImageItem;
import com.pelvovik.ui.ExtProgressDialog;

import lib.common.utils.Logger;
import lib.core.io.file.FileSizeUtils;
import lib.core.ui.time.DateFormatUtils;
import lib.media.gallery.image.GalleryImage;
import lib.media.gallery.image.GalleryImageSet;
import lib.media.gallery.image.GalleryVideo;
import lib.media.utils.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class VideoSelectFragment extends BaseSelectFragment {

    /**
     * Current query result; it is closed and replaced before each new query and closed again when
     * the fragment is hidden.
     */
    public GalleryImageSet imageList;
    public ExtProgressDialog progressDialog;
    /**
     * Upper size bound in KB compared in refreshGridViewData; 0 turns the size filter off.
     */
    public int sizeLimit ;
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 6 is the only one handled and is sent at the end of refreshGridViewData; the
            // checks skip the update once the activity is gone or no adapter exists.
            if (msg.what == 6 && getActivity() != null && !getActivity().isDestroyed() && adapter != null) {
                emptyView.setVisibility(adapter.getItemCount()>0? View.GONE:View.VISIBLE);
            }
        }
    };


    @Override
    public void loadData() {
        loadAllMedia();
    }

    @Override
    public void onPageResume() {
        reloadBucket(filterText);
    }

    public String getBucketId() {
        return filterText;
    }

    public final void loadAllMedia() {
        // Nothing is queried or closed while isRunning is false.
        if (!isRunning) return;

        if (imageList != null) {
            this.imageList.close();
            imageList = null;
        }

        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        ImageManager.ImageListParam allImageParam  = ImageManager.createDrmListDefault(true, true);
        // Unlike loadBucket, no bucketId is set and the second flag is true, so the query is not
        // limited to one bucket.
        imageList = ImageManager.queryImages(getContext().getContentResolver(), allImageParam );
        //设置数据
        if (imageList != null) {
            try {
                for (Map.Entry<String, String> entry : imageList.getBucketIds().entrySet()) {
                    String bucketName = entry.getKey();
                }
                // Rows are built from the open set before it is closed, so imageList stays
                // non-null but closed afterwards.
                refreshGridViewData(true);
                imageList.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reloadBucket(String bucketName) {
        loadBucket(bucketName,true);
    }

    public void loadBucket(String bucketName,boolean isPaging) {
        if(getSafeActivity() == null || getSafeActivity().isDestroyed() ||emptyView==null)
            return;
        // A non-paging call with rows already present only redraws them, without a new query and
        // without changing filterText.
        if(!isPaging && imageDateItems!=null && !imageDateItems.isEmpty()){
            if(adapter!=null)
                adapter.notifyDataSetChanged();
            return;
        }
        // Recorded before querying so getBucketId and onPageResume see the new bucket; null falls
        // back to all media.
        this.filterText = bucketName;
        if(bucketName==null){
            loadAllMedia();
            return;
        }

        ImageManager.ImageListParam imageListParam = ImageManager.createDrmListDefault(true, false);
        imageListParam.bucketId = bucketName;
        if (imageList != null) {
            this.imageList.close();
            imageList = null;
        }
        imageList = ImageManager.queryImages(getSafeActivity().getContentResolver(), imageListParam);
        refreshGridViewData(true);
    }

    public void reloadCurrentBucket(boolean isPaging) {
        loadBucket(filterText,isPaging);
    }

    //扫完后刷新
    public final void refreshGridViewData(final boolean showProgress) {
        Logger.log("==refreshGridViewData==1");
        ArrayList<ImageItem> all = new ArrayList<>();
        // 添加数据
        if (showProgress) {
            DialogUtils.showLoading(getActivity(),"");
        }
        // Rows are cleared first, so a null query result leaves the list empty and the loading
        // dialog is dismissed at once.
        imageDateItems.clear();
        if(imageList==null){
            if (showProgress) {
                DialogUtils.dismissLoading();
            }
            return;
        }
        ImageItem itemObj;
        MediaPlayer mediaPlayer = new MediaPlayer();
        for (int x = 0; x < imageList.getCount(); x++) {
            GalleryImage item = null;
            try {
                item = imageList.getImageAt(x);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Entries that fail to load, have no path or have a non-positive id are skipped rather
            // than stopping the loop.
            if (item == null || TextUtils.isEmpty(item.getDataPath())|| item.getId()<= 0) {
                continue;
            }
            File file = new File(item.getDataPath());
            // Files missing on disk and any file named with a .wmv ending are dropped.
            if(!file.exists()|| file.getName().endsWith(".wmv"))
                continue;
            //视频
            itemObj = new ImageItem(item);
            itemObj.updateTime = file.lastModified();
            int videoDuration = itemObj.duration;
            try {
                // The size divided by 1024 is compared with sizeLimit: with a limit of 2048 and
                // getFileSize returning 3,145,728, the result 3072 is at least 2048, so the item
                // is skipped. If reading the size throws, the item is kept.
                if(sizeLimit!=0 && sizeLimit<=((FileSizeUtils.getFileSize(file))/1024))
                    continue;
            }catch (Exception e){
                e.printStackTrace();
            }

            // Every entry reaching here is cast to GalleryVideo; it is dropped only when both that
            // duration and the ImageItem's duration are below 100.
            if (((GalleryVideo)item).getDuration() < 100 && videoDuration < 100)
                continue;
            all.add(itemObj);
        }
        mediaPlayer.release();

        // Order follows ImageItem's natural ordering, which the date grouping below relies on.
        Collections.sort(all);

        // Builds type 1 header rows and type 2 item rows: a header goes before the first item and
        // before each item whose formatted date is not a suffix of the previous item's date. Dates
        // A, A, B give header A, item, item, header B, item.
        for (int i = 0; i < all.size(); i++) {
            //设置时间date
            if (i == 0) {
                String date = DateFormatUtils.format(all.get(i).updateTime, DateFormatUtils.DATE_PATTERN);
                ImageDateItem dataItem = new ImageDateItem();
                dataItem.date = date;
                dataItem.type = 1;
                imageDateItems.add(dataItem);
            } else {
                String lastDate = DateFormatUtils.format(all.get(i - 1).updateTime, DateFormatUtils.DATE_PATTERN);
                String date = DateFormatUtils.format(all.get(i).updateTime, DateFormatUtils.DATE_PATTERN);
                if (!lastDate.endsWith(date)) {
                    ImageDateItem dataItem = new ImageDateItem();
                    dataItem.date = date;
                    dataItem.type = 1;
                    imageDateItems.add(dataItem);
                }
            }
            ImageDateItem dataItem = new ImageDateItem();
            dataItem.imageItem = all.get(i);
            dataItem.type = 2;
            imageDateItems.add(dataItem);
        }

        // The rows go to the adapter together with paths, and only then is the loading dialog
        // dismissed.
        adapter.setDateItems(imageDateItems,paths);
        if (showProgress) {
            DialogUtils.dismissLoading();
        }
         // Going through the main-looper handler queues the empty-view update, so it runs after
         // this method returns even on the main thread.
         handler.sendEmptyMessage(6);
    }


    /**
     * 默认0，不限制
     * @param sizeLimit KB
     */
    public void setSizeLimit(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Closing the query, clearing the selection and removing the adapter from recyclerView all
        // happen only when hidden and an adapter exists.
        if(hidden){
            if(adapter==null) return;
            if (imageList != null) {
                this.imageList.close();
                imageList = null;
            }
            adapter.clearSelection();
            recyclerView.setAdapter(null);
        }
    }
}
