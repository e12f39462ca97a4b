/*
 * Backs a four-column grid of sticker tiles, each bound from a StickerMode, and handles tapping,
 * selecting and downloading stickers that are not yet on disk. Tapping a downloaded tile selects
 * it and reports to the base adapter's listener. Tapping a missing one starts either a zip
 * download, which is unpacked into the sticker directory, or a GIF download, which is finished on
 * a background task. Running downloads are tracked in downloadProgress by pid; the map caps how
 * many run at once, feeds the progress bars through payload refreshes, and decides when the
 * downloading broadcast turns on and off. Network callbacks are posted to the main looper, so the
 * map and the selection fields are changed there.
 */
package com.cylerix.function.sticker.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.parser.StickerParserUtils;
import com.cylerix.core.parser.models.StickerParserInfo;
import app.util.DigestUtils;
import com.cylerix.model.LineProgress;
import com.cylerix.model.StickerMode;
import com.cylerix.utils.GiphyParserUtils;
import com.cylerix.view.widgets.DataBlockView2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import task.TaskRunner;

import lib.app.common.pay.IapConfig;
import app.permission.ToastUtil;
import app.share.SafeParser;
import app.download.OkHttpToolkit;
import app.editor.host.IndexedClickListener;
import app.media.EditorUtils;
import app.media.FileCheckUtils;
import app.media.ImageLoader3;
import app.media.PathUtils;
import app.editor.log.DeviceUtil;
import app.editor.log.DisplayUtil;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;

/**
 * selectedPosition, listener and className come from BaseRVAdapter. selectedPosition is the tile
 * drawn as selected, while clickedPosition is the last tile the user acted on, which may still be
 * downloading.
 */
public class StickerDataAdapter extends BaseRVAdapter
        <StickerDataAdapter.StickerDataHolder> {
    public Context context;
    public ArrayList<StickerMode> modes = new ArrayList<>();
    /**
     * Side in pixels of each square tile, computed once in the constructor and applied to every
     * holder created.
     */
    public int itemSize;
    /**
     * Last tile a tap acted on; a finished download moves the selection here only if this matches
     * the downloaded position.
     */
    public int clickedPosition;
    /**
     * Mode behind the last acted-on tile; GIF completion compares pids against it to decide
     * whether to broadcast and select.
     */
    public StickerMode selectedMode;

    /**
     * Read only by the animated icon choice in onBindViewHolder; while false, unselected or
     * undownloaded tiles show the static icon.
     */
    public boolean isDownloading = false;

    /**
     * Active downloads keyed by pid, each LineProgress holding the tile position and its progress
     * view. Its size is the running count (no new download starts at 5 or more), and an empty map
     * triggers the false downloading broadcast.
     */
    public HashMap<Long, LineProgress> downloadProgress = new HashMap<>();
    public boolean animated; //构造方法赋值
    /**
     * Chooses downloadGifSticker over downloadSticker when an undownloaded tile is tapped.
     */
    public boolean gifDownload;

    public StickerDataAdapter(Context context, boolean animated, boolean gifDownload) {
        selectedPosition = 0;
        this.animated = animated;
        this.gifDownload = gifDownload;
        this.context = context;
        // Four tiles per row after 18dp of total spacing; e.g. a 1080 px screen where 18dp is 54
        // px gives (1080 - 54) / 4 = 256 px, the integer division dropping the half pixel.
        itemSize = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(18f)) / 4;
    }

    @NonNull
    @Override
    public StickerDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_data_layout, parent, false);
        StickerDataHolder holder = new StickerDataHolder(view);
        holder.blockView.getLayoutParams().height = itemSize;
        holder.blockView.getLayoutParams().width = itemSize;
        // One listener per holder, kept in the item view's tag so StickerClickListener can fetch
        // it, set its index and replay a selection click.
        IndexedClickListener selectClickListener = createSelectClickListener();
        view.setOnClickListener(selectClickListener);
        view.setTag(selectClickListener);
        return holder;
    }

    public final IndexedClickListener createSelectClickListener() {
        return new IndexedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // An index of -1 makes the click a no-op, and tapping the already selected tile
                // changes nothing.
                if (index == -1) return;
                if (selectedPosition == index) return;
                // Locked content: with IAP checks on, a logged-out user and pay status 2, the
                // listener is still told about the tile but the selection and clickedPosition stay
                // unchanged.
                if (IapConfig.Companion.isCheckEnabled() && !CoreService.getInstance().getLoginModule().isLoggedIn()
                        && getModeAt(index).getPayStatus() == 2) {
                    if (listener != null) {
                        listener.onItemChanged(index, getModeAt(index));
                    }
                    return;
                }
                clickedPosition = index;
                selectedMode = getModeAt(index);
                selectPosition(index);
                if (listener != null) {
                    listener.onItemChanged(index, getModeAt(index));
                }
            }

            @Override
            public int getMinInterval() {
                return 0;
            }
        };
    }


    /**
     * Linear scan that skips null entries; used to check that a failed GIF's pid is still in the
     * current list before redrawing its row.
     */
    public final boolean containsPid(long pid) {
        for (StickerMode mode : modes) {
            if (mode != null && mode.pid == pid) return true;
        }
        return false;
    }

    /**
     * Partial refresh. Payload 100 redraws only the download state: the bar if the pid is tracked,
     * otherwise the bar is hidden and the download marker is shown for undownloaded modes. Payload
     * 101 redraws only the selection frame. Only the first payload is read, and it is cast to
     * Integer.
     */
    @Override
    public void onBindViewHolder(@NonNull StickerDataHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Integer what = (Integer) payloads.get(0);
            StickerMode mode = modes.get(position);
            if (what == 100) {
                if (downloadProgress.get(SafeParser.toLong(mode.pid)) != null) {
                    LineProgress progress = downloadProgress.get(SafeParser.toLong(mode.pid));
                    if (progress != null) {
                        holder.blockView.setProgress(progress.getProgress());
                    }
                } else {
                    holder.blockView.getProgressView().setVisibility(View.GONE);
                    holder.blockView.showDown(!mode.isDownloaded);
                }
            } else if (what == 101) {
                holder.blockView.setSelect(selectedPosition == position);
            }
        }
    }

    /**
     * Full bind rebuilds the tile: a fresh StickerClickListener bound to this position, then the
     * selection frame, VIP badge, icon and download state.
     */
    @Override
    public void onBindViewHolder(@NonNull StickerDataHolder holder, int position) {
        StickerClickListener listener = new StickerClickListener();
        holder.blockView.getProgressView().setTag(R.id.tag_first, position);
        listener.bind(position, holder);
        holder.blockView.setOnClickListener(listener);

        holder.blockView.setSelect(selectedPosition == position);

        StickerMode mode = modes.get(position);
        if (mode != null) {

            holder.blockView.showVip(mode.getPayStatus() == 2);

            // Animated mode shows the static image unless this is the selected, downloaded tile
            // (with isDownloading false). E.g. with the selection at 1, position 3 shows static,
            // and a downloaded position 1 shows the animated icon.
            if (animated) {
                boolean showStatic = (!isDownloading && position != selectedPosition)
                        || (!isDownloading && !mode.isDownloaded);

                //有静态图片
                if (showStatic && !TextUtils.isEmpty(mode.staticIcon)) {
                    ImageLoader3.loadImageDefault(context, holder.blockView.getIvIcon(), mode.staticIcon);
                } else if (showStatic) {
                    ImageLoader3.loadImageFull(context, holder.blockView.getIvIcon(), mode.icon, false, itemSize, itemSize, 0, null, true);
                } else if (!TextUtils.isEmpty(mode.icon) && TextUtils.isEmpty(mode.staticIcon)) {
                    if (FileUtils2.pathExists(mode.icon)) {
                        holder.blockView.getIvIcon().setImageURI(Uri.fromFile(new File(mode.icon)));
                    } else {
                        ImageLoader3.loadImageFull(context, holder.blockView.getIvIcon(), mode.icon, false, itemSize, itemSize, 0, null, false);
                    }
                } else if (FileUtils2.pathExists(mode.localIcon)) {
                    holder.blockView.getIvIcon().setImageURI(Uri.fromFile(new File(mode.localIcon)));
                } else {
                    ImageLoader3.loadImageFull(context, holder.blockView.getIvIcon(), mode.localIcon, false, itemSize, itemSize, 0, null, false);
                }
            } else {
                // Non-animated tiles load the icon only when it names an existing file; otherwise
                // nothing is loaded here.
                File iconFile = new File(mode.icon);
                if (iconFile.exists()) {
                    ImageLoader3.loadImageDefault(context, holder.blockView.getIvIcon(), iconFile.getAbsolutePath());
                }
            }

            // Download state: a downloaded mode hides both marker and bar, a tracked pid restores
            // its bar, and anything else shows the download marker.
            if (mode.isDownloaded) {
                holder.blockView.showDown(false);
                holder.blockView.getProgressView().setVisibility(View.GONE);
            } else if (downloadProgress.get(SafeParser.toLong(mode.pid)) != null) {
                LineProgress progress = downloadProgress.get(SafeParser.toLong(mode.pid));
                if (progress != null) {
                    holder.blockView.setProgress(progress.getProgress());
                }
            } else {
                holder.blockView.showDown(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        return modes.size();
    }

    public void selectPosition(int position) {
        // Refreshes both the old and the new row, e.g. moving from 2 to 5 notifies 2 and then 5;
        // the same position does nothing.
        if (position != this.selectedPosition) {
            final int array[] = {this.selectedPosition, position};
            this.selectedPosition = position;
            for (int i : array) {
                notifyItemChanged(i);
            }
        }
    }

    public class StickerDataHolder extends RecyclerView.ViewHolder {
        public DataBlockView2 blockView;

        public StickerDataHolder(View itemView) {
            super(itemView);
            blockView = itemView.findViewById(R.id.view_block);
        }
    }


    /**
     * Attached to the inner block view on every bind, so it carries the position from the latest
     * bind of that holder.
     */
    public class StickerClickListener implements View.OnClickListener {
        public StickerDataHolder holder;
        public int position;

        public void bind(int position, StickerDataHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            StickerMode mode = getModeAt(position);
            if (mode == null) return;
            // Downloaded: replay through the item view's select listener with this index, so the
            // same lock check and selection path run as for an item-view tap.
            if (mode.isDownloaded) {
                IndexedClickListener listener = (IndexedClickListener) holder.itemView.getTag();
                listener.setIndex(position);
                listener.onClick(holder.itemView);
            } else {
                // 判断付费状态，锁
                if (IapConfig.Companion.isCheckEnabled() && !CoreService.getInstance().getLoginModule().isLoggedIn()
                        && getModeAt(position).getPayStatus() == 2) {
                    if (listener != null) {
                        listener.onItemChanged(position, getModeAt(position));
                    }
                    return;
                }
                // Record the tap before downloading so completion can move the selection here; the
                // selection itself waits until the download finishes.
                clickedPosition = position;
                selectedMode = mode;
                if (listener != null) {
                    listener.onItemSelected(position);
                }

                if (gifDownload) {
                    downloadGifSticker(position, holder);
                } else {
                    downloadSticker(position, holder);
                }
            }
        }
    }

    /**
     * 下载素材
     * @param position
     * @param holder
     */
    public void downloadSticker(int position, StickerDataHolder holder) {
        //不能超出下载线程数
        if (downloadProgress.size() >= 5) {
            // With 5 tracked downloads, a further tap only shows the limit message.
            ToastUtil.showResId(R.string.download_thread_limit_msg);
            return;
        }

        //没有网络
        if (!DeviceUtil.isNetworkConnected(context)) {
            // Offline: a message only, and nothing is tracked.
            EditorUtils.showMessage(context, R.string.index_txt_tips18);
        } else {
            StickerMode mode = getModeAt(position);
            //对应素材文件的PID
            long pid = SafeParser.toLong(mode.pid);
            // A second tap on a pid whose download is still tracked gets the downloading toast
            // instead of a second request.
            if (mode == null || downloadProgress.get(pid) != null) {
                ToastUtil.showResId(R.string.dialog_download_ing);
                return;
            }
            // The temp zip is named from the MD5 of the URL, so the same URL always maps to the
            // same file; the request sets overwrite to false and uses the pid as its task id.
            String file = PathUtils.buildTempPath("temp_" + DigestUtils.md5String(mode.url), "zip");

            OkHttpToolkit.DownloadRequest request = new OkHttpToolkit.DownloadRequest<>();
            request.url = mode.url;
            request.overwrite = false;
            request.target = new File(file);
            request.taskId = String.valueOf(pid);
            //onProgress 下载中回调
            //onFinished 下载完成回调
            OkHttpToolkit.download(request, new OkHttpToolkit.SimpleDownloadListener() {

                @Override
                public void onProgress(OkHttpToolkit.DownloadRequest request, long contentLength, long total, long offset) {
                    // Callbacks are posted to the main looper so the handlers touch adapter state on
                    // the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> handleProgress(offset, contentLength, pid));
                }

                @Override
                public void onFinished(OkHttpToolkit.DownloadRequest request, boolean success, Throwable throwable, boolean isCancelled) {
                    new Handler(Looper.getMainLooper()).post(() -> handleFinished(success, pid, mode, request, isCancelled, position));
                }
            });

            // Registered after the request is issued. Because this runs on the main thread from a
            // click, the posted callbacks cannot run until it returns, so they find this entry. A
            // progress of 1 shows the bar as started.
            downloadProgress.put(pid, new LineProgress(position, 0, holder.blockView.getProgressView()));
            holder.blockView.getProgressView().setVisibility(View.VISIBLE);
            holder.blockView.setProgress(1);
            holder.blockView.showDown(false);

            // Sent for every new download, even when others are already running.
            sendDownloadingBroadcast(true);
        }
    }

    /**
     * @param downloadedSize down Bytes Size
     * @param totalSize      total Bytes Size
     * @param pid            pid
     */
    private void handleProgress(long downloadedSize, long totalSize, long pid) {
        //获取进度百分比
        int progress = (int) ((1.0f * downloadedSize / totalSize) * 100);

        // The percentage above is bytes done over content length, e.g. 512 of 2048 gives
        // (int)(0.25 * 100) = 25. Updates for pids no longer tracked, such as after a cancel, are
        // dropped.
        LineProgress progressBar = downloadProgress.get(pid);
        if (progressBar != null) {
            downloadProgress.put(pid, progressBar);
            // The row is refreshed with payload 100 only when setProgress returns false.
            if (!progressBar.setProgress(progress)) {
                //改变进度
                notifyProgressChanged(pid);
            }
        }
    }

    /**
     * Runs on the main thread. Any failure removes the entry and redraws the row's download state,
     * and only a non-cancelled failure shows an error. The false broadcast goes out once no
     * download remains.
     */
    private void handleFinished(boolean success, long pid, StickerMode mode, OkHttpToolkit.DownloadRequest request, boolean isCancelled, int position) {
        //下载失败
        if (!success) {
            //下载取消
            if (isCancelled) {
                //移除下载中的ID
                downloadProgress.remove(pid);
                //重置下载状态
                notifyItemChanged(position, 100);
                if (downloadProgress.size() == 0) {
                    sendDownloadingBroadcast(false);
                }
            } else {
                EditorUtils.showMessage(context, R.string.index_txt_error5);
                downloadProgress.remove(pid);
                notifyItemChanged(position, 100);
                if (downloadProgress.size() == 0) {
                    sendDownloadingBroadcast(false);
                }
            }
            return;
        }

        //下载成功
        LineProgress progressBar = downloadProgress.get(pid);
        // Success is completed only if the pid is still tracked, and it uses the position saved
        // when the download started.
        if (progressBar != null) {
            MaterialUseEvent.onEvent("sticker_download", mode.category, mode.serviceID);
            completeStickerDownload(mode, progressBar.getPosition(), pid, request.target.getAbsolutePath());
        }
    }

    /**
     * 表示有下载任务
     * @param isDown Boolean
     */
    public final void sendDownloadingBroadcast(boolean isDown) {
        // Local broadcast with a boolean extra: true whenever a download starts, false once
        // downloadProgress is empty.
        Intent removedItemIntent = new Intent("at least 1 downloading");
        removedItemIntent.putExtra("item_is_downloading", isDown);
        LocalBroadcastManager.getInstance(context).sendBroadcast(removedItemIntent);
    }

    /**
     * 完成素材下载
     * @param mode     StickerMode
     * @param position current position
     * @param pid      pid
     * @param filePath 下载完成 Zip 文件路径
     */
    public final void completeStickerDownload(StickerMode mode, int position, long pid, String filePath) {
        // Runs on the main thread from handleFinished. A valid zip is unpacked into the sticker
        // directory under a folder named by the path's hashCode, so the same temp path always
        // extracts to the same folder.
        File zipFile = new File(filePath);
        if (FileCheckUtils.isValidFile(zipFile)) {
            //解压zip
            String outputPathDir = new File(PathUtils.getStickerDir(), String.valueOf(filePath.hashCode())).getAbsolutePath();
            StickerParserInfo parserInfo = StickerParserUtils.loadFromZip(zipFile.getAbsolutePath(), outputPathDir);
            // Only a parsed sticker marks the mode downloaded, deletes the zip and stores the new
            // local path in the sticker module under the mode's index. The success broadcast goes
            // out only if this is the last clicked tile.
            if (parserInfo != null) {
                mode.mLocalPath = parserInfo.resourcePath; //设置变化的资源目录
                mode.setStickerParserInfo(parserInfo);
                mode.isDownloaded = true;
                zipFile.delete();
                Intent removedItemIntent = new Intent("Sticker_download_success");
                CoreService.getInstance().getStickerModule().updateLocalPath((int) mode.index, mode.mLocalPath);
                removedItemIntent.putExtra("downloaded_item_position", position);
                removedItemIntent.putExtra("text", "1");

                if (position == clickedPosition) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(removedItemIntent);
                }
            }
            // Untracking and the full refresh happen even when parsing fails; isDownloaded then
            // stays false, so the tile is redrawn with its download marker.
            downloadProgress.remove(pid);
            if (clickedPosition == position) {
                // The selection jumps to the finished tile only if the user's last tap was on it;
                // a tap elsewhere in the meantime wins.
                selectedPosition = clickedPosition;
            }
            notifyDataSetChanged();
        } else {
            // Invalid file: drop tracking and redraw only the download state.
            downloadProgress.remove(pid);
            notifyItemChanged(position, 100);
        }
        // Sent only once no other download remains in progress.
        if (downloadProgress.size() == 0) {
            sendDownloadingBroadcast(false);
        }
    }

    /**
     * GIF download
     * @param position           current position
     * @param holder StickerDataHolder
     */
    public void downloadGifSticker(int position, StickerDataHolder holder) {
        // Same limit, network and duplicate checks as downloadSticker.
        if (downloadProgress.size() >= 5) {
            ToastUtil.showResId(R.string.download_thread_limit_msg);
            return;
        }
        if (!DeviceUtil.isNetworkConnected(context)) {
            EditorUtils.showMessage(context, R.string.index_txt_tips18);
        } else {
            StickerMode mode = getModeAt(position);
            long pid = SafeParser.toLong(mode.pid);
            if (mode == null || downloadProgress.get(pid) != null) {
                ToastUtil.showResId(R.string.dialog_download_ing);
                return;
            }
            //tempFileName
            String file = PathUtils.getUrlDir(mode.url) + "/" + DigestUtils.md5String(mode.url) + ".gif";
            UiLogger.logDebug(className, "onGifDown:" + file);

            OkHttpToolkit.DownloadRequest request = new OkHttpToolkit.DownloadRequest<>();
            request.url = mode.url;
            request.overwrite = false;
            request.target = new File(file);
            request.taskId = String.valueOf(pid);

            OkHttpToolkit.download(request, new OkHttpToolkit.SimpleDownloadListener() {
                @Override
                public void onProgress(OkHttpToolkit.DownloadRequest request, long contentLength, long total, long offset) {
                    new Handler(Looper.getMainLooper()).post(() -> handleGifProgress(offset, contentLength, pid));
                }

                @Override
                public void onFinished(OkHttpToolkit.DownloadRequest request, boolean success, Throwable throwable, boolean isCancelled) {
                    new Handler(Looper.getMainLooper()).post(() -> handleGifFinished(success, pid, mode, request, position));
                }
            });
            // Tracking and the tile updates mirror downloadSticker, so the same limit and
            // broadcast rules apply.
            downloadProgress.put(pid, new LineProgress(position, 0, holder.blockView.getProgressView()));
            holder.blockView.getProgressView().setVisibility(View.VISIBLE);
            holder.blockView.setProgress(1);
            holder.blockView.showDown(false);

            sendDownloadingBroadcast(true);
        }
    }

    private void handleGifProgress(long downloadedSize, long totalSize, long pid) {
        int progress = (int) ((1.0f * downloadedSize / totalSize) * 100);

        // Same percentage as handleProgress, but it calls setProgress2 and logs each refresh it
        // triggers.
        LineProgress progressBar = downloadProgress.get(pid);
        if (progressBar != null) {
            downloadProgress.put(pid, progressBar);
            if (!progressBar.setProgress2(progress)) {
                UiLogger.logDebug(className, "onItemDownloaded0:progress:" + progress);
                notifyProgressChanged(pid);
            }
        }
    }

    /**
     * Cancel and error are handled alike, with no message. The row is redrawn only if the pid is
     * still in the current list, since replaceItems may have replaced it.
     */
    private void handleGifFinished(boolean success, long pid, StickerMode mode, OkHttpToolkit.DownloadRequest request, int position) {
        // 取消或失败时只重置下载状态
        if (!success) {
            downloadProgress.remove(pid);
            if (containsPid(pid)) {
                notifyItemChanged(position, 100);
            }
            if (downloadProgress.size() == 0) {
                sendDownloadingBroadcast(false);
            }
            return;
        }

        LineProgress progressBar = downloadProgress.get(pid);
        if (progressBar != null) {
            completeGifDownload(mode, progressBar.getPosition(), pid, request.target.getAbsolutePath(), progressBar);
        }
    }

    /**
     * UI-thread tail of completeGifDownload. It fills the bar, broadcasts success with position
     * and pid only when this mode is the selected one, untracks the pid, and moves the selection
     * to clickedPosition for the selected mode.
     */
    private Object onDownloadSuccess(LineProgress progressBar, int position, StickerMode mode, long pid, TaskRunner<Boolean> result) throws Exception {
        progressBar.setProgressInt(100);
        Intent removedItemIntent = new Intent("Gif_download_success");
        removedItemIntent.putExtra("downloaded_item_position", position);
        removedItemIntent.putExtra("downloaded_item_id", mode.pid);
        if (selectedMode != null && mode.pid == selectedMode.pid) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(removedItemIntent);
        }
        downloadProgress.remove(pid);
        if (downloadProgress.size() == 0) {
            sendDownloadingBroadcast(false);
        }
        if (selectedMode != null && mode.pid == selectedMode.pid) {
            selectedPosition = clickedPosition;
        }

        // Full refresh only while the pid is still in the list; indexOfPid also matches on index.
        if (indexOfPid(mode.pid) != -1) {
            notifyDataSetChanged();
        }
        return null;
    }

    public final void completeGifDownload(StickerMode mode, int position, long pid, String filePath, LineProgress progressBar) {
        // The file check and GIF setup run on TaskRunner's background executor, then
        // onDownloadSuccess runs on TaskRunner.UI_EXECUTOR, so the mode fields are set before the
        // UI step reads them.
        TaskRunner.execute(() -> {
            File zipFile = new File(filePath);
            if (FileCheckUtils.isValidFile(zipFile)) {
                if (!TextUtils.isEmpty(filePath)) {
                    String localZipPath = PathUtils.getLocalPathForUrl(mode.url);
                    mode.mLocalPath = filePath;
                    GiphyParserUtils.setupGifSticker(localZipPath, mode, 0);
                    mode.isDownloaded = true;
                }
            }
            return true;
        }).then(result -> onDownloadSuccess(progressBar, position, mode, pid, result), TaskRunner.UI_EXECUTOR);
    }

    /**
     * Maps the pid to the tile position recorded at start and refreshes that row with payload 100;
     * an untracked pid does nothing.
     */
    public final void notifyProgressChanged(long pid) {
        LineProgress progressBar = downloadProgress.get(pid);
        if (progressBar != null) {
            notifyItemChanged(progressBar.getPosition(), 100);
        }
    }

    public void replaceItems(ArrayList<StickerMode> items, int clickedPosition, boolean isFirstPage) {
        // The first page clears the list and sets selectedPosition from the parameter, leaving the
        // clickedPosition field untouched; later pages append. Null or empty items still trigger a
        // full refresh.
        if (isFirstPage) {
            this.selectedPosition = clickedPosition;
            modes.clear();
        }
        if (items != null && items.size() > 0) {
            modes.addAll(items);
        }
        notifyDataSetChanged();
    }

    public ArrayList<StickerMode> getModes() {
        return modes;
    }

    public StickerMode getModeAt(int position) {
        // Null for out-of-range positions, including -1, so callers must check the result.
        if (position < 0 || position >= modes.size()) return null;
        return modes.get(position);
    }

    public int indexOfPid(int itemId) {
        // Returns the first position whose pid or index equals itemId, or -1 if none does.
        for (int i = 0, size = getItemCount(); i < size; i++) {
            StickerMode item = getModeAt(i);
            if (item.pid == itemId || item.index == itemId) {
                return i;
            }
        }
        return -1;
    }

}
