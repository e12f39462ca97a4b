/*
 * Shows flower-text styles as square tiles, four per row. The id-0 entry is drawn as a tinted
 * disable icon, and every other entry as a remote icon with a VIP badge when it needs payment.
 * Tile taps go through FunnyWordClickListener to the EffectClickListener kept as the item view's
 * tag. Its handleClick selects the item and notifies itemClickListener, or, for paid items under
 * VIP gating with a non-VIP account, only notifies. Selection is held in selectedPosition, and
 * changing it redraws the whole list.
 */
package com.pelvovik.fragment.subtitle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.core.module.CoreService;
import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.FlowerTextInfo;
import com.pelvovik.ui.widgets.DataBlockView2;
import com.alvaza.base.cache.ImageCache;

import app.core.common.vip.VipConfig;
import app.editor.listener.EffectClickListener;
import app.ui.util.DensityUtils;

import java.util.ArrayList;

public class TextFunnyWordDataAdapter extends BaseRVAdapter<TextFunnyWordDataAdapter.FunnyWordViewHolder> {

    public Context context;
    public int itemSize;
    public ArrayList<FlowerTextInfo> funnyWordList = new ArrayList<>();

    public TextFunnyWordDataAdapter(Context context) {
        selectedPosition = 0;
        this.context = context;
        // Same tile sizing as the font list: screen width minus 18dp, divided by 4 with integer
        // division.
        itemSize = (DensityUtils.getScreenWidth() - DensityUtils.dip2px(18)) / 4;
        ImageCache.ImageCacheParams cacheParams;
        // 初始化缓存
        cacheParams = new ImageCache.ImageCacheParams(this.context, "style_cache_dir");
        cacheParams.setMemCacheSizePercent(0.05f); // 设置缓存为内存的0.05
        cacheParams.setFormat(Bitmap.CompressFormat.PNG);
    }

    /**
     * With isClear the list is replaced and the selection set to position; otherwise items are
     * appended. A full redraw follows even for null or empty data.
     */
    public void setData(ArrayList<FlowerTextInfo> data, int position, boolean isClear) {
        if (isClear) {
            selectedPosition = position;
            funnyWordList.clear();
        }
        if (data != null && data.size() > 0) {
            funnyWordList.addAll(data);

        }
        notifyDataSetChanged();
    }

    public ArrayList<FlowerTextInfo> getWordList() {
        return funnyWordList;
    }

    public FlowerTextInfo getItem(int position) {
        return position >= 0 && position < funnyWordList.size() ? funnyWordList.get(position) : null;
    }

    /**
     * Returns 0 when no item matches, which is the same result as a match on the first item.
     */
    public int findPositionById(int id) {
        int position = 0;
        for (int i = 0, j = getItemCount(); i < j; i++) {
            if (getItem(i).getId() == id) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public int getItemCount() {
        return funnyWordList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FunnyWordViewHolder holder, int position) {
        // Rebuilt on every bind so the listener always holds the row's current position and
        // holder.
        FunnyWordClickListener listener = new FunnyWordClickListener();
        listener.bind(position, holder);
        holder.blockView.setOnClickListener(listener);
        holder.blockView.setSelect(selectedPosition == position);
        FlowerTextInfo info = funnyWordList.get(position);
        if (info != null) {
            holder.blockView.showDown(false);
            holder.blockView.showIcon(true);
            // The id-0 entry gets a fixed 25dp icon; the drawable is mutated before tinting so the
            // tint does not spread to other uses of the same resource.
            if (info.getId() == 0) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.blockView.getIvIcon().getLayoutParams();
                lp.width = DensityUtils.dip2px(25);
                lp.height = DensityUtils.dip2px(25);
                Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.svg_editor_disable2);
                Drawable wrapped = DrawableCompat.wrap(drawable);
                wrapped.mutate();
                DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, R.color.t2));
                holder.blockView.getIvIcon().setImageDrawable(wrapped);
            } else {
                // Restores the icon size captured from the layout at holder creation, undoing the
                // 25dp size a recycled holder may still carry from the id-0 entry.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.blockView.getIvIcon().getLayoutParams();
                lp.width = holder.iconWidth;
                lp.height = holder.iconHeight;
                ImageShow.getInstance().displayImage(context, info.getIcon(), holder.blockView.getIvIcon(), ImageShow.ImageScaleType.SCALETYPE_FITCENTER, R.drawable.image_loading);
            }
            // The badge follows isNeedPay alone; the VIP gating and account checks apply only on
            // click.
            holder.blockView.showVip(info.isNeedPay());

        }

    }

    @NonNull
    @Override
    public FunnyWordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textflower_data_layout, parent, false);
        EffectClickListener editClickListener = new EffectClickListener() {

            @Override
            public void handleClick(View view) {
                if (position == -1)
                    return;
                // Tapping the already selected row does nothing; a gated paid item is reported
                // without changing the selection.
                if (selectedPosition != position) {
                    if (VipConfig.INSTANCE.isEnabled() && !CoreService.getInstance().getAccountModule().isVip() && getItem(position).isNeedPay()) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position, getItem(position));
                        }
                    } else {
                        setSelectedPosition10(position);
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
        view.setOnClickListener(editClickListener);
        view.setTag(editClickListener);
        FunnyWordViewHolder holder = new FunnyWordViewHolder(view);
        holder.blockView.getLayoutParams().height = itemSize;
        holder.blockView.getLayoutParams().width = itemSize;
        return holder;
    }

    //Item点击回调
    public class FunnyWordClickListener implements View.OnClickListener {
        public int position;
        public FunnyWordViewHolder holder;

        public void bind(int position, FunnyWordViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        public FunnyWordClickListener() {

        }

        @Override
        public void onClick(View v) {
            //直接点击
            EffectClickListener listener = (EffectClickListener) holder.itemView.getTag();
            // Passes this row's position into the shared listener before firing it, since the
            // listener is created once per holder and does not track rebinding.
            listener.setPosition(position);
            listener.onClick(holder.itemView);

        }
    }

    /**
     * Updates the selection and redraws everything only when the position changes.
     */
    public void setSelectedPosition10(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public class FunnyWordViewHolder extends RecyclerView.ViewHolder {
        public DataBlockView2 blockView;
        /**
         * Icon width and height as inflated from the layout, kept so rows other than id 0 can
         * return to their original size after recycling.
         */
        private final int iconWidth;
        private final int iconHeight;

        public FunnyWordViewHolder(View itemView) {
            super(itemView);
            blockView = itemView.findViewById(R.id.view_block);
            ViewGroup.LayoutParams iconLp = blockView.getIvIcon().getLayoutParams();
            iconWidth = iconLp.width;
            iconHeight = iconLp.height;
        }
    }


}
