/*
 * Drives a grid of effect tiles in a RecyclerView. Each bound tile shows name, cover, VIP badge,
 * selection and download state. A click either asks the PlayerController to pay, applies an effect
 * already on disk, or starts a download. Downloads share an id derived from the effect file's
 * hash: downloaders holds the running task, and progresses holds the LineProgress that the
 * download callbacks update and updateProgress reads back on "progress" payload rebinds. A
 * finished download is unzipped and passed to applyEffect, which previews it only if its position
 * is still playingPosition. Effects of the "定格" type first need a snapshot of the current frame,
 * taken on a pool thread and posted back through mHandler.
 */
package com.pelvovik.effect.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.module.CoreService;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.IApiInfo;
import com.pelvovik.model.LineProgress;
import com.pelvovik.ui.widgets.DataBlockView;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import internal.base.utils.DensityUtils;
import internal.base.utils.Logger;
import internal.common.app.bitmap.BitmapFileUtils;
import internal.common.app.pay.config.PayConfig;
import internal.common.app.res.ResourceHelper;
import internal.common.data.helper.AppShareHelper;
import internal.common.data.helper.DownloadIdHelper;
import internal.editor.effect.EffectManager;
import internal.editor.listener.EffectClickListener;
import internal.editor.utils.ImageLoader;
import internal.editor.utils.PathUtils;
import internal.editor.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EffectsDataAdapter extends BaseRVAdapter<EffectsDataAdapter.EffectViewHolder> {
    public Context context;
    public PlayerController playerController;
    public ArrayList<EffectFilterInfo> filterInfos = new ArrayList<>();
    /**
     * Four tiles per row: screen width minus 18dp, split in four. For example, a 1080px screen at
     * 3x density gives (1080 - 54) / 4 = 256px.
     */
    public int itemSize = (DensityUtils.getScreenWidth() - DensityUtils.dpToPx(18F)) / 4;
    public int themeColor;
    /**
     * When true, onBindViewHolder prefers a non-empty static cover over the animated one.
     */
    public boolean useStaticCover;

    /**
     * Host hooks for pay and download prompts, preview, and the player and video used by snapshots
     * and EffectManager. Set it through setPlayerController before any click: only onPayRequired
     * is called behind a null check.
     */
    public interface PlayerController {
        void onPayRequired(int position, EffectFilterInfo filterInfo);

        void onDownloadRequired(int position, String file);

        void onApply(int position, String imagePath, boolean isDownload);

        VirtualVideoView getPlayer();

        VirtualVideo getVideo();
    }

    /**
     * Receives the saved frame path, which is null when getSnapshot returned false.
     */
    public interface SnapshotCallback {
        void onSuccess(String imagePath);
    }

    //下载
    public LongSparseArray<DownLoadUtils> downloaders = null;
    /**
     * Keyed by the same download id as downloaders. An entry is added when a download starts and
     * removed on cancel, or once updateProgress sees 100.
     */
    public HashMap<Long, LineProgress> progresses = new HashMap<>();
    /**
     * Used only for post(); the callback handles no messages. Snapshot results arrive on a pool
     * thread and are posted through it before applyEffect runs.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            return false;
        }
    });
    /**
     * The position the user last chose to play. applyEffect previews only this position, so a
     * download that finishes after the user moved on is registered but not shown.
     */
    public int playingPosition;

    public EffectsDataAdapter(Context context, int themeColor) {
        this.context = context;
        context.getResources();
        this.themeColor = ResourceHelper.getThemeColor(themeColor);

        useStaticCover = !AppShareHelper.isDynamicCoverEnabled(context);
    }

    /**
     * Starts a download unless a task with the same id is already running; with no network it
     * shows a toast and queues nothing. The id comes from the file string's hashCode, so items
     * with the same file share one task. After DownFile is called, the tile's bar is shown at 1
     * and the task is recorded in both maps.
     */
    private void downloadEffect(final Context context, final int position, final EffectFilterInfo info, final EffectViewHolder holder) {
        if (downloaders == null) {
            downloaders = new LongSparseArray<>();
        }
        final long id = DownloadIdHelper.toDownloadId(info.getFile().hashCode());
        if (downloaders.get(id) == null) {

            if (CoreUtils.checkNetworkInfo(this.context) == 0) {
                TimeUtils.showToast(this.context, R.string.index_txt_tips18);
                return;
            }
            DownLoadUtils down = new DownLoadUtils(context, id, info.getFile(), getDownloadPath(info.getFile()));
            down.setCancel();
            down.DownFile(new IDownListener() {
                @Override
                public void Canceled(long task_id) {
                    Log.e(className, "Canceled: xxx" + task_id);
                    // Cancelling resets the selection to this position, refreshes every row and
                    // drops the task and its progress, so a later click can start it again.
                    applySelection(position);
                    if (downloaders != null) {
                        downloaders.remove(task_id);
                        progresses.remove(task_id);
                    }
                }

                @Override
                public void onFailed(long task_id, int error) {
                    applySelection(position);
                    TimeUtils.showToast(context, R.string.index_txt_error5);
                    if (downloaders != null) {
                        // Removing the downloader lets a later click retry the download.
                        downloaders.remove(task_id);
                    }
                }

                @Override
                public void Finished(long task_id, String zipfile) {
                    if (downloaders != null) {
                        downloaders.remove((int) task_id);
                    }
                    // With no progress entry, nothing is unzipped or applied.
                    LineProgress lineProgress = progresses.get(task_id);
                    if (lineProgress == null) {
                        return;
                    }
                    MaterialUseEvent.onEvent("effect_download", info.getSortId(), info.getContentId());
                    // context is cast to Activity here, so the adapter must be built with one.
                    if (!((Activity) EffectsDataAdapter.this.context).isDestroyed()) {
                        try {
                            // Unzips into the effect dir, in a folder named after the zip path's
                            // hashCode; the returned path becomes the item's local path.
                            String targetfile = FileUtils.unzip(zipfile,
                                    new File(PathUtils.getEffectDir(),
                                            String.valueOf(zipfile.hashCode()))
                                            .getAbsolutePath());
                            // The row is read from the LineProgress recorded at download start,
                            // not from the position captured by the click.
                            final int pos = lineProgress.getPosition();
                            final EffectFilterInfo info = getFilterInfo(pos);
                            if (info != null) {
                                info.setLocalPath(targetfile);
                                // Effects of the "定格" type need a frame of the current video
                                // before they can be applied.
                                if (TextUtils.equals(info.getType(), "定格")) {
                                    captureSnapshot(new SnapshotCallback() {
                                        @Override
                                        public void onSuccess(final String imagePath) {
                                            if (!((Activity) EffectsDataAdapter.this.context).isDestroyed()) {
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        applyEffect(info, pos, imagePath, true);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                } else {
                                    applyEffect(info, pos, null, true);
                                }
                            }
                        } catch (IOException e) {
                            // If unzipping throws, the bar is forced to 100 and the row rebound so
                            // updateProgress can hide it; no effect is applied.
                            e.printStackTrace();
                            lineProgress.setProgressInt(100);
                            notifyItemChanged(lineProgress.getPosition());
                            return;
                        }
                        if (playingPosition == position) {//播放的是当前的,执行新效果
                            lineProgress.setProgressInt(100);
                            updateSelection(position);
                        } else {
                            // The row is rebound with the "progress" payload only when setProgress
                            // returns false.
                            if (!lineProgress.setProgress(100)) {
                                notifyItemChanged(lineProgress.getPosition(), "progress");
                            }
                        }
                    }
                }

                @Override
                public void onProgress(long task_id, int result) {
                    LineProgress lineProgress = progresses.get(task_id);
                    if (lineProgress == null) {
                        return;
                    }
                    // The row index comes from the LineProgress, not from a view holder.
                    if (!lineProgress.setProgress(result)) {
                        notifyItemChanged(lineProgress.getPosition(), "progress");
                    }
                }
            });
            // The bar starts at 1 and the download badge is hidden while the task runs.
            holder.dataBlock.getProgressView().setVisibility(View.VISIBLE);
            holder.dataBlock.setProgress(1);
            holder.dataBlock.showDown(false);
            progresses.put(id, new LineProgress(position, 1, holder.dataBlock.getProgressView()));
            downloaders.put(id, down);
        } else {
            Log.e(className, "download " + info.getFile() + "  is mDownloading");
        }
    }

    /**
     * One listener per view holder, kept as the tile's tag so that each full bind can set its
     * position.
     */
    private EffectClickListener createClickListener(final EffectViewHolder holder) {
        return new EffectClickListener() {

            @Override
            public int getMode() {
                return 0;
            }

            @Override
            public void onItemClick(View view) {
                if (position == -1) {
                    return;
                }
                // Clicking the tile that is already selected does nothing unless checkable is set.
                if (position != EffectsDataAdapter.this.selectedPosition || checkable) {
                    final EffectFilterInfo info = getFilterInfo(position);
                    // Items with pay status 2 go to onPayRequired when payment is enabled and the
                    // user is not VIP. The selection is left as it was.
                    if (PayConfig.isPayEnabled() && !CoreService.getInstance().getUserService().isVip()
                            && info.getPayStatus() == 2) {
                        if (playerController != null) {
                            playerController.onPayRequired(position, info);
                        }
                    } else if (FileUtils.isExist(info.getLocalPath())) {
                        // The file is already on disk, so the tile is selected and played at once.
                        playingPosition = position;
                        updateSelection(position);
                        if (TextUtils.equals("定格", info.getType())) {
                            captureSnapshot(new SnapshotCallback() {
                                @Override
                                public void onSuccess(final String imagePath) {
                                    if (!((Activity) context).isDestroyed()) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                applyEffect(info, position, imagePath, false);
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            // Other local effects go straight to onApply, without going through
                            // EffectManager here.
                            playerController.onApply(position, null, false);
                        }
                    } else if (info.getName().equals(context.getString(R.string.effect_time_slow))
                            || info.getName().equals(context.getString(R.string.effect_time_repeat))) {
                        // The slow and repeat time effects are selected and applied at once
                        // without any file check.
                        playingPosition = position;
                        updateSelection(position);
                        playerController.onApply(position, null, false);
                    } else {
                        // Anything else is downloaded. playingPosition is set first so that
                        // Finished previews the item if the user has not moved on.
                        playerController.onDownloadRequired(position, info.getFile());
                        playingPosition = position;
                        downloadEffect(view.getContext(), position, info, holder);
                    }
                }
            }

        };
    }

    /**
     * Runs on a pool thread. It grabs the player's current frame into a bitmap sized from the
     * export limit and the video's aspect ratio, saves it as a temp JPEG and reports the path. The
     * callback also runs on that pool thread.
     */
    private void captureSnapshot(final SnapshotCallback callback) {
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                VirtualVideo virtualVideo = playerController.getVideo();
                float currentPosition = playerController.getPlayer().getCurrentPosition();
                float proportion;
                try {
                    // Width divided by height of the video; if this throws, the ratio falls back
                    // to 1 (square).
                    proportion = playerController.getPlayer().getVideoWidth() / (playerController.getPlayer().getVideoHeight() + 0f);
                } catch (Exception e) {
                    e.printStackTrace();
                    proportion = 1f;
                }
                int width = SdkEntry.getSdkService().getExportConfig().getVideoMaxWH();
                // Landscape keeps the limit as width, while portrait scales the width down. For
                // example, with a limit of 1920 a 1080x1920 video gives proportion 0.5625, width
                // 1080 and height 1920.
                if (!(proportion > 1)) {
                    width *= proportion;
                }
                Bitmap bitmap = Bitmap.createBitmap(width, (int) (width / proportion), Bitmap.Config.ARGB_8888);
                boolean result = virtualVideo.getSnapshot(context,
                        currentPosition, bitmap, false);
                Bitmap resultBitmap = null;
                String imagePath = null;
                if (result) {
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(bitmap.getWidth(), 0);
                    try {
                        // If memory runs out, the copy is null and the original bitmap is saved
                        // instead.
                        resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    imagePath = PathUtils.getTempPath("temp_ding_ge", "jpg");
                    if (resultBitmap != null) {
                        BitmapFileUtils.saveBitmap(resultBitmap, imagePath);
                    } else {
                        BitmapFileUtils.saveBitmap(bitmap, imagePath);
                    }
                }
                // The source bitmap is recycled only after it has been saved.
                bitmap.recycle();
                callback.onSuccess(imagePath);
            }
        });
    }

    private String getDownloadPath(String fileMd5) {
        // Download target: the effect dir plus the MD5 of the given file string.
        return PathUtils.getEffectDir() + "/" + MD5.getMD5(fileMd5);
    }

    /**
     * 设置播放效果对象
     */
    public void setPlayerController(PlayerController playerController) {
        this.playerController = playerController;
    }

    public ArrayList<EffectFilterInfo> getFilterInfos() {
        return filterInfos;
    }

    /**
     * Returns null outside 0..count-1 instead of throwing.
     */
    public EffectFilterInfo getFilterInfo(int position) {
        if (position >= 0 && position <= getItemCount() - 1) {
            return filterInfos.get(position);
        }
        return null;
    }

    /**
     * Linear scan that returns the first item with this core filter id, or -1 when none matches.
     */
    public int findPositionByFilterId(int coreFilterId) {
        int count = getItemCount();
        for (int index = 0; index < count; index++) {
            EffectFilterInfo filterInfo = getFilterInfo(index);
            if (filterInfo.getCoreFilterId() == coreFilterId) {
                return index;
            }
        }
        return -1;
    }


    /**
     * The slow and repeat time effects count as downloaded by name, with no file check.
     */
    public boolean isDownloaded(EffectFilterInfo info) {
        return FileUtils.isExist(info.getLocalPath())
                || info.getName().equals(context.getString(R.string.effect_time_slow))
                || info.getName().equals(context.getString(R.string.effect_time_repeat));
    }

    /**
     * Full bind: points the tile's click listener at this position, then sets the badge, text,
     * colors, cover, selection and download state.
     */
    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        ((EffectClickListener) holder.dataBlock.getTag()).setPosition(position);

        EffectFilterInfo info = filterInfos.get(position);
        holder.dataBlock.showVip(info.getPayStatus() == 2);

        holder.dataBlock.setText(info.getName());
        holder.dataBlock.setTextBackGroundColor(themeColor);
        holder.dataBlock.setSelectColor(themeColor);
        // Time effects keep a drawable resource id in cover, which is parsed as an int.
        if (context.getString(R.string.effcet_time).equals(info.getType())) {
            ImageLoader.loadResource(context,holder.dataBlock.getIvIcon(),Integer.parseInt(info.getCover()));
        } else {
            if (useStaticCover && !TextUtils.isEmpty(info.getStaticCover())) {//优先取静态封面
                ImageLoader.loadImage(context, holder.dataBlock.getIvIcon(), info.getStaticCover(),true, itemSize, itemSize, 0);
            } else {
                // Animated cover, with the placeholder used as the error drawable.
                Drawable error = ContextCompat.getDrawable(context, ResourceHelper.getPlaceholderRes());
                ImageLoader.loadCover(context, holder.dataBlock.getIvIcon(), info.getCover(),true, itemSize, itemSize, 0, error, !useStaticCover);
            }
        }
        holder.dataBlock.setSelect(selectedPosition == position);
        holder.dataBlock.getProgressView().setTag(R.id.tag_first, position);
        holder.dataBlock.showDown(!isDownloaded(info));
        // The file string on the progress view lets updateProgress check that the recycled view
        // still shows this item.
        holder.dataBlock.getProgressView().setTag(info.getFile());
        updateProgress(holder, position);
    }


    /**
     * Only the first payload is read: "check" refreshes the selection and "progress" refreshes the
     * bar. Any other value does nothing, and an empty list falls back to a full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull EffectViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            String innerPayLoad = (String) payloads.get(0);
            if ("check".equals(innerPayLoad)) {
                holder.dataBlock.setSelect(selectedPosition == position);
            } else if ("progress".equals(innerPayLoad)) {
                updateProgress(holder, position);
            }
        }
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contentView = inflater.inflate(R.layout.effect_item, parent, false);
        EffectViewHolder holder = new EffectViewHolder(contentView);
        EffectClickListener listener = createClickListener(holder);
        holder.dataBlock.setOnClickListener(listener);
        holder.dataBlock.setTag(listener);

        holder.dataBlock.getLayoutParams().width = itemSize;
        // The tile is square plus 18dp for the label below it.
        holder.dataBlock.getLayoutParams().height = itemSize + DensityUtils.dpToPx(18F);
        return holder;
    }

    /**
     * Rebinds the old and new rows with the "check" payload, even when they are the same row.
     */
    private void updateSelection(int newSelected) {
        int oldSelected = selectedPosition;
        selectedPosition = newSelected;
        notifyItemChanged(oldSelected, "check");
        notifyItemChanged(selectedPosition, "check");
    }

    /**
     * Applies the effect through EffectManager and records its file-to-core-filter-id mapping.
     * When resetPlayer is set, it caches the local path (or the snapshot path, if any) under the
     * URL's hashCode. The host's onApply runs, with isDownload true, only while position equals
     * playingPosition.
     */
    private void applyEffect(EffectFilterInfo filterInfo, int position, String imagePath, boolean resetPlayer) {
        EffectManager.getInstance().apply(context, filterInfo, playerController.getPlayer(), imagePath);
        EffectManager.getInstance().putFilterId(filterInfo.getFile(), filterInfo.getCoreFilterId());
        if (resetPlayer) {
            String filePath = filterInfo.getLocalPath();
            if (!TextUtils.isEmpty(imagePath)) {
                filePath = imagePath;
            }
            CoreService.getInstance().getCacheService().putLocalPath(filterInfo.getUrl().hashCode(), filePath);
        }
        EffectManager.getInstance().setEffectList(filterInfos);
        if (position != playingPosition) {//就不执行预览操作了
            return;
        }

        playerController.onApply(position, imagePath, true);
    }

    @Override
    public int getItemCount() {
        int count = filterInfos.size();
        return count;
    }

    //事件
    public void setSelectedPosition5(int selectedPosition) {
        // Unlike updateSelection, nothing is notified when the position is unchanged.
        int oldSelected = this.selectedPosition;
        if (selectedPosition != oldSelected) {
            this.selectedPosition = selectedPosition;
            notifyItemChanged(oldSelected, "check");
            notifyItemChanged(this.selectedPosition, "check");
        }
    }

    /**
     * Holds only the DataBlockView tile, which also carries the click listener as its tag.
     */
    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public DataBlockView dataBlock;

        public EffectViewHolder(View contentView) {
            super(contentView);
            dataBlock = (DataBlockView) TimeUtils.findView(contentView, R.id.fl_view);
        }
    }

    /**
     * Sets the selection, refreshes every row and shows the no-network toast; the cancel callback
     * uses it.
     */
    private void applySelection(int newSelected) {
        selectedPosition = newSelected;
        notifyDataSetChanged();
        TimeUtils.showToast(context, R.string.index_txt_tips18);
    }

    /**
     * Copies the stored progress to the bar only while the view's tag still matches this item's
     * file. At 100 the entry is dropped and the bar hidden, so a finished download is shown
     * complete once.
     */
    private void updateProgress(EffectViewHolder holder, int position) {
        IApiInfo filterInfo = getFilterInfo(position);
        if (holder.dataBlock.getProgressView().getTag() == null ||
                !holder.dataBlock.getProgressView().getTag().toString().equals(filterInfo.getFile())) {
            return;
        }
        long id = DownloadIdHelper.toDownloadId(filterInfo.getFile().hashCode());
        final LineProgress lineprogress = progresses.get(id);
        if (lineprogress != null) {
            Logger.e("DownLoadUtils refresh:" + lineprogress.getProgress());
            holder.dataBlock.setProgress(lineprogress.getProgress());
            if (lineprogress.getProgress() == 100) {//结束
                progresses.remove(id);
                holder.dataBlock.getProgressView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * With reset, the list is cleared and the selection set to defaultSelected; otherwise items
     * are appended and the selection kept. Null or empty input only triggers a refresh.
     */
    public void setData(ArrayList<EffectFilterInfo> filterInfos, int defaultSelected, boolean reset) {
        if (reset) {
            this.filterInfos.clear();
            this.selectedPosition = defaultSelected;
        }
        if (filterInfos != null && filterInfos.size() > 0) {
            this.filterInfos.addAll(filterInfos);
        }
        notifyDataSetChanged();
    }

}
