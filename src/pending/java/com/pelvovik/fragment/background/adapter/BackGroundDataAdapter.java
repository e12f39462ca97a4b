/*
 * Feeds a RecyclerView of background styles, binding each one into a DataBlockView cell. A tap
 * goes through the listener from createClickListener, which does one of three things: it hands a
 * VIP-locked style to itemClickListener, starts a download for a remote style whose image file is
 * absent, or moves the selection through updateSelection. Downloads are keyed by the hash of the
 * style URL in both downloadTasks and progressMap. Their callbacks trigger partial rebinds
 * ("progress", "check") that refreshHolder applies without reloading images. selectedPosition and
 * secondCheck are shared by the click path, the download callbacks and setSelectedPosition7, so
 * each of them must keep both in step.
 */
package com.pelvovik.fragment.background.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.module.CoreService;
import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.IStyle;
import com.pelvovik.model.LineProgress;
import com.pelvovik.ui.widgets.DataBlockView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import modules.common.app.config.pay.VipConfig;
import modules.common.app.res.ResourceHelper;
import modules.base.utils.DensityUtils;
import modules.editor.listener.EffectClickListener;
import modules.editor.utils.PathUtils;
import modules.editor.utils.TimeUtils;
import modules.editor.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackGroundDataAdapter extends BaseRVAdapter<BackGroundDataAdapter.BackGroundLookupHolder> {
    /**
     * Created lazily in onCreateViewHolder from the parent's context and reused for every later
     * holder.
     */
    public LayoutInflater inflater6;
    /**
     * Decides the view type: 0 while true, 1 otherwise; changed through setData or setNormalType.
     */
    public boolean isNormalType = true;
    public Context context;

    // id,下载任务
    public LongSparseArray<DownLoadUtils> downloadTasks = null;
    //id,进度
    public HashMap<Long, LineProgress> progressMap = new HashMap<>();
    /**
     * Position of the last tap that reached the download or selection path. Finished compares it
     * with the downloaded item's position to decide whether the item becomes selected.
     */
    public int lastClickPosition;

    /**
     * A value of 0 picks the data_none color and stops refreshHolder from ever showing the
     * selected look; any other value picks a color at index type - 1.
     */
    public int type;
    /**
     * Computed once in the constructor, so every holder built later uses the screen width read at
     * that moment.
     */
    public int itemWidth;
    public List<IStyle> styles;
    public int textBackgroundColor;
    /**
     * Becomes true after a repeated tap on the selected item sends "second_check", and flips back
     * on the next repeat or on a new selection.
     */
    public boolean secondCheck;

    public BackGroundDataAdapter(Context context, int type) {
        this.type = type;
        this.context = context;
        if (type == 0) {
            textBackgroundColor = R.color.data_none;
        } else {
            // For example, type 3 asks ResourceHelper for color index 2.
            textBackgroundColor = ResourceHelper.getColorRes(type - 1);
        }
        styles = new ArrayList<>();
        itemWidth = getItemWidth();
    }

    /**
     * With isDownM false the list is appended and the selection is kept. With isDownM true the old
     * items are dropped and selectPosition becomes the selection. A null or empty list with
     * isDownM true leaves the adapter empty.
     */
    public void setData(boolean isNormalType, List<IStyle> list, int selectPosition, boolean isDownM) {
        setNormalType(isNormalType);
        if (isDownM) {
            selectedPosition = selectPosition;
            styles.clear();
        }
        if (list != null && list.size() > 0) {
            styles.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Allows at most one running task per URL-hash id; a call while a task for that id is
     * registered does nothing. With no network it shows a toast and registers nothing, so a later
     * tap can retry.
     */
    public void downloadStyle(final int positon, final IStyle style, final BackGroundLookupHolder holder) {
        if (downloadTasks == null)
            downloadTasks = new LongSparseArray<>();
        if (style != null && !TextUtils.isEmpty(style.url)) {
            // refreshHolder derives its progressMap key the same way, so both sides agree on the
            // id, negative hashes included.
            long id = style.url.hashCode();
            if (downloadTasks.get(id) == null) {
                // 进行判断当前的网络状态
                if (CoreUtils.checkNetworkInfo(context) == 0) {
                    TimeUtils.showToast(context, R.string.index_txt_tips18);
                    return;
                }
                DownLoadUtils downLoadUtils = new DownLoadUtils(context, id, style.url, getLocalPath(style));
                downLoadUtils.DownFile(new IDownFileListener() {

                    @Override
                    public void Canceled(long id) {
                        // Progress is set back to 1 and the cell is rebound. The task and progress
                        // entries are dropped only while the task map exists.
                        LineProgress lineProgress = progressMap.get(id);
                        if (downloadTasks != null) {
                            downloadTasks.remove((int) id);
                            progressMap.remove(id);
                        }
                        if (lineProgress != null) {
                            lineProgress.setProgress(1);
                            notifyItemChanged(lineProgress.getPosition(), "progress");
                        }
                    }

                    @Override
                    public void Finished(long id, String path) {
                        if (downloadTasks != null) {
                            // The entry reaches 100 but stays in progressMap, so the next
                            // refreshHolder can hide the progress view and then remove it.
                            downloadTasks.remove(id);
                        }
                        LineProgress lineProgress = progressMap.get(id);
                        if (lineProgress != null) {
                            lineProgress.setProgress(100);
                            MaterialUseEvent.onEvent("background_download", style.sortId, String.valueOf(style.sid));
                            // Storing the downloaded path lets the bind and click paths find the
                            // file and treat the style as downloaded from now on.
                            style.glidePath = path;
                            style.checkExists();
                            // 重新选择 刷新位置再操作选中之后的事件
                            if (lastClickPosition == positon) {
                                // The finished item becomes selected only if it is still the last
                                // one tapped; otherwise its cell is just redrawn.
                                updateSelection(positon);
                                selectedPosition = lastClickPosition;
                            } else {
                                notifyItemChanged(lineProgress.getPosition(), "check");
                            }
                            CoreService.getInstance().getMaterialManager().updateLocalPath((int) id, path);
                            // itemClickListener is told about the item only while the selection
                            // still sits on it, so a download that finishes after the user moved
                            // elsewhere is not applied.
                            if (selectedPosition == lineProgress.getPosition()) {
                                itemClickListener.onItemClick(lineProgress.getPosition(), getStyle(lineProgress.getPosition()));
                            }
                        }
                    }

                    @Override
                    public void onProgress(long id, int progress) {
                        LineProgress lineProgress = progressMap.get(id);
                        if (lineProgress != null) {
                            if (!lineProgress.setProgress(progress)) {
                                // The "progress" payload redraws only the progress bar and
                                // selection state through refreshHolder, not the thumbnail.
                                notifyItemChanged(lineProgress.getPosition(), "progress");
                            }
                        }
                    }

                });
                // Registered after DownFile is started. The progress entry keeps the adapter
                // position and this holder's progress view, and the callbacks later use that
                // position.
                downloadTasks.put(id, downLoadUtils);
                progressMap.put(id, new LineProgress(positon, 1, holder.blockView.getProgressView()));

                // 未下载s
                holder.blockView.showDown(false);
                // The progress view is shown at 1 right away, before the first callback arrives.
                holder.blockView.getProgressView().setVisibility(View.VISIBLE);
                holder.blockView.setProgress(1);
            }

        }
    }

    /**
     * Built from the URL's MD5, so the same URL always maps to the same .png under the background
     * directory.
     */
    public final String getLocalPath(IStyle style) {
        return PathUtils.getBackgroundDir() + "/" + MD5.getMD5(style.url) + ".png";
    }

    /**
     * Returns null for an index outside 0..size-1; onBindViewHolder indexes styles directly
     * instead.
     */
    public IStyle getStyle(int postion) {
        if (postion >= 0 && postion <= getItemCount() - 1) {
            return styles.get(postion);
        }
        return null;
    }

    public List<IStyle> getStyles() {
        return styles;
    }

    /**
     * Linear scan that returns the first style with the given sid, or -1 when none matches.
     */
    public int findPositionBySid(int sid) {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            IStyle style = getStyle(i);
            if (style.sid == sid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One listener per holder; onBindViewHolder resets its position on every bind, so the listener
     * always acts on the item currently shown.
     */
    public final EffectClickListener createClickListener(final BackGroundLookupHolder holder) {
        return new EffectClickListener() {
            @Override
            public void onViewClick(View v) {
                //重复点击
                if (selectedPosition == this.position && !isForceNotify) {
                    // A tap on the item that is already selected is ignored unless isForceNotify
                    // is set.
                    return;
                }
                IStyle style = getStyle(this.position);
                //拦截 未购买且进VIP页面
                if (VipConfig.isVipEnabled() && !CoreService.getInstance().getAccountManager().isVip()
                        && style.payStatus == 2) {
                    // A paid style (payStatus 2) tapped by a non-VIP user while VIP is enabled is
                    // only reported, with no selection and no download.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(this.position, style);
                    }
                } else {
                    // Records whether the tapped item was the selected one before this tap.
                    style.isCheck = selectedPosition == this.position;
                    // The type -5 item at position 0 skips both download and selection and goes
                    // straight to onItemClick.
                    if (style.type != -5 || this.position != 0) {
                        lastClickPosition = this.position;
                        // A style with no drawable resource and no existing file at glidePath
                        // needs a download. The handler returns early, and selection happens later
                        // in Finished.
                        if (style != null && style.drawableId == 0 && (TextUtils.isEmpty(style.glidePath)
                                || !FileUtils.isExist(style.glidePath))) {
                            if (itemClickListener != null) {
                                itemClickListener.onClickDown(this.position);
                            }
                            downloadStyle(this.position, style, holder);
                            return;
                        }
                        updateSelection(this.position);
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(this.position, style);
                    }
                }
            }

            @Override
            public int getClickInterval() {
                // An interval of 0, so every tap is passed on.
                return 0;
            }
        };
    }

    public void setNormalType(boolean normalType) {
        isNormalType = normalType;
    }

    public void replaceStyles(List<IStyle> list) {
        styles.clear();
        if (list != null && list.size() > 0) {
            styles.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BackGroundLookupHolder holder, int position) {
        // The tag was set to this holder's listener in onCreateViewHolder.
        EffectClickListener clickListener = (EffectClickListener) holder.itemView.getTag();
        clickListener.setPosition(position);
        holder.blockView.getProgressView().setTag(R.id.tag_first, position);
        IStyle style = styles.get(position);
        String path = style.url;
        holder.blockView.showVip(style.payStatus == 2);
        holder.blockView.setTextBackGroundColor(textBackgroundColor);
        holder.blockView.setShowBarBackGroundColor(textBackgroundColor, 0.7);
        int styleType = style.type;
        // Any type outside 0, -1, -2, -3 and -5 gets a numbered label; for example, sname "Bg" at
        // position 4 reads "Bg5".
        if (styleType != 0 && styleType != -1 && styleType != -2 && styleType != -3 && styleType != -5) {
            if (!TextUtils.isEmpty(path)) {
                ImageLoader.loadUrl(context,
                        holder.blockView.getIvIcon(), path, 0);
            } else {
                ImageLoader.loadResource(context,
                        holder.blockView.getIvIcon(), style.drawableId, 0);
            }
            holder.blockView.setText(style.sname + (position + 1));
        } else {
            switch (styleType) {
                case -1:
                    holder.blockView.showText(false);
                    if (position == 0) {
                        // The numeric argument differs for positions 0 through 3, and every later
                        // position shares one value.
                        ImageShow.O().c(context, holder.blockView.getIvIcon(), style.glidePath, 3, 0);
                    } else if (position == 1) {
                        ImageShow.O().c(context, holder.blockView.getIvIcon(), style.glidePath, 9, 0);
                    } else if (position == 2) {
                        ImageShow.O().c(context, holder.blockView.getIvIcon(), style.glidePath, 15, 0);
                    } else if (position == 3) {
                        ImageShow.O().c(context, holder.blockView.getIvIcon(), style.glidePath, 20, 0);
                    } else {
                        ImageShow.O().c(context, holder.blockView.getIvIcon(), style.glidePath, 24, 0);
                    }
                    break;
                case -2:
                    holder.blockView.showText(false);
                    // drawableId is used directly as a color value here, not as a resource id.
                    holder.blockView.getIvIcon().setBackgroundColor(style.drawableId);
                    break;
                case -3:
                    ImageLoader.loadUrl(context,
                            holder.blockView.getIvIcon(), style.glidePath, 0);
                    break;
                case -5:
                    // At position 0 a resource icon is drawn on the adapter's color with the bar
                    // hidden. Other -5 items show the bar only while selected, open or closed as
                    // isShowSeekBar says.
                    if (position == 0) {
                        holder.blockView.showBar(false);
                        holder.blockView.getIvIcon().setBackgroundColor(ContextCompat.getColor(context, textBackgroundColor));
                        ImageLoader.loadResource(context,
                                holder.blockView.getIvIcon(), style.drawableId, 0);
                    } else {
                        if (selectedPosition == position) {
                            holder.blockView.showBar(true);
                            if (itemClickListener.isShowSeekBar(selectedPosition)) {
                                holder.blockView.setShowBarOpen();
                            } else {
                                holder.blockView.setShowBarClose();
                            }
                        } else {
                            holder.blockView.showBar(false);
                        }

                        ImageLoader.loadUrl(context,
                                holder.blockView.getIvIcon(), style.glidePath, 0);
                    }

                    break;
                case 0:
                    int id = style.drawableId;
                    // Position 0 is centered on data_none2 and swaps its icon for a checkmark
                    // while it is selected.
                    if (position == 0) {
                        holder.blockView.getIvIcon().setBackgroundResource(R.color.data_none2);
                        holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        if (position == selectedPosition) {
                            id = R.drawable.svg_checkmark_1_24dp_t3;
                        }
                    }
                    ImageLoader.loadResource(context,
                            holder.blockView.getIvIcon(), id, 0);
                    break;
                default:
                    ImageLoader.loadResource(context,
                            holder.blockView.getIvIcon(), style.drawableId, 0);
                    break;
            }
            holder.blockView.setText(style.sname);
        }
        //判断当前状态是否下载
        boolean isDown = style.type == 0
                || style.type == -1
                || style.type == -2
                || style.type == -3
                || style.type == -5
                || FileUtils.isExist(style.glidePath);
        // The listed types always count as downloaded; any other type counts as downloaded only
        // when its file exists.
        holder.blockView.showDown(!isDown);
        // Reapplies progress and selection state after a full bind.
        refreshHolder(holder, position, "");
    }

    @Override
    public int getItemViewType(int position) {
        return isNormalType ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull BackGroundLookupHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind. Otherwise only the first payload is passed on,
        // and refreshHolder does not read it, so "check", "progress" and "second_check" all cause
        // the same partial update.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            refreshHolder(holder, position, (String) payloads.get(0));
        }
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    @NonNull
    @Override
    public BackGroundLookupHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (inflater6 == null) {
            inflater6 = LayoutInflater.from(viewGroup.getContext());
        }
        View itemView = inflater6.inflate(R.layout.background_list_item, viewGroup, false);
        final BackGroundLookupHolder holder = new BackGroundLookupHolder(itemView);
        EffectClickListener clickListener = createClickListener(holder);
        // Kept as the view's tag so onBindViewHolder can reach it and update its position.
        itemView.setOnClickListener(clickListener);
        itemView.setTag(clickListener);
        return holder;
    }

    /**
     * Clears isCheck on the last style whenever a selection exists or pos is -1. If the current
     * selection is a -5 item, it always does a full refresh. Example: selection 2 (not -5), pos 2,
     * secondCheck false gives only notifyItemChanged(2, "check").
     */
    public void setSelectedPosition7(int pos) {
        if (selectedPosition >= 0 || pos == -1) {
            if (getStyles() != null && getStyles().size() > 0) {
                IStyle iStyle = getStyle(getStyles().size() - 1);
                iStyle.isCheck = false;
            }
        }
        if (selectedPosition >= 0 && getStyles() !=
                null && getStyles().size() > 0 && selectedPosition < styles.size()) {
            IStyle style = getStyles().get(selectedPosition);
            if (style.type == -5) {
                selectedPosition = pos;
                notifyDataSetChanged();
                return;
            }
            if (selectedPosition == pos && !secondCheck) {
                notifyItemChanged(selectedPosition, "check");
                return;
            }
        }
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    /**
     * Trace: selection 3, tap 3 with secondCheck false sends "second_check" to 3 and sets
     * secondCheck. Tapping 3 again sends "check" and clears it. Tapping 5 instead redraws 3 and 5
     * with "check".
     */
    public final void updateSelection(int pos) {
        boolean repeat = false;
        if (selectedPosition == pos) {
            repeat = true;
        }
        if (!repeat) {
            secondCheck = false;
        }
        //新的
        int lastPosition = selectedPosition;
        selectedPosition = pos;
        boolean isOnPause = pos == lastPosition;
        if (!isOnPause) {
            notifyItemChanged(lastPosition, "check");
        }
        if (repeat && !secondCheck) {
            notifyItemChanged(pos, "second_check");
            secondCheck = true;
        } else {
            notifyItemChanged(pos, "check");
            secondCheck = false;
        }
    }

    public static int getItemWidth() {
        // For example, a 1080 px screen gives 216 px; it is static so the page adapter can size
        // its pages from it.
        return DensityUtils.getScreenWidth() / 5;
    }

    public class BackGroundLookupHolder extends RecyclerView.ViewHolder {
        public DataBlockView blockView;

        public BackGroundLookupHolder(View itemView) {
            super(itemView);
            blockView = itemView.findViewById(R.id.view_block);
            updateHolderSize(this);
        }
    }

    public final void updateHolderSize(BackGroundLookupHolder holder) {
        // Cells are square plus 18 dp of height, presumably for the label; with width 216 px the
        // height is 216 + dip2px(18).
        holder.blockView.getLayoutParams().height = itemWidth + DensityUtils.dip2px(18.0F);
        holder.blockView.getLayoutParams().width = itemWidth;
    }

    public final void refreshHolder(BackGroundLookupHolder holder, int position, String flag) {
        IStyle style = getStyle(position);
        // A style with an empty URL uses key 0; otherwise the key matches the one used in
        // downloadStyle.
        long taskId = TextUtils.isEmpty(style.url) ? 0 : style.url.hashCode();
        LineProgress lineProgress = progressMap.get(taskId);
        if (lineProgress != null) {
            holder.blockView.setProgress(lineProgress.getProgress());
            // At 100 the entry is removed and the progress view hidden, so this cleanup runs once
            // per finished download.
            if (lineProgress.getProgress() == 100) {
                progressMap.remove(taskId);
                holder.blockView.getProgressView().setVisibility(View.GONE);
            }
        }

        //选择
        if (position == selectedPosition) {
            // An adapter of type 0 never shows the selected look, but deselection still applies.
            if (type != 0) {
                holder.blockView.setSelect(true);
            }
        } else {
            holder.blockView.setSelect(false);
        }
    }
}
