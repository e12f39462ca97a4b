/*
 * Shows effect items as a grid of quarter-screen tiles, where a tap either selects a ready effect
 * or starts downloading it. Each holder gets its own click listener, which sends the tap to the
 * VIP callback, to updateSelection for local or built-in time effects, or to downloadEffect.
 * Downloads are tracked in downloadingMap and progressMap under an id made from the hash of the
 * file URL. Their callbacks are posted to the main looper, update the LineProgress, and refresh
 * rows with "progress" or "check" payloads so only the tile's bar or selection is redrawn. On
 * success the archive is unzipped into the material directory, and the path is stored on the item
 * and in the effect module.
 */
package com.cylerix.function.effect.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.module.CoreService;
import app.util.DigestUtils;
import com.cylerix.core.utils.Unzip;
import com.cylerix.model.EffectFilterInfo;
import com.cylerix.model.IApiInfo;
import com.cylerix.model.LineProgress;
import com.cylerix.view.widgets.DataBlockView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.download.OkHttpToolkit;
import app.share.SafeParser;
import app.share.ShareUtils;
import app.editor.host.IndexedClickListener;
import app.media.EditorUtils;
import app.media.FileCheckUtils;
import app.media.ImageLoader3;
import app.media.PathUtils;
import app.payment.PayCheck;
import app.payment.PayUtils;
import app.ui2.ImageDefaults;

public class EffectsDataAdapter extends BaseRVAdapter<EffectsDataAdapter.EffectViewHolder> {

    public Context context;
    /**
     * Items in display order; every position used by the selection, progress and click code
     * indexes into this list.
     */
    public ArrayList<EffectFilterInfo> data = new ArrayList<>();
    public int color;
    /**
     * Tile width in pixels is the screen width minus 18dp, split four ways; for example, a 1080px
     * screen at 3x density gives (1080 - 54) / 4 = 256.
     */
    public int itemSize;

    /**
     * In-flight requests keyed by task id; created on the first download, so it is null until
     * then.
     */
    public LongSparseArray<OkHttpToolkit.DownloadRequest> downloadingMap = null;
    /**
     * Download progress keyed by the same task id, holding the row position and its progress view;
     * entries are dropped on cancel, on error, or once a bound row reaches 100.
     */
    public HashMap<Long, LineProgress> progressMap = new HashMap<>();
    public boolean animationEnabled;

    // ==================== Listener ====================
    public OnEffectActionListener listener2;
    /**
     * Index of the last tapped item that was usable or sent to download; a finished download only
     * reports and selects its row when its position still equals this.
     */
    public int currentPosition;

    public EffectsDataAdapter(Context context, int colorType) {
        this.context = context;
        context.getResources();
        color = ImageDefaults.getFixedColor(colorType);
        itemSize = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(18.0F)) / 4;
        animationEnabled = !ShareUtils.isLowMemoryDevice(this.context);
    }

    // ==================== Data Management ====================

    public ArrayList<EffectFilterInfo> getData() {
        return data;
    }

    /**
     * Appends list to the items; with clear set, the old items are dropped first and select
     * becomes the selected index. A null or empty list only refreshes, so setData(null, 0, true)
     * empties the grid.
     */
    public void setData(ArrayList<EffectFilterInfo> list, int select, boolean clear) {
        if (clear) {
            data.clear();
            selectedPosition = select;
        }
        if (list != null && list.size() > 0) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public EffectFilterInfo getItem(int position) {
        // Returns null for any index outside 0..size-1, including -1.
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return data.get(position);
    }

    /**
     * Linear scan comparing each item's local path hashCode; items without a local path are
     * skipped, -1 means no match, and two paths with equal hashes resolve to the first one.
     */
    public int findPositionByPathHash(int pathHash) {
        for (int i = 0, len = getItemCount(); i < len; i++) {
            EffectFilterInfo info = getItem(i);
            if (!TextUtils.isEmpty(info.getLocalPath()) &&
                    info.getLocalPath().hashCode() == pathHash) {
                return i;
            }
        }
        return -1;
    }

    // ==================== Core Logic ====================

    public final void downloadEffect(Context context, int position, EffectFilterInfo info, EffectViewHolder holder) {
        if (downloadingMap == null) {
            downloadingMap = new LongSparseArray<>();
        }

        // The id comes from the URL's hash, so the same URL always maps to the same entry, and a
        // second tap while that download runs only logs.
        long taskId = SafeParser.toLong(info.getFile().hashCode());
        if (downloadingMap.get(taskId) == null) {

            // With network type 0 it stops here with a tip, before any entry is recorded, so a
            // later tap can try again.
            if (CoreUtils.getNetworkType(this.context) == 0) {
                EditorUtils.showMessage(this.context, R.string.index_txt_tips18);
                return;
            }

            OkHttpToolkit.DownloadRequest request = new OkHttpToolkit.DownloadRequest<>();
            request.url = info.getFile();
            // The archive is saved in the material directory under the MD5 of the URL (see
            // getDownloadPath).
            request.target = new File(getDownloadPath(info.getFile()));
            request.taskId = String.valueOf(taskId);

            OkHttpToolkit.download(request, new OkHttpToolkit.SimpleDownloadListener() {

                @Override
                public void onProgress(OkHttpToolkit.DownloadRequest downloadRequest, long totalLen, long countLen, long progress) {
                    // Each callback is posted to the main looper, so adapter state and
                    // notifications change on the UI thread.
                    new Handler(Looper.getMainLooper()).post(() -> setDownloadProgress(taskId, progress, totalLen));
                }

                @Override
                public void onFinished(OkHttpToolkit.DownloadRequest downloadRequest, boolean successful, Throwable e, boolean cancelled) {
                    if (successful) {
                        new Handler(Looper.getMainLooper()).post(() -> handleSuccess(taskId, info, request, position));
                    } else if (cancelled) {
                        new Handler(Looper.getMainLooper()).post(() -> handleCancelled(taskId));
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> handleError(taskId, context));
                    }
                }

                // Runs on the main thread; if no LineProgress exists for the id, it returns after
                // dropping the request, and nothing is unzipped.
                private void handleSuccess(long taskId, EffectFilterInfo info, OkHttpToolkit.DownloadRequest request, int position) {
                    if (downloadingMap != null) {
                        downloadingMap.remove((int) taskId);
                    }

                    LineProgress lp = progressMap.get(taskId);
                    if (lp == null) return;

                    MaterialUseEvent.onEvent("effect_download", info.getSortId(), info.getContentId());

                    // Unzipping and selection are skipped once the host is destroyed; this cast
                    // needs the adapter's context to be an Activity.
                    if (!((Activity) EffectsDataAdapter.this.context).isDestroyed()) {
                        try {
                            // The unzip target is a folder in the material directory named by the
                            // hash of the archive's absolute path.
                            String dest = new File(PathUtils.getMaterialDir(), String.valueOf(request.target.getAbsoluteFile().hashCode()))
                                    .getAbsolutePath();
                            String path = Unzip.unzipFile(request.target, dest, true);

                            // The item is found by the position recorded when the download
                            // started.
                            int pos = lp.getPosition();
                            EffectFilterInfo apiInfo = getItem(pos);

                            if (apiInfo != null) {
                                apiInfo.setLocalPath(path);
                                CoreService.getInstance().getEffectModule().updateLocalPath(apiInfo.getUrl().hashCode(), path);

                                // The path is saved for every finished item, but only the last
                                // tapped one is reported.
                                if (pos == currentPosition) {
                                    // 携带path，通知外部下载完成
                                    listener2.onEffectSelected(pos, path, true);
                                }
                            }

                        } catch (IOException e1) {
                            // An unzip failure is handled like a download error: the row is
                            // selected, the tips are shown and both entries are removed.
                            e1.printStackTrace();
                            handleError(taskId, context);
                            return;
                        }

                        // If this download is still the current one, progress is set to 100 with
                        // no notify of its own, and updateSelection redraws both rows; otherwise
                        // only the "progress" payload is sent, letting updateProgress hide the bar
                        // and drop the entry.
                        if (currentPosition == position) {
                            lp.setProgressInt(100);
                            updateSelection(position);
                        } else {
                            if (!lp.setProgress(100)) {
                                notifyItemChanged(lp.getPosition(), "progress");
                            }
                        }
                    }
                }

                // A cancel still selects the tapped row and shows the network tip, then forgets
                // the task so it can be started again.
                private void handleCancelled(long taskId) {
                    selectAndShowTip(position);

                    if (downloadingMap != null) {
                        downloadingMap.remove((int) taskId);
                        progressMap.remove(taskId);
                    }
                }

                private void handleError(long taskId, Context context) {
                    selectAndShowTip(position);

                    EditorUtils.showMessage(context, R.string.index_txt_error5);

                    if (downloadingMap != null) {
                        downloadingMap.remove(taskId);
                        progressMap.remove(taskId);
                    }
                }
            });

            // The tile shows 1% at once and hides the download icon. The callbacks are posted to
            // the main looper, so they run only after these entries are stored when downloadEffect
            // is called from a tap.
            holder.blockView.getProgressView().setVisibility(View.VISIBLE);
            holder.blockView.setProgress(1);
            holder.blockView.showDown(false);
            progressMap.put(taskId, new LineProgress(position, 1, holder.blockView.getProgressView()));
            downloadingMap.put(taskId, request);
        } else {
            Log.e(className, "download " + info.getFile() + "  is mDownloading");
        }
    }

    // ==================== Listener & Selection ====================

    public interface OnEffectActionListener {
        /**
         * Called before a download starts, with the item's remote file.
         */
        void onDownloadRequested(int position, String originPath);

        /**
         * localPath is null for items that were already usable; after a download it carries the
         * unzipped path and autoAdded is true.
         */
        void onEffectSelected(int position, String localPath, boolean autoAdded);

        void onVipRequired(int position, EffectFilterInfo info);
    }

    public void setListener(OnEffectActionListener listener) {
        this.listener2 = listener;
    }


    /**
     * Turns bytes into a percentage; for example, 2,500,000 of 10,000,000 gives 25. A row refresh
     * is sent only when setProgress returns false.
     */
    private void setDownloadProgress(long taskId, long progress, long totalLen) {
        // 进度回调
        LineProgress lp = progressMap.get(taskId);
        if (lp != null) {
            if (!lp.setProgress((int) (progress * 1f / totalLen * 100))) {
                notifyItemChanged(lp.getPosition(), "progress");
            }
        }
    }

    // 下载取消或失败时，携带提示，选中
    public final void selectAndShowTip(int position) {
        // The full refresh redraws every row's selection and progress.
        selectedPosition = position;
        notifyDataSetChanged();
        EditorUtils.showMessage(this.context, R.string.index_txt_tips18);
    }

    /**
     * Redraws only the old and new rows with the "check" payload; when both are the same row, it
     * is notified twice.
     */
    public final void updateSelection(int position) {
        int lastPosition = selectedPosition;
        selectedPosition = position;
        // 只更新对应的两个Item
        notifyItemChanged(lastPosition, "check");
        notifyItemChanged(position, "check");
    }

    // ==================== Progress Display ====================

    public final void updateProgress(EffectViewHolder holder, int position) {
        IApiInfo info = getItem(position);
        // The progress view's tag holds the file URL of the item last bound to it, so a recycled
        // view never shows another item's progress.
        if (holder.blockView.getProgressView().getTag() != null && holder.blockView.getProgressView().getTag().toString().equals(info.getFile())) {
            long id = SafeParser.toLong(info.getFile().hashCode());
            LineProgress lineProgress = progressMap.get(id);
            if (lineProgress != null) {
                UiLogger.logLink("DownLoadUtils refresh:" + lineProgress.getProgress());
                holder.blockView.setProgress(lineProgress.getProgress());
                // At 100 the entry is removed and the bar hidden, so later binds of this row show
                // no progress.
                if (lineProgress.getProgress() == 100) {
                    progressMap.remove(id);
                    holder.blockView.getProgressView().setVisibility(View.GONE);
                }
            }
        }
    }


    // ==================== Availability ====================

    public boolean isAvailable(EffectFilterInfo info) {
        // An item is usable when its local path checks out or its name matches one of the two
        // built-in time effects, compared by localized string.
        if (FileCheckUtils.isValidPath(info.getLocalPath()) ||
                info.getName().equals(context.getString(R.string.effect_time_slow)) ||
                info.getName().equals(context.getString(R.string.effect_time_repeat))) {
            return true;
        }
        return false;
    }

    public final String getDownloadPath(String url) {
        return PathUtils.getMaterialDir() + "/" + DigestUtils.md5String(url);
    }

    // ==================== Adapter Override Methods ====================

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Unlike updateSelection, this sends nothing when the index is unchanged.
     */
    public void setSelectedIndex(int position) {
        int old = selectedPosition;
        if (position != old) {
            selectedPosition = position;
            notifyItemChanged(old, "check");
            notifyItemChanged(selectedPosition, "check");
        }
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        ((IndexedClickListener) holder.blockView.getTag()).setIndex(position);

        EffectFilterInfo model = data.get(position);

        //根据实际Vip返回状态去判断
        holder.blockView.showVip(model.getPayStatus() == 2);

        holder.blockView.setText(model.getName());
        holder.blockView.setTextBackGroundColor(color);
        holder.blockView.setSelectColor(color);

        // Time-type items carry a drawable resource id as their cover string. Other items load the
        // remote cover, or the static cover when animation is off and one exists.
        if (context.getString(R.string.effcet_time).equals(model.getType())) {
            ImageLoader3.loadImageRes(context, holder.blockView.getIvIcon(), Integer.parseInt(model.getCover()));
        } else if (animationEnabled || TextUtils.isEmpty(model.getStaticCover())) {
            int randomThemeColor = ImageDefaults.randomThemeColor();
            Drawable iconPlaceholder = ContextCompat.getDrawable(context, randomThemeColor);
            ImageLoader3.loadImageFull(context, holder.blockView.getIvIcon(), model.getCover(), true, itemSize, itemSize, 0, iconPlaceholder, !animationEnabled);
        } else {
            ImageLoader3.loadImageSized(context, holder.blockView.getIvIcon(), model.getStaticCover(), true, itemSize, itemSize, 0);
        }

        holder.blockView.setSelect(selectedPosition == position);
        holder.blockView.getProgressView().setTag(R.id.tag_first, position);
        holder.blockView.showDown(!isAvailable(model));
        // This tag is the value updateProgress matches against the item's file.
        holder.blockView.getProgressView().setTag(model.getFile());

        updateProgress(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull EffectViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Without a payload it runs the full bind; otherwise only the first payload is read, as
        // "check" or "progress".
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            String payload = (String) payloads.get(0);
            if ("check".equals(payload)) {
                holder.blockView.setSelect(selectedPosition == position);
            } else if ("progress".equals(payload)) {
                updateProgress(holder, position);
            }
        }
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_item, parent, false);
        EffectViewHolder viewHolder = new EffectViewHolder(view);
        // One listener per holder, kept in the view's tag so each bind can update its index.
        IndexedClickListener clickListener = createClickListener(viewHolder);
        viewHolder.blockView.setOnClickListener(clickListener);
        viewHolder.blockView.setTag(clickListener);

        ViewGroup.LayoutParams layoutParams = viewHolder.blockView.getLayoutParams();
        // item宽度，四等份
        layoutParams.width = itemSize;
        // Height is the square tile size plus 18dp.
        layoutParams.height = itemSize + DisplayUtil.dpToPx(18.0F);
        return viewHolder;
    }

    public final IndexedClickListener createClickListener(EffectViewHolder holder) {
        return new IndexedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // A -1 index is ignored.
                if (index == -1) {
                    return;
                }
                // Tapping the selected tile again does nothing unless selectable is set.
                if (selectedPosition == index && !selectable) {
                    return;
                }
                EffectFilterInfo info = getItem(index);

                // With pay checks on, a non-VIP account tapping a status-2 item only triggers
                // onVipRequired, and nothing is selected.
                if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip() && info.getPayStatus() == 2) {
                    if (listener2 != null) {
                        listener2.onVipRequired(index, info);
                    }
                } else if (FileCheckUtils.isValidPath(info.getLocalPath())) {
                    // 已下载
                    currentPosition = index;
                    updateSelection(index);
                    // 已下载，携带空
                    listener2.onEffectSelected(index, null, false);
                } else if (info.getName().equals(context.getString(R.string.effect_time_slow)) ||
                        info.getName().equals(context.getString(R.string.effect_time_repeat))) {
                    // 慢放/重复，相当于已下载
                    currentPosition = index;
                    updateSelection(index);
                    listener2.onEffectSelected(index, null, false);
                } else {
                    // 需要下载，先通知外部
                    listener2.onDownloadRequested(index, info.getFile());
                    currentPosition = index;
                    downloadEffect(v.getContext(), index, info, holder);
                }
            }

            @Override
            public int getMinInterval() {
                return 0;
            }
        };
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public DataBlockView blockView;

        public EffectViewHolder(View itemView) {
            super(itemView);
            blockView = (DataBlockView) EditorUtils.findView(itemView, R.id.fl_view);
        }
    }
}
