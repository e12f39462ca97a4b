/*
 * Shows downloadable subtitle fonts as a grid of square tiles, tracks their downloads and keeps
 * one entry selected. Tapping a tile that is not yet downloaded either sends it to the listener
 * behind a pay check or starts a download. Tapping a downloaded tile passes the tap to the item
 * view's IndexedClickListener, which updates selectedPosition and notifies the listener. Active
 * downloads live in progressMap, keyed by the item id parsed to long, and the same key travels in
 * each request's size field so the callbacks can find their entry. Callbacks are posted to a view;
 * they update the map, refresh rows with payload 100, and send local broadcasts saying whether any
 * download is still running and when the font the user last chose has arrived.
 */
package com.cylerix.function.subtitle.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.model.LineFontProgress;
import com.cylerix.model.TtfInfo;
import com.cylerix.view.CircularProgressView;
import com.cylerix.view.widgets.DataBlockView2;
import com.syvitia.imageshow.ImageShow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.editor.log.DeviceUtil;
import app.editor.log.DisplayUtil;
import app.payment.PayCheck;
import app.payment.PayUtils;
import app.font.FontCache;
import app.editor.host.IndexedClickListener;
import app.download.OkHttpToolkit;
import app.share.SafeParser;
import app.media.EditorUtils;
import app.media.MediaFileUtils;
import app.media.PathUtils;

public class TextFontDataAdapter extends BaseRVAdapter<TextFontDataAdapter.FontViewHolder> {
    /**
     * Backing list for the grid; setData appends to it or replaces its contents, and getItems
     * returns this same list.
     */
    public ArrayList<TtfInfo> items = new ArrayList<>();
    /**
     * Active downloads by item id. An entry exists from startDownload until the download succeeds,
     * fails or is cancelled, and the number of entries caps concurrent downloads at five.
     */
    public HashMap<Long, LineFontProgress> progressMap = new HashMap<>();
    /**
     * Side length in pixels of each square tile, applied to both width and height in
     * onCreateViewHolder.
     */
    public int itemSize;
    public Context context;
    /**
     * Position the user most recently tapped to select or download. A download that finishes at
     * this position selects it and sends the action_ttf broadcast; downloads at other positions
     * only refresh their row.
     */
    public int selectedPosition2;

    public TextFontDataAdapter(Context mContext) {
        this.selectedPosition = 0;
        this.context = mContext;
        int maxDivider=4;
        // Four tiles share the screen width less 18dp. For example, a 1080px screen at density 3
        // gives (1080 - 54) / 4 = 256 with integer division.
        itemSize = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(18.0F)) / maxDivider;
        int minWidth = DisplayUtil.dpToPx(50.0F);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * With isClear the list is emptied and the selection reset to selectPosition before adding;
     * without it the data is appended and the selection kept. Null or empty data adds nothing but
     * still refreshes the whole list.
     */
    public void setData(ArrayList<TtfInfo> data, int selectPosition, boolean isClear) {
        if (isClear) {
            this.selectedPosition = selectPosition;
            items.clear();
        }
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public ArrayList<TtfInfo> getItems() {
        return items;
    }

    /**
     * Returns null for any position outside the list instead of throwing.
     */
    public TtfInfo getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * 通过id找到下标,找不到,返回-1
     */
    public int findPositionById(int id) {
        int index = -1;
        int count = getItemCount();
        // When ids repeat, the first matching item wins.
        for (int i = 0; i < count; i++) {
            if (getItem(i).id == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textfont_data_layout, parent, false);
        // One listener is created per view and stored in the view's tag, so FontClickListener can
        // reuse it with a new index on each bind. An index of -1 means no index has been set yet.
        IndexedClickListener clickListener = new IndexedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (index == -1) {
                    return;
                }
                // The management entry is never selected; the tap is only reported to the
                // listener.
                if (getItem(index).code.equals("morettf")) {
                    if (listener != null) {
                        listener.onItemChanged(index, getItem(index));
                        setSelectedPosition5(selectedPosition);
                    }
                } else if (selectedPosition != index) {
                    // When paywalls are on and the account is not VIP, paid items (payStatus 2)
                    // are only reported to the listener and are not selected.
                    if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip() && getItem(index).payStatus == 2) {
                        if (listener != null) {
                            listener.onItemChanged(index, getItem(index));
                        }
                    } else {
                        // Tapping the current position does nothing. A new position records
                        // selectedPosition2, redraws all rows and then notifies the listener.
                        selectedPosition2 = index;
                        setSelectedPosition5(index);
                        if (listener != null) {
                            listener.onItemChanged(index, getItem(index));
                        }
                    }
                }
            }

            @Override
            public int getMinInterval() {
                return 0;
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        FontViewHolder holder = new FontViewHolder(view);
        // Tiles are forced square at itemSize, whatever size the layout declares.
        holder.blockView.getLayoutParams().height = itemSize;
        holder.blockView.getLayoutParams().width = itemSize;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        // Each bind creates a fresh listener that captures this position, the row's progress view
        // and the holder, which it needs to start a download.
        FontClickListener holderClickListener = new FontClickListener();
        holderClickListener.bind(position, holder.blockView.getProgressView(), holder);
        holder.blockView.setOnClickListener(holderClickListener);
        holder.blockView.setSelect(selectedPosition == position);
        TtfInfo item = items.get(position);
        holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.blockView.showTvLocalFont(false);
        if (item != null) {
            // There are three kinds of tile. The default entry shows its local_path as text. The
            // management entry shows a fixed icon. Other fonts show a remote preview image, or,
            // when fontSource is 1, their own code rendered in the typeface loaded from
            // local_path.
            if (item.code.equals("defaultttf") || item.code.equals("morettf")) {
                holder.blockView.showText(true);
                if (item.code.equals("morettf")) {
                    holder.blockView.showIcon(true);
                    holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    ImageShow.getInstance().loadResourceScaled(context, R.drawable.svg_management_1, holder.blockView.getIvIcon(), ImageShow.ImageScaleType.SCALETYPE_CENTERINSIDE);
                    holder.blockView.showText(false);
                } else {
                    holder.blockView.showIcon(false);
                    holder.blockView.setText(item.local_path);
                }
            } else {
                holder.blockView.showText(false);
                if (item.fontSource != 1) {
                    holder.blockView.showIcon(true);
                    holder.blockView.showTvLocalFont(false);
                    ImageShow.getInstance().loadWithPlaceholderId(context, item.icon, holder.blockView.getIvIcon(), ImageShow.ImageScaleType.SCALETYPE_FITCENTER, R.drawable.image_loading);
                } else {
                    holder.blockView.showIcon(false);
                    holder.blockView.showTvLocalFont(true);
                    Typeface typeface = FontCache.loadFromFile(item.local_path);
                    holder.blockView.getTvLocalFont().setCustomTypeface(typeface);
                    holder.blockView.getTvLocalFont().setContent(item.code, Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), DisplayUtil.dpToPx(14.0F));
                }
            }
            // The VIP badge depends on payStatus 2 and the tools module's VIP flag, not on the
            // account check used for clicks.
            holder.blockView.showVip(item.payStatus == 2 && !ConfigService.getInstance().getToolsModule().isVip());
            // Downloaded tiles hide both the progress view and the down icon. Tiles with a
            // progressMap entry show their progress, and all other tiles show the down icon.
            if (item.isdownloaded) {
                holder.blockView.getProgressView().setVisibility(View.GONE);
                holder.blockView.showDown(false);
            } else if (progressMap.get(SafeParser.toLong(item.id)) != null) {
                LineFontProgress progress = progressMap.get(SafeParser.toLong(item.id));
                if (progress != null) {
                    holder.blockView.showDown(false);
                    holder.blockView.setProgress(progress.getProgress());
                }
            } else {
                holder.blockView.showDown(true);
                holder.blockView.getProgressView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position, List<Object> payloads) {
        // Without payloads a full bind runs. Otherwise only the first payload is read, as an
        // Integer: 100 refreshes download progress and 101 refreshes only the selection highlight.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int type = (Integer) payloads.get(0);
            TtfInfo item = items.get(position);
            //刷新进度
            if (type == 100) {
                if (progressMap.get(SafeParser.toLong(item.id)) != null) {
                    holder.blockView.showDown(false);
                    LineFontProgress progress = progressMap.get(SafeParser.toLong(item.id));
                    if (progress != null) {
                        holder.blockView.setProgress(progress.getProgress());
                    }
                } else {
                    holder.blockView.showDown(true);
                    holder.blockView.getProgressView().setVisibility(View.GONE);
                }
            } else if (type == 101) {
                holder.blockView.setSelect(selectedPosition == position);
            }
        }

    }

    public static class FontViewHolder extends RecyclerView.ViewHolder {
        public DataBlockView2 blockView;

        public FontViewHolder(View itemView) {
            super(itemView);
            blockView = itemView.findViewById(R.id.view_block);
        }
    }

    /**
     * Only a change of position redraws, and it redraws every row so both the old and the new
     * highlight update.
     */
    public void setSelectedPosition5(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * 开始下载
     */
    public void startDownload(int selectPosition, CircularProgressView progressView, View downView) {
        // With five or more active downloads the request is dropped silently. Below that, an
        // offline device gets a message and nothing starts.
        if (progressMap.size() < 5) {
            if (!DeviceUtil.isNetworkConnected(context)) {
                EditorUtils.showMessage(context, R.string.index_txt_tips18);
                return;
            }
        } else {
            return;
        }
        TtfInfo item = getItem(selectPosition);
        if (item == null) {
            return;
        }

        // An item that is already downloading is not started a second time.
        if (progressMap.get(SafeParser.toLong(item.id)) != null) {
            return;
        }
        File srcFile;
        // Any url containing .ttf is saved in the font directory as code plus .ttf, and all others
        // as .otf. For example, code abc with a url ending .ttf?v=2 gives abc.ttf.
        if (item.url.contains(".ttf")) {
            srcFile = new File(PathUtils.getFontDir(), item.code + ".ttf");
        } else {
            srcFile = new File(PathUtils.getFontDir(), item.code + ".otf");
        }
        OkHttpToolkit.DownloadRequest request = new OkHttpToolkit.DownloadRequest();
        request.url = item.url;
        request.target = srcFile;
        // The url serves as the task id, and the item id is carried in size, which the callbacks
        // use as the progressMap key.
        request.taskId = request.url;
        request.size = SafeParser.toLong(item.id);
        OkHttpToolkit.download(request, new OkHttpToolkit.SimpleDownloadListener() {

            // Each callback is posted to downView, so the map and the adapter are only touched on
            // that view's thread.
            @Override
            public void onProgress(OkHttpToolkit.DownloadRequest request, long total, long speed, long current) {
                // 更新进度条
                downView.post(() -> updateProgress(total, current, request));
            }

            @Override
            public void onFinished(OkHttpToolkit.DownloadRequest request, boolean success, Throwable ex, boolean cancelled) {
                if (success) {
                    downView.post(() -> onSuccess(item, selectPosition, request));
                } else if (cancelled) {
                    downView.post(() -> onCancelled(request, selectPosition));
                } else {
                    downView.post(() -> onFailed(request, selectPosition));
                }
            }

            private void updateProgress(long total, long current, OkHttpToolkit.DownloadRequest request) {
                // Progress is computed as a float ratio and truncated to int, so 512 of 2048 bytes
                // gives 25. A result of 0 is skipped, which leaves the starting display in place.
                int progressInt = (int) (current * 1f / total * 100);
                if (progressInt > 0) {
                    LineFontProgress progress = progressMap.get(request.size);
                    if (progress != null) {
                        progressMap.put(request.size, progress);
                        boolean onProgress = progress.setProgress(progressInt);
                        // The row is refreshed only when setProgress returns false.
                        // notifyProgressChanged finds that row from the position stored in the
                        // entry.
                        if (!onProgress) {
                            notifyProgressChanged(request.size);
                        }
                    }
                }
            }

            private void onSuccess(TtfInfo item, int selectPosition, OkHttpToolkit.DownloadRequest request) {
                onFontDownloaded(item, selectPosition, request.size, request.target.getAbsolutePath());

                // The material-use event is reported only when the item has a category or an fid.
                if (item.categoryId != 0 || item.fid != 0) {
                    MaterialUseEvent.onEvent("font_download", String.valueOf(item.categoryId), String.valueOf(item.fid));
                }
            }

            // Cancel and failure both drop the entry, refresh the row with payload 100 and report
            // idle once no download remains. Failure also shows an error message.
            private void onCancelled(OkHttpToolkit.DownloadRequest request, int selectPosition) {
                progressMap.remove(request.size);
                notifyItemChanged(selectPosition, 100);
                if (progressMap.size() == 0) {
                    sendDownloadingState(false);
                }
            }

            private void onFailed(OkHttpToolkit.DownloadRequest request, int selectPosition) {
                EditorUtils.showMessage(context, R.string.index_txt_error5);
                progressMap.remove(request.size);
                notifyItemChanged(selectPosition, 100);
                if (progressMap.size() == 0) {
                    sendDownloadingState(false);
                }
            }
        });
        // The entry is added after the download is requested. When the download is started from a
        // click, the posted callbacks run after this method returns, so they find the entry.
        progressMap.put(SafeParser.toLong(item.id), new LineFontProgress(selectPosition, 0, progressView, request.taskId));
        // The row switches from the down icon to the progress view immediately, before any
        // callback arrives.
        downView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(1);
        // This is sent for every download that starts, not only the first.
        sendDownloadingState(true);
    }

    /**
     * Only a valid file marks the item downloaded and records its path. The progress entry is
     * cleared in every case, and the idle state is sent once no download remains.
     */
    public final void onFontDownloaded(TtfInfo item, int selectPosition, long size, String path) {
        File file = new File(path);
        if (MediaFileUtils.isValidFile(file)) {
            try {
                item.local_path = path;
                item.isdownloaded = true;
                Intent intent = new Intent("action_ttf");
                // The new path is also stored through the text module under item.index. Any
                // exception in this block is only printed, and the entry is still removed below.
                CoreService.getInstance().getTextModule().updateFontLocalPath(item.index, item.local_path);
                intent.putExtra("downloaded_item_position", selectPosition);
                // The action_ttf broadcast, carrying the position, is sent only for the font the
                // user last chose.
                if (selectPosition == selectedPosition2) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressMap.remove(size);
            // The chosen font becomes selected and every row is redrawn; any other finished font
            // only refreshes its own row.
            if (selectedPosition2 == selectPosition) {
                setSelectedPosition5(selectPosition);
                selectedPosition = selectedPosition2;
            } else {
                notifyItemChanged(selectPosition, 100);
            }
        } else {
            progressMap.remove(size);
            notifyItemChanged(selectPosition, 100);
        }
        if (progressMap.size() == 0) {
            sendDownloadingState(false);
        }
    }


    /**
     * Broadcasts, under a fixed action string, whether at least one download is running.
     * startDownload sends true, and a finished download sends false once progressMap is empty.
     */
    public final void sendDownloadingState(boolean isDowning) {
        Intent intent = new Intent("at least 1 downloading");
        intent.putExtra("item_is_downloading", isDowning);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Ids with no active entry are ignored.
     */
    public final void notifyProgressChanged(long id) {
        LineFontProgress fontProgress = progressMap.get(id);
        if (fontProgress != null) {
            notifyItemChanged(fontProgress.getPosition(), 100);
        }
    }

    /**
     * Click handler for the inner block view, rebound on each bind so its position matches the row
     * shown.
     */
    public class FontClickListener implements View.OnClickListener {
        public int position;
        public CircularProgressView progressView;
        public FontViewHolder holder;

        public void bind(int position, CircularProgressView progressView, FontViewHolder holder) {
            this.position = position;
            this.progressView = progressView;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Paid items that are not yet downloaded go to the listener behind the same pay check
            // used for selection. Other items record selectedPosition2, so finishing their
            // download selects them.
            boolean isdownloaded = getItem(position).isdownloaded;
            if (!isdownloaded) {
                if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip() && getItem(position).payStatus == 2) {
                    if (listener != null) {
                        listener.onItemChanged(position, getItem(position));
                    }
                } else {
                    selectedPosition2 = position;
                    startDownload(position, progressView, holder.blockView.getIvDown());
                }
            } else {
                // Downloaded items reuse the item view's listener from its tag, setting the index
                // first so its selection logic applies to this row.
                IndexedClickListener listener = (IndexedClickListener) holder.itemView.getTag();
                listener.setIndex(position);
                listener.onClick(holder.itemView);
            }
        }
    }

}
