package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import lib.editor.listener.EffectClickListener;
import lib.editor.utils.ImageLoader;
import lib.editor.utils.PathUtils;
import lib.editor.utils.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists animation presets with a cover and caption. The selected item also shows download
 * progress.
 */
public class AnimDataAdapter extends BaseRVAdapter<AnimDataAdapter.AnimViewHolder> {

    public int itemMargin = 0;
    public int selectedColor;
    public int unselectedColor;
    public Context context;
    public AnimDataAdapter(Context context) {
        // The first item starts out selected.
        selectedPosition = 0;
        this.context = context;
        Resources res = context.getResources();
        unselectedColor = res.getColor(R.color.transparent_white);
        selectedColor = res.getColor(R.color.main_orange);
    }

    public ArrayList<AnimInfo> animList = new ArrayList<>();
    /**
     * Drawn only on the selected item; every other item is always bound with 100.
     */
    public int progress = 100;
    public boolean gif = false;

    /**
     * Redraws only the checked state, progress and caption colour, without reloading the cover.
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

    public void setItems(ArrayList<AnimInfo> animInfo) {
        // New data always moves the selection back to the first item.
        selectedPosition = 0;
        animList.clear();
        if (null != animInfo && animInfo.size() > 0) {
            animList.addAll(animInfo);
        }
        notifyDataSetChanged();
    }


    /**
     * Returns null for any index outside the list instead of throwing.
     */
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
        ((EffectClickListener) holder.itemView.getTag()).setPosition(position);
        holder.imageView.setChecked(selectedPosition == position);
        AnimInfo anim = animList.get(position);
        if (null != anim) {
            holder.captionView.setText(anim.getName());
            if (!TextUtils.isEmpty(anim.getCover())) {
                // The first item's cover holds a drawable resource id as text, not a URL. If it
                // does not parse, the error is printed and no image is loaded.
                if (position == 0) {
                    try {
                        int resId = Integer.parseInt(anim.getCover());
                        ImageLoader.loadResource(context, holder.imageView, resId, 20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ImageLoader.loadUrl(context, holder.imageView, anim.getCover(), 20);
                }
            }
        }
        if (gif) {
            holder.imageView.setBackColor(Color.BLACK);
            holder.imageView.setGIF(true);
        }
        bindCheckState(holder, position);
    }

    /**
     * Partial bind. Both "check" and the row's own position as a string refresh only the check
     * state. Only the first payload is read and any other payload is ignored.
     */
    @Override
    public void onBindViewHolder(@NonNull AnimViewHolder holder, int position, List<Object> payloads) {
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
        final EffectClickListener clickListener = new EffectClickListener() {
            @Override
            public void onViewClick(View v) {
                // A row with a download still running ignores clicks.
                if (downloaders != null && downloaders.get(position) != null) {
                    return;
                }
                setSelected(position);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getItem(position));
                }
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        // Must run before the holder is built on the next line, because the AnimViewHolder
        // constructor reads itemMargin.
        itemMargin = TimeUtils.adaptSize(CoreUtils.dip2px(context, 64));
        return new AnimViewHolder(view);
    }

    public class AnimViewHolder extends RecyclerView.ViewHolder {
        public TextView captionView;
        public ExtRoundRectSimpleDraweeView imageView;

        public AnimViewHolder(View itemView) {
            super(itemView);
            captionView = (TextView) TimeUtils.findView(itemView, R.id.tvItemCaption);
            imageView = (ExtRoundRectSimpleDraweeView) TimeUtils.findView(itemView, R.id.ivItemImage);
            // Only a left margin is applied, and only once itemMargin is non-zero.
            if (itemMargin != 0) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                params.setMargins(itemMargin, 0, 0, 0);
                itemView.setLayoutParams(params);
            }
        }
    }


    /**
     * Running downloads keyed by item position. Created on the first download.
     */
    public SparseArray<DownLoadUtils> downloaders = null;

    /**
     * The cache file name is the MD5 of the URL, so the same URL always maps to the same file.
     */
    public final String getCachePath(String path) {
        return PathUtils.getBasePath() + "/" + MD5.getMD5(path);
    }

    /**
     * Does nothing unless at least one download is tracked. The map is cleared before cancelling,
     * so Canceled callbacks find nothing left to remove.
     */
    public void cancelDownloads() {
        if (downloaders != null && downloaders.size() > 0) {
            downloaders.clear();
            DownLoadUtils.forceCancelAll();
        }
    }

    /**
     * 确保参数合法 如果已经含有该任务 则不下载
     */
    public void startDownload(final int position) {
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
        // The download id is the item position. Every callback casts the id back to int to find
        // its row.
        DownLoadUtils downloader = new DownLoadUtils(context, position, ai.getInternetFile(),
                getCachePath(ai.getInternetFile()));
        downloader.DownFile(new IDownListener() {
            @Override
            public void Canceled(long id) {
                failDownload((int) id);
                if (downloaders != null) {
                    downloaders.remove((int) id);
                }
            }

            @Override
            public void Finished(long id, String downloadedPath) {
                // The entry is removed before unzipping, so the row accepts clicks again even if
                // the unzip fails.
                if (downloaders != null) {
                    downloaders.remove((int) id);
                }
                try {
                    // On IOException the item is not marked downloaded and the error is only
                    // printed.
                    FileUtils.unzip(downloadedPath, ai.getLocalFilePath());
                    int index = (int) id;
                    AnimInfo info = getItem(index);
                    if (info != null) {
                        info.setDownloaded(true);
                        markDownloaded(index);
                        // Reports the item as clicked only if the user still has this row
                        // selected.
                        if (selectedPosition == index) {
                            itemClickListener.onItemClick(index, info);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(long id, int err) {
                failDownload((int) id);
                if (err == -1) { // -1代表没有网络
                    TimeUtils.showToast(context, R.string.please_check_network);
                }
                if (downloaders != null) {
                    downloaders.remove((int) id);
                }
            }

            @Override
            public void onProgress(long id, int progress) {
                updateProgress((int) id, progress);
            }
        });
        // Registered after DownFile. The check above keeps a second download of the same position
        // from starting.
        downloaders.put(position, downloader);
    }

    /**
     * Selects the failed row with progress 0 and redraws every row.
     */
    public final void failDownload(int position) {
        selectedPosition = position;
        progress = 0;
        notifyDataSetChanged();

        TimeUtils.showToast(context, R.string.please_check_network);
    }

    public final void updateProgress(int position, int progress) {
        selectedPosition = position;
        this.progress = progress;
        // The payload is the position as text, which the partial bind accepts, so only that row's
        // check state is redrawn.
        notifyItemRangeChanged(position, 1, "" + position);
    }

    /**
     * Progress 100 shows the selected row as fully loaded.
     */
    public final void markDownloaded(int position) {
        selectedPosition = position;
        this.progress = 100;
        notifyDataSetChanged();
    }


    public void setSelected(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Selects the first item whose name matches. Nothing changes if no name matches or that item
     * is already selected.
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
