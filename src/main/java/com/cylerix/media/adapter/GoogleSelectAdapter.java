/*
 * Binds a grid of GooglePhotoInfo entries in a RecyclerView, letting the user select, open or
 * first download each photo or video. Rows with an empty path count as not downloaded. A click on
 * the badge or the clip button starts a download keyed by the entry's index; its progress is kept
 * in downloadProgress and repainted through partial updates with payload 100. When a download
 * finishes, onDownloaded stores the local path, converts the entry to an ImageItem and may select
 * it or pass it on as a click. Selection lives in selectedItems keyed by local path, and the
 * listener supplies visibility, numbering, clip state and a duration limit.
 */
package com.cylerix.media.adapter;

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
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.utils.VirtualUtils;
import com.cylerix.model.GooglePhotoInfo;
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
import app.media.FileCheckUtils;
import app.media.PathUtils;
import app.download.OkHttpToolkit;
import app.share.SafeParser;
import app.ui.res.DrawableTints;
import app.ui2.ImageDefaults;
import app.permission.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are inflated from select_google_list_item with an initially empty data list; data indexes
 * and adapter positions differ by the header count throughout.
 */
public class GoogleSelectAdapter extends BaseQuickAdapter<GooglePhotoInfo, BaseViewHolder> {

    /**
     * Selected items keyed by local file path; a row shows as selected when its path is a key
     * here. Keys are added by row clicks, addSelectedItem and onDownloaded.
     */
    public HashMap<String, ImageItem> selectedItems = new HashMap<>();
    /**
     * Supplies selection visibility, badge numbers, clip state and minimum duration to bindHolder,
     * and receives clicks and selection changes; bindHolder and onDownloaded call it without a
     * null check, so it must be set through setListener before rows bind.
     */
    public MediaListAdapter.SelectListener listener;
    /**
     * Indexes of entries whose download was started from the clip button; onDownloaded uses them
     * to decide between selecting the finished entry and passing it to onItemClick.
     */
    public List<Long> selectedIndexes = new ArrayList<>();
    public Context context;
    /**
     * Running downloads keyed by the entry index parsed to long, each holding the adapter position
     * and last percentage; the map's size caps concurrent downloads at five, and the presence of a
     * key marks a row as downloading.
     */
    public HashMap<Long, LineProgress> downloadProgress = new HashMap<>();

    public GoogleSelectAdapter(Context context) {
        super(R.layout.select_google_list_item, new ArrayList<>());
        this.context = context;
    }

    /**
     * Forwards a click to the listener; the view argument is not used.
     */
    private void dispatchItemClick(final int position, final ImageItem item, final View v) {
        if (listener != null) {
            listener.onItemClick(position, item);
        }
    }

    @Override
    public void convert(BaseViewHolder helper, GooglePhotoInfo item) {
        // Full bind: the holder's layout position minus the header count gives the data index,
        // e.g. layout position 3 with one header binds item 2; the item argument is ignored and
        // bindHolder fetches it again.
        bindHolder(helper, helper.getLayoutPosition() - getHeaderLayoutCount());
    }

    @Override
    public void convert(BaseViewHolder helper, GooglePhotoInfo item, List<?> payloads) {
        final MaterialItemHolder holder = new MaterialItemHolder(helper.itemView);
        for (int i = 0, size = payloads.size(); i < size; ++i) {
            Integer load = (Integer) payloads.get(i);
            switch (load) {
                //下载进度更新
                case 100:
                    // The ring stays visible while the index is a key in downloadProgress and is
                    // hidden once the entry is removed on finish, cancel or failure.
                    boolean enabled = downloadProgress.get(SafeParser.toLong(item.getIndex())) != null;
                    if (enabled) {
                        holder.progressView.setVisibility(View.VISIBLE);
                        LineProgress ll = downloadProgress.get(SafeParser.toLong(item.getIndex()));
                        if (ll != null) {
                            holder.progressView.setProgress(ll.getProgress());
                        }
                    } else {
                        holder.progressView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Rebinds a whole row for the given data position. New click listeners are created on each
     * bind and carry that position and holder, so a recycled view acts on the entry it was last
     * bound to.
     */
    public void bindHolder(final BaseViewHolder baseHolder, int position) {
        final MaterialItemHolder holder = new MaterialItemHolder(baseHolder.itemView);
        ((PreviewFrameLayout) holder.itemView).setAspectRatio(1);

        SelectClickListener clickListener = new SelectClickListener();
        holder.selectView.setOnClickListener(clickListener);
        holder.itemView.setOnClickListener(clickListener);
        clickListener.setPosition(position);
        clickListener.setHolder(holder);

        ClipClickListener clip = new ClipClickListener();
        holder.clipClick.setOnClickListener(clip);
        clip.setPosition(position);
        clip.setHolder(holder);

        // Listeners are attached before this check, so a missing entry still leaves clickable
        // views, whose onClick returns on the same null.
        GooglePhotoInfo photoInfo = getItem(position);
        if (photoInfo == null) {
            return;
        }
        // Defaults are reset on every bind because views are recycled: clip button shown,
        // no-select mark hidden, and the vip tag shown only when pay status equals 2.
        holder.selectView.setVisibility(listener.isSelectVisible() ? View.VISIBLE : View.GONE);
        holder.clipClickLayout.setVisibility(View.VISIBLE);
        holder.noSelect.setVisibility(View.GONE);
        holder.vipTag.setVisibility(photoInfo.getPayStatus() == 2 ? View.VISIBLE : View.GONE);
        ImageShow.getInstance().loadWithOptions(context, photoInfo.getIcon(), holder.thumbnail, ImageShow.getInstance().getFitOptions(context));

        // The badge text is cleared first so a recycled row does not keep an old number; it is
        // refilled below only for downloaded entries with a non-zero number from the listener.
        holder.selectView.setText("");
        // A non-empty path means the file is local, and the row gets selection state, a clip
        // handler and the duration check. Otherwise only the progress ring is shown or hidden.
        if (!TextUtils.isEmpty(photoInfo.getPath())) {
            holder.progressView.setVisibility(View.GONE);
            ImageItem item = null;
            if (photoInfo != null) {
                item = toImageItem(photoInfo);
            }
            // Selection is read from selectedItems by path, not from the item object, so a row
            // stays selected across rebinds while its path key is present.
            boolean isSelected = selectedItems.get(photoInfo.getPath()) != null;
            holder.selectView.setSelected(isSelected);
            // The listener is queried with the path's hashCode; 0 means no number, so the badge
            // stays blank.
            int selectNum = listener.getSelectIndex(photoInfo.getPath().hashCode());
            if (selectNum != 0) {
                holder.selectView.setText(String.valueOf(selectNum));
            }
            holder.check.setVisibility(View.GONE);
            final ImageItem finalItem = item;
            holder.clipClickLayout.setOnClickListener(v -> {
                dispatchItemClick(position, finalItem, v);
            });
            // The clip icon is tinted c5 when the listener reports the path hash as confirmed,
            // white otherwise; both branches set a tint so a recycled row does not keep the other
            // colour.
            boolean isClip = listener.isConfirmed(photoInfo.getPath().hashCode());
            if (isClip) {
                DrawableTints.tintImageViewRes(holder.clipClick, R.color.c5);
            } else {
                DrawableTints.tintImageViewRes(holder.clipClick, R.color.white);
            }

            // Entries shorter than the listener's minimum get the no-select mark, and a minimum of
            // 0 skips the check entirely. E.g. a converted duration of 2500 against a minimum of
            // 3000 shows the mark.
            if (listener.getMinDuration() != 0 && listener.getMinDuration() > getVideoDuration(photoInfo.getPath(), photoInfo.getIsVideo() == 1)) {
                holder.noSelect.setVisibility(View.VISIBLE);
            }
        } else {
            //未下载
            holder.selectView.setSelected(false);
            // Clearing the handler stops an undownloaded row from firing a handler that a
            // recycled, downloaded row left on the clip layout.
            holder.clipClickLayout.setOnClickListener(null);
            boolean enabled = downloadProgress.get(SafeParser.toLong(photoInfo.getIndex())) != null;
            if (enabled) {
                holder.progressView.setVisibility(View.VISIBLE);
                LineProgress ll = downloadProgress.get(SafeParser.toLong(photoInfo.getIndex()));
                if (ll != null) {
                    holder.progressView.setProgress(ll.getProgress());
                }
            } else {
                holder.progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a MediaObject for the path as video or image and converts its duration with
     * EditorUtils.secondsToMillis; this runs on each bind of a downloaded row while a non-zero
     * minimum is set.
     */
    public final long getVideoDuration(String path, boolean isVideo) {
        MediaObject object = new MediaObject(path, isVideo ? MediaType.MEDIA_VIDEO_TYPE : MediaType.MEDIA_IMAGE_TYPE);
        return EditorUtils.secondsToMillis(object.getDuration());
    }

    /**
     * Wraps a downloaded entry for the listener: isVideo 0 gives an IImageInfo, any other value an
     * IVideoInfo that also carries the times value, and both keep the source entry. It returns
     * null for a null entry or empty path, and callers then do nothing.
     */
    public ImageItem toImageItem(GooglePhotoInfo photoInfo) {
        if (photoInfo != null && !TextUtils.isEmpty(photoInfo.getPath())) {
            ImageItem item;
            if (photoInfo.getIsVideo() == 0) {
                IImageInfo info = new IImageInfo(photoInfo.getPath(),
                        photoInfo.getIsVideo(), photoInfo.getCoverWidth(), photoInfo.getCoverHeight(), photoInfo.getIcon(), photoInfo);
                item = new ImageItem(info);
            } else {
                IVideoInfo info = new IVideoInfo(photoInfo.getPath(),
                        photoInfo.getIsVideo(), photoInfo.getCoverWidth(), photoInfo.getCoverHeight(), photoInfo.getIcon(), photoInfo.getTimes(), photoInfo);
                item = new ImageItem(info);
            }
            return item;
        }
        return null;
    }

    /**
     * Starts downloading the entry at this data position. Checks run in order: fewer than five
     * running downloads, a non-zero network type, and no running download for the same index; each
     * refusal shows a toast and starts nothing. Callbacks are posted to the row's view so they run
     * on the UI thread.
     */
    public void startDownload(final int position, final MaterialItemHolder holder) {
        //最多同时下载5个
        if (downloadProgress.size() < 5) {
            //判断网络
            int netWorkState = CoreUtils.getNetworkType(context);
            if (netWorkState == 0) {
                EditorUtils.showToast(context, context.getString(R.string.index_txt_tips18));
                return;
            }
            final GooglePhotoInfo photoInfo = getItem(position);
            // A null entry shows the same in-progress toast as a duplicate request.
            if (photoInfo == null || downloadProgress.get(SafeParser.toLong(photoInfo.getIndex())) != null) {
                ToastUtil.showResId(R.string.dialog_download_ing);
            } else {
                String sortId = photoInfo.getSortId();
                if (TextUtils.isEmpty(sortId)) {
                    sortId = "";
                }
                // The cache file name is the index followed by sortId, with an empty sortId
                // replaced by ""; e.g. index 42 and sortId 7 give a file named 427 in the download
                // directory.
                String cachePath = PathUtils.getDownloadDir() + "/" + photoInfo.getIndex() + sortId;
                OkHttpToolkit.DownloadRequest request = new OkHttpToolkit.DownloadRequest();
                request.url = photoInfo.getUrl();
                request.target = new File(cachePath);
                request.size = SafeParser.toLong(photoInfo.getIndex());
                long id = SafeParser.toLong(photoInfo.getIndex());
                request.taskId = String.valueOf(id);
                // Registering before the download starts makes the row count as running at once,
                // so a second click sees the duplicate and the five-download cap includes it. The
                // ring is set to 1 so it shows before the first progress callback.
                downloadProgress.put(SafeParser.toLong(photoInfo.getIndex()), new LineProgress(position, 0, holder.progressView));
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setProgress(1);
                // Payload 100 routes through the partial convert, which repaints only the ring.
                notifyItemChanged(position + getHeaderLayoutCount(), 100);
                OkHttpToolkit.download(request, new OkHttpToolkit.SimpleDownloadListener() {

                    @Override
                    public void onProgress(final OkHttpToolkit.DownloadRequest request, final long total, final long finished, final long speed) {
                        // The update uses the id captured at start, not the row's current content,
                        // so a recycled view does not redirect progress to another entry.
                        holder.itemView.post(() ->
                                updateProgress(speed, total, id)

                        );
                    }

                    @Override
                    public void onFinished(final OkHttpToolkit.DownloadRequest request, final boolean success, final Throwable error, final boolean canceled) {
                        holder.itemView.post(() -> {
                            handleResult(success, id, photoInfo, request, canceled, position);
                        });

                    }

                    // On success, the position stored in downloadProgress, not the one captured
                    // here, is passed to onDownloaded. Cancel and failure both drop the entry and
                    // repaint the ring hidden; failure also shows an error toast.
                    private void handleResult(boolean success, long id, GooglePhotoInfo photoInfo, OkHttpToolkit.DownloadRequest request, boolean canceled, int position) {
                        if (success) {
                            LineProgress ll = downloadProgress.get(id);
                            if (ll != null) {
                                GoogleSelectAdapter.this.onDownloaded(photoInfo, ll.getPosition(), id, request.target.getAbsolutePath());
                            }
                        } else {
                            if (canceled) {
                                downloadProgress.remove(id);
                                notifyItemChanged(position + getHeaderLayoutCount(), 100);
                            } else {
                                EditorUtils.showToast(context, context.getString(R.string.index_txt_error5));
                                downloadProgress.remove(id);
                                notifyItemChanged(position + getHeaderLayoutCount(), 100);
                            }
                        }
                    }

                    // Turns the callback values into an integer percentage and stores it in the
                    // entry; when LineProgress.setProgress returns false, the row is repainted
                    // through refreshItem. Nothing happens if the download has already been
                    // removed.
                    private void updateProgress(long speed, long total, long id) {
                        float ratio = (speed * 1.0f) / total;
                        int percent = (int) (ratio * 100);
                        LineProgress lineProgress = downloadProgress.get(id);
                        if (lineProgress != null) {
                            downloadProgress.put(id, lineProgress);
                            if (!lineProgress.setProgress(percent)) {
                                refreshItem(id);
                            }
                        }
                    }
                });

            }
        } else {
            ToastUtil.showResId(R.string.download_thread_limit_msg);
        }
    }

    /**
     * Finishes a download. An invalid file drops the entry and hides the ring. For a valid file,
     * the path and times (the duration multiplied by 1000) are set on the entry, it leaves the
     * running map and becomes an ImageItem.
     */
    public final void onDownloaded(GooglePhotoInfo photoInfo, int position, long id, String path) {
        if (FileCheckUtils.isValidFile(new File(path))) {
            photoInfo.setPath(path);
            photoInfo.setTimes((long) (VirtualUtils.getVideoDuration(path) * 1000));
            downloadProgress.remove(id);
            ImageItem item;
            item = toImageItem(photoInfo);
            if (item == null) {
                return;
            }
            // Entries started from the clip button are not selected here; all others are added to
            // selectedItems and reported to the listener as selected.
            boolean flag = true;
            if (!selectedIndexes.isEmpty()) {
                for (Long aLong : selectedIndexes) {
                    if (SafeParser.toLong(photoInfo.getIndex()) == aLong) {
                        flag = false;
                    }
                }
            }
            if (flag) {
                selectedItems.put(photoInfo.getPath(), item);
                if (listener != null) {
                    listener.onItemSelectChanged(item, true);
                }
            }
            // Clip-started entries are passed to onItemClick and selectedIndexes is cleared only
            // when no download is still running. A clip entry that finishes while others run is
            // neither selected nor opened, and its index is cleared when a later download empties
            // the map.
            if (downloadProgress.size() == 0) {
                if (!selectedIndexes.isEmpty()) {
                    for (Long aLong : selectedIndexes) {
                        if (SafeParser.toLong(photoInfo.getIndex()) == aLong) {
                            if (listener != null) {
                                listener.onItemClick(position, item);
                                break;
                            }
                        }
                    }
                }
                selectedIndexes.clear();
            }
            // The full refresh redraws badges and numbers only while selection is visible.
            if (listener.isSelectVisible()) {
                notifyDataSetChanged();
            }
        } else {
            downloadProgress.remove(id);
            notifyItemChanged(position + getHeaderLayoutCount(), 100);
        }
    }

    /**
     * Adds an item under its image data path and redraws all rows; the MediaObject argument is not
     * used, and a null item still triggers the redraw.
     */
    public void addSelectedItem(ImageItem itme, MediaObject object) {
        if (itme != null) {
            selectedItems.put(itme.image.getDataPath(), itme);
        }
        notifyDataSetChanged();
    }

    public void setListener(MediaListAdapter.SelectListener listener) {
        this.listener = listener;
    }

    /**
     * Removes by key first. If the path is not a key, it removes the first item whose path field
     * equals it, using that item's data path, so at most one item goes. The path must not be null
     * when it is not a key, since equals is called on it.
     */
    public void removeSelectedItem(String path) {
        ImageItem itme = selectedItems.get(path);
        if (itme == null) {
            // 按原路径查找
            for (ImageItem imageItem : selectedItems.values()) {
                if (path.equals(imageItem.path)) {
                    selectedItems.remove(imageItem.image.getDataPath());
                    break;
                }
            }
        } else {
            selectedItems.remove(path);
        }
        notifyDataSetChanged();
    }

    /**
     * Repaints the ring of a running download at the position stored when it started, offset by
     * the header count; an unknown id does nothing.
     */
    public final void refreshItem(long id) {

        LineProgress ll = downloadProgress.get(id);
        if (ll != null) {
            notifyItemChanged(ll.getPosition() + getHeaderLayoutCount(), 100);
        }

    }

    /**
     * Looks up the row's views on each construction; a new holder is built for every bind and
     * partial bind instead of being kept on the view. Some looked-up views are held only in
     * locals.
     */
    public static class MaterialItemHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView selectView;
        public TextView vipTag;
        public ImageView clipClick;
        public FrameLayout clipClickLayout;
        public ImageView noSelect;
        public CircularProgressView progressView;
        public AppCompatImageView check;

        public MaterialItemHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivPhotoListThumbnail);
            selectView = itemView.findViewById(R.id.tvSelect);
            TextView videoDurationView = itemView.findViewById(R.id.ivVideoDur);
            clipClick = itemView.findViewById(R.id.ivClipClick);
            clipClickLayout = itemView.findViewById(R.id.flClipClick);
            noSelect = itemView.findViewById(R.id.ivNoSelect);
            ImageView iv = itemView.findViewById(R.id.ivMask);
            check = itemView.findViewById(R.id.ivCheck);
            ImageView down = itemView.findViewById(R.id.ivDown);
            vipTag = itemView.findViewById(R.id.tvVip);
            progressView = itemView.findViewById(R.id.viewProgress);

        }

    }

    /**
     * Handles the badge and the whole row: an undownloaded entry starts a download, and a
     * downloaded one toggles its selection.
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
        public void onClick(View view) {
            // position is the data index set by bindHolder, so getItem is used without a header
            // offset.
            GooglePhotoInfo photoInfo = getItem(position);
            if (photoInfo == null) {
                return;
            }
            if (TextUtils.isEmpty(photoInfo.getPath())) {
                startDownload(position, (MaterialItemHolder) holder);
            } else {
                ImageItem item = toImageItem(photoInfo);
                if (item == null) {
                    return;
                }
                // The badge's selected state from the last bind is the current state; the listener
                // is told the opposite as the new state.
                boolean wasSelected = ((MaterialItemHolder) holder).selectView.isSelected();
                if (!wasSelected) {
                    // Selecting only adds to the map without a refresh here, while deselecting
                    // clears the tapped view's text and redraws all rows.
                    selectedItems.put(photoInfo.getPath(), item);
                } else {
                    if (view instanceof TextView) {
                        ((TextView) view).setText("");
                    }
                    if (item == null || item.image == null) {
                        return;
                    }
                    // The stored item is preferred when its data path is a key, so the listener
                    // gets the same instance it was given on selection.
                    ImageItem tempItem = selectedItems.get(item.image.getDataPath());
                    item = tempItem != null ? tempItem : item;
                    selectedItems.remove(item.image.getDataPath());
                    notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onItemSelectChanged(item, !wasSelected);
                }
            }
        }
    }

    /**
     * Handles the clip button: an undownloaded entry starts a download and, once registered, is
     * queued in selectedIndexes for onDownloaded; a downloaded entry goes straight to
     * listener.onItemClick.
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
        public void onClick(View view) {
            GooglePhotoInfo photoInfo = getItem(position);
            if (photoInfo == null) {
                return;
            }
            if (TextUtils.isEmpty(photoInfo.getPath())) {
                startDownload(position, (MaterialItemHolder) holder);
                // The index is queued only if a download for it is registered after startDownload
                // returns, which is also the case when one was already running.
                if (downloadProgress.get(SafeParser.toLong(photoInfo.getIndex())) != null) {
                    selectedIndexes.add(photoInfo.getIndex());
                }
            } else {
                final ImageItem item = toImageItem(photoInfo);
                if (item == null) {
                    return;
                }
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        }
    }
}
