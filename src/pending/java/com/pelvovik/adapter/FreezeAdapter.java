/*
 * Lists effect entries in a RecyclerView and, on a click, applies an effect whose files are
 * already on disk, downloads and unzips one that is not, or reports the selection straight to the
 * PlayerProvider. Selection state lives in selectedPosition and progress, which updateItemState
 * reads for both full binds and partial payload binds. Download progress, failure and completion
 * arrive through DownloadListener, keyed by the item position used as the download id. Items of
 * type "定格" first capture the current player frame on a worker thread, then post back through
 * handler to applyEffect with the saved image path.
 */
package com.pelvovik.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import lib.common.app.utils.BitmapFileUtils;
import lib.editor.data.StickerManager;
import lib.editor.effect.EffectManager;
import lib.editor.listener.EffectClickListener;
import lib.editor.utils.ImageLoader;
import lib.editor.utils.PathUtils;
import lib.editor.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 特效的适配器
 */
public class FreezeAdapter extends BaseRVAdapter<FreezeAdapter.EffectViewHolder> {
    public Context context;
    public ArrayList<EffectFilterInfo> items = new ArrayList<>();
    public int normalTextColor;
    public int checkedTextColor;
    /**
     * Time of the last accepted click in milliseconds; a second click arriving within 5 ms of it
     * is dropped.
     */
    public long lastClickTime = 0;//点击时间间隔
    /**
     * Active downloads keyed by item position, created on the first download; entries are removed
     * on failure, cancel or finish, so that position can be downloaded again afterwards.
     */
    public SparseArray<DownLoadUtils> downloaders = null;
    /**
     * Progress shown on the selected row; every unselected row is always drawn at 100.
     */
    public int progress = 100;
    public PlayerProvider playerProvider;
    /**
     * Bound to the looper of the thread that builds the adapter; snapshot results are posted here
     * so applyEffect runs there instead of on the pool thread. The callback itself handles no
     * messages.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            return false;
        }
    });

    public FreezeAdapter(Context context) {
        this.context = context;
        Resources resources = context.getResources();
        normalTextColor = resources.getColor(R.color.transparent_white);
        checkedTextColor = resources.getColor(R.color.main_orange);
    }

    @Override
    public void onBindViewHolder(@NonNull EffectViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind. Otherwise only the first payload is read, as a
        // String: "check" comes from a click and a position string from notifyItemProgress, and
        // both refresh only selection, progress and text colour, leaving the cover untouched.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            String s = (String) payloads.get(0);
            if ("check".equals(s)) {
                updateItemState(holder, position);
            } else if (String.valueOf(position).equals(s)) {
                updateItemState(holder, position);
            }
        }
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_freeze, parent, false);
        EffectViewHolder viewHolder = new EffectViewHolder(view);
        // One listener per holder, kept as the image view's tag so onBindViewHolder can update its
        // position.
        ItemClickListener listener = new ItemClickListener(FreezeAdapter.this);
        viewHolder.imageView.setOnClickListener(listener);
        viewHolder.imageView.setTag(listener);
        return viewHolder;
    }

    /**
     * path is the snapshot image for "定格" items and null otherwise. Downloaded effects (isLocal
     * true) are also registered with StickerManager; lastPosition is then selected at full
     * progress and reported to the PlayerProvider, which must already be set.
     */
    public final void applyEffect(EffectFilterInfo info, int lastPosition, String path, boolean isLocal) {
        EffectManager.getInstance().loadEffect(context, info, playerProvider.getPlayer(), path);
        EffectManager.getInstance().bindFilter(info.getFile(), info.getCoreFilterId());
        if (isLocal) {
            StickerManager.getInstance().addEffect(info);
        }

        EffectManager.getInstance().setEffectList(items);
        selectItem(lastPosition);
        this.playerProvider.onItemSelected(lastPosition, path);
    }

    public void setPlayerProvider(PlayerProvider provider) {
        playerProvider = provider;
    }

    /**
     * Skips the full redraw when the position is already selected.
     */
    public void setCheckedPosition(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public final void selectItem(int position) {
        selectedPosition = position;
        progress = 100;
        notifyDataSetChanged();
    }

    public final void showNetworkError(int position) {
        selectedPosition = position;
        progress = 0;
        notifyDataSetChanged();
        TimeUtils.showToast(context, R.string.please_check_network);
    }

    /**
     * Sends the position as a string payload so only that row runs updateItemState; for example
     * progress 40 at position 3 sends payload "3" and the row shows 40.
     */
    public final void notifyItemProgress(int position, int progress) {
        selectedPosition = position;
        this.progress = progress;
        notifyItemRangeChanged(position, 1, position + "");
    }

    /**
     * Only the selected row shows the stored progress; every other row is unchecked at 100.
     */
    public final void updateItemState(EffectViewHolder holder, int position) {
        if (position == selectedPosition) {
            holder.imageView.setProgress(progress);
            holder.imageView.setChecked(true);
            holder.titleView.setTextColor(checkedTextColor);
        } else {
            holder.imageView.setProgress(100);
            holder.imageView.setChecked(false);
            holder.titleView.setTextColor(normalTextColor);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull EffectViewHolder holder, int position) {
        EffectClickListener listener = (EffectClickListener) holder.imageView.getTag();
        listener.setPosition(position);
        EffectFilterInfo info = items.get(position);
        holder.titleView.setText(info.getName());
        // An item with an empty type must hold a drawable resource id as a decimal string in its
        // cover, since Integer.parseInt throws otherwise; typed items load the cover as a URI.
        if (TextUtils.isEmpty(info.getType())) {
            ImageLoader.loadResource(context, holder.imageView, Integer.parseInt(info.getCover()));
        } else {
            ImageLoader.loadUri(context, holder.imageView, info.getCover());
        }
        // updateItemState below sets these again and also applies the row's progress.
        if (selectedPosition == position) {
            holder.titleView.setTextColor(checkedTextColor);
            holder.imageView.setChecked(true);
        } else {
            holder.titleView.setTextColor(normalTextColor);
            holder.imageView.setChecked(false);
        }
        updateItemState(holder, position);
    }

    public void setItems(ArrayList<EffectFilterInfo> array, int position) {
        items.clear();
        if (array != null && array.size() > 0) {
            items.addAll(array);
        }
        // The position is stored even when the new list is empty; progress resets to 100 so no
        // stale download value shows.
        selectedPosition = position;
        progress = 100;
        notifyDataSetChanged();
    }

    public EffectFilterInfo getItem(int position) {
        // Returns null instead of throwing for any position outside 0 to getItemCount() - 1,
        // including -1.
        return position >= 0 && position <= getItemCount() - 1 ? items.get(position) : null;
    }

    /**
     * 获取快照
     */
    public final void captureSnapshot(SnapshotCallback callback) {
        // Everything below runs on a pool thread, including the callback.
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                VirtualVideo video = playerProvider.getVideo();
                float curTime = playerProvider.getPlayer().getCurrentPosition();
                float scaleValue = 1;
                try {
                    // Width divided by height, for example 1920 by 1080 gives about 1.78; it stays
                    // 1 if reading the size throws.
                    scaleValue = 1.0f * playerProvider.getPlayer().getVideoWidth() / (playerProvider.getPlayer().getVideoHeight() + 0.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int target = SdkEntry.getSdkService().getExportConfig().getVideoMaxWH();
                // Wide frames keep the configured maximum as width, others scale the width by the
                // ratio, and the height follows from the ratio: with a maximum of 1280, ratio 2.0
                // gives 1280 by 640 and ratio 0.5 gives 640 by 1280.
                if (scaleValue > 1) {
                    target = (int) (target);
                } else {
                    target = (int) (target * scaleValue);
                }
                int targetH = (int) (target / scaleValue);
                Bitmap target_bitmap = Bitmap.createBitmap(target, targetH, Bitmap.Config.ARGB_8888);
                boolean success = video.getSnapshot(context, curTime, target_bitmap, false);
                String ppath = null;
                Bitmap temp_b = null;
                if (success) {
                    Matrix matrix = new Matrix();
                    // The transformed copy is saved when it could be created; if creating it runs
                    // out of memory the original snapshot is saved instead.
                    matrix.postTranslate(target_bitmap.getWidth(), 0);
                    try {
                        temp_b = Bitmap.createBitmap(target_bitmap, 0, 0, target_bitmap.getWidth(), target_bitmap.getHeight(), matrix, true);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    ppath = PathUtils.getTempFilePath("temp_ding_ge", "jpg");
                    if (temp_b != null) {
                        BitmapFileUtils.saveBitmap(temp_b, ppath);
                    } else {
                        BitmapFileUtils.saveBitmap(target_bitmap, ppath);
                    }
                }
                // The source bitmap is recycled in every case, and the callback receives null as
                // the path when the snapshot failed.
                target_bitmap.recycle();
                callback.onSuccess(ppath);
            }
        });
    }

    /**
     * 开始下载特效资源
     */
    public final void startDownload(Context context, int position, EffectFilterInfo info) {
        if (downloaders == null) {
            downloaders = new SparseArray<>();
        }
        // A position that is already downloading is only logged, so repeated clicks do not start a
        // second download.
        if (downloaders.get(position) == null) {
            // The item position serves as the download id that DownloadListener casts back to an
            // int.
            DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, info.getFile(), getDownloadPath(info.getFile()));

            downLoadUtils.DownFile(new DownloadListener(FreezeAdapter.this, context));
            downloaders.put(position, downLoadUtils);
        } else {
            Log.e(className, "download " + info.getFile() + "  is mDownloading");
        }
    }

    /**
     * The file name is the MD5 of the URL, so the same URL always maps to the same file in the
     * download directory.
     */
    public final String getDownloadPath(String url) {
        return PathUtils.getDownloadDir() + "/" + MD5.getMD5(url);
    }

    private static class ItemClickListener extends EffectClickListener {
        private final FreezeAdapter adapter;

        public ItemClickListener(FreezeAdapter adapter) {
            this.adapter = adapter;
        }

        int getPosition() {
            return position;
        }

        @Override
        public void onViewClick(View v) {
            // A click on the already selected item is ignored unless checkable is set.
            if (adapter.selectedPosition == position
                    && !adapter.checkable) {
                return;
            }
            if (System.currentTimeMillis() - adapter.lastClickTime < 5) {
                return;
            }
            adapter.lastClickTime = System.currentTimeMillis();
            // The old and new rows get the "check" payload so only their selection state is
            // redrawn.
            int lastPosition = adapter.selectedPosition;
            adapter.selectedPosition = position;
            adapter.notifyItemChanged(lastPosition, "check");
            adapter.notifyItemChanged(position, "check");
            EffectFilterInfo info = adapter.getItem(position);

            // Local files present: "定格" items snapshot first and then apply, other items only
            // report the selection. No local files: items without a file URL report at once, the
            // rest download and are handled in DownloadListener.
            if (FileUtils.isExist(info.getLocalPath())) {
                if (TextUtils.equals("定格", info.getType())) {
                    adapter.captureSnapshot(new ItemSnapshotCallback(this, info));
                } else {
                    adapter.playerProvider.onItemSelected(position, null);
                }
            } else {
                if (TextUtils.isEmpty(info.getFile())) {
                    adapter.playerProvider.onItemSelected(position, null);
                } else {
                    adapter.startDownload(v.getContext(), position, info);
                }
            }
        }
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ExtRoundRectSimpleDraweeView imageView;

        public EffectViewHolder(View view) {
            super(view);
            titleView = (TextView) TimeUtils.findView(view, R.id.tvItemCaption);
            imageView = (ExtRoundRectSimpleDraweeView) TimeUtils.findView(view, R.id.ivItemImage);
        }
    }

    private static class ItemSnapshotCallback implements SnapshotCallback {
        private final ItemClickListener listener;
        private final EffectFilterInfo info;
        private final int position;

        private ItemSnapshotCallback(ItemClickListener itemClickListener, EffectFilterInfo info) {
            listener = itemClickListener;
            this.info = info;
            // The position is taken when the callback is created, before the snapshot runs.
            this.position = itemClickListener.getPosition();
        }

        @Override
        public void onSuccess(String snapshotPath) {
            // The adapter's context must be an Activity for this cast; a destroyed one drops the
            // result.
            if (((Activity) listener.adapter.context).isDestroyed()) {
                return;
            }
            // onSuccess runs on the pool thread, so the apply step is handed to the adapter's
            // handler.
            listener.adapter.handler.post(new SelectRunnable(this, snapshotPath));
        }
    }

    private static class SelectRunnable implements Runnable {

        private final ItemSnapshotCallback callback;
        private final String snapshotPath;

        private SelectRunnable(ItemSnapshotCallback callback, String snapshotPath) {
            this.callback = callback;
            this.snapshotPath = snapshotPath;
        }

        @Override
        public void run() {
            // Uses the position fixed when the item was clicked, so a rebind after the click
            // does not change which position is applied.
            callback.listener.adapter.applyEffect(callback.info, callback.position, snapshotPath, false);
        }
    }

    private static class DownloadSnapshotCallback implements SnapshotCallback {
        private final DownloadListener listener;
        private final EffectFilterInfo info;
        private final int position;

        private DownloadSnapshotCallback(DownloadListener itemClickListener, EffectFilterInfo info, int position) {
            listener = itemClickListener;
            this.info = info;
            this.position = position;
        }

        @Override
        public void onSuccess(String snapshotPath) {
            if (((Activity) listener.adapter.context).isDestroyed()) {
                return;
            }
            listener.adapter.handler.post(new DownloadSelectRunnable(this, snapshotPath));
        }
    }

    private static class DownloadSelectRunnable implements Runnable {

        private final DownloadSnapshotCallback callback;
        private final String snapshotPath;

        private DownloadSelectRunnable(DownloadSnapshotCallback callback, String snapshotPath) {
            this.callback = callback;
            this.snapshotPath = snapshotPath;
        }

        @Override
        public void run() {
            // isLocal is true because this path follows a fresh download, so applyEffect also adds
            // the effect to StickerManager.
            callback.listener.adapter.applyEffect(callback.info, callback.position, snapshotPath, true);
        }
    }

    private static class DownloadListener implements IDownListener {
        private final FreezeAdapter adapter;
        private final Context context;

        private DownloadListener(FreezeAdapter adapter, Context context) {
            this.adapter = adapter;
            this.context = context;
        }

        @Override
        public void onFailed(long id, int code) {
            // The download id is the item position passed in startDownload.
            int position = (int) id;
            adapter.showNetworkError(position);
            // Code -1 shows the network toast again after the one showNetworkError already showed.
            if (code == -1) {
                TimeUtils.showToast(context, R.string.please_check_network);
            }
            if (adapter.downloaders != null) {
                adapter.downloaders.remove(position);
            }
        }

        @Override
        public void Finished(long id, String path) {
            // The entry is removed before the destroyed check, so a later click can start a new
            // download even when this result is dropped.
            if (adapter.downloaders != null) {
                adapter.downloaders.remove((int) id);
            }
            if (((Activity) adapter.context).isDestroyed()) {
                return;
            }
            try {
                // Unzips into a folder named after the hash code of the downloaded path; an
                // IOException is only printed and nothing is applied.
                String unzipPath = FileUtils.unzip(path,
                        new File(PathUtils.getDownloadDir(), String.valueOf(path.hashCode())).getAbsolutePath());
                int position = (int) id;
                EffectFilterInfo info = adapter.getItem(position);
                // The list can have been replaced since the download began; a position now out of
                // range gives null and the result is skipped.
                if (info != null) {
                    info.setLocalPath(unzipPath);
                    if (TextUtils.equals(info.getType(), "定格")) {
                        adapter.captureSnapshot(new DownloadSnapshotCallback(this, info, position));
                    } else {
                        adapter.applyEffect(info, position, null, true);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void Canceled(long id) {
            Log.e(adapter.className, "Canceled: xxx" + id);
            int position = (int) id;
            adapter.showNetworkError(position);
            if (adapter.downloaders != null) {
                adapter.downloaders.remove(position);
            }
        }

        @Override
        public void onProgress(long id, int progress) {
            // Each progress report redraws only that row and also moves the selection to it.
            int position = (int) id;
            adapter.notifyItemProgress(position, progress);
        }
    }


    /**
     * Receives the saved snapshot path, or null when capture failed; called on the pool thread.
     */
    public interface SnapshotCallback {
        void onSuccess(String snapshotPath);
    }

    public interface PlayerProvider {
        /**
         * 获取播放器的对象
         *
         * @return {@link VirtualVideoView}
         */
        VirtualVideoView getPlayer();

        /**
         * 获取工程的对象
         *
         * @return {@link VirtualVideo}
         */
        VirtualVideo getVideo();

        /**
         * 选择一个项目时的回调
         *
         * @param position        选择的位置
         * @param snapshotPath 快照,在项目为定格的时候有值,否则为null
         */
        void onItemSelected(int position, String snapshotPath);
    }
}
