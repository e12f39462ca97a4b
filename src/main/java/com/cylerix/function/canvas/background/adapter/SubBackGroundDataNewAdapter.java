/*
 * Shows a RecyclerView of background style tiles, binding each IStyle by its type (local color
 * swatch, blur preview, built-in drawable or remote thumbnail) and downloading any tile image that
 * has no local file yet. A click goes through a pay check and type checks, then either selects the
 * tile with chooseItem or starts a download whose callbacks are posted to the main thread.
 * Downloads and their progress share the key url.hashCode() across downloadTasks, progressMap and
 * updateProgress. Refreshes use notifyItemChanged payloads ("check", "second_check", "progress"),
 * which skip the full bind. onCreateViewHolder must store the click listener as the item view's
 * tag, because onBindViewHolder reads it back.
 */
package com.cylerix.function.canvas.background.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.module.CoreService;
import app.util.DigestUtils;
import com.cylerix.model.IStyle;
import com.cylerix.model.LineProgress;
import com.cylerix.view.widgets.DataBlockOtherView;
import com.syvitia.imageshow.ImageShow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui2.ImageDefaults;
import app.download.OkHttpToolkit;
import app.editor.host.IndexedClickListener;
import app.media.EditorUtils;
import app.media.ImageLoader3;
import app.media.PathUtils;
import app.editor.log.DisplayUtil;
import app.editor.log.FileUtils2;
import app.editor.log.DeviceUtil;
import app.payment.PayCheck;
import app.payment.PayUtils;
import app.permission.ImageSaver;

public class SubBackGroundDataNewAdapter extends BaseRVAdapter<SubBackGroundDataNewAdapter.BackGroundLookupHolder> {
    /**
     * Backing list for every position lookup; setData either clears it or appends to it, and the
     * list object itself is never replaced.
     */
    public List<IStyle> styles;
    public Context context;
    public LayoutInflater inflater;
    public int defaultBarColor;
    /**
     * For colorType 0 this holds a color resource id; otherwise it holds what ImageDefaults
     * returns for index colorType - 1. The first type -5 tile passes it to ContextCompat.getColor,
     * so it must resolve as a resource there.
     */
    public int emptyColorRes;
    public Bitmap backgroundBitmap;
    public int itemSize;
    public int cardRadius;
    public int selectRadius;
    /**
     * Created lazily by startDownload. An entry for a url's hash blocks a second download of the
     * same url until the finish handler removes it.
     */
    public LongSparseArray<OkHttpToolkit.DownloadRequest> downloadTasks = null;
    /**
     * Keyed like downloadTasks. An entry is added when a download starts, and is removed on
     * failure or when a bind sees progress 100.
     */
    public HashMap<Long, LineProgress> progressMap = new HashMap<>();
    /**
     * Set by chooseItem when an already selected tile is clicked again, and cleared on the next
     * repeat click or on a click elsewhere. selectItem reads it to choose between a single refresh
     * and a full one.
     */
    public boolean secondCheckPending;
    public boolean gridMode = true;
    /**
     * Last tile whose click reached the download/choose step. When a download finishes, the tile
     * is chosen only if this still equals the download's position.
     */
    public int clickedPosition;

    public SubBackGroundDataNewAdapter(Context context, int colorType) {
        this.context = context;
        if (colorType == 0) {
            emptyColorRes = R.color.data_none;
        } else {
            emptyColorRes = ImageDefaults.getColorForIndex(colorType - 1);
        }
        defaultBarColor = Color.parseColor("#131313");
        styles = new ArrayList<>();
        // Applied to each holder only in its constructor, so changing itemSize later does not
        // resize holders that already exist.
        itemSize = defaultItemSize();
        cardRadius = DisplayUtil.dpToPx(16f);
        selectRadius = DisplayUtil.dpToPx(18f);
    }

    public static int defaultItemSize() {
        return DisplayUtil.dpToPx(46f);
    }

    public List<IStyle> getStyles() {
        return styles;
    }

    /**
     * 根据ID找位置
     */
    public int findPositionBySid(int sid) {
        // Linear scan that returns the first position whose sid matches, or -1 if none does.
        for (int i = 0, count = getItemCount(); i < count; i++) {
            IStyle info = getStyleAt(i);
            if (info.sid == sid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One listener per holder. Its index is refreshed on every bind, so a click always acts on the
     * position most recently bound.
     */
    public final IndexedClickListener createClickListener(final BackGroundLookupHolder holder) {
        return new IndexedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Acts when the tile is not the selected one, or when the base adapter's
                // selectable flag allows clicking the selected tile again.
                if (selectedPosition != index || selectable) {
                    IStyle info = getStyleAt(index);
                    // A paid item (payStatus 2), when paying is enabled and the user is not VIP,
                    // is only reported through onItemChanged. It is neither selected nor
                    // downloaded.
                    boolean pay = PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip() && info.payStatus == 2;
                    if (pay) {
                        if (listener != null) {
                            listener.onItemChanged(index, info);
                        }
                        return;
                    }
                    // isCheck records whether this tile was already selected before the click.
                    info.isCheck = selectedPosition == index;
                    // Blur tiles (-1) and the first -5 tile are handed straight to the listener
                    // without changing the selection. Other -5 tiles go on like ordinary images.
                    if (info.type == -5 || info.type == -1) {
                        if (info.type != -5 || index == 0) {
                            if (listener != null) {
                                listener.onItemChanged(index, info);
                            }
                            return;
                        }
                    }
                    clickedPosition = index;
                    //点击了下载或重新下载
                    if (info != null && info.drawableId == 0) {
                        if (!TextUtils.isEmpty(info.glidePath) && FileUtils2.pathExists(info.glidePath)) {
                            chooseItem(index);
                        } else {
                            if (listener != null) {
                                listener.onItemSelected(index);
                            }
                            startDownload(index, info, holder);
                            return;
                        }
                    } else {
                        chooseItem(index);
                    }
                    if (listener != null) {
                        listener.onItemChanged(index, info);
                    }
                }
            }

            @Override
            public int getMinInterval() {
                return 0;
            }
        };
    }

    @Override
    public void onBindViewHolder(BackGroundLookupHolder holder, int position) {
        // The tag was set in onCreateViewHolder. Updating the index here keeps recycled views
        // clicking the right item.
        IndexedClickListener clickListener = (IndexedClickListener) holder.itemView.getTag();
        clickListener.setIndex(position);
        holder.getBlockView().getProgressView().setTag(R.id.tag_first, position);
        IStyle info = styles.get(position);
        String url = info.url;
        // Holders are recycled, so the VIP mark, text and bar colors are reset before each bind.
        holder.getBlockView().showVip(false);
        holder.getBlockView().setTextBackGroundColor(emptyColorRes);
        holder.getBlockView().setShowBarBackGroundColor(emptyColorRes, 0.0);
        holder.getBlockView().showText(false);
        // Local types hide and clear the icon first; in this method only the -2 branch sets it
        // visible again.
        if (info.type == 0 || info.type == -1 || info.type == -2 || info.type == -5) {
            holder.getBlockView().getIvIcon().setVisibility(View.GONE);
            holder.getBlockView().getIvIcon().setImageBitmap(null);
            if (info.type == -1) {
                String path = info.glidePath;
                // Without a background bitmap the blur preview loads glidePath with a corner
                // radius that depends on position: 0→3, 1→9, 2→15, 3→30, and 24 for the rest. With
                // a bitmap, the blur scale is selBlue*25, so selBlue 0.4 blurs at 10.
                if (backgroundBitmap == null) {
                    int radius = 24;
                    if (position == 0) {
                        radius = 3;
                    } else if (position == 1) {
                        radius = 9;
                    } else if (position == 2) {
                        radius = 15;
                    } else if (position == 3) {
                        radius = 30;
                    }
                    ImageShow.getInstance().loadRounded(context, holder.getBlockView().getIvIcon(), path, radius, 0);
                } else {
                    float scale = 25;
                    scale = 0 + (info.selBlue * scale);
                    holder.getBlockView().getIvIcon().setImageBitmap(ImageSaver.blur(context, backgroundBitmap, scale));
                }
            } else if (info.type == -2) {
                // Color swatch: position 0 uses #131313, and every other swatch uses drawableId as
                // a color int rather than a resource.
                holder.getBlockView().showBar(false);
                holder.getBlockView().showText(false);
                holder.getBlockView().getIvIcon().setVisibility(View.VISIBLE);
                if (position == 0) {
                    holder.getBlockView().getIvIcon().setBackgroundColor(defaultBarColor);
                } else {
                    holder.getBlockView().getIvIcon().setBackgroundColor(info.drawableId);
                }
            } else if (info.type == -5) {
                // The first -5 tile shows its drawable over the empty color. Other -5 tiles show
                // the bar only when selected, open or closed according to listener.isItemValid.
                if (position == 0) {
                    holder.getBlockView().showBar(false);
                    holder.getBlockView().getIvIcon().setBackgroundColor(ContextCompat.getColor(context, emptyColorRes));
                    ImageLoader3.loadImageRounded(context, holder.getBlockView().getIvIcon(), info.drawableId, 0);
                } else {
                    if (selectedPosition == position) {
                        holder.getBlockView().showBar(true);
                        if (listener.isItemValid(selectedPosition)) {
                            holder.getBlockView().setShowBarOpen();
                        } else {
                            holder.getBlockView().setShowBarClose();
                        }
                    } else {
                        holder.getBlockView().showBar(false);
                    }
                    String path = info.glidePath;
                    ImageLoader3.loadImageWithRadius(context, holder.getBlockView().getIvIcon(), path, 0);
                }
            } else if (info.type == 0) {
                int icon = info.drawableId;
                // The first type 0 tile sits centered on data_none2 and swaps its icon for a
                // checkmark while it is selected.
                if (position == 0) {
                    holder.getBlockView().getIvIcon().setBackgroundResource(R.color.data_none2);
                    holder.getBlockView().getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    if (position == selectedPosition) {
                        icon = R.drawable.svg_checkmark_1_24dp_t3;
                    }
                }
                ImageLoader3.loadImageRounded(context, holder.getBlockView().getIvIcon(), icon, 0);
            } else {
                ImageLoader3.loadImageRounded(context, holder.getBlockView().getIvIcon(), info.drawableId, 0);
            }
        } else {
            // Remote styles show their url thumbnail, or fall back to drawableId when the url is
            // empty.
            if (!TextUtils.isEmpty(url)) {
                ImageLoader3.loadImageWithRadius(context, holder.getBlockView().getIvIcon(), url, 0);
            } else {
                ImageLoader3.loadImageRounded(context, holder.getBlockView().getIvIcon(), info.drawableId, 0);
            }
        }
        // Local types always count as loaded; any other type needs its glidePath file on disk, and
        // the download icon shows otherwise.
        boolean isLoaded = info.type == 0 || info.type == -1 || info.type == -2 || info.type == -5 || FileUtils2.pathExists(info.glidePath);
        holder.getBlockView().showDown(!isLoaded);
        updateProgress(holder, position, "");
    }

    @Override
    public void onBindViewHolder(@NonNull BackGroundLookupHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload a full bind runs. Otherwise only the first payload is read, and it must
        // be a String; updateProgress does not use its value.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            String payload = (String) payloads.get(0);
            updateProgress(holder, position, payload);
        }
    }

    @NonNull
    @Override
    public BackGroundLookupHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflater is created once, from the first parent's context, and then reused.
        if (null == inflater) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }
        View layoutView = inflater.inflate(R.layout.background_list_new_item, viewGroup, false);
        BackGroundLookupHolder holder = new BackGroundLookupHolder(layoutView);
        IndexedClickListener clickListener = createClickListener(holder);
        // The same listener handles clicks and serves as the tag that onBindViewHolder reads.
        layoutView.setOnClickListener(clickListener);
        layoutView.setTag(clickListener);
        return holder;
    }

    public void selectItem(int position) {
        // The last style's isCheck is cleared when something is selected or the selection is being
        // cleared with -1.
        if (selectedPosition >= 0 || position == -1) {
            if (getStyles() != null && getStyles().size() > 0) {
                IStyle info = getStyleAt(getStyles().size() - 1);
                info.isCheck = false;
            }
        }
        if (selectedPosition >= 0) {
            if (getStyles() != null && getStyles().size() > 0 && selectedPosition < styles.size()) {
                if (getStyles().get(selectedPosition).type != -5) {
                    // Reselecting the current non -5 item with no second check pending refreshes
                    // only that item and leaves selectedPosition unchanged; every other case
                    // stores the new position and rebinds everything.
                    if (selectedPosition == position && !secondCheckPending) {
                        // 只刷新选中项
                        notifyItemChanged(selectedPosition, "check");
                        return;
                    }
                }
            }
        }
        // 刷新所有
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public final void chooseItem(int position) {
        // On a new tile, the old and new tiles both get "check" and the pending flag resets.
        // Repeat clicks alternate: the first sends "second_check" and sets the flag, the next
        // sends "check" and clears it.
        int oldPosition = selectedPosition;
        boolean sel = oldPosition == position;
        if (!sel) {
            secondCheckPending = false;
        }
        selectedPosition = position;
        if (sel) {
            if (!secondCheckPending) {
                notifyItemChanged(position, "second_check");
                secondCheckPending = true;
            } else {
                // 刷新选中项
                notifyItemChanged(position, "check");
                secondCheckPending = false;
            }
        } else {
            notifyItemChanged(oldPosition, "check");
            // 刷新选中项
            notifyItemChanged(position, "check");
        }
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public final void applyItemSize(BackGroundLookupHolder holder) {
        // Uses the layout params from inflation to make the block a square of itemSize.
        holder.getBlockView().getLayoutParams().height = itemSize;
        holder.getBlockView().getLayoutParams().width = itemSize;
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 in list mode and 0 in grid mode; onCreateViewHolder inflates the same layout for both.
        if (!gridMode) {
            return 1;
        } else {
            return 0;
        }
    }

    public final void updateProgress(BackGroundLookupHolder holder, int position, String tag1) {
        IStyle info = getStyleAt(position);
        // Same key as startDownload, url.hashCode() widened to long, with 0 for an empty url, so a
        // tile finds its own download's progress.
        long payload = TextUtils.isEmpty(info.url) ? 0 : info.url.hashCode();
        LineProgress progress = progressMap.get(payload);
        if (progress != null) {
            holder.getBlockView().setProgress(progress.getProgress());
            // Reaching 100 removes the entry and hides the bar, so the first bind after completion
            // consumes the finished state.
            if (progress.getProgress() == 100) {
                progressMap.remove(payload);
                holder.getBlockView().getProgressView().setVisibility(View.GONE);
            }
        } else {
            holder.getBlockView().getProgressView().setVisibility(View.GONE);
        }
        boolean isChecked = position == selectedPosition;
        if (isChecked) {
            holder.getBlockView().setSelect(true);
        } else {
            holder.getBlockView().setSelect(false);
        }
    }

    /**
     * reset clears the list and sets the selection before appending. Without reset, data is
     * appended and the selection is kept; null or empty data only triggers the full refresh.
     */
    public void setData(boolean isGrid, List<IStyle> data, int position, boolean reset) {
        setGridMode(isGrid);
        if (reset) {
            selectedPosition = position;
            styles.clear();
        }
        if (data != null && data.size() > 0) {
            styles.addAll(data);
        }
        notifyDataSetChanged();
    }

    public class BackGroundLookupHolder extends RecyclerView.ViewHolder {
        public DataBlockOtherView blockView;

        public BackGroundLookupHolder(View itemView) {
            super(itemView);
            this.blockView = itemView.findViewById(R.id.view_block);
            // Card and selection radii come from the adapter, so every holder uses 16dp and 18dp.
            this.blockView.setBlockCardRadius(cardRadius);
            this.blockView.setBlockCardSelectRadius(selectRadius);
            applyItemSize(this);
        }

        public DataBlockOtherView getBlockView() {
            return blockView;
        }
    }

    //-----------------------------下载背景需用到的方法-----------------------

    public void startDownload(final int position, final IStyle styleTemplate, final BackGroundLookupHolder holder) {
        // Checks run in this order: create the map, skip a null style, skip an empty url, skip an
        // active duplicate, then show a message and stop when offline.
        if (downloadTasks == null) {
            downloadTasks = new LongSparseArray<>();
        }
        if (styleTemplate == null) return;
        if (TextUtils.isEmpty(styleTemplate.url)) return;
        final long key = styleTemplate.url.hashCode();
        if (downloadTasks.get(key) != null) return;
        if (!DeviceUtil.isNetworkConnected(context)) {
            EditorUtils.showMessage(context, R.string.index_txt_tips18);
            return;
        }
        final OkHttpToolkit.DownloadRequest task = new OkHttpToolkit.DownloadRequest();
        task.url = styleTemplate.url;
        task.target = new File(buildCachePath(styleTemplate));
        task.taskId = String.valueOf(key);
        OkHttpToolkit.download(task, new OkHttpToolkit.SimpleDownloadListener() {
            @Override
            public void onProgress(final OkHttpToolkit.DownloadRequest task, final long totalSize, final long speed, final long currentSize) {
                // Download callbacks are posted to the main thread because they touch adapter maps
                // and call notify methods.
                new Handler(Looper.getMainLooper()).post(() -> reportProgress(currentSize, totalSize, key));
            }

            @Override
            public void onFinished(final OkHttpToolkit.DownloadRequest task, final boolean success, final Throwable error, final boolean cancelled) {
                new Handler(Looper.getMainLooper()).post(() -> handleFinished(success, key, styleTemplate, task, position));
            }

            private void reportProgress(long downloadedBytes, long totalBytes, long keyId) {
                LineProgress lineProgress = progressMap.get(keyId);
                if (lineProgress != null) {
                    // Percentage from bytes, e.g. 512 of 2048 gives 25. The tile is refreshed with
                    // "progress" only when setProgress returns false.
                    if (!lineProgress.setProgress((int) (1.0f * downloadedBytes / totalBytes * 100))) {
                        notifyItemChanged(lineProgress.getPosition(), "progress");
                    }
                }
            }

            private void handleFinished(boolean success, long keyId, IStyle info, OkHttpToolkit.DownloadRequest task, int pos) {
                // All success work depends on the progress entry still existing. It marks 100,
                // records a usage event, stores the downloaded path, chooses the tile if it is
                // still the last clicked, saves the path with the key cast to int, and informs the
                // listener if the tile is selected.
                if (success) {
                    if (downloadTasks != null) {
                        downloadTasks.remove(keyId);
                    }
                    final LineProgress lineProgress = progressMap.get(keyId);
                    if (lineProgress != null) {
                        lineProgress.setProgress(100);
                        // 统计下载背景使用、
                        MaterialUseEvent.onEvent("background_download", info.sortId, String.valueOf(info.sid));
                        info.glidePath = task.target.getAbsolutePath();
                        info.checkExists();
                        if (clickedPosition == pos) {
                            chooseItem(pos);
                            selectedPosition = clickedPosition;
                        } else {
                            // 刷新
                            notifyItemChanged(lineProgress.getPosition(), "check");
                        }
                        CoreService.getInstance().getShoppingModule().updateBackgroundLocalPath((int) keyId, info.glidePath);
                        if (selectedPosition == lineProgress.getPosition()) {
                            listener.onItemChanged(lineProgress.getPosition(), getStyleAt(lineProgress.getPosition()));
                        }
                    }
                } else {
                    // On failure the task and progress entry are dropped and the tile is fully
                    // rebound. With no entry and no file, that bind hides the bar and shows the
                    // download icon again.
                    final LineProgress lineProgress = progressMap.get(keyId);
                    if (downloadTasks != null) {
                        downloadTasks.remove((int) keyId);
                        progressMap.remove(keyId);
                    }
                    if (lineProgress != null) {
                        lineProgress.setProgress(1);
                        notifyItemChanged(lineProgress.getPosition());
                    }
                }
            }
        });
        // The task and its progress entry are registered after download() returns. The entry holds
        // this holder's progress view and shows 1% at once.
        downloadTasks.put(key, task);
        progressMap.put(key, new LineProgress(position, 1, holder.getBlockView().getProgressView()));
        holder.getBlockView().showDown(false);
        holder.getBlockView().getProgressView().setVisibility(View.VISIBLE);
        holder.getBlockView().setProgress(1);
    }

    public final String buildCachePath(IStyle styleTemplate) {
        // Cache file name is the MD5 of the url plus ".png" in the download directory, so the same
        // url always maps to the same file.
        return PathUtils.getDownloadDir() + "/" + DigestUtils.md5String(styleTemplate.url) + ".png";
    }

    public IStyle getStyleAt(int index) {
        // Out-of-range indexes, including -1, return null instead of throwing.
        if (index < 0 || index > getItemCount() - 1) {
            return null;
        }
        return styles.get(index);
    }
}
