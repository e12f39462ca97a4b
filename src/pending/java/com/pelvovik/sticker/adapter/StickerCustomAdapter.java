/*
 * Backs a RecyclerView grid of custom sticker styles in which position 0 is a fixed "add" tile and
 * every later row shows a stored icon with a delete button. Each row view carries one
 * EffectClickListener in its tag; binding refreshes that listener's position so taps on the row or
 * its icon go through one selection path. Selection lives in the inherited selectedPosition, with
 * -1 meaning nothing is selected. Choosing a new row redraws the old and new rows and reports the
 * style to itemClickListener, while delete taps are passed on through onClickDown.
 */
package com.pelvovik.sticker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitia.imageshow.GlideImageView;
import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.ExtRoundRectView;
import com.alvaza.base.cache.ImageCache;

import app.ui.tint.DrawableTintUtil;
import app.utils.display.DensityUtils;
import app.editor.listener.EffectClickListener;

import java.io.File;
import java.util.ArrayList;

public class StickerCustomAdapter extends BaseRVAdapter<StickerCustomAdapter.StickerViewHolder> {

    /**
     * Side length in pixels of each square tile, computed once in the constructor.
     */
    public int itemSize;

    public Context context;

    // Position most recently chosen through the item click listener
    public int lastClickedPosition;


    /**
     * Row data; index 0 stands for the add tile, so the list must hold an entry there for binding
     * to work.
     */
    public ArrayList<StyleInfo> styles = new ArrayList<>();

    public StickerCustomAdapter(final Context context) {
        super();
        selectedPosition = 0;
        this.context = context;

        int margin = DensityUtils.dpToPx(6.0f);
        // Fits four columns with five 6dp gaps: a 1080px-wide screen at 3x density gives margin
        // 18, so (1080 - 90) / 4 = 247 after integer truncation.
        itemSize = (DensityUtils.getScreenWidth() - margin * 5) / 4;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this.context, "style_cache_dir");
        cacheParams.setMemCacheSizePercent(0.05f); // Set memory cache to 5% of mem class
        cacheParams.setFormat(Bitmap.CompressFormat.PNG);
    }

    public void setStyles(ArrayList<StyleInfo> list) {
        // Clears the selection, since a new list makes the old index meaningless; a null or empty
        // list leaves the grid empty.
        selectedPosition = -1;
        styles.clear();
        if (list != null && list.size() > 0)
            styles.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    public void removeStyle(int position) {
        if (position >= styles.size())
            return;
        // Keeps the selection on the same item once the list shifts: selected 3 and removing 1
        // gives 2, and removing the selected row clears it.
        if (selectedPosition == position)
            selectedPosition = -1;
        else if (selectedPosition > position)
            selectedPosition--;
        styles.remove(position);
        notifyDataSetChanged();
    }

    public ArrayList<StyleInfo> getStyles() {
        return styles;
    }

    public StyleInfo getStyle(int index) {
        // Out-of-range indexes give null instead of throwing.
        if (index >= 0 && index < styles.size())
            return styles.get(index);
        return null;
    }

    /**
     * Linear scan that returns the first row whose pid matches, or -1 when none does.
     */
    public int findPositionById(int id) {
        int sc=-1;
        int itemCount=getItemCount();
        for(int i=0;i<itemCount;i++){
            if(getStyle(i).pid==id){

                return i;
            }
        }

        return sc;
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {

        public ExtRoundRectView border;
        public GlideImageView iconView;
        public ImageView addIcon;
        public ImageView deleteIcon;

        public StickerViewHolder(View view) {
            super(view);
            border = view.findViewById(R.id.item_border);
            iconView = view.findViewById(R.id.icon);
            addIcon = view.findViewById(R.id.add);
            deleteIcon = view.findViewById(R.id.iv_custom_del);
        }
    }

    public final EffectClickListener createClickListener() {
        return new EffectClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Position stays -1 until a bind has set it.
                if (this.position == -1)
                    return;

                // Taps on the row that is already selected do nothing, so the listener hears only
                // about changes.
                if (selectedPosition != this.position) {
                    lastClickedPosition = this.position;
                    updateSelection(this.position);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(this.position, getStyle(this.position));
                    }
                }
            }

            @Override
            public int getClickInterval() {
                return 0;
            }
        };
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_custom_layout, parent, false);
        final StickerViewHolder holder = new StickerViewHolder(itemView);

        // Forces the tile border to the square size worked out for four columns.
        holder.border.getLayoutParams().height = itemSize;
        holder.border.getLayoutParams().width = itemSize;

        EffectClickListener clickListener = createClickListener();
        itemView.setOnClickListener(clickListener);
        // Stored in the tag so each bind can reach the same listener and set its position without
        // creating a new one.
        itemView.setTag(clickListener);
        return holder;
    }



    @Override
    public void onBindViewHolder(final @NonNull StickerViewHolder holder, final int position) {

        final int finalPosition = position;
        ((EffectClickListener) holder.itemView.getTag()).setPosition(position);
        holder.border.setChecked(selectedPosition == position);

        final StyleInfo style=styles.get(finalPosition);
        DrawableTintUtil.tintImage(holder.addIcon, R.drawable.svg_add_1_32dp, R.color.t3);
        if(position==0){
            holder.deleteIcon.setVisibility(View.GONE);
            holder.addIcon.setVisibility(View.VISIBLE);
            // Clears any image left over from the holder's earlier use.
            holder.iconView.setImageResource(R.color.transparent);
        }else{
            holder.addIcon.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.color.transparent);
            if(style!=null){
                String st=style.icon;
                // Only a file that exists is loaded; otherwise the tile stays transparent.
                if(new File(st).exists()){

                    ImageShow.getInstance().loadImage(context,st,holder.iconView);
                }
            }
        }
        // The anonymous listeners capture the position given at bind time.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tiles other than the first go through the shared row listener so selection and
                // reporting stay the same as for a row tap; the add tile bypasses selection.
                if(position!=0) {
                    EffectClickListener clickListener =(EffectClickListener)holder.itemView.getTag();
                    clickListener.setPosition(position);
                    clickListener.onClick(holder.itemView);
                }else  if (itemClickListener != null){//自定义
                    itemClickListener.onItemClick(position,style);
                }
            }
        });

       holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add tile cannot be deleted.
                if(position !=-1&& position !=0&&itemClickListener!=null){
                    itemClickListener.onClickDown(position);
                }
            }
        });
    }

    public void updateSelection(int newPosition) {
        if (newPosition != selectedPosition) {
            int oldPosition = selectedPosition;
            selectedPosition = newPosition;
            // Payload 101 asks for a partial rebind of both rows so that only the new one shows as
            // checked.
            notifyItemChanged(oldPosition, 101);
            notifyItemChanged(newPosition, 101);
        }
    }
}
