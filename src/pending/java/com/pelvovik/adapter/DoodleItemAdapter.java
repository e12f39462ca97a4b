/*
 * Lists doodle icons as fixed-size tiles, four per screen width, and highlights one selected tile.
 * setDoodles stores clones of the given items along with the selected index. onCreateViewHolder
 * computes the tile width before it builds the holder, whose constructor sizes the tile from that
 * width, and it attaches a click listener kept in the row's tag. A click changes the selection,
 * redraws all tiles and reports the position and doodle to the base class listener.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.model.DoodleInfo;
import com.pelvovik.ui.widgets.DataBlockView;
import com.alvaza.base.lib.utils.CoreUtils;

import core.base.util.DensityUtils;
import core.editor.adapter.EffectClickListener;
import core.editor.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class DoodleItemAdapter extends BaseRVAdapter<DoodleItemAdapter.DoodleViewHolder> {
    public final List<DoodleInfo> doodles = new ArrayList<>();

    public int itemWidth;

    public DoodleItemAdapter(Context context) {

    }

    /**
     * The list holds clone() results, not the caller's objects, and null or empty input clears it.
     * The selected index is stored as given, with no range check.
     */
    public void setDoodles(ArrayList<DoodleInfo> datas, int selected) {
        doodles.clear();
        if (datas != null && datas.size() > 0) {
            for (DoodleInfo info : datas) {
                doodles.add(info.clone());
            }
        }
        selectedPosition = selected;
        notifyDataSetChanged();
    }

    /**
     * Returns null outside 0..size-1 instead of throwing.
     */
    public DoodleInfo getDoodle(int idx) {
        if (idx >= 0 && idx < doodles.size()) {
            return doodles.get(idx);
        }

        return null;
    }

    @NonNull
    @Override
    public DoodleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doodle, parent, false);
        // This must run before the holder is built at the end of this method, because the holder's
        // constructor calls applyItemSize, which reads this field.
        itemWidth = computeItemWidth();
        EffectClickListener clickListener=new EffectClickListener(){
            @Override
            public void onViewClick(View v) {
                // With checkable set, a click on the tile that is already selected still
                // re-selects and notifies. Otherwise only a click on a different tile does.
                if(checkable|| selectedPosition!=position) {
                    selectedPosition=position;
                    notifyDataSetChanged();
                    if(null!=itemClickListener){
                        itemClickListener.onItemClick(position,doodles.get(position));
                    }
                }
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        TimeUtils.setHeight(CoreUtils.dip2px(parent.getContext(),56));
        return new DoodleViewHolder(view);
    }

    public int computeItemWidth() {
        // Screen width minus 16dp, split four ways. On a 1080 px screen where 16dp is 48 px this
        // gives (1080 - 48) / 4 = 258.
        return (DensityUtils.getScreenWidth() - DensityUtils.dp2px( 16)) / 4;
    }

    @Override
    public void onBindViewHolder(@NonNull DoodleViewHolder holder, int position) {
        EffectClickListener listener= (EffectClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        DoodleInfo info = doodles.get(position);
        holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int id = info.getDrawbleId();
        ImageShow.O().g(holder.itemView.getContext(), id,holder.blockView.getIvIcon(), ImageShow.ImageScaleType.SCALETYPE_CENTERINSIDE);
        holder.blockView.showText(false);
        holder.blockView.showBar(false);
        holder.blockView.getIvIcon().setBackgroundResource(R.color.data_none);
        holder.blockView.setSelectColor(R.color.c5);
        // Both selection flags use the same comparison, so only the tile at selectedPosition is
        // shown as selected.
        holder.blockView.setSelect(position == selectedPosition);
        holder.blockView.setViewSelect(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return doodles.size();
    }

    /**
     * Ids of 0 or below are ignored. Only the first tile with a matching id is replaced, and it
     * gets the passed object itself rather than a clone.
     */
    public void updateDoodle(DoodleInfo doodleInfo) {
        if (doodleInfo != null && doodleInfo.getId() > 0) {
            for(int i = 0; i < doodles.size(); i++) {
                if (doodles.get(i).getId() == doodleInfo.getId()) {
                    doodles.set(i, doodleInfo);
                    break;
                }
            }
        }
    }

    public final void applyItemSize(DoodleViewHolder viewHolder) {
        // Tiles are half as tall as they are wide, e.g. 258 wide gives 129 high.
        viewHolder.blockView.getLayoutParams().height = itemWidth/2;
        viewHolder.blockView.getLayoutParams().width = itemWidth;
    }

    public class DoodleViewHolder extends RecyclerView.ViewHolder {
        public DataBlockView blockView;

        public DoodleViewHolder(View itemView) {
            super(itemView);
            blockView = itemView.findViewById(R.id.view_doodle);
            applyItemSize(this);
        }
    }
}
