/*
 * Shows a grid of stock materials and lets the user select, download or open each one. convert
 * binds a cell through bindItem, and a payload of 100 only redraws its download ring. Cells
 * without a local path start a download through OkHttpToolkit when tapped. Active downloads are
 * tracked in downloadProgress by material index; on success the file path is saved, the entry is
 * removed and the item may be auto-selected. Selection lives in selectedItems, keyed by file path
 * and shared with the SelectListener, which must be set before cells are bound.
 */
package com.cylerix.media.material.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.dao.model.MaterialDBInfo;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.media.adapter.MediaListAdapter;
import com.cylerix.model.IImageInfo;
import com.cylerix.model.IVideoInfo;
import com.cylerix.model.ImageItem;
import com.cylerix.model.LineProgress;
import com.cylerix.view.CircularProgressView;
import com.cylerix.view.PreviewFrameLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syvitia.imageshow.ImageShow;

import app.media.EditorUtils;
import app.media.MediaFileUtils;
import app.media.PathUtils;
import app.model.info.ImageMediaPair;
import app.download.OkHttpToolkit;
import app.share.SafeParser;
import app.ui.res.DrawableTints;
import app.ui2.ImageDefaults;
import app.permission.TimeFormatter;
import app.permission.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaterialSelectAdapter extends BaseQuickAdapter<MaterialDBInfo, BaseViewHolder> {
    /**
     * Keys are file paths (ImageItem data paths); bindItem marks a cell selected when the
     * material's path is a key here.
     */
    public HashMap<String, ImageItem> selectedItems = new HashMap<>();
    public MediaListAdapter.SelectListener listener;
    public Context appContext;
    /**
     * Indexes of materials whose clip button was tapped before they were downloaded;
     * onDownloadSuccess reads them to skip auto-selection and later to open the clip.
     */
    public List<Long> pendingIndexes = new ArrayList<>();
    /**
     * Active downloads keyed by the parsed material index; startDownload caps the size at 5, and
     * each LineProgress stores the adapter position and the progress view to update.
     */
    public HashMap<Long, LineProgress> downloadProgress = new HashMap<>();

    public MaterialSelectAdapter(Context context) {
        super(R.layout.select_material_list_item, new ArrayList<MaterialDBInfo>());
        this.appContext = context;
    }

    @Override
    public void convert(BaseViewHolder holder, MaterialDBInfo item) {
        // Layout positions include header rows, but bindItem indexes the data list, so the header
        // count is subtracted; with one header, layout position 3 binds data item 2.
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        bindItem(holder, position);
    }

    @Override
    public void convert(BaseViewHolder holder, MaterialDBInfo item, List<?> payloads) {
        MaterialItemHolder vh = new MaterialItemHolder(holder.itemView);
        // Only payload 100 is handled; any other payload leaves the cell as it is.
        for (Integer payload : (List<Integer>) payloads) {
            // payload 100 only refreshes the download progress
            if (payload == 100) {
                boolean isDownloading = downloadProgress.get(SafeParser.toLong(item.getIndex())) != null;
                if (isDownloading) {
                    vh.progress.setVisibility(View.VISIBLE);
                    LineProgress lineProgress = downloadProgress.get(SafeParser.toLong(item.getIndex()));
                    if (lineProgress != null) {
                        vh.progress.setProgress(lineProgress.getProgress());
                    }
                } else {
                    vh.progress.setVisibility(View.GONE);
                }
            }
        }
    }

    public void bindItem(BaseViewHolder holder, int position) {
        MaterialItemHolder vh = new MaterialItemHolder(holder.itemView);

        ((PreviewFrameLayout) vh.itemView).setAspectRatio(1.0);

        // Fresh listeners are made on every bind so they capture the current position and holder.
        // They are attached before the null check, so a cell whose item is missing still reacts to
        // clicks.
        ItemClickListener imageItemClickListener = new ItemClickListener();
        vh.select.setOnClickListener(imageItemClickListener);
        vh.itemView.setOnClickListener(imageItemClickListener);
        imageItemClickListener.setPosition(position);
        imageItemClickListener.setHolder(vh);

        ClipClickListener clipClickListener = new ClipClickListener();
        vh.clipClick.setOnClickListener(clipClickListener);
        clipClickListener.setPosition(position);
        clipClickListener.setHolder(vh);
        MaterialDBInfo info = getItem(position);
        if (info == null) {
            return;
        }
        vh.noSelect.setVisibility(View.GONE);
        // listener is used here without a null check, so setListener must run before the first
        // bind.
        vh.select.setVisibility(listener.isSelectVisible() ? View.VISIBLE : View.GONE);
        vh.clipClickFrame.setVisibility(View.VISIBLE);
        if (info.getIsVideo() == 1) {
            vh.duration.setVisibility(View.VISIBLE);
            // getTimes is in seconds and the formatter takes milliseconds; 7 becomes 7000.
            vh.duration.setText(TimeFormatter.formatDuration(info.getTimes() * 1000L));
            long duration = info.getTimes();
            // getMinDuration is in milliseconds and is cut to whole seconds; with 3500 ms the
            // limit is 3, so a 2-second clip gets the overlay and a 3-second clip does not. The
            // overlay is only visual; clicks are not blocked here.
            if (listener.getMinDuration() / 1000L > duration) {
                // too short to be selected
                vh.noSelect.setVisibility(View.VISIBLE);
            }
        } else {
            // Still images are compared the same way only when they are GIFs with a nonzero
            // duration; other images never get the overlay.
            if (!TextUtils.isEmpty(info.getPath()) && info.getPath().endsWith(".gif") && info.getTimes() != 0L && listener.getMinDuration() / 1000L > info.getTimes()) {
                // gif too short to be selected
                vh.noSelect.setVisibility(View.VISIBLE);
            }
            vh.duration.setVisibility(View.GONE);
        }
        vh.vip.setVisibility(info.getPayStatus() == 2 ? View.VISIBLE : View.GONE);
        ImageShow.getInstance().loadUrlWithPlaceholder(appContext, info.getIcon(), vh.thumbnail, ImageDefaults.createDefaultDrawable(appContext));
        // Cells are recycled, so the selection number is cleared before it may be set again below.
        vh.select.setText("");
        // A non-empty path means the file is already local, so no download ring is shown.
        if (!TextUtils.isEmpty(info.getPath())) {
            vh.progress.setVisibility(View.GONE);
            ImageItem item = toImageItem(info);

            vh.select.setSelected(selectedItems.get(info.getPath()) != null);
            // The listener looks up the selection order by the path's hash code; 0 means not in
            // the order, so no number is shown.
            int index = listener.getSelectIndex(info.getPath().hashCode());
            if (index != 0) {
                vh.select.setText(String.valueOf(index));
            }
            vh.check.setVisibility(View.GONE);
            vh.clipClickFrame.setOnClickListener(view -> onSelectClick(position, item, view));
            boolean isSurported = listener.isConfirmed(info.getPath().hashCode());
            if (isSurported) {
                DrawableTints.tintImageViewRes(vh.clipClick, R.color.c5);
            } else {
                DrawableTints.tintImageViewRes(vh.clipClick, R.color.white);
            }
        } else {
            // Items without a local path can't be selected; the ring reflects any download still
            // running for this index.
            vh.select.setSelected(false);
            boolean isDownloading = downloadProgress.get(SafeParser.toLong(info.getIndex())) != null;
            if (isDownloading) {
                vh.progress.setVisibility(View.VISIBLE);
                LineProgress lineProgress = downloadProgress.get(SafeParser.toLong(info.getIndex()));
                if (lineProgress != null) {
                    vh.progress.setProgress(lineProgress.getProgress());
                }
            } else {
                vh.progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null when there is no local path. isVideo 0 builds an image entry; any other value
     * builds a video entry that also carries the duration in seconds. Both keep the cover size,
     * icon and the source record.
     */
    public ImageItem toImageItem(MaterialDBInfo item) {
        if (item == null || TextUtils.isEmpty(item.getPath())) {
            return null;
        }
        ImageItem imageInfo;
        if (item.getIsVideo() == 0) {
            IImageInfo image = new IImageInfo(item.getPath(), item.getIsVideo(), item.getCoverWidth(), item.getCoverHeight(), item.getIcon(), item);
            imageInfo = new ImageItem(image);
        } else {
            IVideoInfo video = new IVideoInfo(item.getPath(), item.getIsVideo(), item.getCoverWidth(), item.getCoverHeight(), item.getIcon(), item.getTimes(), item);

            imageInfo = new ImageItem(video);
        }
        return imageInfo;
    }

    private void onSelectClick(int position, ImageItem item, View v) {
        if (listener != null) {
            listener.onItemClick(position, item);
        }
    }

    /**
     * Runs only while fewer than 5 downloads are active. Network type 0 shows a message and stops,
     * and a missing item or an index already downloading shows the in-progress toast. Callbacks
     * are posted to the cell's view so that they change downloadProgress and the views on the main
     * thread.
     */
    public void startDownload(int position, MaterialItemHolder holder) {
        if (downloadProgress.size() < 5) {
            if (CoreUtils.getNetworkType(appContext) == 0) {
                EditorUtils.showMessage(appContext, R.string.index_txt_tips18);
                return;
            }
            MaterialDBInfo info = getItem(position);
            if (info == null || downloadProgress.get(SafeParser.toLong(info.getIndex())) != null) {
                ToastUtil.showResId(R.string.dialog_download_ing);
                return;
            }
            AgentEvent.report("stock_download");
            MaterialUseEvent.onEvent("stock_download", info.getSortId(), String.valueOf(info.serviceId));
            // The file is named by the index's hash code plus whatever FileUtil returns for the
            // URL; for a Long index of 42 the hash code is 42.
            String filePath = PathUtils.getDownloadDir() + "/" + info.getIndex().hashCode() + FileUtil.getFileExtension(info.getUrl());
            OkHttpToolkit.DownloadRequest request = new OkHttpToolkit.DownloadRequest();
            request.url = info.getUrl();
            request.target = new File(filePath);
            request.taskId = String.valueOf(info.getIndex());
            OkHttpToolkit.download(request, new OkHttpToolkit.SimpleDownloadListener() {
                @Override
                public void onProgress(OkHttpToolkit.DownloadRequest request, long contentLength, long rangeStart, long length) {
                    holder.itemView.post(() -> {
                        // Percent is bytes received over total; 2,500 of 10,000 bytes gives 25.
                        int progress = (int) (((float) length) / contentLength * 100);
                        long index = SafeParser.toLong(request.taskId);
                        LineProgress lineProgress = downloadProgress.get(index);
                        if (lineProgress != null) {
                            downloadProgress.put(index, lineProgress);
                            // When setProgress returns false, the row is rebound with payload 100
                            // through refreshProgress.
                            if (!lineProgress.setProgress(progress)) {
                                refreshProgress(index);
                            }
                        }
                    });
                }

                @Override
                public void onFinished(OkHttpToolkit.DownloadRequest request, boolean isSuccessful, Throwable err, boolean isStop) {
                    holder.itemView.post(() -> {
                        long index = SafeParser.toLong(request.taskId);
                        // On success, the position stored in LineProgress is used. A stop or a
                        // failure removes the entry and redraws the ring, and only a failure that
                        // was not a stop shows the error message.
                        if (isSuccessful) {
                            LineProgress lineProgress = downloadProgress.get(index);
                            if (lineProgress != null) {
                                onDownloadSuccess(info, lineProgress.getPosition(), index, request.target.getAbsolutePath());
                            }
                        } else {
                            if (isStop) {
                                downloadProgress.remove(index);
                                notifyItemChanged(position + getHeaderLayoutCount(), 100);
                            } else {
                                EditorUtils.showMessage(appContext, R.string.index_txt_error5);
                                downloadProgress.remove(index);
                                notifyItemChanged(position + getHeaderLayoutCount(), 100);
                            }
                        }
                    });
                }
            });
            // The entry is added after the request starts. Because the callbacks are posted to the
            // main queue and clicks run on the main thread, none of them can look up the entry
            // before this line runs.
            downloadProgress.put(SafeParser.toLong(info.getIndex()), new LineProgress(position, 0, holder.progress));
            holder.progress.setVisibility(View.VISIBLE);
            // Progress starts at 1 so the ring is visible right away.
            holder.progress.setProgress(1);
            notifyItemChanged(position + getHeaderLayoutCount(), 100);
        } else {
            ToastUtil.showResId(R.string.download_thread_limit_msg);
        }
    }

    /**
     * Does its work only when the downloaded file passes the validity check; otherwise it just
     * drops the progress entry. It saves the new path to the
     * material database before the item can be built, since toImageItem needs a path.
     */
    public final void onDownloadSuccess(MaterialDBInfo info, int position, long index, String filePath) {
        if (MediaFileUtils.isValidFile(new File(filePath))) {
            AgentEvent.report("stock_download_success");
            info.setPath(filePath);
            CoreService.getInstance().getMaterialModule().saveMaterialDbInfo(info.getIndex(), info);
            downloadProgress.remove(index);
            ImageItem item = toImageItem(info);

            if (item == null) {
                return;
            }
            boolean isPermission = true;
            // A pending index means the clip button started this download, so the item is not
            // auto-selected.
            if (!pendingIndexes.isEmpty()) {
                for (Long pendIndex : pendingIndexes) {
                    long curIndex = SafeParser.toLong(info.getIndex());
                    if (curIndex == pendIndex) {
                        isPermission = false;
                    }
                }
            }
            if (isPermission) {
                selectedItems.put(info.getPath(), item);
                if (listener != null) {
                    listener.onItemSelectChanged(item, true);
                }
            }

            // The pending clip is opened only when the last active download finishes, and only if
            // that download is itself pending. If A and B are pending and A finishes first,
            // nothing opens; when B finishes last, B opens. The list is cleared whenever no
            // downloads remain.
            if (downloadProgress.size() == 0) {
                if (!pendingIndexes.isEmpty()) {
                    for (Long pendIndex : pendingIndexes) {
                        long curIndex = SafeParser.toLong(info.getIndex());
                        if (curIndex == pendIndex) {
                            if (listener != null) {
                                listener.onItemClick(position, item);
                                break;
                            }
                        }
                    }
                }
                pendingIndexes.clear();
            }
            // A full refresh is needed only when selection badges are shown, so that the new
            // number and selected state appear.
            if (listener.isSelectVisible()) {
                notifyDataSetChanged();
            }
        } else {
            // The path is not saved for an invalid file; dropping the entry and redrawing the row
            // hides the ring.
            downloadProgress.remove(index);
            notifyItemChanged(position + getHeaderLayoutCount(), 100);
        }
    }

    /**
     * Toggles selection for a tapped cell, or starts a download when the material has no local
     * path.
     */
    public class ItemClickListener implements View.OnClickListener {
        public int position = 0;
        public RecyclerView.ViewHolder holder;

        public void setHolder(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            MaterialDBInfo item = getItem(position);
            if (item == null) {
                return;
            }
            if (TextUtils.isEmpty(item.getPath())) {
                startDownload(position, (MaterialItemHolder) holder);
                return;
            }
            ImageItem imageInfo = toImageItem(item);

            if (imageInfo == null) {
                return;
            }
            View selectView = ((MaterialItemHolder) holder).select;
            // The select view's state set in bindItem tells whether the item is already chosen. An
            // unselected item is added; a selected one is removed by its data path, falling back
            // to the freshly built item when the map has no entry under that path.
            if (!selectView.isSelected()) {
                selectedItems.put(item.getPath(), imageInfo);
            } else {
                if (v instanceof TextView) {
                    ((TextView) v).setText("");
                }
                if (imageInfo == null || imageInfo.image == null) {
                    return;
                }
                ImageItem removeImage = selectedItems.get(imageInfo.image.getDataPath());
                if (removeImage == null) {
                    removeImage = imageInfo;
                }
                selectedItems.remove(removeImage.image.getDataPath());
                notifyDataSetChanged();
            }
            if (listener != null) {
                // The new state is the opposite of the view's bound state; the view itself is not
                // toggled here and only changes when the cell is rebound.
                listener.onItemSelectChanged(imageInfo, !selectView.isSelected());
            }
        }
    }

    /**
     * Opens a downloaded item through onItemClick; otherwise starts its download and marks it
     * pending so that it opens once it finishes.
     */
    public class ClipClickListener implements View.OnClickListener {
        public int position = 0;
        public RecyclerView.ViewHolder holder;

        public void setHolder(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            MaterialDBInfo item = getItem(position);
            if (item == null) {
                return;
            }
            if (TextUtils.isEmpty(item.getPath())) {
                startDownload(position, (MaterialItemHolder) holder);
                // The index is added even when startDownload returned early because of the limit,
                // the network or a duplicate.
                pendingIndexes.add(item.getIndex());
                return;
            }
            ImageItem imageInfo = toImageItem(item);
            if (imageInfo == null) {
                return;
            }
            if (listener != null) {
                listener.onItemClick(position, imageInfo);
            }
        }
    }

    /**
     * Wraps an existing item view; it is built again on each bind and looks up its child views
     * every time.
     */
    public static class MaterialItemHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView select;
        public TextView duration;
        public ImageView clipClick;
        public FrameLayout clipClickFrame;
        public ImageView noSelect;
        public AppCompatImageView check;
        public TextView vip;
        public CircularProgressView progress;

        public MaterialItemHolder(@NonNull View view) {
            super(view);
            thumbnail = view.findViewById(R.id.ivPhotoListThumbnail);
            select = view.findViewById(R.id.tvSelect);
            duration = view.findViewById(R.id.ivVideoDur);
            clipClick = view.findViewById(R.id.ivClipClick);
            clipClickFrame = view.findViewById(R.id.flClipClick);
            ImageView mask = view.findViewById(R.id.ivMask);
            noSelect = view.findViewById(R.id.ivNoSelect);
            check = view.findViewById(R.id.ivCheck);
            ImageView down = view.findViewById(R.id.ivDown);
            vip = view.findViewById(R.id.tvVip);
            progress = view.findViewById(R.id.viewProgress);
        }

    }

    /**
     * Keys the item by its data path; a null item only triggers a refresh.
     */
    public void addSelectedItem(final ImageItem item, MediaObject clip) {
        if (item != null) {
            selectedItems.put(item.image.getDataPath(), item);
        }
        notifyDataSetChanged();
    }

    public void setListener(MediaListAdapter.SelectListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole selection. Pairs are checked for a non-empty path but stored under their
     * data path; a null or empty list just clears the selection.
     */
    public void setSelectedItems(List<ImageMediaPair> pairs) {
        selectedItems.clear();
        if (pairs == null || pairs.isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        for (ImageMediaPair pair : pairs) {
            if (pair != null && pair.getImageItem() != null && !TextUtils.isEmpty(pair.getImageItem().path)) {
                selectedItems.put(pair.getImageItem().image.getDataPath(), pair.getImageItem());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * First tries the argument as a key. Failing that, it scans for an item whose path field
     * matches and removes it by its data path, which needs a non-null argument. The list always
     * refreshes afterwards.
     */
    public void removeSelectedItem(String path) {
        ImageItem item = selectedItems.get(path);
        if (item == null) {
            for (ImageItem value : selectedItems.values()) {
                if (path.equals(value.path)) {
                    item = value;
                    break;
                }
            }
            if (item != null) {
                selectedItems.remove(item.image.getDataPath());
            }
        } else {
            selectedItems.remove(path);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebinds only the row stored for this download, adding the header count, with payload 100 so
     * that just the ring updates.
     */
    public final void refreshProgress(long index) {
        LineProgress lineProgress = downloadProgress.get(index);
        if (lineProgress != null) {
            notifyItemChanged(lineProgress.getPosition() + getHeaderLayoutCount(), 100);
        }
    }
}
