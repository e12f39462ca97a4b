/*
 * Shows a list of selectable animation items with cover images and captions, and downloads an
 * item's archive on request, unpacking it to the item's local path. Selection and download share
 * state: selectedPosition marks the highlighted row, and progress is the percentage drawn only on
 * that row. Downloads are kept in a SparseArray keyed by row position, and a row with an entry
 * ignores clicks. Network callbacks are posted to the main thread, where they update progress,
 * mark the item downloaded or failed, and remove the entry.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.core.utils.Unzip;
import com.cylerix.model.AnimInfo;
import com.cylerix.view.ExtRoundRectSimpleDraweeView;

import app.download.OkHttpToolkit;
import app.editor.host.IndexedClickListener;
import app.editor.log.DisplayUtil;
import app.editor.log.Md5Utils2;
import app.media.EditorUtils;
import app.media.ImageLoader3;
import app.media.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AnimDataAdapter extends BaseRVAdapter<AnimDataAdapter.AnimViewHolder> {

    public int itemMargin = 0;
    public int selectedColor;
    public int unselectedColor;
    public Context context;
    /**
     * Field initializers declared below still run before this body, so animList and progress are
     * set by the time it runs.
     */
    public AnimDataAdapter(Context context) {
        selectedPosition = 0;
        this.context = context;
        Resources res = context.getResources();
        unselectedColor = res.getColor(R.color.transparent_white);
        selectedColor = res.getColor(R.color.main_orange);
    }

    public ArrayList<AnimInfo> animList = new ArrayList<>();
    /**
     * Percentage from 0 to 100, drawn on the selected row only; bindCheckState gives every other
     * row 100.
     */
    public int progress = 100;
    public boolean gif = false;

    /**
     * Redraws only the selection look, so the payload bind can refresh a row without reloading its
     * cover.
     */
    public final void bindCheckState(final AnimViewHolder holder, final int position) {
        if (position == selectedPosition) {
            holder.imageView.setProgress(progress);
            holder.imageView.setChecked(true);
            holder.captionView.setTextColor(selectedColor);
        } else {
            holder.imageView.setProgress(100);
            holder.imageView.setChecked(false);
            holder.captionView.setTextColor(unselectedColor);
        }
    }

    /**
     * Selection goes back to the first row because old positions mean nothing in the new list;
     * null or empty input leaves the list empty.
     */
    public void setItems(ArrayList<AnimInfo> animInfo) {
        selectedPosition = 0;
        animList.clear();
        if (null != animInfo && animInfo.size() > 0) {
            animList.addAll(animInfo);
        }
        notifyDataSetChanged();
    }


    public AnimInfo getItem(int position) {
        if (position >= 0 && position < animList.size()) {
            return animList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return animList.size();
    }

    @Override
    public void onBindViewHolder(final AnimViewHolder holder, final int position) {
        ((IndexedClickListener) holder.itemView.getTag()).setIndex(position);
        holder.imageView.setChecked(selectedPosition == position);
        AnimInfo anim = animList.get(position);
        if (null != anim) {
            holder.captionView.setText(anim.getName());
            if (!TextUtils.isEmpty(anim.getCover())) {
                // Row 0's cover holds a resource id as text; if it does not parse, the exception
                // is printed and no image is loaded.
                if (position == 0) {
                    try {
                        int resId = Integer.parseInt(anim.getCover());
                        ImageLoader3.loadImageRounded(context, holder.imageView, resId, 20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ImageLoader3.loadImageWithRadius(context, holder.imageView, anim.getCover(), 20);
                }
            }
        }
        if (gif) {
            holder.imageView.setBackColor(Color.BLACK);
            holder.imageView.setGIF(true);
        }
        // Runs last, so its check state and progress override the setChecked call above.
        bindCheckState(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull AnimViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind through the two-argument method. Only the first
        // payload is read. "check", or the row's own index as text as sent by updateProgress (row
        // 3 receives "3"), redraws just the check state, and anything else changes nothing.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            String payload = (String) payloads.get(0);
            if ("check".equals(payload)) {
                bindCheckState(holder, position);
            } else if (String.valueOf(position).equals(payload)) {
                bindCheckState(holder, position);
            }
        }
    }

    @NonNull
    @Override
    public AnimViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anim, parent, false);
        final IndexedClickListener clickListener = new IndexedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // A row with a registered download ignores clicks until its callback removes the
                // entry.
                if (downloaders != null && downloaders.get(index) != null) {
                    return;
                }
                setSelected(index);
                if (listener != null) {
                    listener.onItemChanged(index, getItem(index));
                }
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        // Must be set before the holder is built, because the holder's constructor reads
        // itemMargin for the left margin; a value of 0 leaves the layout params untouched.
        itemMargin = EditorUtils.calcColumnWidth(DisplayUtil.dpToPx(64));
        return new AnimViewHolder(view);
    }

    public class AnimViewHolder extends RecyclerView.ViewHolder {
        public TextView captionView;
        public ExtRoundRectSimpleDraweeView imageView;

        public AnimViewHolder(View itemView) {
            super(itemView);
            captionView = (TextView) EditorUtils.findView(itemView, R.id.tvItemCaption);
            imageView = (ExtRoundRectSimpleDraweeView) EditorUtils.findView(itemView, R.id.ivItemImage);
            if (itemMargin != 0) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                params.setMargins(itemMargin, 0, 0, 0);
                itemView.setLayoutParams(params);
            }
        }
    }


    /**
     * Running downloads keyed by row position; null until the first startDownload.
     */
    public SparseArray<OkHttpToolkit.DownloadRequest> downloaders = null;

    /**
     * The file name is the MD5 of the URL, so the same URL always maps to the same cache file
     * under the base path.
     */
    public final String getCachePath(String path) {
        return PathUtils.getBasePath() + "/" + Md5Utils2.md5String(path);
    }

    public void cancelDownloads() {
        // The copy lets the array be emptied before cancelling, so a later callback's remove finds
        // nothing and those rows take clicks again at once.
        if (downloaders != null && downloaders.size() > 0) {
            SparseArray<OkHttpToolkit.DownloadRequest> running = downloaders.clone();
            downloaders.clear();
            for (int i = 0; i < running.size(); i++) {
                OkHttpToolkit.cancel(running.valueAt(i).taskId);
            }
        }
    }

    /**
     * 确保参数合法 如果已经含有该任务 则不下载
     */
    public void startDownload(final int position) {
        // Returns early without a context, when the row already has a download, or when the
        // position is outside the list.
        if (context == null) {
            return;
        }
        if (downloaders == null) {
            downloaders = new SparseArray<>();
        }
        if (downloaders.get(position) != null) {
            return;
        }

        final AnimInfo ai = getItem(position);
        if (ai == null) return;
        // The download id is the item position. Every callback reads the id back as int to find
        // its row, on the main thread.
        OkHttpToolkit.DownloadRequest downloader = new OkHttpToolkit.DownloadRequest();
        downloader.url = ai.getInternetFile();
        downloader.target = new File(getCachePath(ai.getInternetFile()));
        downloader.taskId = String.valueOf(position);
        final Handler main = new Handler(Looper.getMainLooper());
        OkHttpToolkit.download(downloader, new OkHttpToolkit.SimpleDownloadListener() {
            @Override
            public void onFinished(OkHttpToolkit.DownloadRequest request, boolean success, Throwable error, boolean cancelled) {
                main.post(() -> {
                    int id = Integer.parseInt(request.taskId);
                    if (success) {
                        Finished(id, request.target.getPath());
                    } else {
                        // A cancelled and a failed download both mark the row failed.
                        failDownload(id);
                        if (downloaders != null) {
                            downloaders.remove(id);
                        }
                    }
                });
            }

            // Runs on the main thread through the post above. The entry is removed first, so the
            // row takes clicks again even if unzipping fails. A failed unzip is printed, and the
            // item stays not downloaded. The item is looked up again by id, and if the list no
            // longer has that index, nothing is marked.
            public void Finished(int id, String downloadedPath) {
                if (downloaders != null) {
                    downloaders.remove(id);
                }
                try {
                    Unzip.unzipFile(new File(downloadedPath), ai.getLocalFilePath(), false);
                    AnimInfo info = getItem(id);
                    if (info != null) {
                        info.setDownloaded(true);
                        markDownloaded(id);
                        // The listener hears of the finished item only if that row is still the
                        // selected one.
                        if (selectedPosition == id) {
                            listener.onItemChanged(id, info);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(OkHttpToolkit.DownloadRequest request, long total, long resumeSize, long done) {
                // Computed in long, so done 512 of total 2048 gives 25; Math.max keeps a total of
                // 0 from dividing by zero.
                main.post(() -> updateProgress(Integer.parseInt(request.taskId), (int) (done * 100 / Math.max(1, total))));
            }
        });
        // Registered after the download starts; its callbacks run later on the main thread. The
        // check above keeps a second download of the same position from starting.
        downloaders.put(position, downloader);
    }

    /**
     * Moves the selection to the failed row with progress 0 and redraws every row before showing
     * the network message.
     */
    public final void failDownload(int position) {
        selectedPosition = position;
        progress = 0;
        notifyDataSetChanged();

        EditorUtils.showMessage(context, R.string.please_check_network);
    }

    /**
     * Selects the downloading row and redraws only it, with its index as the payload the
     * three-argument bind matches.
     */
    public final void updateProgress(int position, int progress) {
        selectedPosition = position;
        this.progress = progress;
        notifyItemRangeChanged(position, 1, "" + position);
    }

    public final void markDownloaded(int position) {
        selectedPosition = position;
        this.progress = 100;
        notifyDataSetChanged();
    }


    /**
     * Choosing the row already selected does nothing and fires no refresh.
     */
    public void setSelected(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Selects the first item whose name equals the given one; an empty name or no match leaves the
     * selection as it is.
     */
    public void selectByName(String name){
        if(TextUtils.isEmpty(name)) return;

        for(int i = 0 ; i < animList.size() ; i++){
            if(name.equals(animList.get(i).getName()))
            {
                if(i != selectedPosition){
                    selectedPosition = i;
                    notifyDataSetChanged();
                }
                break;
            }
        }
    }

}
