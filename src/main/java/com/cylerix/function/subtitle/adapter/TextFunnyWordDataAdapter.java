/*
 * Shows flower-text styles as a grid of square tiles and keeps one of them selected. Every tap on
 * a tile goes to the IndexedClickListener stored in the item view's tag. For any row other than
 * the selected one, that listener reports the tap to the listener field, and also selects the row
 * unless it is paid content and the user is not VIP. Entry id 0 is drawn as a tinted disable icon,
 * all others as a remote preview image, and paid entries show a VIP badge.
 */
package com.cylerix.function.subtitle.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.core.module.CoreService;
import com.cylerix.model.FlowerTextInfo;
import com.cylerix.view.widgets.DataBlockView2;
import com.syvitia.imageshow.ImageShow;

import java.util.ArrayList;

import app.editor.log.DisplayUtil;
import app.payment.PayCheck;
import app.payment.PayUtils;
import app.editor.host.IndexedClickListener;

public class TextFunnyWordDataAdapter extends BaseRVAdapter<TextFunnyWordDataAdapter.FunnyWordViewHolder> {
    public ArrayList<FlowerTextInfo> items = new ArrayList<>();
    public FrameLayout.LayoutParams textParams;
    public FrameLayout.LayoutParams iconParams;
    public int itemSize;
    public Context context;

    public TextFunnyWordDataAdapter(Context mContext) {
        this.selectedPosition = 0;
        this.context = mContext;
        // Four tiles share the screen width less 18dp. For example, a 1080px screen at density 3
        // gives (1080 - 54) / 4 = 256px.
        itemSize = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(18.0F)) / 4;
        int minWidth = DisplayUtil.dpToPx(50.0F);
        // Shared layout params for the preview image: full width, 50dp high, 14dp side margins,
        // centred.
        textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, minWidth);
        textParams.setMargins(DisplayUtil.dpToPx(14.0F), 0, DisplayUtil.dpToPx(14.0F), 0);
        textParams.gravity = Gravity.CENTER;
        // A smaller centred 25dp square, used for the disable icon of entry id 0.
        iconParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(25.0F), DisplayUtil.dpToPx(25.0F));
        iconParams.gravity = Gravity.CENTER;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * With isClear the list is emptied and the selection reset; otherwise the data is appended and
     * the selection kept. The whole grid refreshes either way.
     */
    public void setData(ArrayList<FlowerTextInfo> data, int selectPosition, boolean isClear) {
        if (isClear) {
            this.selectedPosition = selectPosition;
            items.clear();
        }
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public ArrayList<FlowerTextInfo> getItems() {
        return items;
    }

    public FlowerTextInfo getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * 通过id找到下标,找不到,默认0
     */
    public int findPositionById(int id) {
        // The first matching item wins. An unmatched id yields position 0, the same result as a
        // match at that position.
        int index = 0;
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (getItem(i).getId() == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    @NonNull
    @Override
    public FunnyWordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textflower_data_layout, parent, false);
        // Stored in the view's tag so the block view's FunnyWordClickListener can pass its row
        // through. An index of -1 means no row has been set.
        IndexedClickListener clickListener = new IndexedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (index == -1) {
                    return;
                }
                // Tapping the selected row does nothing. When paywalls are on and the user is not
                // VIP, paid items are only reported, not selected.
                if (selectedPosition != index) {
                    if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip() && getItem(index).isNeedPay()) {
                        if (listener != null) {
                            listener.onItemChanged(index, getItem(index));
                        }
                    } else {
                        setSelectedPosition6(index);
                        if (listener != null) {
                            listener.onItemChanged(index, getItem(index));
                        }
                    }
                }
            }

            @Override
            public int getMinInterval() {
                return 0;
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        FunnyWordViewHolder holder = new FunnyWordViewHolder(view);
        holder.blockView.getLayoutParams().height = itemSize;
        holder.blockView.getLayoutParams().width = itemSize;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull FunnyWordViewHolder holder, int position) {
        FunnyWordClickListener holderClickListener = new FunnyWordClickListener();
        holderClickListener.bind(position, holder);
        holder.blockView.setOnClickListener(holderClickListener);
        holder.blockView.setSelect(selectedPosition == position);
        FlowerTextInfo item = items.get(position);
        if (item != null) {
            holder.blockView.showDown(false);
            holder.blockView.showIcon(true);
            // Both branches set layout params because holders are recycled between id-0 rows and
            // other rows.
            if (item.getId() == 0) {
                holder.blockView.getIvIcon().setLayoutParams(iconParams);
                Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.svg_editor_disable2);
                // The drawable is wrapped and mutated so that tinting it does not change the
                // shared state of the same drawable used elsewhere.
                Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
                wrappedDrawable.mutate();
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.t2));
                holder.blockView.getIvIcon().setImageDrawable(wrappedDrawable);
            } else {
                holder.blockView.getIvIcon().setLayoutParams(textParams);
                ImageShow.getInstance().loadWithPlaceholderId(context, item.getIcon(), holder.blockView.getIvIcon(), ImageShow.ImageScaleType.SCALETYPE_FITCENTER, R.drawable.image_loading);
            }
            // Unlike the click logic, the badge ignores VIP status and follows isNeedPay alone.
            holder.blockView.showVip(item.isNeedPay());
        }
    }

    public static class FunnyWordViewHolder extends RecyclerView.ViewHolder {
        public DataBlockView2 blockView;

        public FunnyWordViewHolder(View itemView) {
            super(itemView);
            blockView = itemView.findViewById(R.id.view_block);
        }
    }

    /**
     * Only a change of position redraws, and the whole grid is redrawn so both the old and the new
     * highlight update.
     */
    public void setSelectedPosition6(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Rebound with the current position on every bind, it forwards taps on the block view to the
     * item view's listener.
     */
    public class FunnyWordClickListener implements View.OnClickListener {
        public int position;
        public FunnyWordViewHolder holder;

        public void bind(int position, FunnyWordViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            IndexedClickListener listener = (IndexedClickListener) holder.itemView.getTag();
            listener.setIndex(position);
            listener.onClick(holder.itemView);
        }
    }

}
