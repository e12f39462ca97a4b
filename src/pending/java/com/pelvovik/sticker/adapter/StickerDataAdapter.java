/*
 * Backs a RecyclerView grid of sticker or caption styles, sizing each cell to a quarter of the
 * screen width and drawing its icon, VIP mark, selection highlight and download state. A click on
 * a row that is not downloaded starts a download: either a zip, which is unpacked and read through
 * config.json, or a GIF, which is copied and split into PNG frames. A click on a downloaded row
 * goes through the selection listener stored as the item view's tag. Running downloads share
 * downloadProgressMap, keyed by the long form of the style pid; its entries decide whether a row
 * shows progress or a download badge, and its size caps new starts at five. Download callbacks
 * refresh rows with payload 100, move the selection to lastClickedPosition on success, and send
 * local broadcasts about success and the overall downloading state.
 */
package com.pelvovik.sticker.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.module.CoreService;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.LineProgress;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.widgets.DataBlockView2;
import com.pelvovik.utils.CommonStyleUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import h.DelayTask;

import i.c.a.q.PayConfig;
import i.c.a.w.BitmapFileUtils;
import i.c.a.w.ToastUtil;
import i.c.d.n.DownloadIdHelper;
import i.n.b.DensityUtils;
import i.n.b.FileHelper;
import i.n.b.Logger;
import i.p.i.EditorManager;
import i.p.o.EffectClickListener;
import i.p.x.PathUtils;
import i.p.x.TimeUtils;
import i.p.x.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import t.a.a.GifFrameDecoder;

/**
 * Uses selectedPosition, itemClickListener and className from BaseRVAdapter; selectedPosition
 * indexes styleList and is read by every full or payload-101 bind to draw the highlight.
 */
public class StickerDataAdapter extends BaseRVAdapter<StickerDataAdapter.StickerDataHolder> {
    /**
     * May hold null entries: binding skips a null style, and containsPid passes over it.
     */
    public ArrayList<StyleInfo> styleList = new ArrayList<>();
    public boolean isCaption;
    public Context context;

    /**
     * Position of the last click that passed the pay gate; after a download finishes, the
     * selection moves here, and a zip success broadcast is sent only for this position.
     */
    public int lastClickedPosition;
    public boolean useGifIcon, useGifDownload;
    public int itemSize;
    /**
     * When true, every row shows its animated icon rather than the static one, whatever the
     * selection or download state.
     */
    public boolean pendingSelect = false;
    /**
     * Style of the last accepted click; a GIF success broadcast is sent only when the decoded
     * style has this pid.
     */
    public StyleInfo selectedStyle;

    /**
     * Download progress keyed by download id.
     */
    public HashMap<Long, LineProgress> downloadProgressMap = new HashMap<>();

    public StickerDataAdapter(Context context, boolean isCaption, boolean useGifIcon, boolean useGifDownload) {
        super();
        this.selectedPosition = 0;
        this.useGifIcon = useGifIcon;
        this.useGifDownload = useGifDownload;
        this.context = context;
        this.isCaption = isCaption;
        // Four square cells per row after an 18dp allowance, with integer division: for example, a
        // 1080px screen at density 3 gives (1080 - 54) / 4 = 256px.
        itemSize = (DensityUtils.getScreenWidth() - DensityUtils.dpToPx(18.0F))/4;
    }

    /**
     * With isAdd true, the list is replaced and the selection set to position; with isAdd false,
     * the styles are appended and the selection is kept. A null or empty list adds nothing but
     * still triggers a full refresh.
     */
    public void setData(ArrayList<StyleInfo> styleList, int position, boolean isAdd) {
        if(isAdd) {
            selectedPosition = position;
            StickerDataAdapter.this.styleList.clear();
        }
        if (null != styleList && styleList.size() > 0) {
            StickerDataAdapter.this.styleList.addAll(styleList);
        }
        this.notifyDataSetChanged();
    }

    public ArrayList<StyleInfo> getStyleList() {
        return styleList;
    }

    /**
     * Returns null for any index outside the list, so callers can pass a stale or -1 position.
     */
    public StyleInfo getStyle(int position) {
        if (position >= 0 && position < styleList.size())
            return styleList.get(position);
        else
            return null;
    }

    /**
     * Returns the position of the style with the given pid, or -1.
     * @param pid
     * @return
     */
    public int findPositionByPid(int pid){
        // Linear scan that returns the first matching index, or -1 when no style has the pid.
        int positon = -1;
        for (int i = 0, count = this.getItemCount(); i < count; i++) {
            if(getStyle(i).pid == pid) {
                positon = i;
                break;
            }
        }

        return positon;
    }

    /**
     * One listener is created per view holder and kept as the item view's tag, so ItemClickHandler
     * can reuse it for downloaded rows; its position field must be set before onClick.
     */
    public final EffectClickListener createHolderClickListener() {
        return new EffectClickListener() {
            @Override
            public int getType() {
                return 0;
            }

            @Override
            public void onSingleClick(View v) {
                // -1 marks a listener whose position was never set.
                if (position == -1) {
                    return;
                }
                // A click on the already selected row does nothing.
                if (selectedPosition != position) {
                    if (PayConfig.INSTANCE.isPayEnabled()) {
                        // With payments on, a non-VIP user clicking a style with pay status 2 only
                        // notifies the listener, leaving the selection unchanged so the caller can
                        // react to the paid item.
                        if (!CoreService.getInstance().getAccountModule().isVip() && getStyle(position).getPayStatus() == 2) {
                            if(itemClickListener != null) {
                                itemClickListener.onItemClick(position, getStyle(position));
                            }
                        } else {
                            // Selection path shared by the accepted-paid and payments-off
                            // branches: it records the click, moves the highlight, then notifies.
                            lastClickedPosition = position;
                            selectedStyle = getStyle(position);
                            setSelectedPosition12(position);
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(position, getStyle(position));
                            }
                        }
                    } else {
                        lastClickedPosition = position;
                        selectedStyle = getStyle(position);
                        setSelectedPosition12(position);
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position, getStyle(position));
                        }
                    }
                }
            }
        };
    }

    /**
     * Compares the int pid of each style with a long download id, which is how the GIF callbacks
     * check whether their style is still listed.
     */
    public final boolean containsPid(long pid) {
        for (StyleInfo info : styleList) {
            if (info == null)   continue;
            if (info.pid == pid)    return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull StickerDataHolder holder, int position) {
        // A new handler is bound on every bind so its position and holder match the current row;
        // it handles clicks on the block view, while the item view keeps the selection listener.
        ItemClickHandler handler = new ItemClickHandler();
        // Stores the bound position on the progress view under tag_first.
        holder.blockView.getProgressView().setTag(R.id.tag_first,position);
        handler.bind(position,holder);
        holder.blockView.setOnClickListener(handler);

        holder.blockView.setSelect(selectedPosition == position);
        StyleInfo info = styleList.get(position);
        if (info != null) {
            holder.blockView.showVip(info.getPayStatus() == 2);
            if (useGifIcon) {
                // The static icon is used unless pendingSelect is set, or the row is both selected
                // and downloaded; for example, a selected row that is not yet downloaded still
                // shows its static icon.
                boolean useStaticIcon = ((!pendingSelect && position != selectedPosition) || (!pendingSelect && !info.isdownloaded));
                if (useStaticIcon && !TextUtils.isEmpty(info.staticIcon)) {
                    ImageLoader.load(context, holder.blockView.getIvIcon(), info.staticIcon);
                } else if(useStaticIcon){
                    ImageLoader.loadWithSize(context, holder.blockView.getIvIcon(), info.icon, false, itemSize, itemSize, 0, null, true);
                } else {
                    // The animated icon comes from icon only when there is no staticIcon;
                    // otherwise localIcon is used. In either case a path that exists on disk is
                    // set directly as a file URI, and anything else goes through ImageLoader.
                    if (!TextUtils.isEmpty(info.icon) && TextUtils.isEmpty(info.staticIcon)) {
                        if (FileHelper.exists(info.icon)) {
                            holder.blockView.getIvIcon().setImageURI(Uri.fromFile(new File(info.icon)));
                        } else {
                            ImageLoader.loadWithSize(context, holder.blockView.getIvIcon(), info.icon, false, itemSize, itemSize, 0, null, false);
                        }
                    } else {
                        if (FileHelper.exists(info.localIcon)) {
                            holder.blockView.getIvIcon().setImageURI(Uri.fromFile(new File(info.localIcon)));
                        } else {
                            ImageLoader.loadWithSize(context, holder.blockView.getIvIcon(), info.localIcon, false, itemSize, itemSize, 0, null, false);
                        }
                    }
                }

            } else {
                // Without GIF icons, the icon is drawn only when its path exists as a local file;
                // otherwise the view keeps whatever it showed before.
                String icon = info.icon;
                File iconFile = new File(icon);
                if (iconFile.exists()) {
                    ImageLoader.load(context, holder.blockView.getIvIcon(),
                            iconFile.getAbsolutePath());
                }
            }

            // A downloaded row hides both badge and progress. Otherwise, a progress entry for the
            // row's pid shows its progress, and a row with no entry shows the download badge.
            if (info.isdownloaded) {
                holder.blockView.showDown(false);
                holder.blockView.getProgressView().setVisibility(View.GONE);
            } else {

                boolean isContains=(null == downloadProgressMap.get(DownloadIdHelper.toLong(info.pid))) ?false:true;
                if (isContains) {
                    LineProgress pg = downloadProgressMap.get(DownloadIdHelper.toLong(info.pid));
                    if(pg!=null)
                    holder.blockView.setProgress(pg.getProgress());
                } else {
                    holder.blockView.showDown(true);
                }
            }
        }
    }


    /**
     * Click handler for the block view: it starts the right kind of download for a row that is not
     * downloaded and hands downloaded rows to the selection listener.
     */
    public class ItemClickHandler implements View.OnClickListener {
        public int position;
        public StickerDataHolder holder;

        public void bind(int position, StickerDataHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            StyleInfo info = getStyle(position);
            if (info == null) {
                return;
            }
            if (!info.isdownloaded) {
                if (PayConfig.INSTANCE.isPayEnabled()) {
                    // Same pay gate as the selection listener: a paid style for a non-VIP user
                    // only reaches onItemClick and starts no download.
                    if (!CoreService.getInstance().getAccountModule().isVip() && getStyle(position).getPayStatus() == 2) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position, getStyle(position));
                        }
                    } else {
                        // The click is recorded before the download starts, so the success
                        // handlers can move the selection here and decide whether to broadcast.
                        lastClickedPosition = position;
                        selectedStyle = info;
                        if (itemClickListener != null) {
                            itemClickListener.onClickDown(position);
                        }
                        // useGifDownload picks the GIF pipeline, with frame extraction; otherwise
                        // the zip pipeline, with unzip and config, is used.
                        if (useGifDownload) {
                            startGifDownload(position, holder);
                        } else {
                            startStickerDownload(position, holder);
                        }
                    }
                } else {
                    lastClickedPosition = position;
                    selectedStyle = info;
                    if (itemClickListener != null) {
                        itemClickListener.onClickDown(position);
                    }
                    if (useGifDownload) {
                        startGifDownload(position, holder);
                    } else {
                        startStickerDownload(position, holder);
                    }
                }
            } else {
                // Already downloaded: treat the click as a selection click
                EffectClickListener listener=(EffectClickListener) holder.itemView.getTag();
                // The tag listener's position is set from this handler first, since onSingleClick
                // ignores -1.
                listener.setPosition(position);
                listener.onClick(holder.itemView);

            }

        }
    }


    @Override
    public void onBindViewHolder(@NonNull StickerDataHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind; otherwise only the first payload is read, as
        // an int.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder,position);
        } else {
            // Payload 100 redraws download progress or the badge; payload 101 redraws only the
            // selection highlight. Any other type changes nothing.
            int type = (int) payloads.get(0);
            StyleInfo info = styleList.get(position);
            if (type == 100) {
                boolean isContains=(null == downloadProgressMap.get(DownloadIdHelper.toLong(info.pid))) ?false:true;
                if (isContains) {
                    LineProgress pg = downloadProgressMap.get(DownloadIdHelper.toLong(info.pid));
                    if(pg!=null)
                        holder.blockView.setProgress(pg.getProgress());
                } else {
                    // With no progress entry, the progress bar is hidden and the badge shown only
                    // if the style is still not downloaded, which is the state after a failure or
                    // cancel.
                    holder.blockView.getProgressView().setVisibility(View.GONE);
                    holder.blockView.showDown(!info.isdownloaded);
                }
            }else if(type ==101){
                holder.blockView.setSelect(selectedPosition == position);
            }
        }

    }

    @Override
    public int getItemCount() {
        return styleList.size();
    }

    @NonNull
    @Override
    public StickerDataHolder onCreateViewHolder(ViewGroup arg0, int arg1) {

        LayoutInflater inflater = LayoutInflater.from(arg0.getContext());
        // The item layout must contain a DataBlockView2 with id view_block; the holder constructor
        // looks it up.
        View view = inflater.inflate(R.layout.item_sticker_data_layout, arg0, false);
        StickerDataHolder holder = new StickerDataHolder(view);
        // Makes every cell an itemSize square, matching the size passed to ImageLoader when
        // binding.
        holder.blockView.getLayoutParams().height = itemSize;
        holder.blockView.getLayoutParams().width = itemSize;
        EffectClickListener listener=createHolderClickListener();
        view.setOnClickListener(listener);
        // Kept as the tag so ItemClickHandler can fetch the same listener for downloaded rows.
        view.setTag(listener);
        return holder;
    }

    public void startStickerDownload(final int position, final StickerDataHolder holder) {
        // The capacity check runs before the network check: with five downloads already tracked, a
        // new start is refused with the limit toast. A zero from checkNetworkInfo stops with the
        // tips18 toast.
        if (downloadProgressMap.size() < 5) {
            int ntset = CoreUtils.checkNetworkInfo(context);
            if (ntset == 0) {
                TimeUtils.showToast(context, R.string.index_txt_tips18);
                return;
            }
        } else {
            ToastUtil.showToast(R.string.download_thread_limit_msg);
            return;
        }
        final StyleInfo style = getStyle(position);
        if (style != null) {
            // A style whose pid already has an entry is being downloaded, so a second click only
            // shows the in-progress toast.
            if (downloadProgressMap.get(DownloadIdHelper.toLong(style.pid)) != null) {
                ToastUtil.showToast(R.string.dialog_download_ing);
                return;
            }

            // The temp zip is named after the MD5 of the caption, so two styles with the same
            // caption share one temp path.
            final String tempFilePath = PathUtils.getTempFilePath("temp_" + MD5.getMD5(style.caption), "zip");
            DownLoadUtils downLoad = new DownLoadUtils(context, DownloadIdHelper.toLong(style.pid), style.caption, tempFilePath);
            downLoad.setMethod(false);
            downLoad.setConfig(0, 20, 500);
            // The download id is the long form of the pid, the same key used for
            // downloadProgressMap, so callbacks can find their entry by id.
            downLoad.DownFile(new IDownListener() {

                @Override
                public void onProgress(long id, int progress) {
                    // Progress for an id with no entry is dropped. A row refresh with payload 100
                    // is requested only when setProgress returns false.
                    LineProgress pg = downloadProgressMap.get(id);
                    if (pg != null) {
                        downloadProgressMap.put(id, pg);
                        if (!pg.setProgress(progress)) {
                            refreshProgressAt(id);
                        }
                    }
                }

                @Override
                public void onFailed(long id, int state) {
                    TimeUtils.showToast(context, R.string.index_txt_error5);
                    // Removing the entry makes the payload-100 rebind show the download badge
                    // again; once no downloads are left, the idle state is broadcast.
                    downloadProgressMap.remove(id);
                    notifyItemChanged(position,100);
                    if(downloadProgressMap.size() ==0) {
                        setDownloadingState(false);
                    }
                }

                @Override
                public void Canceled(long id) {
                    downloadProgressMap.remove(id);
                    notifyItemChanged(position,100);
                    if(downloadProgressMap.size() ==0) {
                        setDownloadingState(false);
                    }
                }

                @Override
                public void Finished(long id, String url) {
                    // Finished does nothing for an id with no entry. Otherwise it logs a
                    // material-use event and unpacks the zip, using the position saved in the
                    // entry rather than the one captured at click time.
                    LineProgress progress = downloadProgressMap.get(id);
                    if (progress != null) {
                        MaterialUseEvent.onEvent("sticker_download", style.category, style.id);
                        onStickerZipDownloaded(style, progress.getPosition(), id, url);
                    }
                }
            });
            // The entry is added after DownFile returns, and this also switches the row from badge
            // to a progress bar starting at 1.
            downloadProgressMap.put(DownloadIdHelper.toLong(style.pid), new LineProgress(position, 0, holder.blockView.getProgressView()));
            holder.blockView.getProgressView().setVisibility(View.VISIBLE);
            holder.blockView.setProgress(1);
            holder.blockView.showDown(false);
            // Announces the busy state on every start, however many downloads are already running.
            setDownloadingState(true);
        } else {
            ToastUtil.showToast(R.string.dialog_download_ing);
        }
    }

    public void startGifDownload(final int position, final StickerDataHolder holder) {
        if (downloadProgressMap.size() < 5) {
            int ntset = CoreUtils.checkNetworkInfo(context);
            if (ntset == 0) {
                TimeUtils.showToast(context, R.string.index_txt_tips18);
                return;
            }
        } else {
            ToastUtil.showToast(R.string.download_thread_limit_msg);
            return;
        }
        final StyleInfo style = getStyle(position);
        if (style != null) {
            if (downloadProgressMap.get(DownloadIdHelper.toLong(style.pid)) != null) {
                ToastUtil.showToast(R.string.dialog_download_ing);
                return;
            }

            // Same gates and bookkeeping as the zip download, but the temp file gets a gif
            // extension and the finished file goes to decodeGif instead of unzip.
            final String tempFilePath = PathUtils.getTempFilePath("temp_" + MD5.getMD5(style.caption), "gif");
            Logger.debugWithTag(className,"onGifDown:"+tempFilePath);
            DownLoadUtils downLoad = new DownLoadUtils(context, DownloadIdHelper.toLong(style.pid), style.caption, tempFilePath);
            downLoad.setMethod(false);
            downLoad.setConfig(0, 20, 500);
            downLoad.DownFile(new IDownListener() {

                @Override
                public void onProgress(long id, int progress) {
                    LineProgress pg = downloadProgressMap.get(id);
                    if (pg != null) {
                        downloadProgressMap.put(id, pg);
                        if (!pg.setProgress(progress)) {
                            refreshProgressAt(id);
                        }
                    }
                }

                @Override
                public void onFailed(long id, int state) {
                    TimeUtils.showToast(context, R.string.index_txt_error5);
                    downloadProgressMap.remove(id);
                    // The row is refreshed only while some listed style still has this pid, so a
                    // replaced list is not refreshed at a stale position.
                    if(containsPid(id)) {
                        notifyItemChanged(position, 100);
                    }
                    if(downloadProgressMap.size() ==0) {
                        setDownloadingState(false);
                    }
                }

                @Override
                public void Canceled(long id) {
                    downloadProgressMap.remove(id);

                    if(containsPid(id)) {
                        notifyItemChanged(position, 100);
                    }
                    if(downloadProgressMap.size() ==0) {
                        setDownloadingState(false);
                    }
                }

                @Override
                public void Finished(long id, String url) {
                    LineProgress progress = downloadProgressMap.get(id);
                    if (progress != null) {
                        // Hands off to the decode task; the progress entry stays in the map until
                        // onGifDecoded removes it.
                        onGifDownloaded(style, progress.getPosition(), id, url);

                    }
                }
            });
            downloadProgressMap.put(DownloadIdHelper.toLong(style.pid), new LineProgress(position, 0, holder.blockView.getProgressView()));
            holder.blockView.getProgressView().setVisibility(View.VISIBLE);
            holder.blockView.setProgress(1);
            holder.blockView.showDown(false);
            setDownloadingState(true);
        } else {
            ToastUtil.showToast(R.string.dialog_download_ing);
        }
    }

    public class StickerDataHolder extends RecyclerView.ViewHolder {
        public DataBlockView2 blockView;

        public StickerDataHolder(View itemView) {
            super(itemView);
            blockView = (DataBlockView2) itemView.findViewById(R.id.view_block);
        }
    }


    public void setSelectedPosition12(int position) {
        // Refreshes both the old and the new row so the highlight moves; selecting the current row
        // again does nothing.
        if (position != selectedPosition) {
            int oldPos = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(oldPos);
            notifyItemChanged(selectedPosition);
        }
    }


    public final void refreshProgressAt(long id) {
        LineProgress pg = downloadProgressMap.get(id);
        if (pg != null) {
            // Uses the position stored when the download started; an id with no entry is ignored.
            notifyItemChanged(pg.getPosition(),100);
        }

    }

    /**
     * Copies the downloaded GIF into place and extracts its frames (at most about 40) as PNG files.
     */
    public static Boolean decodeGif(String path, StyleInfo info) throws Exception {
        File file = new File(path);
        if (FileUtils.isExist(file)) {
            // The GIF is copied to a file in the caption's GIF directory, named by the MD5 of the
            // caption, before decoding reads that copy.
            String gifPath = PathUtils.getGifDir(info.caption) + "/" + MD5.getMD5(info.caption) + ".gif";
            File gifFile = new File(gifPath);
            FileHelper.copyFile(file, gifFile);
            if (!TextUtils.isEmpty(gifPath)) {
                String frameDir = PathUtils.getGifFrameDir(info.caption);
                int duration = 0;
                try {
                    GifFrameDecoder decoder = new GifFrameDecoder(gifFile);
                    int frameCount = decoder.getFrameCount();
                    duration = decoder.getDuration();
                    // Integer division decides the sampling: for 100 frames, step is 2, so frames
                    // 0, 2, …, 98 are saved, which is 50 files. At 40 frames or fewer, step may be
                    // 0, but the frameCount check short-circuits before the modulo, so every frame
                    // is saved.
                    int step = frameCount / 40;
                    Logger.debug("onGifItemDownloaded pngCount:" + frameCount + " pngDuration:" + duration
                            + " isLowDevice:true");
                    for (int i = 0; i < frameCount; i++) {
                        if (frameCount <= 40 || i % step == 0) {
                            Logger.debug("onGifItemDownloaded " + i);
                            // Each sampled frame keeps its original index as its file name, so the
                            // frame names can have gaps.
                            BitmapFileUtils.saveBitmap(decoder.getFrame(i), frameDir + "/" + i + ".png", true);
                        }
                    }
                } catch (Exception e) {
                    Logger.error("onGifItemDownloaded " + e.getMessage());
                    // On a decode error, the style is left not downloaded and the temp file is
                    // kept.
                    return Boolean.FALSE;
                }
                // The style is updated only after all frames are written: local path, frame list
                // with the total duration, then the downloaded flag, and the temp file is deleted
                // last.
                info.mlocalpath = gifPath;
                CommonStyleUtils.loadGifFrames(frameDir, info, duration);
                info.isdownloaded = true;
                file.delete();
            }
        }
        // This returns TRUE even when the file did not exist. A frame decoding error returns FALSE.
        return Boolean.TRUE;
    }

    private Object onGifDecoded(int position, StyleInfo info, long id, DelayTask task) throws Exception {
        // Runs on the UI executor after decodeGif. The task's result is not read, so the entry is
        // cleared and rows refreshed whether decoding returned TRUE or FALSE.
        Intent intent = new Intent("Gif_download_success");
        intent.putExtra("downloaded_item_position", position);
        intent.putExtra("downloaded_item_id", info.pid);
        // The success broadcast goes out only when the decoded style is the one last clicked.
        if (selectedStyle != null && info.pid == selectedStyle.pid) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        // Removing the entry ends this download's progress display; the idle broadcast is sent
        // only when it was the last one.
        downloadProgressMap.remove(id);
        if (downloadProgressMap.size() == 0) {
            setDownloadingState(false);
        }
        if (selectedStyle != null && info.pid == selectedStyle.pid) {
            // The selection jumps to the last accepted click only if that click was on this style.
            selectedPosition = lastClickedPosition;
        }
        // A full refresh happens only when the style is still in the list.
        if (findPositionByPid(info.pid) != -1) {
            notifyDataSetChanged();
        }
        return null;
    }

    public final void onGifDownloaded(final StyleInfo info, final int position, final long id, final String path) {
        // decodeGif is wrapped in DelayTask.call, and onGifDecoded continues on
        // DelayTask.UI_EXECUTOR, since it notifies the adapter and broadcasts.
        DelayTask.call(() -> decodeGif(path, info))
                .continueWith(task -> onGifDecoded(position, info, id, task), DelayTask.UI_EXECUTOR);
    }



    public final void onStickerZipDownloaded(StyleInfo info, int position, final long id, String url) {
        File file = new File(url);
        if (FileUtils.isExist(file)) {
            try {
                // Unpacks into the caption or sticker directory, in a folder named by the decimal
                // hashCode of the downloaded path; that name can be negative, such as "-1234".
                File fileFolder = new File(isCaption ? PathUtils.getCaptionDir() : PathUtils.getStickerDir(), String.valueOf(url.hashCode()));
                String foldFilePath = fileFolder.getAbsolutePath();
                // An empty result from unzip skips config loading, leaving the style not
                // downloaded, but the entry is still removed below.
                String unzipfile = FileUtils.unzip(file.getAbsolutePath(), foldFilePath);
                if (!TextUtils.isEmpty(unzipfile)) {
                    // The config is read from config.json at the top of the unzipped folder, and
                    // that folder becomes the style's local path.
                    File newFile = new File(unzipfile, "config.json");
                    info.mlocalpath = newFile.getParent();
                    CommonStyleUtils.loadStyleConfig(newFile, info);
                    info.isdownloaded = true;
                    file.delete();
                    Intent intent;
                    // Captions are added to EditorManager; stickers have their local path saved
                    // through the sticker module by index.
                    if (isCaption) {
                        intent = new Intent("Caption_download_success");
                        EditorManager.getInstance().addStyle(info);
                    } else {
                        intent = new Intent("Sticker_download_success");
                        CoreService.getInstance().getStickerModule().updateLocalPath(info.index, info.mlocalpath);
                    }
                    intent.putExtra("downloaded_item_position", position);
                    intent.putExtra("text", "1");
                    // The broadcast goes out only when the finished row is the last accepted
                    // click, using the position saved at download start.
                    if (position == lastClickedPosition) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                TimeUtils.showToast(context, R.string.index_txt_error5);
            }
            // After an unzip attempt, whether it succeeded or failed, the entry is removed and the
            // whole list refreshed; a missing file only refreshes its own row with payload 100.
            downloadProgressMap.remove(id);
            if (lastClickedPosition == position) {
                selectedPosition = lastClickedPosition;
            }
            notifyDataSetChanged();
        } else {
            downloadProgressMap.remove(id);
            notifyItemChanged(position, 100);
        }
        // The idle state is sent after both branches, without checking whether other downloads
        // remain in the map.
        setDownloadingState(false);
    }


    public final void setDownloadingState(boolean downloading) {
        // Local broadcast read by whatever screen listens for this action; the boolean extra tells
        // it whether downloading is under way.
        Intent intent = new Intent("at least 1 downloading");
        intent.putExtra("item_is_downloading", downloading);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
