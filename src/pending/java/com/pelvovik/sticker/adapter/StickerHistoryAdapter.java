/*
 * Shows a grid of sticker history entries, each a square cell sized from the screen width, with a
 * highlighted border on the selected row and a paid badge on some entries. setStyles copies the
 * list and clears the selection. onBindViewHolder picks an icon source from the entry's category
 * and from whether the row is selected. A click on the icon is passed to the EffectClickListener
 * kept in the row's tag; its handleClick moves the selection through updateSelection and reports
 * the chosen StyleInfo to itemListener. selectedPosition and itemListener are inherited from
 * BaseRVAdapter and are shared by binding and click handling.
 */
package com.pelvovik.sticker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.ExtRoundRectView;
import com.alvaza.base.cache.ImageCache;

import core.common.utils.DensityUtils;
import core.common.utils.FileHelper;
import core.editor.listener.EffectClickListener;
import core.editor.helper.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/**
 * 表情历史记录选择
 */

public class StickerHistoryAdapter extends BaseRVAdapter<StickerHistoryAdapter.StickerHistoryViewHolder> {
    /**
     * The adapter's own list of entries; setStyles refills it instead of keeping the caller's
     * list.
     */
    private ArrayList<StyleInfo> styles = new ArrayList<>();
    private Context context;
    private int itemSize;
    private int selectedIndex;

    public StickerHistoryAdapter(Context context) {
        selectedPosition = 0;
        this.context = context;
        // Side of each square cell: a quarter of the screen width left after five 6dp gaps. For
        // example, a 1080px screen at density 3 gives (1080 - 18*5) / 4 = 247px after integer
        // division.
        itemSize = (DensityUtils.getScreenWidth() - DensityUtils.dpToPx(6.0f) * 5) / 4;
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this.context, "style_cache_dir");
        cacheParams.setMemCacheSizePercent(0.05f);
        cacheParams.setFormat(Bitmap.CompressFormat.PNG);
    }

    public void setStyles(ArrayList<StyleInfo> styles) {
        // A new data set starts with nothing highlighted, unlike the constructor, which selects
        // position 0.
        selectedPosition = -1;
        this.styles.clear();
        // Null or empty input leaves the adapter empty instead of failing.
        if (styles != null && styles.size() > 0) {
            this.styles.addAll(styles);
        }
        notifyDataSetChanged();
    }

    public ArrayList<StyleInfo> getStyles() {
        return styles;
    }

    public StyleInfo getStyle(int position) {
        // Out-of-range positions, including -1, return null instead of throwing.
        if (position >= 0 && position < styles.size()) {
            return styles.get(position);
        } else
            return null;
    }

    /**
     * Scans the rows in order and returns the first position whose pid matches, or -1 when none
     * does.
     */
    public int indexOfPid(int pid) {
        int index = -1;
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            StyleInfo info = getStyle(i);
            if (info.pid == pid) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StickerHistoryViewHolder holder, final int position) {
        // The border state is set on every bind because holders are recycled between rows.
        holder.border.setChecked(selectedPosition == position);
        StyleInfo info = styles.get(position);
        if (info != null) {
            String iconpath = info.icon;
            // The badge is hidden first so a recycled holder never keeps one from an earlier row;
            // only the last branch can show it.
            holder.vipIcon.setVisibility(View.GONE);
            if ("10000".equals(info.category)) {
                // For the selected, downloaded entry the local icon file is preferred, then
                // mlocalpath, and only then a load by the icon path.
                if (info.isdownloaded && position == selectedPosition) {
                    if (FileHelper.exists(info.icon)) {
                        holder.icon.setImageURI(Uri.fromFile(new File(info.icon)));
                    } else if (FileHelper.exists(info.mlocalpath)) {
                        holder.icon.setImageURI(Uri.fromFile(new File(info.mlocalpath)));
                    } else {
                        ImageLoader.load(context, holder.icon, info.icon);
                    }
                } else {
                    i.e.a.c.v(context).b().J0(info.icon).B0(holder.icon);
                }
            } else if ("10001".equals(info.category)) {
                // Category 10001 icons are shown only when the icon path exists as a file;
                // otherwise the view keeps whatever image it had.
                if (new File(iconpath).exists()) {
                    ImageShow.getInstance().displayImage(context, iconpath, holder.icon);
                }
            } else {
                holder.vipIcon.setVisibility(info.getPayStatus() == 2 ? View.VISIBLE : View.GONE);
                // The selected, downloaded entry shows its icon; other rows use staticIcon when it
                // is set.
                if (info.isdownloaded && position == selectedPosition) {
                    ImageLoader.load(context,holder.icon, info.icon);
                } else if (!TextUtils.isEmpty(info.staticIcon)) {
                    ImageLoader.load(context,holder.icon, info.staticIcon);
                } else {
                    i.e.a.c.v(context).b().J0(info.icon).B0(holder.icon);
                }
            }
        }

        // The icon handles its own clicks, so they would not reach itemView. This passes them to
        // the row's listener with the position captured at bind time.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EffectClickListener listener = (EffectClickListener) holder.itemView.getTag();
                listener.setPosition(position);
                listener.onClick(holder.itemView);
            }
        });
    }

    @NonNull
    @Override
    public StickerHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_history_layout, parent, false);
        StickerHistoryViewHolder holder = new StickerHistoryViewHolder(view);
        // Cells are made square at itemSize before the holder is returned.
        holder.border.getLayoutParams().height = itemSize;
        holder.border.getLayoutParams().width = itemSize;
        EffectClickListener listener = createClickListener();
        view.setOnClickListener(listener);
        // The tag holds the listener so onBindViewHolder can reach it for this row.
        view.setTag(listener);
        return holder;
    }

    public final EffectClickListener createClickListener() {
        return new EffectClickListener() {

            @Override
            public int getType() {
                return 0;
            }

            @Override
            public void handleClick(View v) {
                // A position of -1 is ignored, and so is a click on the row that is already
                // selected, so itemListener fires only when the selection changes.
                if (position == -1) {
                    return;
                }
                if (selectedPosition != position) {
                    selectedIndex = position;
                    updateSelection(position);
                    if (itemListener != null) {
                        itemListener.onItemClick(position, getStyle(position));
                    }
                }
            }
        };
    }

    public void updateSelection(int position) {
        if (position != selectedPosition) {
            int temp = selectedPosition;
            selectedPosition = position;
            // The old row and the new row are both rebound with payload 101, so only those two
            // cells redraw.
            notifyItemChanged(temp, 101);
            notifyItemChanged(selectedPosition, 101);
        }
    }

    public class StickerHistoryViewHolder extends RecyclerView.ViewHolder {
        private ExtRoundRectView border;
        private GifImageView icon;
        private ImageView vipIcon;

        public StickerHistoryViewHolder(View itemView) {
            super(itemView);
            border = itemView.findViewById(R.id.item_border);
            icon = itemView.findViewById(R.id.icon);
            vipIcon=itemView.findViewById(R.id.iv_vip);
        }
    }

}
