/*
 * loadData shows the loading state, then in a background task lists every media bucket and builds
 * one MediaDir for each bucket whose items have a file path. It hands that list to the view on the
 * UI thread. The activity field comes from LifecycleDelegate and must be set before loadData,
 * because its content resolver is read on the calling thread.
 */
package lib.core.mvp.presenter;

import android.content.ContentResolver;
import android.text.TextUtils;
import android.util.Log;

import com.cylerix.core.gallery.IImage;
import com.cylerix.core.gallery.IImageList;
import com.cylerix.core.gallery.ImageManager;
import com.cylerix.model.ImageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ui.lifecycle.LifecycleDelegate;
import bolts.Task;
import lib.core.model.MediaDir;
import lib.core.mvp.view.MediaView;

/**
 * Loads the device's photo or video folders for a MediaView (written from SelectMediaActivity2's calls; no
 * other definition exists). Reads the media store through ImageManager, as the program's picker does.
 */
public class MediaPresenter<V extends MediaView> extends LifecycleDelegate {
    public final V view;

    public MediaPresenter(V view) {
        this.view = view;
    }

    /** The folders holding videos (or photos), each with its files, answered on the main thread. */
    public void loadData(boolean video) {
        view.showLoading();
        ContentResolver resolver = activity.getContentResolver();
        Task.callInBackground(() -> {
            // This one param object is reused for every bucket query below, and only its bucketId
            // changes.
            ImageManager.ImageListParam param = video ? ImageManager.createDrmListDefault(true, false)
                    : ImageManager.createImageListDefault(true, false);
            IImageList all = ImageManager.makeImageList(resolver, param);
            List<MediaDir> dirs = new ArrayList<>();
            if (all == null) {
                return dirs;
            }
            Map<String, String> buckets = all.getBuckets();
            // Only the bucket map is needed from the full list, so that list is closed before the
            // per-bucket queries open their own.
            all.close();
            for (Map.Entry<String, String> bucket : buckets.entrySet()) {
                param.bucketId = bucket.getKey();
                IImageList images = ImageManager.makeImageList(resolver, param);
                if (images == null) {
                    continue;
                }
                MediaDir dir = new MediaDir(bucket.getValue());
                for (int i = 0; i < images.getCount(); i++) {
                    IImage image = images.getImage(i);
                    if (image != null && !TextUtils.isEmpty(image.getDataPath())) {
                        dir.list.add(new ImageItem(image));
                    }
                }
                images.close();
                // A bucket whose items all lack a data path yields no folder.
                if (!dir.list.isEmpty()) {
                    dirs.add(dir);
                }
            }
            return dirs;
        }).continueWith(task -> {
            if (task.isFaulted()) {
                Log.e("MediaPresenter", "loading media folders failed", task.getError());
                // A failure is logged and reported as an empty folder list, the same answer the
                // view gets for a device with no media.
                view.onSuccess(new ArrayList<MediaDir>());
                return null;
            }
            view.onSuccess(task.getResult());
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }
}
