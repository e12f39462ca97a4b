/*
 * Shows subtitle style tiles in a RecyclerView and either selects a style or downloads it,
 * depending on whether it is already on the device. A tap on a tile goes to ItemClickListener. For
 * a downloaded style it runs the EffectClickListener stored as the row view's tag, which moves the
 * selection and tells itemClickListener. For any other style it calls startDownload. While a
 * download runs, its state sits in progressMap, and partial rebinds with payload 100 read from it.
 * A finished zip is unpacked and its config loaded, the core style module gets the local path, and
 * local broadcasts report success and whether any download is still running.
 */
package com.pelvovik.fragment.subtitle.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.module.CoreService;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.LineFontProgress;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.CircularProgressView;
import com.pelvovik.ui.widgets.DataBlockView2;
import com.pelvovik.utils.CommonStyleUtils;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import app.core.data.helper.DownloadIdHelper;
import app.ui.util.DensityUtils;
import app.editor.listener.EffectClickListener;
import app.editor.util.PathUtils;
import app.editor.util.TimeUtils;
import app.editor.util.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextStyleDataAdapter extends BaseRVAdapter<TextStyleDataAdapter.StyleViewHolder> {
    public ArrayList<StyleInfo> styles = new ArrayList<>();
    public Context context;
    /**
     * Keyed by DownloadIdHelper.getDownloadId(pid), with one entry per running download;
     * startDownload only adds an entry while there are fewer than 5, so at most 5 run at once.
     */
    public HashMap<Long, LineFontProgress> progressMap = new HashMap<>();
    /**
     * Last row tapped, for selection or for download; onDownloadFinished broadcasts success and
     * auto-selects only when the finished row equals this value.
     */
    public int clickedPosition;

    public int itemSize;

    public TextStyleDataAdapter(Context context) {
        super();
        selectedPosition = 0;
        this.context = context;
        // Tiles share the screen width minus 18dp across 4 columns, using integer division; if the
        // width is 1080px and dpToPx(18) is 54, then (1080 - 54) / 4 = 256px.
        itemSize = (DensityUtils.getScreenWidth() - DensityUtils.dpToPx(18.0f)) / 4;
        ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams(this.context, "style_cache_dir");
        imageCacheParams.setMemCacheSizePercent(0.05f);
        imageCacheParams.setFormat(Bitmap.CompressFormat.PNG);
    }

    @Override
    @NonNull
    public StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textstyle_data_layout, parent, false);
        // Created once per view holder and kept as the view's tag, so ItemClickListener can reuse
        // it for downloaded styles after setting its position.
        EffectClickListener listener = new EffectClickListener() {
            @Override
            public int getClickInterval() {
                return 0;
            }

            @Override
            public void onSingleClick(View v) {
                // position is the listener's own field, set by ItemClickListener through
                // setPosition before it calls onClick; a click is dropped while it is -1.
                if (position == -1) {
                    return;
                }
                // Tapping the row that is already selected does nothing, so itemClickListener
                // fires only when the selection actually changes.
                if (selectedPosition != position) {
                    clickedPosition = position;
                    setSelectedPosition11(position);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, getStyleAt(position));
                    }
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        StyleViewHolder styleViewHolder = new StyleViewHolder(view);
        // Width and height are both itemSize, so every tile is a square a quarter of the usable
        // width wide.
        styleViewHolder.blockView.getLayoutParams().height = itemSize;
        styleViewHolder.blockView.getLayoutParams().width = itemSize;
        return styleViewHolder;
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    /**
     * With update true the list is replaced and the selection moves to index; with false the new
     * styles are appended and the selection stays. Null or empty input still triggers a full
     * refresh.
     */
    public void updateStyles(ArrayList<StyleInfo> styles, int index, boolean update) {
        if (update) {
            selectedPosition = index;
            this.styles.clear();
        }
        if (styles != null && styles.size() > 0) {
            this.styles.addAll(styles);
        }
        notifyDataSetChanged();
    }

    public ArrayList<StyleInfo> getStyles() {
        return styles;
    }

    public StyleInfo getStyleAt(int position) {
        if (position < 0 || position >= styles.size())
            return null;
        return styles.get(position);
    }

    /**
     * When no pid matches, this returns 0, which cannot be told apart from a match on the first
     * row.
     */
    public int findPositionByPid(int pid) {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            StyleInfo styleInfo = getStyleAt(i);
            if (styleInfo.pid == pid) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final StyleViewHolder holder, int position) {
        // A fresh listener is built on every bind and captures the position at bind time, so rows
        // that shift without a rebind keep their old position.
        ItemClickListener listener = new ItemClickListener();
        listener.bind(position, holder.getBlockView().getProgressView(), holder);
        holder.getBlockView().setOnClickListener(listener);
        holder.getBlockView().setSelect(selectedPosition == position);
        final StyleInfo info = styles.get(position);
        if (info != null) {
            // Rows with pid 0 show a fixed 25dp local drawable tinted with color t2 instead of an
            // icon loaded from info.icon.
            if (info.pid == 0) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.getBlockView().getIvIcon().getLayoutParams();
                params.width = DensityUtils.dpToPx(25.0f);
                params.height = DensityUtils.dpToPx(25.0f);
                Drawable boxDrawable = AppCompatResources.getDrawable(context, R.drawable.svg_editor_disable2);
                Drawable wrappedDrawable = DrawableCompat.wrap(boxDrawable);
                // mutate() gives this drawable its own state, so the tint does not change other
                // users of the same resource.
                wrappedDrawable.mutate();
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.t2));
                holder.getBlockView().getIvIcon().setImageDrawable(boxDrawable);
            } else {
                ImageLoader.loadImage(context, holder.getBlockView().getIvIcon(), info.icon);
            }
            // There are three states. A downloaded style hides both the download badge and the
            // progress view. A style with a progressMap entry shows its progress. Any other style
            // shows the badge.
            if (info.isdownloaded) {
                holder.getBlockView().showDown(false);
                holder.getBlockView().getProgressView().setVisibility(View.GONE);
            } else {
                if (progressMap.get(DownloadIdHelper.getDownloadId(info.pid)) != null) {
                    LineFontProgress fontProgress = progressMap.get(DownloadIdHelper.getDownloadId(info.pid));
                    if (fontProgress != null) {
                        holder.getBlockView().showDown(false);
                        holder.getBlockView().setProgress(fontProgress.getProgress());
                    }
                } else {
                    holder.getBlockView().showDown(true);
                    holder.getBlockView().getProgressView().setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StyleViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind. Otherwise only the first payload is read and
        // cast to int, so payloads must be the Integer codes passed to notifyItemChanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int payload = (int) payloads.get(0);
            StyleInfo info = styles.get(position);
            // 100: download progress changed, 101: selection changed
            switch (payload) {
                case 100:
                    // When the entry is gone because the download was cancelled, failed or
                    // finished, the tile goes back to the download badge and the progress view is
                    // hidden.
                    if (progressMap.get(DownloadIdHelper.getDownloadId(info.pid)) != null) {
                        holder.getBlockView().showDown(false);
                        LineFontProgress fontProgress = progressMap.get(DownloadIdHelper.getDownloadId(info.pid));
                        if (fontProgress != null) {
                            holder.getBlockView().setProgress(fontProgress.getProgress());
                        }
                    } else {
                        holder.getBlockView().showDown(true);
                        holder.getBlockView().getProgressView().setVisibility(View.GONE);
                    }
                    break;
                case 101:
                    holder.getBlockView().setSelect(selectedPosition == position);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles taps on the block view inside each row, not on the row root, which carries the
     * EffectClickListener instead.
     */
    public class ItemClickListener implements View.OnClickListener {
        public int position;
        public CircularProgressView progressView;
        public StyleViewHolder holder;

        public void bind(int position, CircularProgressView progressView, StyleViewHolder holder) {
            this.position = position;
            this.progressView = progressView;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Downloaded styles go through the same selection path as a tap on the row root, with
            // this row's position set first; other styles start a download and are remembered as
            // the last tapped row.
            if (getStyleAt(position).isdownloaded) {
                EffectClickListener clickListener = (EffectClickListener) holder.itemView.getTag();
                clickListener.setPosition(position);
                clickListener.onClick(holder.itemView);
            } else {
                clickedPosition = position;
                startDownload(position, progressView, holder.getBlockView().getIvDown());
            }

        }
    }

    public class StyleViewHolder extends RecyclerView.ViewHolder {
        public DataBlockView2 blockView;

        public StyleViewHolder(View itemView) {
            super(itemView);
            blockView = (DataBlockView2) itemView.findViewById(R.id.view_block);
        }

        public DataBlockView2 getBlockView() {
            return blockView;
        }
    }

    public void startDownload(final int position, CircularProgressView progressView, View downView) {
        // No download starts, and nothing is shown, while 5 are running. With no network only a
        // toast appears, and a style that already has an entry is not started twice.
        if (progressMap.size() < 5) {
            if (CoreUtils.checkNetworkInfo(context) == 0) {
                TimeUtils.showToast(context, R.string.index_txt_tips18);
            } else {
                final StyleInfo models = getStyleAt(position);
                if (models != null && progressMap.get(DownloadIdHelper.getDownloadId(models.pid)) == null) {
                    AgentEvent.report("bubble_download");
                    // The temp zip is named from the MD5 of the caption, which also serves as the
                    // download source passed to DownLoadUtils.
                    String dst = PathUtils.getTempFilePath("temp_" + MD5.getMD5(models.caption), "zip");
                    DownLoadUtils downLoadUtils;

                    downLoadUtils = new DownLoadUtils(context, DownloadIdHelper.getDownloadId(models.pid), models.caption, dst);
                    downLoadUtils.setMethod(false);
                    downLoadUtils.setConfig(0L, 20, 500);
                    downLoadUtils.DownFile(new IDownListener() {
                        @Override
                        public void Canceled(long oid) {
                            // Cancel and failure handling match: drop the entry, rebind the row
                            // with payload 100 so the download badge returns, and announce idle
                            // once no downloads remain.
                            progressMap.remove(oid);
                            notifyItemChanged(position, 100);
                            if (progressMap.size() == 0) {
                                sendDownloadingState(false);
                            }
                        }

                        @Override
                        public void Finished(long fileid, String filePath) {
                            AgentEvent.report("bubble_download_success");
                            onDownloadFinished(models, position, fileid, filePath);
                        }

                        @Override
                        public void onFailed(long fileid, int code) {
                            AgentEvent.report("bubble_download_faild");
                            TimeUtils.showToast(context, R.string.index_txt_error5);
                            progressMap.remove(fileid);
                            notifyItemChanged(position, 100);
                            if (progressMap.size() == 0) {
                                sendDownloadingState(false);
                            }
                        }

                        @Override
                        public void onProgress(long oid, int progress) {
                            // Progress for an id with no entry in progressMap is ignored. The row
                            // is rebound, at the position stored in the entry, only when
                            // LineFontProgress.setProgress returns false.
                            LineFontProgress progressManager = progressMap.get(oid);
                            if (progressManager != null) {
                                progressMap.put(oid, progressManager);
                                if (!progressManager.setProgress(progress)) {
                                    notifyProgressItem(oid);
                                }
                            }
                        }
                    });
                    // The entry is added after DownFile is called; onProgress ignores any id that
                    // is not yet in the map.
                    progressMap.put(DownloadIdHelper.getDownloadId(models.pid), new LineFontProgress(position, 0, progressView));
                    downView.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    // Setting progress to 1 makes the ring show movement right away, before the
                    // first progress callback arrives.
                    progressView.setProgress(1);
                    // Sent on every start, even when downloads are already running; listeners see
                    // true as long as one is active.
                    sendDownloadingState(true);
                }
            }
        }
    }

    /**
     * Any real change rebinds the whole list, because both the old and the new selected rows need
     * redrawing.
     */
    public void setSelectedPosition11(int index) {
        if (index != selectedPosition) {
            selectedPosition = index;
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the position stored in the progress entry, so the row refreshed is the one that started
     * the download.
     */
    public final void notifyProgressItem(long key) {
        LineFontProgress progressManager = progressMap.get(key);
        if (progressManager != null) {
            notifyItemChanged(progressManager.getPosition(), 100);
        }
    }

    /**
     * Unpacks the zip into a folder under the style directory named after filePath.hashCode(); a
     * hash of -12345 gives the folder "-12345". The folder holding config.json becomes the style's
     * local path, and the temp zip is deleted only after unpacking and config loading succeed.
     */
    public final void onDownloadFinished(StyleInfo styleInfo, int position, long key, String filePath) {
        File file = new File(filePath);
        if (FileUtils.isExist(file)) {
            try {
                File dstDir = new File(PathUtils.getStyleDir(), String.valueOf(filePath.hashCode()));
                String mSrcFilePath = dstDir.getAbsolutePath();
                String zipFilePath = FileUtils.unzip(file.getAbsolutePath(), mSrcFilePath);
                if (!TextUtils.isEmpty(zipFilePath)) {
                    File targetFile = new File(zipFilePath, "config.json");
                    File parentFile = targetFile.getParentFile();
                    styleInfo.mlocalpath = parentFile.getPath();
                    CommonStyleUtils.loadConfig(targetFile, styleInfo);
                    styleInfo.isdownloaded = true;
                    file.delete();
                    Intent mIntent = new Intent("Caption_download_success");
                    // The new local path is saved through the core style module under
                    // styleInfo.index, so the download is kept beyond this adapter's list.
                    CoreService.getInstance().getStyleModule().updateLocalPath(styleInfo.index, styleInfo.mlocalpath);
                    mIntent.putExtra("downloaded_item_position", position);
                    // The success broadcast is sent only for the row the user last tapped, so an
                    // earlier background download does not trigger it.
                    if (position == clickedPosition) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
                TimeUtils.showToast(context, R.string.index_txt_error5);
            }
            // The entry is removed even after an IOException, so a failed unpack shows the
            // download badge again on the next rebind.
            progressMap.remove(key);
            // A finished and unpacked download on the last tapped row also selects it. Other rows
            // only get a progress refresh.
            if (clickedPosition == position && styleInfo.isdownloaded) {
                setSelectedPosition11(position);
                selectedPosition = clickedPosition;
            } else {
                notifyItemChanged(position, 100);
            }
        }
        // Runs whether or not the file existed, so listeners hear false once the last running
        // download is gone.
        if (progressMap.size() == 0) {
            sendDownloadingState(false);
        }
    }

    public final void sendDownloadingState(boolean isDownloading) {
        // The action string is used as it stands, and receivers must register for exactly this
        // text.
        Intent downloadIntent = new Intent("at least 1 downloading");
        downloadIntent.putExtra("item_is_downloading", isDownloading);
        LocalBroadcastManager.getInstance(context).sendBroadcast(downloadIntent);
    }
}
