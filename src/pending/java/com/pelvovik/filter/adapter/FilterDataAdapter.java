/*
 * Backs the filter list: it holds WebFilterInfo items, binds each into a DataBlockView, tracks the
 * selected position and a repeat-tap state, and downloads filters not yet on disk. A click goes
 * through the holder's EffectClickListener, which reports a locked item, starts a download, or
 * selects the item. Downloads are keyed by the URL's hashCode in both downloadTasks and
 * progressMap. Their callbacks update LineProgress and refresh rows with payload notifications,
 * which updateHolder handles. The host changes the selection through setCheckedPositionInternal,
 * and user taps go through updateCheckState.
 */
package com.pelvovik.filter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.module.CoreService;
import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.LineProgress;
import com.pelvovik.model.WebFilterInfo;
import com.pelvovik.ui.widgets.DataBlockView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import app.common.base.pay.config.PayConfig;
import app.common.base.res.ResourceHelper;
import app.core.utils.DensityUtils;
import app.core.utils.Logger;
import app.editor.listener.EffectClickListener;
import app.editor.listener.FilterItemListener;
import app.editor.utils.PathUtils;
import app.editor.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterDataAdapter extends BaseRVAdapter<FilterDataAdapter.FilterLookupHolder> {
    public boolean linearMode = true;
    public int itemWidth;
    public int colorRes;
    public List<WebFilterInfo> dataList;
    public boolean secondCheck;//是否重复点击
    public Context context;
    public int clickedPosition;//记录点击的位置

    public FilterDataAdapter(Context context, int index) {
        this.context = context;
        // Page 0 uses a fixed colour. Other pages map index - 1 through ResourceHelper, so page 1
        // gets colour 0.
        if (index == 0) {
            colorRes = R.color.data_none;
        } else {
            colorRes = ResourceHelper.getColorRes(index - 1);
        }
        dataList = new ArrayList<>();
        itemWidth = calcItemWidth();
    }

    /**
     * One fifth of the screen width, so five items span the screen. For example, a 1080px screen
     * gives 216px. FilterPageAdapter also uses this to size page 0.
     */
    public static int calcItemWidth() {
        return DensityUtils.getScreenWidth() / 5;
    }

    /**
     * With clear false the items are appended. With null or empty data the list is only cleared,
     * if clear asks for it. Every row is then rebound.
     */
    public void updateData(boolean linear, List<WebFilterInfo> data, int maxCount, boolean clear) {
        setLinearMode(linear);
        if (clear) {
            dataList.clear();
        }
        if (data != null && data.size() > 0) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public FilterLookupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fresco_list_item, parent, false);
        FilterLookupHolder holder = new FilterLookupHolder(itemView);
        // One listener per holder, kept as the view's tag so onBindViewHolder can update its
        // position whenever the holder is reused.
        EffectClickListener clickListener = createClickListener(holder);
        holder.blockView.setOnClickListener(clickListener);
        holder.blockView.setTag(clickListener);
        return holder;
    }

    public final EffectClickListener createClickListener(final FilterLookupHolder holder) {
        return new EffectClickListener() {
            @Override
            public int getType() {
                return 0;
            }

            @Override
            public void onViewClick(View v) {
                // position: the item position bound to this listener
                if (selectedPosition != position || checkable) {
                    WebFilterInfo item = getItem(position);
                    // For a non-VIP user with payment enabled, an item with payStatus 2 is only
                    // reported to the host. It is neither downloaded nor selected.
                    if (PayConfig.isPayEnabled() && !CoreService.getInstance().getAccountService().isVip()
                            && getItem(position).getPayStatus() == 2) {//vip，并且是高级锁
                        //点击item，效果锁回调
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position, item);
                        }
                    } else {
                        // Remembered so Finished can tell whether a finished download is still the
                        // row the user last tapped.
                        clickedPosition = position;
                        // A download is needed when the item has no bundled resource (resId 0) and
                        // its local file is missing.
                        if (item != null && item.getResId() == 0 && (TextUtils.isEmpty(item.getLocalPath()) || !FileUtils.isExist(item.getLocalPath()))) {
                            if (itemClickListener != null) {
                                //点击下载监听
                                itemClickListener.onClickDown(position);
                            }
                            //没下载的先下载
                            startDownload(position, item, holder);
                            return;
                        }
                        //本地的直接选中
                        updateCheckState(position);
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position, item);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onBindViewHolder(FilterLookupHolder holder, int position) {
        //记录当前position
        EffectClickListener effectClickListener = (EffectClickListener) holder.blockView.getTag();
        effectClickListener.setPosition(position);
        // The bound position is also stored on the progress view under tag_first.
        holder.blockView.getProgressView().setTag(R.id.tag_first, position);
        WebFilterInfo item = dataList.get(position);
        holder.blockView.showVip(item.getPayStatus() == 2);
        String cover = item.getCover();

        if (!TextUtils.isEmpty(cover)) {
            holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageShow.getInstance().loadUrl(context, cover, holder.blockView.getIvIcon());
        } else {
            int resId = item.getResId();
            // Row 0 without a cover is styled as the blank entry, and it shows a checkmark icon
            // while it is selected.
            if (position == 0) {
                holder.blockView.getIvIcon().setBackgroundResource(R.color.data_none2);
                holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (position == selectedPosition) {
                    resId = R.drawable.svg_checkmark_1_24dp_t3;
                }
            }
            ImageShow.getInstance().loadResource(context, resId, holder.blockView.getIvIcon(), ImageShow.ImageScaleType.SCALETYPE_CENTERINSIDE);
        }
        holder.blockView.setText(item.getName());
        holder.blockView.setTextBackGroundColor(colorRes);
        holder.blockView.setShowBarBackGroundColor(colorRes, 0.7);
        holder.blockView.tranSelect();
        // An item counts as available when it is bundled, or when its file exists and no progress
        // is recorded under its URL key. Otherwise the download badge shows.
        boolean isExist = (FileUtils.isExist(item.getLocalPath()) && progressMap.get(Long.valueOf(item.getUrl().hashCode())) == null)
                || item.getResId() != 0;
        holder.blockView.showDown(!isExist);
        // A full bind ends with the same selection and progress pass that payload-only binds use.
        updateHolder(holder, position, "");
    }

    @Override
    public void onBindViewHolder(@NonNull FilterLookupHolder holder, int position, List<Object> payloads) {
        // With no payload the row is fully rebound. Otherwise only the first payload string is
        // read.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            String flag = (String) payloads.get(0);
            updateHolder(holder, position, flag);
        }
    }

    public final void updateHolder(FilterLookupHolder holder, int position, String flag) {
        holder.blockView.setSelect(false);
        WebFilterInfo item = getItem(position);
        // Progress is found by the same URL-hash key that startDownload uses. It is applied only
        // while the record still belongs to this position and the progress view is visible, and
        // the view is hidden at 100.
        LineProgress lineProgress = progressMap.get(Long.valueOf(item.getUrl().hashCode()));
        if (lineProgress != null && lineProgress.getPosition() == position && holder.blockView.getProgressView().getVisibility() == View.VISIBLE) {
            holder.blockView.setProgress(lineProgress.getProgress());
            if (lineProgress.getProgress() == 100) {
                holder.blockView.getProgressView().setVisibility(View.GONE);
            }
        }
        Logger.e("lastCheck " + selectedPosition);
        if (position == selectedPosition) {
            // The blank entry has id 0. For it, or while a download bar is visible, the bar stays
            // hidden and secondCheck is reset. A selected real item shows the bar open or closed,
            // as the listener's isShowSeekBar decides.
            boolean isFilterNone = item.getId() != 0;
            if (holder.blockView.getProgressView().getVisibility() == View.GONE && isFilterNone) {
                holder.blockView.showBar(true);
                boolean showSeekBar = itemClickListener.isShowSeekBar(selectedPosition);
                if (showSeekBar) {
                    holder.blockView.setShowBarOpen();
                } else {
                    holder.blockView.setShowBarClose();
                }
            } else {
                secondCheck = false;
                holder.blockView.showBar(false);
            }
        } else {
            holder.blockView.showBar(false);
        }
    }

    /**
     * Selection set by the host. -1 when nothing is selected does nothing. Re-checking the same
     * row without secondCheck refreshes only that row; any other case sets the position and
     * rebinds every row. For example, with 3 selected, pos 5 makes 5 selected and refreshes all
     * rows.
     */
    public void setCheckedPositionInternal(int pos) {
        Logger.e("onItemChecked 1 " + pos);
        int allBits = ~0;
        if (pos == -1 && selectedPosition == pos) {
            return;
        }
        if (selectedPosition == pos && !secondCheck) {
            notifyItemChanged(selectedPosition, "check");
        } else {
            Logger.e("onItemChecked 2 " + pos);
            selectedPosition = pos;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!linearMode) {
            return 1;
        }
        return 0;
    }

    //item check 控制逻辑
    public final void updateCheckState(int pos) {
        // Selection by user tap. With 2 selected, tapping 4 refreshes 2 and marks 4 with "check".
        // Tapping 4 again sends "second_check" and sets secondCheck, and a third tap sends "check"
        // and clears it, so repeated taps alternate.
        int lastPos = selectedPosition;
        boolean samePos = lastPos == pos;
        if (!samePos) {
            secondCheck = false;
        }
        selectedPosition = pos;
        if (lastPos != pos) {
            notifyItemChanged(lastPos, "check");
        }

        if (samePos && !secondCheck) {
            notifyItemChanged(pos, "second_check");
            secondCheck = true;
        } else {
            notifyItemChanged(pos, "check");
            secondCheck = false;
        }
    }

    public void setLinearMode(boolean linearVisible) {
        this.linearMode = linearVisible;
    }

    public final void applyItemSize(FilterLookupHolder holder) {
        // Items are square, plus 18dp of height for the label.
        holder.blockView.getLayoutParams().height = itemWidth + DensityUtils.dp2px(18.0F);
        holder.blockView.getLayoutParams().width = itemWidth;
    }

    public WebFilterInfo getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return dataList.get(position);
    }

    public List<WebFilterInfo> getDataList() {
        return dataList;
    }

    /**
     * Returns the first match in list order, or -1 when no item has the id.
     */
    public int findPositionById(int id) {
        for (int i = 0, size = getItemCount(); i < size; i++) {
            if (getItem(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Created on first download. It is keyed by URL hash, so each URL has at most one running
     * task.
     */
    public LongSparseArray<DownLoadUtils> downloadTasks = null;

    public void startDownload(int position, WebFilterInfo item, final FilterLookupHolder holder) {
        if (null == downloadTasks) {
            downloadTasks = new LongSparseArray<>();
        }
        // The int hashCode is widened to long. The same key is given to DownLoadUtils, returned in
        // its callbacks, and used in progressMap.
        long taskId = item.getUrl().hashCode();
        DownLoadUtils down = downloadTasks.get(taskId);
        // A task already running for the URL means nothing new starts. With no network (state 0)
        // only a toast shows, and nothing is recorded.
        if (down == null) {
            int netWorkState = CoreUtils.checkNetworkInfo(context);
            if (netWorkState == 0) {
                TimeUtils.showToast(context, R.string.index_txt_tips18);
            } else {
                down = new DownLoadUtils(context, taskId, item.getUrl(), buildDownloadPath(item));
                down.DownFile(new IDownFileListener() {
                    @Override
                    public void onProgress(long taskId, int percent) {
                        LineProgress tag = progressMap.get(taskId);
                        if (tag != null) {
                            // The row is refreshed with the "progress" payload only when
                            // setProgress returns false.
                            if (!tag.setProgress(percent)) {
                                notifyItemChanged(tag.getPosition(), "progress");
                            }
                        }
                    }

                    @Override
                    public void Finished(long taskId, String path) {
                        if (downloadTasks != null) {
                            // The task is dropped so the same URL can be downloaded again later.
                            downloadTasks.remove(taskId);
                        }
                        LineProgress tag = progressMap.get(taskId);
                        if (tag != null) {
                            tag.setProgress(100);
                            MaterialUseEvent.onEvent("filter_download", item.getSortId(), item.getContentId());
                            item.setLocalPath(path);
                            CoreService.getInstance().getMaterialService().saveLocalPath((int) taskId, path);
                            // If this is the last tapped row and the listener reports running, it
                            // is selected as if tapped. Otherwise only its row is refreshed. If it
                            // ends up selected, the host is told through onItemClick.
                            if (clickedPosition == position && ((FilterItemListener) itemClickListener).isRunning()) {
                                //当点击的是当前item
                                updateCheckState(position);
                                selectedPosition = clickedPosition;
                            } else {
                                notifyItemChanged(tag.getPosition(), "check");
                            }
                            if (selectedPosition == tag.getPosition()) {
                                itemClickListener.onItemClick(tag.getPosition(), getItem(tag.getPosition()));
                            }
                        }
                    }

                    @Override
                    public void Canceled(long taskId) {
                        if (downloadTasks != null) {
                            downloadTasks.remove((int) taskId);
                        }
                        LineProgress tag = progressMap.get(taskId);
                        if (tag != null) {
                            // Progress goes back to 0 and the row is redrawn.
                            tag.setProgress(0);
                            notifyItemChanged(tag.getPosition(), "progress");
                        }
                    }
                });
                downloadTasks.put(taskId, down);
                holder.blockView.showDown(false);
                // Progress starts at 1, tied to the row's position and progress view, so the bar
                // appears immediately and updateHolder can match it to the position.
                progressMap.put(taskId, new LineProgress(position, 1, holder.blockView.getProgressView()));
                holder.blockView.setProgress(1);
            }
        }
    }

    public final String buildDownloadPath(WebFilterInfo item) {
        // The file name is the MD5 of the URL, so the same URL always maps to the same file.
        return PathUtils.getFilterPath() + "/" + MD5.getMD5(item.getUrl());
    }

    /**
     * Download progress per URL-hash key. Each entry keeps the position it was started for.
     */
    public HashMap<Long, LineProgress> progressMap = new HashMap<>();

    public class FilterLookupHolder extends RecyclerView.ViewHolder {
        public DataBlockView blockView;

        public FilterLookupHolder(View itemView) {
            super(itemView);
            blockView = itemView.findViewById(R.id.view_filter);
            // Every holder gets the same fixed size when it is created.
            applyItemSize(this);
        }


    }
}
