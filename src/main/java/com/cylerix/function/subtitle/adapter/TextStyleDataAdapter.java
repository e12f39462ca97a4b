/*
 * Backs a RecyclerView grid of caption style tiles, each a square a quarter of the screen width.
 * Tapping a tile that is not yet on the device downloads it as a zip, and tapping a downloaded one
 * selects it. The downloadProgress map is keyed by each item's textColor value as a long and holds
 * one entry per running download; that entry decides whether a row shows the download icon or a
 * progress ring. Download callbacks are posted to the UI thread, update the map and re-bind rows
 * with payload 100. finishDownload unpacks the zip, fills the style from its config.json, marks it
 * downloaded and, for the last tapped row, selects it and sends a local broadcast.
 */
package com.cylerix.function.subtitle.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.parser.CaptionStyleUtils;
import com.cylerix.core.parser.models.CaptionStyleInfo;
import app.util.DigestUtils;
import com.cylerix.core.utils.Unzip;
import com.cylerix.model.LineFontProgress;
import com.cylerix.view.CircularProgressView;
import com.cylerix.view.widgets.DataBlockView2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.download.OkHttpToolkit;
import app.editor.host.IndexedClickListener;
import app.editor.log.DisplayUtil;
import app.media.EditorUtils;
import app.media.FileCheckUtils;
import app.media.ImageLoader3;
import app.media.PathUtils;
import app.share.SafeParser;

public class TextStyleDataAdapter extends BaseRVAdapter<TextStyleDataAdapter.BlockViewHolder> {
    /**
     * Rows are bound straight from this list. Download entries and notifications refer to rows by
     * the index they had when the download started.
     */
    public final ArrayList<CaptionStyleInfo> feeds = new ArrayList<>();

    /**
     * Holds the row whose download was last started by a tap, and finishDownload compares against
     * it to choose between selecting and only refreshing. setSelectedPosition7 also overwrites it
     * with the former selection.
     */
    public int previousPosition;

    /**
     * Used as both width and height of each tile, set in onCreateViewHolder.
     */
    public final int itemSize;

    public final Context context;

    public FrameLayout.LayoutParams textLayoutParams;

    public FrameLayout.LayoutParams iconLayoutParams;

    /**
     * Holds one entry per download in flight. An item counts as downloading exactly while its key
     * is present, and startDownload refuses to start a sixth entry.
     */
    public final HashMap<Long, LineFontProgress> downloadProgress = new HashMap<>();

    public TextStyleDataAdapter(Context context) {
        // The first row starts selected.
        selectedPosition = 0;
        this.context = context;
        // For example, a 1080 px wide screen at density 3 gives 1080 - 54 = 1026, and 1026 / 4 =
        // 256 px per tile; integer division drops the remainder.
        int w = DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(18);
        itemSize = w / 4;

        textLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(50));
        textLayoutParams.setMargins(DisplayUtil.dpToPx(14),0,DisplayUtil.dpToPx(14),0);
        textLayoutParams.gravity = Gravity.CENTER;

        iconLayoutParams = new FrameLayout.LayoutParams(
                DisplayUtil.dpToPx(25),
                DisplayUtil.dpToPx(25));
        iconLayoutParams.gravity = Gravity.CENTER;
    }

    /**
     * With isClean the list is replaced and the selection reset to index. Without it, items are
     * appended and the selection kept. A null or empty list only clears (when isClean) and
     * refreshes.
     */
    public void updateData(ArrayList<CaptionStyleInfo> list, int index, boolean isClean) {
        if (isClean) {
            selectedPosition = index;
            feeds.clear();
        }
        if (list != null && list.size() > 0) {
            feeds.addAll(list);
        }
        notifyDataSetChanged();
    }

    public ArrayList<CaptionStyleInfo> getStyles() {
        return feeds;
    }

    public CaptionStyleInfo getItem(int position) {
        if (position >= 0 && position < feeds.size()) {
            return feeds.get(position);
        }
        return null;
    }

    /**
     * Scans linearly for the item whose textColor equals id. It returns 0 both when no item
     * matches and when the first row matches, so the caller cannot tell these apart.
     */
    public int getPositionById(int id) {
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            CaptionStyleInfo styleInfo = getItem(i);
            if(styleInfo.textColor == id){
                return i;
            }
        }
        return 0;
    }

    @NonNull
    @Override
    public BlockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_textstyle_data_layout, parent, false);
        // Fires only for rows the user can select. A minimum interval of 0 means taps are not
        // throttled.
        IndexedClickListener clickListener = new IndexedClickListener() {
            @Override
            public int getMinInterval() {
                return 0;
            }

            @Override
            public void onThrottledClick(View v) {
                // An index of -1 means no row has been assigned to this listener yet, so the tap
                // is ignored.
                if(index == -1){
                    return;
                }
                // Tapping the already selected row neither re-selects nor notifies the listener.
                if(selectedPosition != index) {
                    setSelectedPosition7(index);
                    if (listener != null) {
                        listener.onItemChanged(index, getItem(index));
                    }
                }
            }
        };
        v.setOnClickListener(clickListener);
        // Stored as the tag so ItemClickListener can fetch it, set the row index and invoke it for
        // downloaded items.
        v.setTag(clickListener);
        BlockViewHolder holder = new BlockViewHolder(v);
        getBlockView(holder).getLayoutParams().height = itemSize;
        getBlockView(holder).getLayoutParams().width = itemSize;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final BlockViewHolder holder, int position) {
        // A fresh listener is made on every bind, so it always carries the position this holder
        // currently shows.
        ItemClickListener itemClickListener = new ItemClickListener();
        itemClickListener.bind(position, getBlockView(holder).getProgressView(), holder);
        getBlockView(holder).setOnClickListener(itemClickListener);
        getBlockView(holder).setSelect(selectedPosition == position);

        CaptionStyleInfo feed = feeds.get(position);
        if(feed == null) {
            return;
        }

        // An item with textColor 0 is drawn with the tinted disable icon at 25 dp. Every other
        // item loads its preview image from feed.text, stretched across the row with 14 dp side
        // margins.
        if(feed.textColor == 0) {
            getBlockView(holder).getIvIcon().setLayoutParams(iconLayoutParams);
            Drawable mDrawable = AppCompatResources.getDrawable(context, R.drawable.svg_editor_disable2);
            if(mDrawable != null) {
                Drawable wrapped = DrawableCompat.wrap(mDrawable);
                wrapped.mutate();
                DrawableCompat.setTint(wrapped, ContextCompat.getColor(context,R.color.t2));
                getBlockView(holder).getIvIcon().setImageDrawable(mDrawable);
            }
        }else {
            getBlockView(holder).getIvIcon().setLayoutParams(textLayoutParams);
            ImageLoader3.loadImageDefault(context, getBlockView(holder).getIvIcon(), feed.text);
        }
        // A true bold flag marks a downloaded item, which shows neither the download icon nor
        // progress.
        if(feed.bold){
            getBlockView(holder).showDown(false);
            getBlockView(holder).getProgressView().setVisibility(View.GONE);
        }else {
            // While the map has an entry for this item, the row shows that entry's progress
            // instead of the download icon.
            boolean isDownloading = downloadProgress.get(SafeParser.toLong(feed.textColor)) != null;
            if (isDownloading) {
                LineFontProgress progress = downloadProgress.get(SafeParser.toLong(feed.textColor));
                if (progress == null) {
                    return;
                }

                getBlockView(holder).showDown(false);
                getBlockView(holder).setProgress(progress.getProgress());
            } else {
                //未下载
                getBlockView(holder).showDown(true);
                getBlockView(holder).getProgressView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BlockViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind. Otherwise only the first payload is read, as an
        // int code.
        if(payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }else {
            int mExtra = (int) payloads.get(0);
            boolean isDownloading;
            CaptionStyleInfo feed = feeds.get(position);
            switch (mExtra) {
                // Code 100 re-applies only the download icon or progress state, leaving the image
                // and selection untouched.
                case 100://下载状态刷新
                    isDownloading = downloadProgress.get(SafeParser.toLong(feed.textColor)) != null;
                    if (isDownloading) {
                        getBlockView(holder).showDown(false);

                        LineFontProgress progress = downloadProgress.get(SafeParser.toLong(feed.textColor));
                        if (progress == null) {
                            return;
                        }
                        getBlockView(holder).setProgress(progress.getProgress());
                    } else {
                        //未下载
                        getBlockView(holder).showDown(true);
                        getBlockView(holder).getProgressView().setVisibility(View.GONE);
                    }
                    break;
                // Code 101 re-applies only the selection highlight.
                case 101:
                    getBlockView(holder).setSelect(selectedPosition == position);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    private static DataBlockView2 getBlockView(BlockViewHolder holder) {
        return holder.blockView;
    }

    public static class BlockViewHolder extends RecyclerView.ViewHolder {

        public final DataBlockView2 blockView;

        public BlockViewHolder(View itemView) {
            super(itemView);
            blockView = itemView.findViewById(R.id.view_block);
        }
    }

    public class ItemClickListener implements View.OnClickListener {

        public int position;

        public CircularProgressView progressView;

        public BlockViewHolder holder;

        public ItemClickListener() {
        }

        public void bind(int position, CircularProgressView progressView, BlockViewHolder holder) {
            this.position = position;
            this.progressView = progressView;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // An item not yet downloaded starts its download and is remembered as the last tapped
            // row. A downloaded item is routed through the root view's listener so selection goes
            // through one path.
            if(!getItem(position).bold) {
                previousPosition = position;
                startDownload(position, progressView, getBlockView(holder).getIvDown());
            }else {
                IndexedClickListener listener = (IndexedClickListener) holder.itemView.getTag();
                listener.setIndex(position);
                listener.onClick(holder.itemView);
            }
        }
    }


    public void startDownload(final int position, final CircularProgressView progress, final View listenerTag) {
        // At most five downloads run together. A tap beyond that does nothing and gives no
        // message.
        if (downloadProgress.size() < 5) {
            //没有网络时显示提示
            if (CoreUtils.getNetworkType(context) == 0) {
                EditorUtils.showMessage(context, R.string.index_txt_tips18);
                return;
            }

            final CaptionStyleInfo feed = getItem(position);
            if (feed == null) {
                return;
            }

            // Repeated taps on an item already downloading are ignored.
            LineFontProgress item = downloadProgress.get(SafeParser.toLong(feed.textColor));
            if (null != item) {
                return;
            }

            AgentEvent.report("bubble_download");

            // The temporary zip name is derived from the item's outlineColor, which is also the
            // download URL, so the same source always reuses the same temp file.
            String  temp_path = PathUtils.getTempPath("temp_" + DigestUtils.md5String(feed.outlineColor), "zip");

            final OkHttpToolkit.DownloadRequest request = new OkHttpToolkit.DownloadRequest();
            request.url = feed.outlineColor;
            request.target = new File(temp_path);
            request.taskId = feed.outlineColor;
            // The map key travels in the request so every callback can find its progress entry.
            request.size = SafeParser.toLong(feed.textColor);
            OkHttpToolkit.download(request, new OkHttpToolkit.SimpleDownloadListener() {


                private void updateProgress(long currentSize, long totalSize, final OkHttpToolkit.DownloadRequest info) {
                    // For example, 512 of 2048 bytes gives 0.25 * 100 = 25.
                    int rate = (int) (currentSize * 1.0f / totalSize * 100);
                    LineFontProgress item = downloadProgress.get(info.size);
                    if (item != null) {
                        downloadProgress.put(info.size, item);
                        // When the entry's setProgress returns false, the row is re-bound with
                        // payload 100 to draw the new value.
                        if (!item.setProgress(rate)) {
                            refreshItemProgress(info.size);
                        }
                    }
                }

                private void onDownloadSuccess(CaptionStyleInfo feed, int position, final OkHttpToolkit.DownloadRequest info) {
                    AgentEvent.report("bubble_download_success");
                    finishDownload(feed, position, info.size, info.target.getAbsolutePath());
                }

                private void onDownloadStopped(final OkHttpToolkit.DownloadRequest info, int position) {
                    downloadProgress.remove(info.size);
                    notifyItemChanged(position, 100);
                    if (downloadProgress.size() == 0) {
                        setDownloadingState(false);
                    }
                }

                private void onDownloadFailed(OkHttpToolkit.DownloadRequest info, int position) {
                    AgentEvent.report("bubble_download_faild");
                    EditorUtils.showMessage(context, R.string.index_txt_error5);
                    downloadProgress.remove(info.size);
                    notifyItemChanged(position, 100);

                    if (downloadProgress.size() == 0) {
                        setDownloadingState(false);
                    }
                }

                @Override
                public void onProgress(final OkHttpToolkit.DownloadRequest info, final long totalSize, final long currentSpeed, final long currentSize) {
                    // Every callback is posted through the download icon view so the map and
                    // adapter are touched only on the UI thread.
                    listenerTag.post(() -> updateProgress(currentSize, totalSize, info));
                }

                @Override
                public void onFinished(final OkHttpToolkit.DownloadRequest info, boolean success, Throwable e, boolean isCancelled) {
                    if (success) {
                        listenerTag.post(() -> onDownloadSuccess(feed, position, info));
                    } else if (isCancelled) {
                        listenerTag.post(() -> onDownloadStopped(info, position));
                    } else {
                        listenerTag.post(() -> onDownloadFailed(info, position));
                    }
                }
            });
            // The entry is added after the download is scheduled. Callbacks are posted to the UI
            // thread, which is still running this method, so they run after the entry exists.
            downloadProgress.put(SafeParser.toLong(feed.textColor), new LineFontProgress(position, 0, progress, request.taskId));
            // Swaps the download icon for the progress ring, starting at 1 so it is visibly active
            // before the first progress callback.
            listenerTag.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(1);
            setDownloadingState(true);
        }
    }

    public final void finishDownload(final CaptionStyleInfo info, final int position, long size, String path) {
        final File file = new File(path);
        // If the file is invalid, the progress entry is removed and the row shows the download
        // icon again.
        if(FileCheckUtils.isValidFile(file)) {
            try {
                // The unpack folder is named from the zip path's hash, so downloads of the same
                // source unpack into the same folder.
                File target = new File(PathUtils.getCaptionDir(), String.valueOf(path.hashCode()));
                String fontDirectory = Unzip.unzipFile(file, target.getAbsolutePath(), true);
                // An empty result from the unzip leaves the item not downloaded, and it falls
                // through to a plain refresh below.
                if (!TextUtils.isEmpty(fontDirectory)) {
                    File configPath = new File(fontDirectory, "config.json");
                    // The folder holding config.json is stored in the item, and the text module is
                    // told the new local path below.
                    info.fontFamily = configPath.getParent();//文件目录
                    CaptionStyleUtils.parseConfig(configPath, info);
                    info.bold = true;//表示已下载
                    // The zip is deleted only after the config has been parsed.
                    file.delete();
                    //发送广播下载完成
                    Intent intent = new Intent("Caption_download_success");
                    CoreService.getInstance().getTextModule().updateStyleLocalPath(info.alignment, info.fontFamily);
                    intent.putExtra("downloaded_item_position", position);
                    // Only the row the user last tapped announces completion, so earlier downloads
                    // that finish later stay silent.
                    if (previousPosition == position) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                EditorUtils.showMessage(context, R.string.index_txt_error5);
            }

            // The entry is dropped whether unpacking succeeded or threw, so the row stops showing
            // progress either way.
            downloadProgress.remove(size);

            // The last tapped item becomes selected once unpacked; any other finished row only
            // refreshes its download state.
            if(previousPosition == position && info.bold) {
                // This gives a full re-bind of both the old and the new selected rows, which also
                // clears the download state.
                setSelectedPosition7(position);
                previousPosition = position;
            }else {
                notifyItemChanged(position, 100);
            }
        } else {
            downloadProgress.remove(size);
            notifyItemChanged(position, 100);
        }
        // Once no download remains, listeners are told nothing is downloading.
        if (downloadProgress.size() == 0) {
            setDownloadingState(false);
        }
    }

    /**
     * 更新是否正在下载状态
     *
     * @param isDownloading 是否正在下载
     */
    public final void setDownloadingState(boolean isDownloading) {
        // Sent with true on every download start and with false only when the map empties, so
        // listeners may get several true messages in a row.
        Intent intent = new Intent("at least 1 downloading");
        // false 不在下载；true 正在下载
        intent.putExtra("item_is_downloading", isDownloading);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Does nothing when the position is unchanged. Otherwise both the former and the new row are
     * fully re-bound, skipping either one when it is -1.
     */
    public void setSelectedPosition7(int position) {
        if(position != this.selectedPosition) {
            previousPosition = this.selectedPosition;
            this.selectedPosition = position;
            if(previousPosition != -1) {
                notifyItemChanged(previousPosition);
            }
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition);
            }
        }
    }

    /**
     * Re-binds only the download state of the row recorded in the entry. A key with no entry is
     * ignored.
     */
    public final void refreshItemProgress(long size) {
        LineFontProgress item = downloadProgress.get(size);
        if (item != null) {
            notifyItemChanged(item.getPosition(), 100);
        }
    }
}
