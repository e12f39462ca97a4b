/*
 * Feeds a RecyclerView grid of stock materials from MaterialDBInfo rows, where each cell shows a
 * square thumbnail, an optional duration and VIP badge, a selection number and a circular download
 * progress. Rows without a local path are downloaded on tap through DownLoadUtils, with at most
 * five downloads tracked at once in maps, keyed by download id. Progress changes redraw only the
 * progress view, through payload 100. Rows with a path are turned into ImageItem objects and kept
 * in selectedItems, while SelectionManager supplies the order numbers and the clip tint. A
 * finished download is either auto-selected or, when the clip button started it, opened once all
 * downloads have ended.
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

import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.dao.model.MaterialDBInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.FileUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.model.IImageInfo;
import com.pelvovik.model.IVideoInfo;
import com.pelvovik.model.ImageItem;
import com.pelvovik.model.LineProgress;
import com.pelvovik.ui.CircularProgressView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MediaObject;

import app.core.base.util.TimeFormatUtil;
import app.core.base.util.ToastUtil;
import app.core.data.helper.DownloadIdHelper;
import app.media.picker.select.SelectionManager;
import app.media.util.PathUtils;
import app.media.util.TimeUtils;
import app.core.base.DrawableTintUtil;
import app.core.base.resource.ResourceHelper;
import app.media.picker.model.MaterialItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description：素材Adapter
 */
public class MaterialSelectAdapter extends BaseQuickAdapter<MaterialDBInfo, BaseViewHolder> {
    /**
     * Selected items keyed by local path; bindItem marks selectText selected when its row's path
     * is a key here, and entries are added on select taps and on finished downloads.
     */
    public HashMap<String, ImageItem> selectedItems = new HashMap<>();
    /**
     * Download ids of materials whose download was started from the clip button; onDownloadSuccess
     * skips auto-selecting these, opens one when the last download ends, then clears the list.
     */
    public List<Long> indexes = new ArrayList<>();
    // 记录下载进度
    public HashMap<Long, LineProgress> maps = new HashMap<>();
    public Context context;
    /**
     * Receives selection changes and open requests; every call site checks it for null, so it may
     * stay unset.
     */
    public MediaListAdapter.OnItemActionListener listener;

    public MaterialSelectAdapter(Context context) {
        super(R.layout.select_material_list_item, new ArrayList<>());
        this.context = context;
    }

    public void setListener(MediaListAdapter.OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(BaseViewHolder helper, MaterialDBInfo item) {
        // Layout positions include header rows, so the header count is subtracted to get the data
        // index used by getItem; with one header, layout position 3 becomes item 2.
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        bindItem(helper, position);
    }

    @Override
    public void convert(BaseViewHolder help, MaterialDBInfo item, List< ? > payloads) {
        // A fresh holder is built from itemView on each call, so the view lookups repeat every
        // time.
        MaterialItemHolder holder = new MaterialItemHolder(help.itemView);
        // Payloads are cast to integers and only the value 100, posted by the download code, is
        // handled; it updates just the progress ring without rebinding the thumbnail or selection.
        for (Integer payload : (List<Integer>) payloads) {
            if (payload == 100) {
                // A row counts as downloading while maps has an entry for its id; once a callback
                // removes the entry, the same payload hides the ring.
                boolean isDown = maps.get(DownloadIdHelper.toLong(item.getIndex())) != null;
                if (isDown) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    LineProgress progress = maps.get(DownloadIdHelper.toLong(item.getIndex()));
                    if (progress != null) {
                        holder.progressView.setProgress(progress.getProgress());
                    }
                } else {
                    holder.progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    // 绑定列表项
    public void bindItem(BaseViewHolder help, int position) {
        MaterialItemHolder holder = new MaterialItemHolder(help.itemView);
        ((PreviewFrameLayout) holder.itemView).setAspectRatio(1.0);
        // New click listeners are created on every bind and given the data position, so a recycled
        // view acts on the row it currently shows.
        SelectClickListener listener = new SelectClickListener();
        holder.selectText.setOnClickListener(listener);
        holder.itemView.setOnClickListener(listener);
        listener.setPosition(position);
        listener.setHolder(holder);
        ClipClickListener clipClickListener = new ClipClickListener();
        holder.clipButton.setOnClickListener(clipClickListener);
        clipClickListener.setPosition(position);
        clipClickListener.setHolder(holder);
        MaterialDBInfo item = getItem(position);
        // The listeners are already attached here, but their own getItem check makes taps on a
        // missing row do nothing.
        if (null == item) {
            return;
        }
        // The select badge appears only in SelectionManager's select mode.
        holder.selectText.setVisibility(SelectionManager.isSelectMode() ? View.VISIBLE : View.GONE);
        holder.clipLayout.setVisibility(View.VISIBLE);
        if (item.getIsVideo() == 1) {
            holder.durationText.setVisibility(View.VISIBLE);
            // getTimes() is multiplied by 1000 before formatting, so a value of 12 is passed as
            // 12000.
            holder.durationText.setText(TimeFormatUtil.formatDuration(item.getTimes() * 1000));
        } else {
            holder.durationText.setVisibility(View.GONE);
        }
        // Only a pay status of 2 shows the VIP badge.
        holder.vipText.setVisibility(item.getPayStatus().intValue() == 2 ? View.VISIBLE : View.GONE);
        ImageShow.getInstance().loadImage(context, item.getIcon(), holder.thumbnail,
                ResourceHelper.getPlaceholder(context));
        // The text is cleared first because a recycled view may still carry an old order number;
        // it is refilled only when the row has a non-zero order.
        holder.selectText.setText("");
        // A non-empty path means the file is local, so the row is selectable and opens on a clip
        // tap; an empty path means the file still has to be downloaded.
        if (!TextUtils.isEmpty(item.getPath())) {
            holder.progressView.setVisibility(View.GONE);
            ImageItem imageItem = null;
            if (null != item) {
                imageItem = toImageItem(item);
            }
            holder.selectText.setSelected(selectedItems.get(item.getPath()) != null);
            // SelectionManager is keyed by the path's hashCode, and an order of 0 leaves the badge
            // blank.
            int order = SelectionManager.getSelectionOrder(item.getPath().hashCode());
            if (order != 0) {
                holder.selectText.setText(String.valueOf(order));
            }
            holder.checkIcon.setVisibility(View.GONE);
            final ImageItem clickItem = imageItem;
            // Tapping the clip area of a local item goes straight to the listener's onItemClick
            // with the converted item.
            holder.clipLayout.setOnClickListener(v -> onItemClick(position, clickItem, v));

            // The clip button is tinted c5 for paths SelectionManager reports as selected and
            // white otherwise, so the tint follows SelectionManager rather than selectedItems.
            if (SelectionManager.isSelected(item.getPath().hashCode())) {
                DrawableTintUtil.setTintColor(holder.clipButton, R.color.c5);
            } else {
                DrawableTintUtil.setTintColor(holder.clipButton, R.color.white);
            }
        } else {
            holder.selectText.setSelected(false);
            // For rows not yet downloaded, the ring mirrors maps, the same check the payload path
            // runs.
            boolean isDown = maps.get(DownloadIdHelper.toLong(item.getIndex())) != null;
            if (isDown) {
                holder.progressView.setVisibility(View.VISIBLE);
                LineProgress progress = maps.get(DownloadIdHelper.toLong(item.getIndex()));
                if (progress != null) {
                    holder.progressView.setProgress(progress.getProgress());
                }
            } else {
                holder.progressView.setVisibility(View.GONE);
            }
        }
    }

    public static class MaterialItemHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView selectText;
        public TextView durationText;
        public FrameLayout clipLayout;
        public ImageView clipButton;
        public AppCompatImageView checkIcon;
        public TextView vipText;
        public CircularProgressView progressView;

        /**
         * Resolves the cell's child views by id from the item layout.
         */
        public MaterialItemHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivPhotoListThumbnail);
            selectText = itemView.findViewById(R.id.tvSelect);
            durationText = itemView.findViewById(R.id.ivVideoDur);

            clipButton = itemView.findViewById(R.id.ivClipClick);
            clipLayout = itemView.findViewById(R.id.flClipClick);
            ImageView imgMask = itemView.findViewById(R.id.ivMask);
            checkIcon = itemView.findViewById(R.id.ivCheck);
            ImageView imgDownload = itemView.findViewById(R.id.ivDown);
            vipText = itemView.findViewById(R.id.tvVip);
            progressView = itemView.findViewById(R.id.viewProgress);
        }
    }

    /**
     * Builds an ImageItem for a downloaded row and returns null for a null row or one with an
     * empty path. An isVideo of 0 gives an IImageInfo; any other value gives an IVideoInfo that
     * also carries getTimes. Both keep the cover size, the icon and the source row.
     */
    public ImageItem toImageItem(MaterialDBInfo materialDBInfo) {
        ImageItem imageItem = null;
        if (materialDBInfo != null && !TextUtils.isEmpty(materialDBInfo.getPath())) {
            if (materialDBInfo.getIsVideo() == 0) {
                IImageInfo info = new IImageInfo(materialDBInfo.getPath(),
                        materialDBInfo.getIsVideo(), materialDBInfo.getCoverWidth(),
                        materialDBInfo.getCoverHeight(), materialDBInfo.getIcon(), materialDBInfo);
                imageItem = new ImageItem(info);
            } else {
                IVideoInfo video = new IVideoInfo(materialDBInfo.getPath(),
                        materialDBInfo.getIsVideo(), materialDBInfo.getCoverWidth(),
                        materialDBInfo.getCoverHeight(), materialDBInfo.getIcon(),
                        materialDBInfo.getTimes(), materialDBInfo);
                imageItem = new ImageItem(video);
            }
        }
        return imageItem;
    }

    /**
     * Handles taps on the select badge and on the whole cell; bindItem fills in position and
     * holder right after construction.
     */
    public class SelectClickListener implements View.OnClickListener {
        public int position = 0;
        public RecyclerView.ViewHolder holder;

        public void setPosition(int position) {
            this.position = position;
        }

        public void setHolder(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            MaterialDBInfo item = getItem(position);
            if (null == item) {
                return;
            }
            // An undownloaded row starts its download instead of being selected; the finished
            // download selects it automatically unless the clip button also started it.
            if (TextUtils.isEmpty(item.getPath())) {
                startDownload(position, (MaterialItemHolder) holder);
                return;
            }
            ImageItem imageItem = toImageItem(item);
            if (imageItem == null) {
                return;
            }
            // The branch follows the tapped view's selected flag as it was before the tap;
            // bindItem sets that flag only on selectText.
            if (!v.isSelected()) {
                selectedItems.put(item.getPath(), imageItem);
            } else {
                if (v instanceof TextView) {
                    ((TextView) v).setText("");
                }
                if (imageItem == null || imageItem.image == null) {
                    return;
                }
                // The stored instance is preferred over the freshly built one, so the listener is
                // told about the same object that was added.
                ImageItem removedItem =
                        selectedItems.get(imageItem.image.getDataPath());
                if (null != removedItem) {
                    imageItem = removedItem;
                }
                selectedItems.remove(imageItem.image.getDataPath());
                notifyDataSetChanged();
            }
            if (null != listener) {
                // Because the flag is not flipped here, !v.isSelected() is true after an add and
                // false after a removal.
                listener.onSelectChanged(imageItem, !v.isSelected());
            }
        }
    }

    /**
     * Handles taps on the clip button. For local rows it asks the listener to open the item; for
     * remote rows it starts the download and marks the item to be opened when it is done.
     */
    public class ClipClickListener implements View.OnClickListener {
        public int position = 0;
        public RecyclerView.ViewHolder holder;

        public void setPosition(int position) {
            this.position = position;
        }

        public void setHolder(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            MaterialDBInfo item = getItem(position);
            if (null == item) {
                return;
            }
            if (TextUtils.isEmpty(item.getPath())) {
                startDownload(position, (MaterialItemHolder) holder);
                // Recording the index makes onDownloadSuccess open this item instead of
                // auto-selecting it.
                indexes.add(item.getIndex());
                return;
            }
            ImageItem imageItem = toImageItem(item);
            if (imageItem == null) {
                return;
            }
            if (null != listener) {
                listener.onItemClick(position, imageItem);
            }
        }
    }

    /**
     * 开始点击事件
     *
     * @param position
     * @param item
     * @param view
     */
    private void notifyItemClick(int position, ImageItem item, View view) {
        if (null != listener) {
            listener.onItemClick(position, item);
        }
    }

    /**
     * Forwards clip-area taps from bindItem to notifyItemClick.
     */
    public void onItemClick(int position, ImageItem materialDBInfo, View view) {
        notifyItemClick(position, materialDBInfo, view);
    }

    /**
     * Starts downloading the row at a data position and shows its progress ring. A toast refuses
     * the request when five downloads already run, when there is no network, or when the row
     * already has an entry in maps.
     */
    public void startDownload(int position, MaterialItemHolder holder) {
        if (maps.size() < 5) {
            if (CoreUtils.checkNetworkInfo(context) == 0) {
                TimeUtils.showToast(context, R.string.index_txt_tips18);
                return;
            }
            MaterialDBInfo item = getItem(position);
            if (null == item || maps.get(DownloadIdHelper.toLong(item.getIndex())) != null) {
                ToastUtil.showToast(R.string.dialog_download_ing);
                return;
            }
            AgentEvent.report("stock_download");
            String ext = com.cylerix.core.utils.FileUtil.getFileExtension(item.getUrl());
            if (ext.startsWith(".")) {
                ext = ext.substring(1, ext.length());
            }
            MaterialUseEvent.onEvent("stock_download", item.getSortId(),
                    String.valueOf(item.serviceId));
            // The file name is the hashCode of the item index plus the URL's extension, so repeat
            // downloads of one material reuse one name in the download directory.
            final String downPath =
                    PathUtils.getDownloadDir() + "/" + item.getIndex().hashCode() + FileUtil.getFileExtension(
                            item.getUrl());
            // 下载
            final DownLoadUtils down = new DownLoadUtils(context,
                    DownloadIdHelper.toLong(item.getIndex()), item.getUrl(), downPath);
            down.setMethod(false);
            down.setConfig(0, 20, 500);
            down.DownFile(new IDownListener() {
                // Progress is stored in the row's LineProgress; a false return from setProgress
                // redraws the row through refreshDownloadItem, and a true return redraws nothing
                // here.
                @Override
                public void onProgress(long dIndex, int progress) {
                    LineProgress mLineProgress = maps.get(dIndex);
                    if (mLineProgress != null) {
                        maps.put(dIndex, mLineProgress);
                        boolean refresh = mLineProgress.setProgress(progress);
                        if (!refresh) {
                            refreshDownloadItem(dIndex);
                            return;
                        }
                    }
                }

                @Override
                public void Canceled(long dIndex) {
                    maps.remove(dIndex);
                    notifyItemChanged(position, 100);
                }

                @Override
                public void Finished(long dIndex, String path) {
                    // The position comes from the LineProgress saved when the download started,
                    // not from the current binding.
                    LineProgress mLineProgress = maps.get(dIndex);
                    if (null != mLineProgress) {
                        int position = mLineProgress.getPosition();
                        onDownloadSuccess(item, position, dIndex, path);
                    }
                }

                @Override
                public void onFailed(long dIndex, int reason) {
                    TimeUtils.showToast(context, R.string.index_txt_error5);
                    maps.remove(dIndex);
                    notifyItemChanged(position, 100);
                }
            });
            // The entry is added after DownFile is called and starts at progress 0 for the given
            // data position; later callbacks look it up by dIndex.
            maps.put(DownloadIdHelper.toLong(item.getIndex()),
                    new LineProgress(position, 0, holder.progressView));
            holder.progressView.setVisibility(View.VISIBLE);
            // Progress 1 is set at once so the ring shows as started before any callback arrives.
            holder.progressView.setProgress(1);
            notifyItemChanged(position, 100);
        } else {
            ToastUtil.showToast(R.string.download_thread_limit_msg);
        }
    }

    /**
     * 下载完成
     */
    public final void onDownloadSuccess(MaterialDBInfo item, int position, long dIndex, String path) {
        File file = new File(path);
        // When the file is absent, the entry is dropped from maps and the method returns without
        // touching the item or the selection.
        if (!FileUtils.isExist(file)) {
            maps.remove(dIndex);
            notifyItemChanged(position + getHeaderLayoutCount(), 100);
            return;
        }
        AgentEvent.report("stock_download_success");
        // Setting the path turns the row into a local item, so later binds take the selectable
        // branch.
        item.setPath(path);
        CoreService.getInstance().getMaterialManager().updateMaterial(item.getIndex(), item);
        // 清楚标记
        maps.remove(dIndex);
        ImageItem imageItem = toImageItem(item);
        if (imageItem == null) {
            return;
        }
        // isAUto stays true unless the item's download id is in indexes, that is, unless the clip
        // button started it.
        boolean isAUto = true;
        for (Long index : indexes) {
            if (DownloadIdHelper.toLong(item.getIndex()) == index) {
                isAUto = false;
            }
        }
        if (isAUto) {
            selectedItems.put(item.getPath(), imageItem);
            if (null != listener) {
                listener.onSelectChanged(imageItem, true);
            }
        }
        // 持续下载, 表示队列为空，则判断是否进入自动触发
        if (maps.size() == 0) {
            if (!indexes.isEmpty()) {
                for (Long index : indexes) {
                    if (DownloadIdHelper.toLong(item.getIndex()) == index && null != listener) {
                        listener.onItemClick(position, imageItem);
                        break;
                    }
                }
            }
            // The list is cleared whenever the queue empties, even if no index matched.
            indexes.clear();
        }
        //处理选择
        if (SelectionManager.isSelectMode()) {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds an item keyed by its image data path; the list is redrawn even when imageItem is null.
     */
    public void addSelectedItem(ImageItem imageItem, MediaObject mediaObject) {
        if (null != imageItem) {
            selectedItems.put(imageItem.image.getDataPath(), imageItem);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole selection with the given items, skipping null entries and items whose
     * ImageItem path is empty; a null or empty list just clears it.
     */
    public void setSelectedItems(List<MaterialItem> selectedItems) {
        this.selectedItems.clear();
        if (selectedItems != null && !selectedItems.isEmpty()) {
            for (MaterialItem item : selectedItems) {
                if (item != null && item.getImageItem() != null && !TextUtils.isEmpty(
                        item.getImageItem().path)) {
                    this.selectedItems.put(item.getImageItem().image.getDataPath(),
                            item.getImageItem());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 删除选择
     *
     * @param path
     */
    public void removeSelectedItem(String path) {
        // The path is tried as a key first; if nothing matches, the values are scanned for an
        // ImageItem whose path field equals it, and that entry is removed by its data path key.
        ImageItem imageItem = selectedItems.get(path);
        if (null == imageItem) {
            for (ImageItem item : selectedItems.values()) {
                if (path.equals(item.path)) {
                    selectedItems.remove(item.image.getDataPath());
                    // Breaking right after the removal stops the iterator from advancing over a
                    // changed map, which would throw ConcurrentModificationException.
                    break;
                }
            }
        } else {
            selectedItems.remove(path);
        }
        notifyDataSetChanged();
    }

    // 更新进度
    public final void refreshDownloadItem(long dIndex) {
        LineProgress mLineProgress = maps.get(dIndex);
        if (mLineProgress != null) {
            notifyItemChanged(mLineProgress.getPosition() + getHeaderLayoutCount(), 100);
        }
    }
}
