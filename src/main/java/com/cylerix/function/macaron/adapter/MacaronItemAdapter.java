/*
 * Shows a list of style entries as tiles and tracks which one is selected, using the
 * selectedPosition field from BaseRVAdapter. Each tile is a DataBlockView one fifth of the screen
 * wide. onCreateViewHolder makes one click listener per view and stores it as the view's tag.
 * onBindViewHolder then points that listener at the current position, so a click selects the right
 * entry, redraws every tile and reports the entry to the listener. itemSize must be set before a
 * holder is built, because the holder constructor sizes its tile from it.
 */
package com.cylerix.function.macaron.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.core.api.entities.StyleEntitises;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.view.widgets.DataBlockView;
import com.syvitia.imageshow.ImageShow;

import java.util.ArrayList;
import java.util.List;

import app.editor.log.DisplayUtil;
import app.editor.host.IndexedClickListener;
import app.media.EditorUtils;

public class MacaronItemAdapter extends BaseRVAdapter<MacaronItemAdapter.ItemViewHolder> {
   
    public Context context;
    /**
     * Final, so callers and the methods below refill this list in place and never replace it.
     */
    public final List<StyleEntitises.Entities> entities = new ArrayList<>();

    public MacaronItemAdapter(Context context) {
        this.context = context;
    }
    
    // Five items fit across the screen width
    public static int getItemWidth() {
        // Integer division drops any remainder: a 1080 px screen gives 216 px tiles, and a 1082 px
        // screen also gives 216.
        return DisplayUtil.getScreenWidth() / 5;
    }
    
    /**
     * Adds to the end without changing the selection, and redraws even when the list given is null
     * or empty.
     */
    public void appendEntities(List<StyleEntitises.Entities> ee) {
        if (ee != null && ee.size() > 0) {
            for (StyleEntitises.Entities entitiy : ee) {
                entities.add(entitiy);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces all entries and sets the selection; sPos is not checked against the new size.
     */
    public void setEntities(List<StyleEntitises.Entities> ee, int sPos) {
        entities.clear();
            if (ee != null && ee.size() > 0) {
            for (StyleEntitises.Entities entitiy : ee) {
                entities.add(entitiy);
            }
        }
        this.selectedPosition = sPos;
        notifyDataSetChanged();
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public StyleEntitises.Entities getEntityAt(int pos) {
        if (pos >= 0 && pos < entities.size()) {
            return entities.get(pos);
        }
        return  null;
    }
    
    /**
     * Views are recycled, so the shared click listener's index is reset here on every bind.
     */
    @Override
    public void onBindViewHolder(final @NonNull ItemViewHolder holder, final int position) {
        ((IndexedClickListener)holder.itemView.getTag()).setIndex(position);
        StyleEntitises.Entities entity = entities.get(position);
        holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.blockView.getIvIcon().setBackgroundResource(0);
        holder.blockView.setText(entity.cname);
        String icon = entity.iconUrl;
        
        // Position 0 never shows the VIP badge; any other entry shows it only when payStatus is 2.
        if (position == 0) {
            holder.blockView.showVip(false);
        }
        else if (entity.payStatus == 2) {
            holder.blockView.showVip(true);
        }
        else {
            holder.blockView.showVip(false);
        }
        // An entry with a non-empty icon URL is loaded remotely with centre-crop; without one, a
        // local drawable is shown instead.
        if (!TextUtils.isEmpty(icon)) {
            holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageShow.getInstance().loadUrl(context, icon, holder.blockView.getIvIcon());
            
        }
        else {
            int resId = R.drawable.svg_editor_disable_24dp;
            // Only position 0 with no icon gets a plain background and shows a checkmark when it
            // is selected; every other icon-less tile shows the disabled icon.
            if (position == 0) {
                holder.blockView.getIvIcon().setBackgroundResource(R.color.data_none);
                holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (position == selectedPosition) {
                    resId = R.drawable.svg_checkmark_1_24dp_t3;
                }
            }
            ImageShow.getInstance().loadResourceScaled(context, resId, holder.blockView.getIvIcon(), ImageShow.ImageScaleType.SCALETYPE_CENTERINSIDE);
        }
        holder.blockView.setText(entity.cname);
        holder.blockView.setTextBackGroundColor(R.color.macaron_item_bg);
        holder.blockView.setShowBarBackGroundColor(R.color.macaron_item_bg, 0.7);
        holder.blockView.setSelectColor(R.color.macaron_item_bg);
        // Tile highlighting follows selectedPosition, so any selection change must call
        // notifyDataSetChanged to update the tiles.
        holder.blockView.setSelect(position == selectedPosition);
    }
    
    @Override
    public @NonNull
    ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.macaron_list_item, parent, false);
        // Must run before new ItemViewHolder below, since its constructor calls applyItemSize,
        // which reads this field.
        itemSize = MacaronItemAdapter.getItemWidth();
        IndexedClickListener clickListener = new IndexedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Clicking the tile that is already selected does nothing unless selectable is
                // true.
                if (selectedPosition != index || selectable) {
                    selectedPosition = index;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemChanged(index, entities.get(index));
                    }
                }
            }
        };
        view.setOnClickListener(clickListener);
        // Stored as the tag so onBindViewHolder can reach this listener and update its index.
        view.setTag(clickListener);
        EditorUtils.calcColumnWidth(CoreUtils.dpToPx(56.0F));
        ItemViewHolder holder = new ItemViewHolder(view);
        
        return holder;
    }

    /**
     * An empty number selects position 0; otherwise the first entry whose number matches is
     * selected, and no match leaves the selection as it was without a redraw.
     */
    public void selectByNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            selectedPosition = 0;
            notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < entities.size(); i++) {
            if (TextUtils.equals(entities.get(i).number, number)) {
                selectedPosition = i;
                notifyDataSetChanged();
                break;
            }
        }
    }
    
    @Override
    public int getItemCount() {
        return entities.size();
    }

    public int itemSize;
    
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public DataBlockView blockView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            blockView = itemView.findViewById(R.id.viewMacaron);
            applyItemSize(this);
        }
    }
    
    public final void applyItemSize(ItemViewHolder holder) {
        // The extra 18 dp leaves room below the square tile, e.g. a 216 px tile becomes 216 px
        // plus 18 dp tall.
        holder.blockView.getLayoutParams().height = itemSize + DisplayUtil.dpToPx(18.0F);
        holder.blockView.getLayoutParams().width = itemSize;
    }
}
