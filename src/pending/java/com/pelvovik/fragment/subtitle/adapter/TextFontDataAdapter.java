/*
 * Shows downloadable fonts as square tiles, four per row, and downloads a font when its tile is
 * tapped. Each bind picks one of four looks: a plain text tile, a management icon, a remote icon,
 * or a preview drawn in the font itself. It then adds the VIP badge and either the download button
 * or a progress ring. Taps reach FontClickListener, which starts a download for undownloaded items
 * unless the item is gated as paid; downloaded items go to the EffectClickListener stored as the
 * item view's tag. downloadProgress tracks active downloads by the long form of each font id, and
 * its callbacks redraw rows with payload 100. pendingPosition remembers the last tapped row, so
 * only that row's finished download becomes the selection and sends the font broadcast.
 */
package com.pelvovik.fragment.subtitle.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.LineFontProgress;
import com.pelvovik.model.TtfInfo;
import com.pelvovik.ui.CircularProgressView;
import com.pelvovik.ui.widgets.DataBlockView2;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import app.core.common.res.font.loader.TypefaceLoader;
import app.core.common.vip.VipConfig;
import app.core.data.util.DownloadIdHelper;
import app.editor.listener.EffectClickListener;
import app.editor.util.PathUtils;
import app.editor.util.TimeUtils;
import app.ui.util.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextFontDataAdapter extends BaseRVAdapter<TextFontDataAdapter.FontViewHolder> {

    public Context context;
    /**
     * Side length in pixels of each square tile, applied to every holder in onCreateViewHolder.
     */
    public int itemSize;
    public ArrayList<TtfInfo> ttfList = new ArrayList<>(); //字体风格列表
    /**
     * Row the user last tapped to download or select; onDownloaded compares against it to decide
     * whether a finished download becomes the selection.
     */
    public int pendingPosition;
    /**
     * Active downloads keyed by DownloadIdHelper.toLong(font id); an entry exists from start until
     * failure, cancel or completion, and its size caps concurrent downloads at 5.
     */
    public HashMap<Long, LineFontProgress> downloadProgress = new HashMap<>();

    public TextFontDataAdapter(Context context) {
        selectedPosition = 0;
        this.context = context;
        // Screen width minus 18dp of margins, split four ways with integer division; for example
        // 1080 px at density 3 gives (1080 - 54) / 4 = 256 px.
        itemSize = (DensityUtils.getScreenWidth() - DensityUtils.dip2px(18)) / 4;
        int imageThumbSize = DensityUtils.dip2px(50);
        ImageCache.ImageCacheParams cacheParams;
        // 初始化缓存
        cacheParams = new ImageCache.ImageCacheParams(this.context, "style_cache_dir");
        cacheParams.setMemCacheSizePercent(0.05f); // 设置缓存为内存的0.05
        cacheParams.setFormat(Bitmap.CompressFormat.PNG);
    }

    public ArrayList<TtfInfo> getTtfList() {
        return ttfList;
    }

    public TtfInfo getItem(int position) {
        // Returns null instead of throwing for any index outside the list, including -1.
        return position >= 0 && position < ttfList.size() ? ttfList.get(position) : null;
    }

    /**
     * Linear scan by id that returns -1 when no item matches; the first match wins if ids repeat.
     */
    public int findPositionById(int id) {
        int position = -1;
        for (int i = 0, j = getItemCount(); i < j; i++) {
            if (getItem(i).id == id) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * With isClear the list is replaced and the selection moves to position; otherwise data is
     * appended and the selection is kept. Null or empty data still triggers a full redraw.
     */
    public void setData(ArrayList<TtfInfo> data, int position, boolean isClear) {
        if (isClear) {
            selectedPosition = position;
            ttfList.clear();
        }
        if (data != null && data.size() > 0) {
            ttfList.addAll(data);

        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return ttfList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        FontClickListener listener = new FontClickListener();
        listener.bind(position, holder.blockView.getProgressView(), holder);
        holder.blockView.setOnClickListener(listener);
        holder.blockView.setSelect(selectedPosition == position);
        TtfInfo info = ttfList.get(position);
        holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.blockView.showTvLocalFont(false);
        if (info != null) {
            // "defaultttf" shows its local_path as the tile label, while "morettf" replaces the
            // label with the management icon centred inside.
            if (info.code.equals("defaultttf") || info.code.equals("morettf")) {
                holder.blockView.showText(true);
                if (info.code.equals("morettf")) {
                    holder.blockView.showIcon(true);
                    holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    ImageShow.getInstance().displayResource(context, R.drawable.svg_management_1, holder.blockView.getIvIcon(), ImageShow.ImageScaleType.SCALETYPE_CENTERINSIDE);
                    holder.blockView.showText(false);
                } else {

                    holder.blockView.showIcon(false);
                    holder.blockView.setText(info.local_path);
                }
            } else {
                holder.blockView.showText(false);
                // fontSource 1 means the font is drawn locally: its code is rendered in white at
                // 14dp using the typeface loaded from local_path; any other source shows the
                // remote icon with a loading placeholder.
                if (info.fontSource != 1) {
                    holder.blockView.showIcon(true);
                    holder.blockView.showTvLocalFont(false);
                    ImageShow.getInstance().displayImage(context, info.icon, holder.blockView.getIvIcon(), ImageShow.ImageScaleType.SCALETYPE_FITCENTER, R.drawable.image_loading);
                } else {
                    holder.blockView.showIcon(false);
                    holder.blockView.showTvLocalFont(true);
                    Typeface tf = TypefaceLoader.load(info.local_path);
                    holder.blockView.getTvLocalFont().setCustomTypeface(tf);
                    holder.blockView.getTvLocalFont().setContent(info.code, Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), DensityUtils.dip2px(14));
                }
            }
            // Badge appears only for payStatus 2 when the current user config is not a member.
            holder.blockView.showVip(info.payStatus == 2 && !ConfigService.getInstance().getUserConfig().isMember());

            if (info.isdownloaded) {
                holder.blockView.getProgressView().setVisibility(View.GONE);
                holder.blockView.showDown(false);
            } else {
                // For a font not yet on disk, an entry in downloadProgress means a download is
                // running, so the ring shows its stored progress; without an entry the download
                // button is shown and the ring hidden.
                boolean downloadFlag = downloadProgress.get(DownloadIdHelper.toLong(info.id)) != null;
                //在downloadProgress中 显示正在下载中状态
                if (downloadFlag) {
                    LineFontProgress progress = downloadProgress.get(DownloadIdHelper.toLong(info.id));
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

    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int type = (int) payloads.get(0);
            TtfInfo info = ttfList.get(position);
            if (type == 100) {
                boolean downloadFlag = downloadProgress.get(DownloadIdHelper.toLong(info.id)) != null;
                //在downloadProgress中 显示正在下载中状态
                if (downloadFlag) {
                    holder.blockView.showDown(false);
                    LineFontProgress progress = downloadProgress.get(DownloadIdHelper.toLong(info.id));
                    if (progress != null) {
                        holder.blockView.setProgress(progress.getProgress());
                    }
                } else {
                    holder.blockView.showDown(true);
                    holder.blockView.getProgressView().setVisibility(View.GONE);
                }
            } else if (type == 101) {
                boolean isSelect = selectedPosition == position;
                holder.blockView.setSelect(isSelect);
            }
        }

    }

    //Item点击回调
    public class FontClickListener implements View.OnClickListener {
        public int position;
        public CircularProgressView progressView;
        public FontViewHolder holder;

        /**
         * Called from onBindViewHolder before the listener is attached, so onClick always acts on
         * the row as last bound.
         */
        public void bind(int position, CircularProgressView progressView, FontViewHolder holder) {
            this.position = position;
            this.progressView = progressView;
            this.holder = holder;
        }

        public FontClickListener() {

        }

        @Override
        public void onClick(View v) {
            // An undownloaded item downloads when VIP gating is off, the account is VIP, or
            // payStatus is not 2; otherwise the click goes to itemClickListener without a
            // download. A downloaded item is handed to the tag's EffectClickListener with this
            // position, which runs handleClick.
            if (!getItem(position).isdownloaded) {
                if (!VipConfig.INSTANCE.isEnabled() || CoreService.getInstance().getAccountModule().isVip() || getItem(position).payStatus != 2) {
                    pendingPosition = position;//记录点下的位置
                    startDownload(position, progressView, holder.blockView.getIvDown());
                } else {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, getItem(position));
                    }
                }
            } else {
                //直接点击
                EffectClickListener listener = (EffectClickListener) holder.itemView.getTag();
                listener.setPosition(position);
                listener.onClick(holder.itemView);
            }
        }
    }

    /**
     * 开始下载
     *
     * @param position     下标
     * @param progressView 进度条
     * @param view         下载按钮
     */
    public void startDownload(final int position, CircularProgressView progressView, View view) {
        // New downloads are ignored while 5 are already active.
        if (downloadProgress.size() < 5) {
            // A network state of 0 only shows a toast and starts nothing.
            if (CoreUtils.checkNetworkInfo(context) == 0) {
                TimeUtils.showToast(context, R.string.index_txt_tips18);
            } else {
                DownLoadUtils downloadUtils;  //下载器
                final TtfInfo ttf = getItem(position);
                // Skips a null item and any font whose id already has a download in flight, so
                // repeated taps do not start duplicates.
                if (ttf != null && downloadProgress.get(DownloadIdHelper.toLong(ttf.id)) == null) {
                    String fontpath;
                    // The target file is named after the font code under the font folder, with a
                    // .ttf extension when the URL contains ".ttf" and .otf otherwise.
                    if (ttf.url.contains(".ttf"))
                        fontpath = new File(PathUtils.getFontPath(), ttf.code + ".ttf").getAbsolutePath();
                    else fontpath = new File(PathUtils.getFontPath(), ttf.code + ".otf").getAbsolutePath();

                    downloadUtils = new DownLoadUtils(context, DownloadIdHelper.toLong(ttf.id), ttf.url, fontpath);

                    downloadUtils.setMethod(false);
                    downloadUtils.setConfig(0, 20, 500);
                    downloadUtils.DownFile(new IDownListener() {
                        @Override
                        public void onProgress(long id, int progress) {
                            // Updates with progress 0 and ids without an entry are ignored; the
                            // row is redrawn only when setProgress returns false.
                            if (progress > 0) {
                                LineFontProgress lineFontProgress = downloadProgress.get(id);
                                if (lineFontProgress != null) {
                                    downloadProgress.put(id, lineFontProgress);
                                    boolean scroll = lineFontProgress.setProgress(progress);
                                    if (!scroll) {
                                        //通知自己更新
                                        notifyProgressItemChanged(id);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailed(final long id, int error) {
                            TimeUtils.showToast(context, R.string.index_txt_error5);
                            downloadProgress.remove(id);
                            //通知自己刷新
                            notifyItemChanged(position, 100);
                            if (downloadProgress.size() == 0)
                                sendDownloadingBroadcast(false);
                        }

                        @Override
                        public void Finished(final long id, final String path) {
                            onDownloaded(ttf, position, id, path);
                            if (ttf.categoryId != 0 || ttf.fid != 0)
                                MaterialUseEvent.onEvent("font_download", String.valueOf(ttf.categoryId),
                                        String.valueOf(ttf.fid));

                        }

                        @Override
                        public void Canceled(long id) {
                            downloadProgress.remove(id);
                            notifyItemChanged(position, 100);
                            if (downloadProgress.size() == 0)
                                sendDownloadingBroadcast(false);
                        }

                    });
                    // The entry is registered after DownFile is called; onProgress ignores ids
                    // without an entry, so progress is shown only from this point. The button is
                    // hidden and the ring starts at 1 so the tap shows feedback at once.
                    downloadProgress.put(DownloadIdHelper.toLong(ttf.id), new LineFontProgress(position, 0, progressView));
                    view.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(1);
                    sendDownloadingBroadcast(true);
                }
            }
        }

    }

    /**
     * 下载结束
     */
    public final void onDownloaded(final TtfInfo ttf, final int position, final long id, final String local_path) {
        // When the file is missing, the item stays undownloaded and its progress entry is dropped.
        if (FileUtils.isExist(new File(local_path))) {
            // Marks the item downloaded, stores its path in the font module under its index, and
            // sends "action_ttf" with the row position only when this row is the one last tapped.
            try {
                ttf.local_path = local_path;
                ttf.isdownloaded = true;
                Intent intent = new Intent("action_ttf");
                CoreService.getInstance().getFontModule().updateFontPath(ttf.index, ttf.local_path);
                intent.putExtra("downloaded_item_position", position);
                if (position == pendingPosition) {
                    //当前位置为记录的点击位置 发送广播同步字体
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //设置下载完成
            downloadProgress.remove(id);
            //设置当前的选中
            if (pendingPosition == position) {
                // The finished row becomes the selection; setSelectedPosition9 redraws the whole
                // list only when the selection actually moves.
                setSelectedPosition9(position);
                selectedPosition = pendingPosition;
            } else {
                // Other finished rows only refresh their download state with payload 100, leaving
                // the selection untouched.
                notifyItemChanged(position, 100);
            }
        } else {
            downloadProgress.remove(id);
            notifyItemChanged(position, 100);
        }
        // Runs after every outcome, so "not downloading" is broadcast exactly when no entry
        // remains.
        if (downloadProgress.size() == 0)
            sendDownloadingBroadcast(false);

    }

    /**
     * Local broadcast with action "at least 1 downloading" and a boolean extra; true is sent on
     * each download start, false once downloadProgress is empty.
     */
    public final void sendDownloadingBroadcast(boolean isDownloading) {
        Intent intentD = new Intent("at least 1 downloading");
        intentD.putExtra("item_is_downloading", isDownloading);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentD);
    }

    /**
     * Changes the selection and redraws the whole list only when position differs; selecting the
     * current row does nothing.
     */
    public void setSelectedPosition9(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        public DataBlockView2 blockView;

        public FontViewHolder(View itemView) {
            super(itemView);
            blockView = itemView.findViewById(R.id.view_block);
        }
    }


    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textfont_data_layout, parent, false);
        EffectClickListener listener = new EffectClickListener() {

            @Override
            public void handleClick(View view) {
                // A position of -1 means none was set, so the click is dropped.
                if (position == -1)
                    return;
                // The "morettf" tile never becomes the selection; it is only reported to
                // itemClickListener.
                if (getItem(position).code.equals("morettf")) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, getItem(position));
                        setSelectedPosition9(selectedPosition);
                    }
                } else if (selectedPosition != position) {
                    // A paid item under VIP gating for a non-VIP account is reported without being
                    // selected. Otherwise the row is recorded as pending, selected and then
                    // reported. Tapping the already selected row does nothing.
                    if (VipConfig.INSTANCE.isEnabled() && !CoreService.getInstance().getAccountModule().isVip() && getItem(position).payStatus == 2) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position, getItem(position));
                        }
                    } else {
                        pendingPosition = position;//记录点下的位置
                        setSelectedPosition9(position);
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position, getItem(position));
                        }
                    }
                }
            }

            @Override
            public int getType() {
                return 0;
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        FontViewHolder holder = new FontViewHolder(view);
        // Forces each tile to a square of itemSize on both sides.
        holder.blockView.getLayoutParams().height = itemSize;
        holder.blockView.getLayoutParams().width = itemSize;
        return holder;
    }

    //通知进度变更
    public final void notifyProgressItemChanged(long id) {
        // Uses the row position stored in the progress entry to redraw only that row with payload
        // 100; ids without an entry are ignored.
        LineFontProgress lineFontProgress = downloadProgress.get(id);
        if (lineFontProgress != null) {
            notifyItemChanged(lineFontProgress.getPosition(), 100);
        }
    }
}
