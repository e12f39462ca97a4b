/*
 * Feeds a horizontal RecyclerView of background choices: a config cell at position 0, then one
 * tile per ISortApi item, with a few reserved ids drawn as built-in icons instead of loaded
 * thumbnails. Callers fill the list through updateData and move the highlight through
 * setSelectedPosition4. Each bind stores the row index in the IndexedClickListener that
 * onCreateViewHolder kept in the item view's tag, so a tap can report which item it hit. The
 * selection index is shared by binding, partial "check" refreshes, tap handling and
 * findPositionById. The config cell's two buttons go to ClickCallback.
 */
package com.cylerix.function.canvas.background.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.model.ISortApi;
import com.cylerix.view.widgets.DataBlockView;

import java.util.ArrayList;
import java.util.List;

import app.ui2.ImageDefaults;
import app.editor.host.IndexedClickListener;
import app.media.ImageLoader3;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;

/**
 *
 * 主页面背景对应的适配器
 *
 */
public class BackGroundDataNewAdapter extends BaseRVAdapter<BackGroundDataNewAdapter.BackGroundLookupHolder>{
    public LayoutInflater inflater;
    public List<ISortApi> items;
    public Context context;
    public int backgroundColor;

    public int lastSelected;
    public boolean enabled = true;
    public boolean allowReselect;

    public int itemSize;
    public int itemWidth;
    public ClickCallback clickCallback;

    public Bitmap coverBitmap;

    public class BackGroundLookupHolder extends RecyclerView.ViewHolder {
        public DataBlockView blockView;
        public LinearLayout configLayout;
        public FrameLayout imgConfigButton;
        public FrameLayout pickColorButton;

        public BackGroundLookupHolder(View itemView) {
            super(itemView);
            this.blockView = itemView.findViewById(R.id.view_block);
            this.configLayout  = itemView.findViewById(R.id.llConfig);
            this.imgConfigButton = itemView.findViewById(R.id.img_config);
            this.pickColorButton = itemView.findViewById(R.id.pick_color);
        }
    }

    /**
     * Index 0 maps to the data_none colour resource; any other index is shifted down by one before
     * the lookup, so colorIndex 3 reads default colour 2.
     */
    public BackGroundDataNewAdapter(Context context, int colorIndex) {
        this.context = context;
        if(colorIndex == 0){
            backgroundColor = R.color.data_none;
        }else{
            backgroundColor = ImageDefaults.getColorForIndex(colorIndex - 1);
        }
        this.items = new ArrayList<>();
        this.itemSize = computeItemSize();
        this.itemWidth = DisplayUtil.dpToPx(44);
    }

    /**
     * Five tiles span the screen width, so on a 1080 px wide screen each tile is 216 px.
     */
    public static int computeItemSize() {
        int result = 0;
        int screenWidth = DisplayUtil.getScreenWidth();
        result = screenWidth / 5;
        return result;
    }

    /**
     * When updateToNull is false the new items are appended to the current list; when true the
     * list is cleared and the selection reset first. Either way the whole list is refreshed, even
     * if no items were given.
     */
    public void updateData(boolean enabled, List<ISortApi> items, int selectedPositionFiveBg, boolean updateToNull){
        setEnabled(enabled);
        if (updateToNull) {
            selectedPosition = selectedPositionFiveBg;
            this.items.clear();
        }
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }else {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for any index outside 0 to size - 1 rather than throwing.
     */
    public ISortApi getItem(int position) {
        if (position < 0 || position > getItemCount() - 1) return null;
        return items.get(position);
    }

    public List<ISortApi> getItems() {
        return items;
    }

    /**
     * Ids are stored as strings, so the int is turned into its decimal text before comparing. The
     * result is -1 both when no item matches and when the match is already the selected one, so
     * callers only get a position that would change the selection.
     */
    public int findPositionById(int timeId) {
        int result = -1;
        for (int i = 0, size = getItemCount(); i < size; i++) {
            if (getItem(i).getId().equals(String.valueOf(timeId))) {
                result = i;
                break;
            }
        }
        return result != selectedPosition ? result : -1;
    }

    /**
     * The index is read from the listener itself, set on every bind, so a recycled view reports
     * its current row rather than the one it was created for.
     */
    public final IndexedClickListener createClickListener(final BackGroundLookupHolder holder) {
        return new IndexedClickListener() {
            @Override
            public void onThrottledClick(View itemView) {
                // Clicking the current item does nothing unless reselecting is allowed
                if (BackGroundDataNewAdapter.this.selectedPosition == index && !BackGroundDataNewAdapter.this.selectable) {
                    return;
                }
                ISortApi item = getItem(index);
                // isCheck records whether the tapped item was already the selected one before this
                // tap; the selection itself is not changed here.
                item.isCheck = BackGroundDataNewAdapter.this.selectedPosition == index;
                lastSelected = index;
                if (null != BackGroundDataNewAdapter.this.listener) {
                    BackGroundDataNewAdapter.this.listener.onItemChanged(index, item);
                }
            }

            @Override
            public int getMinInterval() {
                // A zero interval lets taps through with no throttling delay.
                return 0;
            }
        };
    }

    @Override
    public void onBindViewHolder(BackGroundLookupHolder holder, int position) {
        // Layout comes first, because it decides whether the block view or the config layout is
        // shown for this row.
        updateItemLayout(holder, position);
        // The tag was set to this listener in onCreateViewHolder, so the cast holds for every view
        // this adapter inflates.
        IndexedClickListener clickListener = (IndexedClickListener) holder.itemView.getTag();
        clickListener.setIndex(position);
        holder.blockView.getProgressView().setTag(R.id.tag_first, position);
        ISortApi item = items.get(position);
        String thumbnail = item.getIcon();

        holder.blockView.showVip(item.getPayStatus() == 2);
        holder.blockView.setTextBackGroundColor(backgroundColor);
        holder.blockView.setShowBarBackGroundColor(backgroundColor, 0.7);
        holder.blockView.showText(false);
        holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.blockView.getIvIcon().setBackground(null);

        // Ids 0, -1, -2 and -6 are built-in entries drawn from local resources or the cover
        // bitmap; every other id loads its thumbnail URL.
        if(item.getId().equals(String.valueOf(0))
                || item.getId().equals(String.valueOf(-1))
                || item.getId().equals(String.valueOf(-2))
                || item.getId().equals(String.valueOf(-6))
        ){
            if (item.getId().equals(String.valueOf(-1))) {
                // Id -1 shows the bitmap passed to setCoverBitmap; while that is null the icon is
                // left as it was.
                Bitmap b = coverBitmap;
                UiLogger.logError("initCover bitmap : "+(b == null));
                if(b != null){
                    holder.blockView.getIvIcon().setImageBitmap(b);
                }
            }else if(item.getId().equals(String.valueOf(-2))){//背景色
                holder.blockView.showText(false);
                ImageLoader3.loadImageRounded(context, holder.blockView.getIvIcon(), R.drawable.ic_bg_color, 0);
            }else if(item.getId().equals(String.valueOf(-6))){//追色
                holder.blockView.showText(false);
                ImageLoader3.loadImageRounded(context, holder.blockView.getIvIcon(), R.drawable.ic_pickcolor_max, 0);
            }else {
                int iconRes = R.drawable.svg_editor_disable_24dp;
                // Only an id-0 item at position 1 gets the centred icon on a filled background,
                // and it switches to a checkmark while it is selected.
                if (position == 1) {
                    holder.blockView.getIvIcon().setBackgroundResource(R.color.data_none2);
                    holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    iconRes = selectedPosition == position ? R.drawable.svg_checkmark_1_24dp_t3 : iconRes;
                }
                ImageLoader3.loadImageRounded(context, holder.blockView.getIvIcon(), iconRes, 0);
            }
        } else {
            // With an empty thumbnail nothing is loaded, so a recycled view may keep its previous
            // image.
            if (!TextUtils.isEmpty(thumbnail)) {
                ImageLoader3.loadImageWithRadius(context, holder.blockView.getIvIcon(), thumbnail, 0);
            }
        }
        holder.blockView.showDown(false);
        updateSelection(holder, position,"");

        // Both buttons sit in the config layout, which updateItemLayout only shows at position 0.
        // They are rebound on every bind and do nothing until setClickCallback is called.
        holder.pickColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickCallback != null){
                    clickCallback.onPickColorClick();
                }
            }
        });

        holder.imgConfigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickCallback != null){
                    clickCallback.onConfigClick();
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull BackGroundLookupHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            updateSelection(holder, position, (String)payloads.get(0));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type follows the enabled flag, yet onCreateViewHolder inflates the same layout
        // for both types.
        return enabled ? 0 : 1;
    }

    @Override
    @NonNull
    public BackGroundLookupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is created once from the first parent and reused for later rows.
        if(inflater == null){
            inflater = LayoutInflater.from(parent.getContext());
        }
        View v = null;
        v = inflater.inflate(R.layout.background_list_main_item, parent, false);
        BackGroundLookupHolder holder = new BackGroundLookupHolder(v);
        IndexedClickListener clickListener = createClickListener(holder);
        v.setOnClickListener(clickListener);
        // Stored as the tag so onBindViewHolder can fetch the same listener and give it the row
        // index.
        v.setTag(clickListener);
        return holder;
    }

    /**
     * When a selection exists or -1 asks to clear it, the last item's isCheck is reset. Choosing
     * the item that is already selected, within range and with reselecting off, only sends a
     * "check" refresh for that row. Any other call stores the new position and refreshes the whole
     * list.
     */
    public void setSelectedPosition4(int position) {
        if (selectedPosition >= 0 || position == -1) {
            //当前已选中或者要设置为无选中项
            if (getItems() != null && getItems().size() > 0) {
                getItem(getItems().size() - 1).isCheck = false;
            }
        }
        if (selectedPosition >= 0) {
            if (getItems() != null && getItems().size() > 0 && selectedPosition < items.size()) {
                if (selectedPosition == position && !allowReselect) {
                    notifyItemChanged(selectedPosition, "check");
                    return;
                }
            }
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setCoverBitmap(Bitmap bitmap) {
        this.coverBitmap = bitmap;
        notifyDataSetChanged();
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Both cells are itemSize plus 18 dp tall. On a 1080 px screen that is 216 px plus 18 dp, with
     * the config cell at a fixed 44 dp width and tiles at 216 px wide.
     */
    public final void updateItemLayout(BackGroundLookupHolder holder, int position) {
        if(position == 0){
            holder.blockView.setVisibility(View.GONE);
            holder.configLayout.setVisibility(View.VISIBLE);
            holder.configLayout.getLayoutParams().height = itemSize + DisplayUtil.dpToPx(18);
            holder.configLayout.getLayoutParams().width = itemWidth;
        }else{
            holder.blockView.setVisibility(View.VISIBLE);
            holder.configLayout.setVisibility(View.GONE);
            holder.blockView.getLayoutParams().height = itemSize + DisplayUtil.dpToPx(18);
            holder.blockView.getLayoutParams().width = itemSize;
        }
    }

    /**
     * Positions 0 and 1 never show the selected state, even when they hold the selection. The tag
     * is not used.
     */
    public final void updateSelection(BackGroundLookupHolder holder, int position, String tag) {
        if (position == selectedPosition) {
            if(position == 0 || position == 1){
                holder.blockView.setSelect(false);
            }else{
                holder.blockView.setSelect(true);
            }
        } else {
            holder.blockView.setSelect(false);
        }
    }

    public interface ClickCallback {
        void onPickColorClick();
        void onConfigClick();
    }
}
