/*
 * Feeds a RecyclerView with background tiles built from a list of IStyle items, drawing each one
 * as a color, a bundled drawable, a blurred preview or a remote thumbnail. Each holder gets one
 * IndexedClickListener, stored as its view tag and re-indexed on every bind. A click either
 * reports a locked item, selects the tile, or starts a download when no local file exists.
 * Download callbacks are posted to the item view, then update progressMap and apply the deferred
 * selection. selectedPosition, pendingPosition, secondCheck, progressMap and downloadTasks are
 * shared across clicks, binds and download callbacks, and both maps are keyed by the url's
 * hashCode.
 */
package com.cylerix.function.canvas.background.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.cylerix.view.widgets.DataBlockView;
import com.syvitia.imageshow.ImageShow;

import app.editor.log.DeviceUtil;
import app.editor.log.DisplayUtil;
import app.editor.log.FileUtils2;
import app.permission.ImageSaver;
import app.ui2.ImageDefaults;
import app.payment.PayCheck;
import app.editor.host.IndexedClickListener;
import app.download.OkHttpToolkit;
import app.media.EditorUtils;
import app.media.ImageLoader3;
import app.media.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for browsing and managing background materials.
 * <p>
 * This adapter supports several item types (colors, blurred images,
 * downloadable remote assets), maintains the selected/pending selection state,
 * handles vip/purchase gating, and coordinates download progress for remote items.
 */
public class BackGroundDataAdapter extends BaseRVAdapter<BackGroundDataAdapter.BackGroundLookupHolder> {

    /**
     * Mode 0 sets themeColor to the data_none color resource and stops bindProgress from ever
     * showing a tile as selected; any other value picks an ImageDefaults color at index mode - 1.
     */
    public int mode;
    /**
     * When non-null, type -1 tiles are blurred from this bitmap instead of loading their
     * glidePath.
     */
    public Bitmap blurBitmap;

    public Context context;
    public LayoutInflater inflater;
    public List<IStyle> styles;
    public boolean compactMode = true;
    /**
     * In-flight downloads keyed by url hashCode, created lazily by startDownload; an existing
     * entry makes a repeated tap on the same url start nothing.
     */
    public LongSparseArray<OkHttpToolkit.DownloadRequest> downloadTasks = null;
    /**
     * Progress records under the same keys as downloadTasks; bindProgress drops an entry once it
     * reads 100.
     */
    public HashMap<Long, LineProgress> progressMap = new HashMap<>();
    /**
     * Used as the text and bar background color, and resolved through ContextCompat.getColor for
     * the first type -5 tile.
     */
    public int themeColor;

    /**
     * Secondary check flag used for special double-tap behavior on selection.
     */
    public boolean secondCheck;

    /**
     * Temporary holder to apply a selection once a pending download completes.
     */
    public int pendingPosition;

    /**
     * Width used for determining item height layout parameters.
     * <p>
     * Computed from screen width divided by 5. Used to size each item view.
     */
    public int itemWidth;

    /**
     * itemWidth is computed once here, so every holder this adapter creates gets the same width.
     */
    public BackGroundDataAdapter(Context context, int mode) {
        this.mode = mode;
        this.context = context;
        if (mode == 0) {
            themeColor = R.color.data_none;
        } else {
            themeColor = ImageDefaults.getColorForIndex(mode - 1);
        }
        styles = new ArrayList<>();
        itemWidth = computeItemWidth();
    }

    /**
     * Compute the preferred item width based on screen width.
     *
     * @return width in pixels
     */
    public static int computeItemWidth() {
        // For example, a 1080 px wide screen gives 216 px per tile, so five tiles span the screen.
        return DisplayUtil.getScreenWidth() / 5;
    }

    /**
     * When a selection exists or newPosition is -1, the last style's isCheck is cleared first.
     * Re-selecting the current, non type -5 position while secondCheck is false refreshes only
     * that row with a "check" payload and leaves selectedPosition unchanged; every other case
     * stores newPosition and refreshes the whole list.
     */
    public void setSelectedPosition3(int newPosition) {
        if (selectedPosition >= 0 || newPosition == -1) {
            if (getStyles() != null && getStyles().size() > 0) {
                getStyle(getStyles().size() - 1).isCheck = false;
            }
        }
        // The size check keeps styles.get in range when the list has shrunk since the selection
        // was made.
        if (selectedPosition >= 0 && getStyles() != null && getStyles().size() > 0
                && selectedPosition < styles.size() && getStyles().get(selectedPosition).type != -5) {
            if (selectedPosition == newPosition && !secondCheck) {
                notifyItemChanged(selectedPosition, "check");
            } else {
                selectedPosition = newPosition;
                notifyDataSetChanged();
            }
        } else {
            selectedPosition = newPosition;
            notifyDataSetChanged();
        }
    }

    /**
     * Replace the backing styles list in one operation.
     *
     * @param styles new list of IStyle items
     */
    public void replaceStyles(List<IStyle> styles) {
        // The adapter's own list is cleared and refilled rather than replaced by the caller's, so
        // a null or empty argument leaves the adapter empty.
        this.styles.clear();
        if (styles != null && styles.size() > 0) {
            this.styles.addAll(styles);
        }
        notifyDataSetChanged();
    }

    /**
     * Internal method to update the check state for a position.
     * <p>
     * Handles the secondCheck semantics: clicking the same position twice
     * triggers a second-check notification.
     *
     * @param position adapter position to select
     */
    public final void updateCheckState(int position) {
        // Trace with selectedPosition 3: clicking 3 with secondCheck false sends "second_check"
        // and sets secondCheck; clicking 3 again sends "check" and clears it. Clicking 5 instead
        // sends "check" to 3 and then to 5, with secondCheck false.
        boolean sameSelect = selectedPosition == position;
        if (!sameSelect) {
            secondCheck = false;
        }
        int linked = selectedPosition;
        selectedPosition = position;
        if (linked != selectedPosition) {
            notifyItemChanged(linked, "check");
        }
        if (sameSelect && !secondCheck) {
            notifyItemChanged(selectedPosition, "second_check");
            secondCheck = true;
        } else {
            notifyItemChanged(selectedPosition, "check");
            secondCheck = false;
        }
    }

    /**
     * Set a blur bitmap used to render blur previews.
     *
     * @param blurBitmap bitmap used for blur rendering (may be null)
     */
    public void setBlurBitmap(Bitmap blurBitmap) {
        // Full refresh so every blur tile is redrawn from the new bitmap.
        this.blurBitmap = blurBitmap;
        notifyDataSetChanged();
    }

    /**
     * Control the view type reported for the items.
     *
     * @param compactMode true for view type 0, false for view type 1
     */
    public void setCompactMode(boolean compactMode) {
        // Does not notify the list; updateData calls this before its own notifyDataSetChanged.
        this.compactMode = compactMode;
    }

    public final void applyHolderLayout(BackGroundDataAdapter.BackGroundLookupHolder holder) {
        // Each tile is 18 dp taller than it is wide; for example itemWidth 216 at density 3 gives
        // a height of 54 + 216 = 270 px.
        holder.blockView.getLayoutParams().height = (int) (DisplayUtil.dpToPx(18f) + itemWidth);
        holder.blockView.getLayoutParams().width = itemWidth;
    }

    @Override
    @NonNull
    public BackGroundLookupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is created lazily from the first parent's context and reused for later
        // holders.
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.background_list_item, parent, false);
        BackGroundLookupHolder holder = new BackGroundLookupHolder(view);
        // One listener per holder, kept as the view tag so onBindViewHolder can update its index
        // instead of creating a new listener on every bind.
        IndexedClickListener indexedClickListener = createClickListener(holder);
        view.setOnClickListener(indexedClickListener);
        view.setTag(indexedClickListener);
        return holder;
    }

    public final IndexedClickListener createClickListener(BackGroundDataAdapter.BackGroundLookupHolder holder) {
        return new IndexedClickListener() {
            // Returns early when the already selected tile is clicked and selectable is false.
            // Otherwise it either reports a locked item, reports only, starts a download, or
            // selects the tile, and ends with onItemChanged in all but the locked and download
            // paths.
            @Override
            public void onThrottledClick(View view) {
                // Avoid re-processing a click that changes nothing
                if (selectedPosition == index && !selectable) {
                    return;
                }
                IStyle style = getStyle(index);
                // When PayCheck is enabled and the account is not VIP, a payStatus 2 item is only
                // reported through onItemChanged; it is neither selected nor downloaded.
                if (PayCheck.isEnabled()) {
                    if (!CoreService.getInstance().getAccountModule().isVip()) {
                        if (style.payStatus == 2) {
                            if (listener != null) {
                                listener.onItemChanged(index, style);
                            }
                            return;
                        }
                    }
                }
                // Records whether this item was already the selection before the click is applied.
                style.isCheck = selectedPosition == index;
                // Type -1 items and the type -5 item at index 0 skip selection and download and go
                // straight to onItemChanged.
                if (style.type == -1 || (style.type == -5 && index == 0)) {
                    // these items only notify the listener
                } else {
                    // Remembers the latest requested tile, so a download that finishes later
                    // selects its item only if no other tile was clicked meanwhile.
                    pendingPosition = index;
                    // No bundled drawable and no local file means the asset must be fetched:
                    // onItemSelected fires, the download starts, and selection waits for
                    // onDownloadFinished.
                    if (style != null && style.drawableId == 0 && (TextUtils.isEmpty(style.glidePath) || !FileUtils2.pathExists(style.glidePath))) {
                        if (listener != null) {
                            listener.onItemSelected(index);
                        }
                        startDownload(index, style, holder);
                        return;
                    }
                    updateCheckState(index);
                }
                if (listener != null) {
                    listener.onItemChanged(index, style);
                }
            }

            @Override
            public int getMinInterval() {
                // A zero interval leaves clicks unthrottled.
                return 0;
            }
        };
    }

    @Override
    public void onBindViewHolder(BackGroundLookupHolder holder, int position) {
        // Re-points the holder's shared listener at the new position and tags the progress view
        // with it under tag_first.
        IndexedClickListener indexedClickListener = (IndexedClickListener) holder.itemView.getTag();
        indexedClickListener.setIndex(position);
        holder.blockView.getProgressView().setTag(R.id.tag_first, position);
        IStyle style = styles.get(position);
        String url = style.url;
        holder.blockView.showVip(style.payStatus == 2);
        holder.blockView.setTextBackGroundColor(themeColor);
        holder.blockView.setShowBarBackGroundColor(themeColor, 0.7D);
        // Types 0, -1, -2 and -5 are drawn from local data; all other types are remote thumbnails.
        if (style.type == 0 || style.type == -1 || style.type == -2 || style.type == -5) {
            if (style.type == -1) {
                holder.blockView.showText(false);
                String path = style.glidePath;
                if (blurBitmap == null) {
                    // Blur radius depends on position: 0 → 3, 1 → 9, 2 → 15, 3 → 30, and position
                    // 4 or later → 24.
                    int blurRadius = 24;
                    if (position == 0) {
                        blurRadius = 3;
                    } else if (position == 1) {
                        blurRadius = 9;
                    } else if (position == 2) {
                        blurRadius = 15;
                    } else if (position == 3) {
                        blurRadius = 30;
                    }
                    ImageShow.getInstance().loadRounded(context, holder.blockView.getIvIcon(), path, blurRadius, 0);
                } else {
                    // Blur strength is 25 times selBlue; for example selBlue 2 gives 50.
                    float progress = 25 * (0 + style.selBlue);
                    holder.blockView.getIvIcon().setImageBitmap(ImageSaver.blur(context, blurBitmap, progress));
                }
            } else if (style.type == -2) {
                holder.blockView.showText(false);
                // For type -2, drawableId holds a color value, not a resource id.
                holder.blockView.getIvIcon().setBackgroundColor(style.drawableId);
            } else if (style.type == -5) {
                // The first type -5 tile shows a drawable on the theme color without a bar. Other
                // type -5 tiles show the bar only while selected, opened or closed according to
                // listener.isItemValid.
                if (position == 0) {
                    holder.blockView.showBar(false);
                    holder.blockView.getIvIcon().setBackgroundColor(ContextCompat.getColor(context, themeColor));
                    ImageLoader3.loadImageRounded(context, holder.blockView.getIvIcon(), style.drawableId, 0);
                } else {
                    if (selectedPosition == position) {
                        holder.blockView.showBar(true);
                        if (listener.isItemValid(selectedPosition)) {
                            holder.blockView.setShowBarOpen();
                        } else {
                            holder.blockView.setShowBarClose();
                        }
                    } else {
                        holder.blockView.showBar(false);
                    }
                    final String path = style.glidePath;
                    ImageLoader3.loadImageWithRadius(context, holder.blockView.getIvIcon(), path, 0);
                }
            } else {
                if (style.type == 0) {
                    int finalPosition = style.drawableId;
                    // The type 0 tile at position 0 gets the data_none2 background and a centered
                    // icon, and is swapped to the checkmark drawable while it is selected.
                    if (position == 0) {
                        holder.blockView.getIvIcon().setBackgroundResource(R.color.data_none2);
                        holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        if (position == selectedPosition) {
                            finalPosition = R.drawable.svg_checkmark_1_24dp_t3;
                        }
                    }
                    ImageLoader3.loadImageRounded(context, holder.blockView.getIvIcon(), finalPosition, 0);
                } else {
                    ImageLoader3.loadImageRounded(context, holder.blockView.getIvIcon(), style.drawableId, 0);
                }
            }
            holder.blockView.setText(style.sname);
        } else {
            // Remote tiles load from url when it is present and fall back to drawableId otherwise.
            // Their label appends the 1-based position, so position 4 shows sname followed by 5.
            if (!TextUtils.isEmpty(url)) {
                ImageLoader3.loadImageWithRadius(context, holder.blockView.getIvIcon(), url, 0);
            } else {
                ImageLoader3.loadImageRounded(context, holder.blockView.getIvIcon(), style.drawableId, 0);
            }
            holder.blockView.setText(style.sname + (position + 1));
        }
        // The download badge appears only on remote types whose glidePath has no file yet.
        boolean showDown = !(style.type == 0
                || style.type == -1
                || style.type == -2 || style.type == -5
                || FileUtils2.pathExists(style.glidePath));
        holder.blockView.showDown(showDown);
        bindProgress(holder, position, "");
    }

    /**
     * Bind download progress and selection UI for a position.
     *
     * @param holder   view holder to update
     * @param position adapter position of the item
     * @param type     payload type (unused)
     */
    public final void bindProgress(BackGroundLookupHolder holder, int position, String type) {
        // Uses the same key as startDownload: url.hashCode(), or 0 when url is empty. At 100 the
        // entry is removed and the progress view hidden, so completion is shown once and then
        // forgotten.
        IStyle style = getStyle(position);
        long key = TextUtils.isEmpty(style.url) ? 0 : style.url.hashCode();
        LineProgress lineProgress = progressMap.get(key);
        if (lineProgress != null) {
            holder.blockView.setProgress(lineProgress.getProgress());
            if (lineProgress.getProgress() == 100) {
                progressMap.remove(key);
                holder.blockView.getProgressView().setVisibility(View.GONE);
            }
        }
        if (position == selectedPosition) {
            if (mode == 0) {
            } else {
                holder.blockView.setSelect(true);
            }
        } else {
            holder.blockView.setSelect(false);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BackGroundLookupHolder holder, int position, List<Object> payloads) {
        // Empty payloads defer to the superclass for a full bind. Otherwise only progress and
        // selection are refreshed, and the first payload is cast to String.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindProgress(holder, position, (String) payloads.get(0));
        }
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    /**
     * Returns null for any out-of-range index, including every index when the list is empty.
     */
    public IStyle getStyle(int position) {
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return styles.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every item gets the same view type, and onCreateViewHolder inflates one layout
        // regardless.
        return compactMode ? 0 : 1;
    }

    /**
     * With clearBeforeAdd false the items are appended and selectedPosition is kept. With true the
     * list is replaced and the given selection stored.
     */
    public void updateData(boolean compactMode, List<IStyle> filterStyles, int selectedPosition, boolean clearBeforeAdd) {
        setCompactMode(compactMode);
        if (clearBeforeAdd) {
            this.selectedPosition = selectedPosition;
            styles.clear();
        }
        if (filterStyles != null && filterStyles.size() > 0) {
            styles.addAll(filterStyles);
        }
        notifyDataSetChanged();
    }

    /**
     * Start downloading the remote asset associated with the given index.
     *
     * @param index  adapter index position
     * @param style  IStyle model containing url and metadata
     * @param holder view holder to update progress UI
     */
    public void startDownload(int index, IStyle style, BackGroundDataAdapter.BackGroundLookupHolder holder) {
        // Nothing starts when url is empty or a task already exists for its hash. When offline, a
        // message is shown and no task is registered, so a later tap can retry.
        if (downloadTasks == null) {
            downloadTasks = new LongSparseArray<>();
        }
        if (style != null && !TextUtils.isEmpty(style.url)) {
            final long key = style.url.hashCode();
            if (downloadTasks.get(key) == null) {
                if (!DeviceUtil.isNetworkConnected(context)) {
                    EditorUtils.showMessage(context, R.string.index_txt_tips18);
                    return;
                }
                OkHttpToolkit.DownloadRequest task = new OkHttpToolkit.DownloadRequest<>();
                task.url = style.url;
                // getImagePath derives the file from the url, so a finished download is found
                // again by the pathExists checks in onBindViewHolder and the click listener.
                task.target = new File(getImagePath(style));
                task.taskId = String.valueOf(key);
                OkHttpToolkit.download(task, new OkHttpToolkit.SimpleDownloadListener() {
                    @Override
                    public void onProgress(OkHttpToolkit.DownloadRequest request, long total, long readOffset, long offset) {
                        // Posting through the item view runs the handlers on the UI thread, where
                        // adapter notifications and progressMap updates belong.
                        holder.itemView.post(() -> onDownloadProgress(offset, total, key));
                    }

                    @Override
                    public void onFinished(OkHttpToolkit.DownloadRequest request, boolean success, Throwable error, boolean isPaused) {
                        holder.itemView.post(() -> onDownloadFinished(success, key, style, request, index));
                    }
                });
                // The task and its progress record are registered at once, so a repeated tap is
                // ignored and the bar appears at 1 before the first callback arrives.
                downloadTasks.put(key, task);
                progressMap.put(key, new LineProgress(index, 1, holder.blockView.getProgressView()));
                holder.blockView.showDown(false);
                holder.blockView.getProgressView().setVisibility(View.VISIBLE);
                holder.blockView.setProgress(1);
            }
        }
    }

    /**
     * Download callback handler. If success, updates cache and notifies listeners.
     */
    private void onDownloadFinished(boolean success, long key, IStyle style, OkHttpToolkit.DownloadRequest task, int pos) {
        // On success, the task is removed, the progress is set to 100 for bindProgress to hide,
        // the usage event is logged, and the local path is stored. The item is then selected if it
        // is still pending, or else only its row is refreshed.
        if (success) {
            if (downloadTasks != null) {
                downloadTasks.remove(key);
            }
            LineProgress lineProgress = progressMap.get(key);
            if (lineProgress != null) {
                lineProgress.setProgress(100);
                MaterialUseEvent.onEvent("background_download", style.sortId, String.valueOf(style.sid));
                style.glidePath = task.target.getAbsolutePath();
                style.checkExists();
                if (pendingPosition == pos) {
                    // updateCheckState already sets selectedPosition to pos; the next assignment
                    // stores the same value.
                    updateCheckState(pos);
                    selectedPosition = pendingPosition;
                } else {
                    notifyItemChanged(lineProgress.getPosition(), "check");
                }
                // The key came from String.hashCode, so the int cast keeps its value.
                CoreService.getInstance().getShoppingModule().updateBackgroundLocalPath((int) key, style.glidePath);
                // Listeners hear about the finished item only when it ends up as the selection.
                if (selectedPosition == lineProgress.getPosition()) {
                    listener.onItemChanged(lineProgress.getPosition(), getStyle(lineProgress.getPosition()));
                }
            }
        } else {
            if (downloadTasks != null) {
                downloadTasks.remove((int) key);
            }
            // On failure, the progress entry is dropped and its row refreshed, so the bar no
            // longer tracks this url and a later tap can start it again.
            LineProgress lineProgress = progressMap.remove(key);
            if (lineProgress != null) {
                lineProgress.setProgress(1);
                notifyItemChanged(lineProgress.getPosition(), "progress");
            }
        }
    }

    public final String getImagePath(IStyle style) {
        // Background directory plus the md5String digest of the url plus .png, so one url always
        // maps to the same file.
        return PathUtils.getBackgroundDir() + "/" + DigestUtils.md5String(style.url) + ".png";
    }

    /**
     * Update progress while download is in progress.
     */
    private void onDownloadProgress(long downloadedSize, long totalSize, long key) {
        LineProgress lineProgress = progressMap.get(key);
        if (lineProgress != null) {
            // Percent is downloaded over total times 100, truncated; for example 512 of 2048 bytes
            // gives 25. The row is refreshed only when setProgress returns false.
            boolean isNew = lineProgress.setProgress((int) (downloadedSize * 1.0f / totalSize * 100));
            if (!isNew) {
                notifyItemChanged(lineProgress.getPosition(), "progress");
            }
        }
    }

    /**
     * Find the index of an item by its sid.
     *
     * @param sid style id
     * @return index or -1 if not found
     */
    public int indexOfSid(int sid) {
        // Linear scan that returns the first matching sid, or -1 when none matches, including on
        // an empty list.
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            IStyle item = getStyle(i);
            if (item.sid == sid) {
                return i;
            }
        }
        return -1;
    }

    public List<IStyle> getStyles() {
        return styles;
    }

    /**
     * Finds the DataBlockView and sizes it through applyHolderLayout once, when the holder is
     * built.
     */
    public class BackGroundLookupHolder extends RecyclerView.ViewHolder {
        public DataBlockView blockView;

        public BackGroundLookupHolder(View itemView) {
            super(itemView);
            blockView = itemView.findViewById(R.id.view_block);
            applyHolderLayout(BackGroundDataAdapter.BackGroundLookupHolder.this);
        }
    }
}
