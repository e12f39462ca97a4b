/*
 * Grid adapter for a photo/video picker whose entries are either local files (non-empty path) or
 * remote items that must be downloaded first. Binding reads three pieces of shared state:
 * selectedItems (keyed by path) for the selection mark, MaterialItem's static select index and
 * clip flags for the badge number and icon tint, and downloads (keyed by DownloadIdHelper.toLong
 * of the item index) for the progress ring. Tapping a remote item starts a download, with up to
 * five running at once. When it finishes, saveDownloadedFile stores the path and either selects
 * the item or, if its clip icon was tapped, reports a clip action. Progress changes redraw a
 * single row through payload 100 instead of a full rebind.
 */
package com.pelvovik.media.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.model.GooglePhotoInfo;
import com.pelvovik.model.IImageInfo;
import com.pelvovik.model.IVideoInfo;
import com.pelvovik.model.ImageItem;
import com.pelvovik.model.LineProgress;
import com.pelvovik.ui.CircularProgressView;
import com.alvaza.VirtualVideo;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MediaObject;

import lib.core.common.DrawableTintUtil;
import lib.core.common.res.ResourceHelper;
import lib.core.common.widget.ToastUtil;
import lib.core.data.util.DownloadIdHelper;
import lib.media.picker.model.MaterialItem;
import lib.media.util.PathUtils;
import lib.media.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoogleSelectAdapter extends BaseQuickAdapter<GooglePhotoInfo, BaseViewHolder> {
    public Context context;
    /**
     * Selected entries keyed by file path; a non-null value here is what marks a tile selected in
     * bindItem.
     */
    public HashMap<String, ImageItem> selectedItems = new HashMap<>();
    /**
     * Item indexes whose clip icon was tapped before the file existed; saveDownloadedFile checks
     * them so the finished download triggers a clip callback instead of a selection, and clears
     * them once no download is active.
     */
    public List<Long> pendingIndexes = new ArrayList();

    /**
     * Active downloads keyed by the long download id; its size enforces the limit of five in
     * startDownload, and entries are removed on finish, cancel or failure.
     */
    public HashMap<Long, LineProgress> downloads = new HashMap<>();

    public MediaListAdapter.OnItemActionListener listener;

    public GoogleSelectAdapter(Context context) {
        super(R.layout.select_google_list_item, new ArrayList<GooglePhotoInfo>());
        this.context = context;
    }

    private void notifyItemSelected(int position, ImageItem imageItem, @NonNull View v) {
        if (null != listener) {
            listener.onClipClick(position, imageItem);
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, GooglePhotoInfo googlePhotoInfo) {
        // Subtracting the header count turns the adapter position into a data index; every
        // notifyItemChanged call here adds it back, e.g. data index 3 with one header refreshes
        // adapter position 4.
        int position = baseViewHolder.getLayoutPosition() - getHeaderLayoutCount();
        bindItem(baseViewHolder, position);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, GooglePhotoInfo googlePhotoInfo, @NonNull List<?> payloads) {
        // Receives the payloads given to notifyItemChanged; this class only posts 100, which
        // updates just the progress ring without reloading the thumbnail or listeners.
        MaterialItemHolder holder = new MaterialItemHolder(helper.itemView);
        for (Object o : payloads) {
            // payload 100 refreshes only the download progress
            if ((Integer) o == 100) {
                boolean downloading = downloads.get(DownloadIdHelper.toLong(googlePhotoInfo.getIndex())) != null;
                if (downloading) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    LineProgress progress = downloads.get(DownloadIdHelper.toLong(googlePhotoInfo.getIndex()) );
                    if (null != progress) {
                        holder.progressView.setProgress(progress.getProgress());
                    }
                } else {
                    holder.progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void bindItem(@NonNull BaseViewHolder helper, final int position) {
        // The holder and both click listeners are made anew on each bind, and the listeners
        // capture this bind's position, so an item moved without a rebind would be handled under
        // its old index.
        MaterialItemHolder holder = new MaterialItemHolder(helper.itemView);
        PreviewFrameLayout previewFrameLayout = ((PreviewFrameLayout) holder.itemView);
        // Ratio 1 keeps each tile square.
        previewFrameLayout.setAspectRatio(1);
        ItemClickListener listener = new ItemClickListener();
        holder.selectText.setOnClickListener(listener);
        holder.itemView.setOnClickListener(listener);
        listener.setPosition(position);
        listener.setHolder(holder);

        SelectClickListener selectClickListener = new SelectClickListener();
        holder.clipClickIcon.setOnClickListener(selectClickListener);
        selectClickListener.setPosition(position);
        selectClickListener.setHolder(holder);

        GooglePhotoInfo mi = getItem(position);
        if (null == mi) return;
        // The numbered selection badge shows only in multi-select mode.
        holder.selectText.setVisibility(MaterialItem.isMultiSelect() ? View.VISIBLE : View.GONE);
        holder.clipClickLayout.setVisibility(View.VISIBLE);
        holder.vipText.setVisibility(mi.getPayStatus() == 2 ? View.VISIBLE : View.GONE);
        ImageShow.O().j(context, mi.getIcon(), holder.thumbnail, ResourceHelper.getImageOptions(context));
        holder.selectText.setText("");
        // A non-empty path means the file is local and selectable; otherwise the tile only shows
        // download progress.
        if (!TextUtils.isEmpty(mi.getPath())) {
            holder.progressView.setVisibility(View.GONE);
            ImageItem item = null;
            if (null != mi) {
                item = toImageItem(mi);
            }
            holder.selectText.setSelected(selectedItems.get(mi.getPath()) != null);
            // The static select index is looked up by the path's hash code; 0 means not in the
            // ordered selection, so the badge stays blank from the setText("") above, while 2
            // would print "2".
            int index = MaterialItem.getSelectIndex(mi.getPath().hashCode());
            if (0 == index) {
            } else {
                holder.selectText.setText(String.valueOf(index));
            }
            holder.checkIcon.setVisibility(View.GONE);

            final ImageItem clickItem = item;
            // Tapping the clip area sends the item to the listener's onClipClick through
            // notifyItemSelected.
            holder.clipClickLayout.setOnClickListener(v -> onItemSelected(position, clickItem, v));
            // Tint c5 marks items already clipped, white the rest.
            if (MaterialItem.isClipped(mi.getPath().hashCode())) {
                DrawableTintUtil.setTint(holder.clipClickIcon, R.color.c5);
            } else {
                DrawableTintUtil.setTint(holder.clipClickIcon, R.color.white);
            }
        } else {
            // A remote item can't be selected, so its mark is cleared and the ring shows stored
            // progress only while a download entry exists.
            boolean downloading = downloads.get(DownloadIdHelper.toLong(mi.getIndex())) != null;
            holder.selectText.setSelected(false);
            if (downloading) {
                holder.progressView.setVisibility(View.VISIBLE);
                LineProgress progress = downloads.get(DownloadIdHelper.toLong(mi.getIndex()));
                if (null != progress) {
                    holder.progressView.setProgress(progress.getProgress());
                }
            } else {
                holder.progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles taps on the tile and on its select badge: a remote item starts downloading, a local
     * one toggles its selection.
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
            GooglePhotoInfo mi = getItem(position);
            if (null == mi) return;
            // No path yet, so start the download; saveDownloadedFile selects the item once the
            // file arrives.
            if (TextUtils.isEmpty(mi.getPath())) {
                startDownload(position, (MaterialItemHolder) holder);
                return;
            }
            ImageItem item = toImageItem(mi);
            if (null == item) {
                return;
            }

            // The view's own selected flag is not changed here; bindItem sets it from
            // selectedItems on the next bind. An unselected view means the item is added.
            if (!v.isSelected()) {
                selectedItems.put(mi.getPath(), item);
            } else {
                if (v instanceof TextView)
                    ((TextView) v).setText("");
                if (item != null && item.image != null) {
                    // Removal prefers the instance already stored under the data path, so the
                    // listener gets the same object it was given on selection; then all tiles
                    // redraw so the remaining badges renumber.
                    ImageItem tmp = selectedItems.get(item.image.getDataPath());
                    if (tmp != null) {
                        item = tmp;
                    }
                    selectedItems.remove(item.image.getDataPath());
                    notifyDataSetChanged();
                } else {
                    return;
                }
            }

            // v.isSelected() is unchanged at this point, so this reports true after an add and
            // false after a removal.
            if (null != listener)
                listener.onSelectChanged(item, !v.isSelected());
        }
    }

    /**
     * Handles the clip icon: a local item goes straight to onClipClick, while a remote one starts
     * downloading and is queued in pendingIndexes so its finish triggers the clip instead of a
     * selection.
     */
    public class SelectClickListener implements View.OnClickListener {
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
            GooglePhotoInfo mi = getItem(position);
            if (null == mi) return;

            if (TextUtils.isEmpty(mi.getPath())) {
                startDownload(position, (MaterialItemHolder) holder);
                pendingIndexes.add(mi.getIndex());
                return;
            }
            ImageItem item = toImageItem(mi);
            if (null == item) {
                return;
            }
            if (null != listener)
                listener.onClipClick(position, item);
        }
    }

    /**
     * Returns null when the info is null or has no path; an isVideo of 0 yields an image entry,
     * and any other value a video entry carrying the duration from getTimes.
     */
    public ImageItem toImageItem(GooglePhotoInfo mi) {
        ImageItem item = null;
        if (null != mi && !TextUtils.isEmpty(mi.getPath())) {
            IImageInfo imageInfo = null;
            if (mi.getIsVideo() == 0) {
                imageInfo = new IImageInfo(mi.getPath(), mi.getIsVideo(), mi.getCoverWidth(), mi.getCoverHeight(), mi.getIcon(), mi);
                item = new ImageItem(imageInfo);
            } else {
                IVideoInfo videoInfo = new IVideoInfo(mi.getPath(), mi.getIsVideo(), mi.getCoverWidth(), mi.getCoverHeight(), mi.getIcon(), mi.getTimes(), mi);
                item = new ImageItem(videoInfo);
            }
        }
        return item;
    }

    public void onItemSelected(int position, ImageItem imageItem, @NonNull View view) {
        notifyItemSelected(position, imageItem, view);
    }

    /**
     * Wraps one grid tile, resolving its child views by id.
     */
    public static class MaterialItemHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView selectText;
        public ImageView clipClickIcon;
        public FrameLayout clipClickLayout;
        public AppCompatImageView checkIcon;
        public TextView vipText;
        public CircularProgressView progressView;

        public MaterialItemHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivPhotoListThumbnail);
            selectText = itemView.findViewById(R.id.tvSelect);
            TextView duration = itemView.findViewById(R.id.ivVideoDur);
            clipClickIcon = itemView.findViewById(R.id.ivClipClick);
            clipClickLayout = itemView.findViewById(R.id.flClipClick);
            ImageView mask = itemView.findViewById(R.id.ivMask);
            checkIcon = itemView.findViewById(R.id.ivCheck);
            ImageView down = itemView.findViewById(R.id.ivDown);
            vipText = itemView.findViewById(R.id.tvVip);
            progressView = itemView.findViewById(R.id.viewProgress);
        }
    }

    /**
     * 开始下载
     */
    public void startDownload(final int position, final MaterialItemHolder holder) {
        // At most five downloads run at once; a further tap shows a limit toast.
        if (downloads.size() < 5) {
            // A result of 0 from the network check means no connection, so nothing starts.
            if (CoreUtils.checkNetworkInfo(context) == 0) {
                TimeUtils.showToast(context, R.string.index_txt_tips18);
                return;
            }
            // start download
            final GooglePhotoInfo photoInfo = getItem(position);
            // A second tap on an item already in downloads only shows a toast, so one item never
            // gets two downloads.
            if (null != photoInfo && downloads.get(DownloadIdHelper.toLong(photoInfo.getIndex())) == null) {
                String ext = photoInfo.getSortId();
                if (TextUtils.isEmpty(ext)) {
                    ext = "";
                }
                // The target file is named from the item index with getSortId as its suffix, e.g.
                // index 42 and ".mp4" give the download directory plus "/42.mp4".
                String filePath = PathUtils.getDownloadPath() + "/" + photoInfo.getIndex() + ext;
                DownLoadUtils downLoadUtils = new DownLoadUtils(context, DownloadIdHelper.toLong(photoInfo.getIndex()), photoInfo.getUrl(), filePath);
                downLoadUtils.setMethod(false);
                downLoadUtils.setConfig(0l, 20, 500);
                // Every callback finds its entry by urlId; once the entry is gone, Finished and
                // onProgress do nothing.
                downLoadUtils.DownFile(new IDownListener() {

                    @Override
                    public void Canceled(long urlId) {
                        downloads.remove(urlId);
                        // The payload refresh hides the ring because the entry has been removed.
                        notifyItemChanged(position + getHeaderLayoutCount(), 100);
                    }

                    @Override
                    public void Finished(long urlId, String localPath) {
                        // Without an entry the finish is ignored, so the file is neither recorded
                        // nor selected; with one, the position saved at start is passed on.
                        LineProgress gif = downloads.get(urlId);
                        if (null != gif) {
                            saveDownloadedFile(photoInfo, gif.getPosition(), urlId, localPath);
                        }
                    }

                    @Override
                    public void onFailed(long urlId, int status) {
                        TimeUtils.showToast(context, R.string.index_txt_error5);
                        downloads.remove(urlId);
                        notifyItemChanged(position + getHeaderLayoutCount(), 100);
                    }

                    @Override
                    public void onProgress(long urlId, int progress) {
                        LineProgress currentDownload = downloads.get(urlId);
                        if (null != currentDownload) {
                            downloads.put(urlId, currentDownload);
                            // The stored object is updated in place either way; the row is redrawn
                            // only when setProgress returns false.
                            boolean change = currentDownload.setProgress(progress);
                            if (!change) {
                                refreshProgressItem(urlId);
                            }
                        }
                    }
                });
                // The entry is recorded after DownFile is called, with the tile position and
                // progress 0; the ring is set to 1 at once so it appears before the first progress
                // callback.
                downloads.put(DownloadIdHelper.toLong(photoInfo.getIndex()), new LineProgress(position, 0, holder.progressView));
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setProgress(1);
                notifyItemChanged(position + getHeaderLayoutCount(), 100);

            } else {
                ToastUtil.show(R.string.dialog_download_ing);
            }
        } else {
            ToastUtil.show(R.string.download_thread_limit_msg);
        }
    }

    /**
     * Runs when a download finishes and does nothing if the file is missing.
     */
    public final void saveDownloadedFile(GooglePhotoInfo photoInfo, int position, long urlId, String localPath) {
        File file = new File(localPath);
        if (FileUtils.isExist(file)) {
            photoInfo.setPath(localPath);
            // The media length is scaled by 1000 into times, e.g. 2.5 becomes 2500.
            float length = VirtualVideo.getMediaInfo(localPath, null);
            photoInfo.setTimes((long) (length * 1000));
            // Removing the entry first lets downloads.size() below reach 0 when this was the last
            // active download.
            downloads.remove(urlId);
            ImageItem item = toImageItem(photoInfo);
            if (null == item) return;
            boolean canSelectFinish = true;
            // An item whose clip icon started the download is not auto-selected.
            if (!pendingIndexes.isEmpty()) {
                for (Long index : pendingIndexes) {
                    if (DownloadIdHelper.toLong(photoInfo.getIndex()) == index) {
                        canSelectFinish = false;
                    }
                }
            }

            if (canSelectFinish) {
                selectedItems.put(photoInfo.getPath(), item);
                if (null != listener) {
                    listener.onSelectChanged(item, true);
                }
            }
            // Pending clip actions are resolved only once no download remains: the first pending
            // index matching this item gets onClipClick, and the list is then cleared whether or
            // not this item matched.
            if (downloads.size() == 0) {
                if (!pendingIndexes.isEmpty()) {
                    for (Long index : pendingIndexes) {
                        if (DownloadIdHelper.toLong(photoInfo.getIndex()) == index) {
                            if (null != listener) {
                                listener.onClipClick(position, item);
                                break;
                            }

                        }
                    }
                }
                pendingIndexes.clear();
            }
            // In multi-select mode all tiles redraw so the new path, badge and selection show.
            if (MaterialItem.isMultiSelect()) {
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Keys the item by its data path; a null item only triggers the redraw.
     */
    public void addSelectedItem(ImageItem item, MediaObject mediaObject) {
        if (null != item) {
            selectedItems.put(item.image.getDataPath(), item);
        }
        notifyDataSetChanged();
    }

    public void setListener(MediaListAdapter.OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the selection with the given list, skipping null entries, entries without an image
     * item and ones with an empty path; null or empty input just clears it.
     */
    public void setSelectedItems(List<MaterialItem> selectedLst) {
        selectedItems.clear();
        if (null == selectedLst || selectedLst.isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        for (MaterialItem materialItem : selectedLst) {

            if (null == materialItem || null == materialItem.getImageItem()) {
                continue;
            }
            if (TextUtils.isEmpty(materialItem.getImageItem().path)) {
                continue;
            }
            selectedItems.put(materialItem.getImageItem().image.getDataPath(), materialItem.getImageItem());
        }
        notifyDataSetChanged();
    }

    /**
     * Tries the path as a key first; if it is absent, removes the first entry whose ImageItem.path
     * equals it, using that entry's data path as the key.
     */
    public void removeSelectedItem(@NonNull String path) {
        ImageItem item = selectedItems.get(path);
        if (null == item) {
            for (ImageItem info : selectedItems.values()) {
                if (path.equals(info.path)) {
                    selectedItems.remove(info.image.getDataPath());
                    notifyDataSetChanged();
                    return;
                }
            }
        } else {
            selectedItems.remove(path);
        }

        notifyDataSetChanged();
    }

    /**
     * Redraws only the progress of the row stored in the download entry; unknown ids are ignored.
     */
    public final void refreshProgressItem(long downloadId) {
        LineProgress gif = downloads.get(downloadId);
        if (null == gif)
            return;
        notifyItemChanged(gif.getPosition() + getHeaderLayoutCount(), 100);
    }
}
