/*
 * Shows filter choices as a RecyclerView grid, one item per fifth of the screen width, and
 * downloads a filter file the first time it is picked. A click runs through the listener made in
 * createClickListener. A built-in or already downloaded filter is selected at once through
 * selectPosition. A missing one goes through startDownload, and its progress callbacks are posted
 * to the main looper. Rows are redrawn by payload: "check", "second_check" and "progress" only
 * rerun updateHolder. selectedPosition, secondCheckPending, pendingPosition, downloadTasks and
 * progressMap are shared between clicks, downloads and binding, and the last two are keyed by the
 * hash code of the filter URL.
 */
package com.cylerix.function.filter.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.module.CoreService;
import app.util.DigestUtils;
import com.cylerix.model.LineProgress;
import com.cylerix.model.WebFilterInfo;
import com.cylerix.view.widgets.DataBlockView;
import com.syvitia.imageshow.ImageShow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.download.OkHttpToolkit;
import app.editor.host.IndexedClickListener;
import app.editor.host.RunnableListener;
import app.editor.log.DeviceUtil;
import app.editor.log.DisplayUtil;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;
import app.media.EditorUtils;
import app.media.PathUtils;
import app.payment.PayCheck;
import app.payment.PayUtils;
import app.ui2.ImageDefaults;

/**
 * 滤镜
 */

public class FilterDataAdapter extends BaseRVAdapter<FilterDataAdapter.FilterLookupHolder> {
    public Context context;
    public List<WebFilterInfo> items;
    public int backgroundColor;
    public int itemWidth;

    /**
     * An index of 0 gives every label the grey None colour; any other index n takes the default
     * colour for n - 1.
     */
    public FilterDataAdapter(Context context, int index) {
        super();
        this.context = context;
        if (index == 0) {
            backgroundColor = R.color.data_none; //None模式下，全部设置为灰色
        } else {
            backgroundColor = ImageDefaults.getColorForIndex(index - 1);
        }
        items = new ArrayList<>();
        itemWidth = computeItemWidth();
    }

    /**
     * Uses integer division, so a 1080 px wide screen gives 216 px per item.
     */
    public static int computeItemWidth() {
        return DisplayUtil.getScreenWidth() / 5;
    }

    /**
     * One listener is made per holder and its index is reset on every bind, because holders are
     * recycled across positions.
     */
    public final IndexedClickListener createClickListener(FilterLookupHolder holder) {
        return new IndexedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // A second tap on the current item is ignored unless the item is selectable.
                if (selectedPosition == index && !selectable) {
                    return;
                }
                WebFilterInfo filterInfo = getItem(index);

                // A paid item (pay status 2) for a non-VIP user is reported through onItemChanged
                // without being selected, so the listener can react to it.
                if (PayCheck.isEnabled()
                        && !CoreService.getInstance().getAccountModule().isVip()
                        && getItem(index).getPayStatus() == 2) {
                    if (listener != null) {
                        listener.onItemChanged(index, filterInfo);
                    }
                    return;
                }
                // Records the tapped position so that, when its download finishes, handleFinish
                // selects it only if no other item was tapped in the meantime.
                pendingPosition = index;
                // A download is needed only when there is no built-in resource (resId 0) and the
                // local path is empty or missing.
                if (filterInfo != null && filterInfo.getResId() == 0
                        && (TextUtils.isEmpty(filterInfo.getLocalPath()) || !FileUtils2.pathExists(filterInfo.getLocalPath()))) {
                    if (listener != null) {
                        listener.onItemSelected(index);
                    }
                    startDownload(index, filterInfo, holder);
                    return;
                }
                selectPosition(index);
                if (listener != null) {
                    listener.onItemChanged(index, filterInfo);
                }
            }

            @Override
            public int getMinInterval() {
                return 0;
            }
        };
    }

    @Override
    public void onBindViewHolder(FilterLookupHolder holder, final int position) {
        // The tag holds the click listener set in onCreateViewHolder.
        IndexedClickListener clickListener = (IndexedClickListener) holder.blockView.getTag();
        clickListener.setIndex(position);
        holder.blockView.getProgressView().setTag(R.id.tag_first, position);
        WebFilterInfo item = items.get(position);
        holder.blockView.showVip(item.getPayStatus() == 2);
        String iconUrl = item.getCover();
        holder.blockView.getIvIcon().setBackgroundResource(0);
        if (!(TextUtils.isEmpty(iconUrl))) {
            holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageShow.getInstance().loadUrl(context, iconUrl, holder.blockView.getIvIcon());
        } else {
            int resId = item.getResId();
            // Position 0 is drawn as the None item on a grey background and shows a check mark
            // while it is selected.
            if (position == 0) {
                holder.blockView.getIvIcon().setBackgroundResource(R.color.data_none2);
                holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (position == selectedPosition) {
                    resId = R.drawable.svg_checkmark_1_24dp_t3;
                }
            }
            ImageShow.getInstance().loadResourceScaled(context, resId, holder.blockView.getIvIcon(), ImageShow.ImageScaleType.SCALETYPE_CENTERINSIDE);
        }
        holder.blockView.setText(item.getName());
        holder.blockView.setTextBackGroundColor(backgroundColor);
        holder.blockView.setShowBarBackGroundColor(backgroundColor, 0.7);
        holder.blockView.tranSelect();
        // Treated as downloaded when it is built in, or when its file exists and no download is
        // tracked for its URL.
        boolean isDown = (FileUtils2.pathExists(item.getLocalPath()) && progressMap.get((long) item.getUrl().hashCode()) == null) || item.getResId() != 0;
        holder.blockView.showDown(!isDown);
        updateHolder(holder, position, "");
    }

    @Override
    public void onBindViewHolder(@NonNull FilterLookupHolder holder, int position, List<Object> payloads) {
        // A payload bind only refreshes progress and the selection bar through updateHolder,
        // without reloading the icon.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            updateHolder(holder, position, (String) payloads.get(0));
        }
    }

    @NonNull
    @Override
    public FilterLookupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fresco_list_item, parent, false);
        FilterLookupHolder holder = new FilterLookupHolder(view);
        IndexedClickListener clickListener = createClickListener(holder);
        holder.blockView.setOnClickListener(clickListener);
        holder.blockView.setTag(clickListener);
        return holder;
    }

    /**
     * 设置改变的Item
     */
    public void setCheckedItem(int position) {
        UiLogger.logLink("onItemChecked 1 " + position);
        // Selecting -1 while nothing is selected does nothing.
        if (position == -1 && selectedPosition == position) {
            return;
        }
        // Reselecting the current item outside the second-check state only refreshes that row; any
        // other change rebinds every row.
        if (selectedPosition == position && !secondCheckPending) {
            notifyItemChanged(selectedPosition, "check");
            return;
        }
        UiLogger.logLink("onItemChecked 2 " + position);

        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Selection toggles between "check" and "second_check". For example, with item 3 selected and
     * no second check pending, tapping 3 sends "second_check" and sets the flag. Tapping 3 again
     * sends "check" and clears it. Tapping 5 instead clears the flag, refreshes 3, then sends
     * "check" to 5.
     */
    public final void selectPosition(int position) {
        int oldPosition = selectedPosition;
        boolean isSamePosition = oldPosition == position;
        if (!isSamePosition) {
            secondCheckPending = false;
        }
        selectedPosition = position;
        if (oldPosition != position) {
            notifyItemChanged(oldPosition, "check");
        }
        if (isSamePosition && !secondCheckPending) {
            notifyItemChanged(position, "second_check");
            secondCheckPending = true;
        } else {
            notifyItemChanged(position, "check");
            secondCheckPending = false;
        }
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    public boolean simpleMode = true;

    public final void resizeHolder(FilterLookupHolder holder) {
        // The extra 18 dp of height leaves room for the name label under the square icon.
        holder.blockView.getLayoutParams().height = itemWidth + DisplayUtil.dpToPx(18f);
        holder.blockView.getLayoutParams().width = itemWidth;
    }

    /**
     * 更新Holder UI
     */
    public final void updateHolder(FilterLookupHolder holder, int position, String payload) {
        holder.blockView.setSelect(false);
        WebFilterInfo item = getItem(position);
        LineProgress element = progressMap.get((long) item.getUrl().hashCode());
        // Progress applies only when the tracked entry belongs to this position and the bar is
        // still visible. At 100 the bar is hidden, which lets the selection bar below appear.
        if (element != null && element.getPosition() == position && holder.blockView.getProgressView().getVisibility() == View.VISIBLE) {
            holder.blockView.setProgress(element.getProgress());
            if (element.getProgress() == 100) {
                holder.blockView.getProgressView().setVisibility(View.GONE);
            }
        }
        UiLogger.logLink("lastCheck " + selectedPosition);
        if (position == selectedPosition) {
            // The selected row shows its bar only after any download bar is gone, and never for an
            // item with id 0. The listener's isItemValid decides whether the bar is drawn open or
            // closed.
            boolean showBar = holder.blockView.getProgressView().getVisibility() == View.GONE && item.getId() != 0;
            if (showBar) {
                holder.blockView.showBar(true);
                if (listener.isItemValid(selectedPosition)) {
                    holder.blockView.setShowBarOpen();
                } else {
                    holder.blockView.setShowBarClose();
                }
            } else {
                // With no bar shown, the next tap on this item starts the toggle over from
                // "second_check".
                secondCheckPending = false;
                holder.blockView.showBar(false);
            }
        } else {
            holder.blockView.showBar(false);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Both view types use the same layout from onCreateViewHolder.
        return simpleMode ? 0 : 1;
    }

    public class FilterLookupHolder extends RecyclerView.ViewHolder {
        public DataBlockView blockView;

        public FilterLookupHolder(View itemView) {
            super(itemView);
            blockView = (DataBlockView) itemView.findViewById(R.id.view_filter);
            resizeHolder(FilterLookupHolder.this);
        }
    }

    /**
     * When clearOldItems is false, newItems are appended and the current selection is kept.
     */
    public void updateItems(boolean simpleMode, List<WebFilterInfo> newItems, int newSelectPosition, boolean clearOldItems) {
        setSimpleMode(simpleMode);
        if (clearOldItems) {
            items.clear();
            selectedPosition = newSelectPosition;
        }
        if (newItems != null && newItems.size() > 0) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * 下载滤镜资源
     */
    public void startDownload(int position, WebFilterInfo item, FilterLookupHolder holder) {
        // Only one download per URL hash is started; repeated taps while it runs do nothing.
        if (downloadTasks == null) {
            downloadTasks = new LongSparseArray<>();
        }
        long key = item.getUrl().hashCode();
        if (downloadTasks.get(key) == null) {
            if (!DeviceUtil.isNetworkConnected(context)) {
                EditorUtils.showMessage(context, R.string.index_txt_tips18);
                return;
            }
            OkHttpToolkit.DownloadRequest req = new OkHttpToolkit.DownloadRequest();
            req.url = item.getUrl();
            req.taskId = String.valueOf(key);
            // The target file name is the MD5 of the URL inside the filter directory, so the same
            // URL always maps to the same file.
            req.target = new File(getLocalFilePath(item));
            OkHttpToolkit.download(req, new OkHttpToolkit.SimpleDownloadListener() {

                private void handleProgress(long key, long sumLen, long progress) {
                    LineProgress element = progressMap.get(key);
                    if (element != null) {
                        // The percentage is truncated, e.g. 512 of 2048 bytes gives 25. The row is
                        // refreshed with "progress" when setProgress returns false.
                        if (!element.setProgress((int) (progress * 1f / sumLen * 100))) {
                            notifyItemChanged(element.getPosition(), "progress");
                        }
                    }
                }

                private void handleFinish(boolean isSuccess, long key, WebFilterInfo item, OkHttpToolkit.DownloadRequest req, int position) {
                    // On success the task is dropped, the path is stored on the item and in the
                    // filter module, and the item is selected if it is still the pending tap and
                    // the listener reports it is running.
                    if (isSuccess) {
                        if (downloadTasks != null) {
                            downloadTasks.remove(key);
                        }
                        LineProgress element = progressMap.get(key);
                        if (element != null) {
                            element.setProgress(100);
                            MaterialUseEvent.onEvent("filter_download", item.getSortId(), item.getContentId());
                            item.setLocalPath(req.target.getAbsolutePath());
                            CoreService.getInstance().getFilterModule().updateLocalPath((int) key, req.target.getAbsolutePath());
                            if (pendingPosition == position && ((RunnableListener) listener).isRunning()) {
                                selectPosition(position);
                                selectedPosition = pendingPosition;
                            } else {
                                // 下载成功
                                notifyItemChanged(element.getPosition(), "check");
                            }
                            // The listener hears about the new filter only when the finished item
                            // is the selected one.
                            if (selectedPosition == element.getPosition()) {
                                listener.onItemChanged(element.getPosition(), getItem(element.getPosition()));
                            }
                        }
                    } else {
                        // On failure the progress is reset to 0 and the row is redrawn.
                        if (downloadTasks != null) {
                            downloadTasks.remove((int) key);
                        }
                        LineProgress element = progressMap.get(key);
                        if (element != null) {
                            element.setProgress(0);
                            notifyItemChanged(element.getPosition(), "progress");
                        }
                    }
                }

                @Override
                public void onProgress(OkHttpToolkit.DownloadRequest request, long sumLen, long offset, long progress) {
                    // Download callbacks are posted to the main looper so the adapter and its maps
                    // are only touched on the UI thread.
                    new Handler(Looper.getMainLooper()).post(() -> handleProgress(key, sumLen, progress));
                }

                @Override
                public void onFinished(OkHttpToolkit.DownloadRequest request, boolean isSuccess, Throwable exception, boolean isCanceled) {
                    new Handler(Looper.getMainLooper()).post(() -> handleFinish(isSuccess, key, item, request, position));
                }
            });
            // Registers the task and a 1% progress entry right away, so the row shows a bar before
            // the first callback arrives.
            downloadTasks.put(key, req);
            holder.blockView.showDown(false);
            progressMap.put(key, new LineProgress(position, 1, holder.blockView.getProgressView()));
            holder.blockView.setProgress(1);
        }
    }

    public final String getLocalFilePath(WebFilterInfo item) {
        return PathUtils.getFilterDir() + "/" + DigestUtils.md5String(item.getUrl());
    }

    /**
     * Created on the first download; maps URL hash to the running request.
     */
    public LongSparseArray<OkHttpToolkit.DownloadRequest> downloadTasks = null;
    /**
     * True after a "second_check" has been sent for the selected item and before the next toggle
     * back.
     */
    public boolean secondCheckPending;
    public int pendingPosition;
    /**
     * Download progress per URL hash, each entry remembering the row position it was started from.
     */
    public HashMap<Long, LineProgress> progressMap = new HashMap<>();

    public WebFilterInfo getItem(int position) {
        // Returns null for any position outside the list, including -1.
        return (position < 0 || position > (getItemCount() - 1)) ? null : items.get(position);
    }

    public List<WebFilterInfo> getItems() {
        return items;
    }

    /**
     * 根据id查找item的index
     *
     * @param id item的id
     * @return item的index
     */
    public int findPositionById(int id) {
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            if (getItem(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }
}
