/*
 * Shows the blend covers as tiles, each a fifth of the screen wide, and tracks one selected
 * position. Each holder gets a single click listener, created in onCreateViewHolder and stored as
 * its view's tag, whose index is updated on every bind. A click forwards to the item listener's
 * onItemChanged and then calls selectItem, which notifies the old and new positions with a
 * payload. A selected tile whose cover has resId 0 shows a bar that is open or closed depending on
 * listener.isItemValid.
 */
package com.cylerix.function.mix.adapter;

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
import com.cylerix.model.CoverInfo;
import com.cylerix.view.CircularProgressView;
import com.cylerix.view.widgets.DataBlockView;
import com.syvitia.imageshow.ImageShow;

import java.util.ArrayList;
import java.util.List;

import app.editor.log.DisplayUtil;
import app.editor.host.IndexedClickListener;
import app.editor.host.ItemListener;
import app.media.ImageLoader3;

public class PipMixedAdapter extends BaseRVAdapter<PipMixedAdapter.PipVH> {
    /**
     * These payload strings are passed to notifyItemChanged, but the payload bind below rebinds in
     * full whatever its value.
     */
    public static final String TOUCH_FIRST = "check";
    public static final String TOUCH_SECOND = "second_check";

    /**
     * The adapter's own copy; setCovers replaces its contents rather than keeping the caller's
     * list.
     */
    public final ArrayList<CoverInfo> covers = new ArrayList<>();
    public Context context;
    public LayoutInflater inflater;

    /**
     * Computed once when the adapter is built, e.g. a 1080 px screen gives 216 px tiles.
     */
    public int itemSize;

    /**
     * Only the value from getItemViewType depends on this; onCreateViewHolder inflates the same
     * layout for both types.
     */
    public boolean compact = true;
    /**
     * Flips each time the already selected item is tapped again, choosing between the TOUCH_SECOND
     * and TOUCH_FIRST payloads.
     */
    public boolean secondCheck;

    public PipMixedAdapter(Context context) {
        this.context = context;
        context.getResources();
        itemSize = computeItemSize();
    }

    public static int computeItemSize() {
        return DisplayUtil.getScreenWidth() / 5;
    }

    public void setCovers(ArrayList<CoverInfo> covers, int selected) {
        this.covers.clear();
        // A null or empty list leaves the adapter empty; selected is stored without any range
        // check.
        if (covers != null && covers.size() > 0) {
            this.covers.addAll(covers);
        }
        selectedPosition = selected;
        notifyDataSetChanged();
    }

    public CoverInfo getCover(int position) {
        // Out-of-range positions, including any position in an empty list, return null rather than
        // throwing.
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return covers.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return compact ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return covers.size();
    }

    @Override
    @NonNull
    public PipMixedAdapter.PipVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View view = inflater.inflate(R.layout.mixed_list_item, parent, false);
        PipMixedAdapter.PipVH holder = new PipMixedAdapter.PipVH(view);
        // One listener per holder, kept in the view tag so binding only has to update its index
        // instead of creating a new listener.
        IndexedClickListener listener = createClickListener(holder.blockView.getProgressView());
        view.setOnClickListener(listener);
        view.setTag(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(PipMixedAdapter.PipVH holder, int position) {
        IndexedClickListener listener = (IndexedClickListener) holder.itemView.getTag();
        // Holders are recycled, so the index must be reset to the bound position on every bind.
        listener.setIndex(position);

        holder.blockView.getProgressView().setTag(R.id.tag_first, position);
        holder.blockView.setTextBackGroundColor(position == 0 ? R.color.data_none : R.color.data_1);
        holder.blockView.setShowBarBackGroundColor(R.color.data_1, 0.7);

        int resId;
        final CoverInfo cover = covers.get(position);

        final String path = cover.getPath();
        // A non-empty path means an asset image; otherwise the cover's drawable resource is shown,
        // and at position 0 it is swapped for a checkmark while that item is selected.
        if (!TextUtils.isEmpty(path)) {
            holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader3.loadImageWithRadius(context, holder.blockView.getIvIcon(), path, 0);
        } else {
            resId = cover.getResId();
            // Clears a background left by a recycled holder that last showed position 0.
            holder.blockView.getIvIcon().setBackgroundResource(0);
            if (position == 0) {
                holder.blockView.getIvIcon().setBackgroundResource(R.color.data_none2);
                holder.blockView.getIvIcon().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (position == selectedPosition) { // 选中无
                    resId = R.drawable.svg_checkmark_1_24dp_t3;
                }
            }
            ImageShow.getInstance().loadResourceScaled(context, resId, holder.blockView.getIvIcon(),
                    ImageShow.ImageScaleType.SCALETYPE_CENTERINSIDE);
        }
        holder.blockView.setText(cover.getName());

        updateBarState(holder, position, "");
    }

    @Override
    public void onBindViewHolder(@NonNull PipVH holder, int position, List<Object> payloads) {
        // Empty payloads go to the base class; any payload leads to a full rebind, and its value
        // is not used.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            String payload = (String) payloads.get(0);
            onBindViewHolder(holder, position);
        }
    }

    public final void updateBarState(PipVH holder, int position, String payload) {
        CoverInfo cover = getCover(position);
        if (position == selectedPosition) {
            // The "none" cover has an explicit resId, so selecting position 0 shows no bar.
            // listener is used here without a null check.
            if (cover.getResId() == 0) {
                holder.blockView.showBar(true);
                if (listener.isItemValid(selectedPosition)) {
                    holder.blockView.setShowBarOpen();
                } else {
                    holder.blockView.setShowBarClose();
                }
            } else {
                holder.blockView.showBar(false);
            }
        } else {
            holder.blockView.showBar(false);
        }
    }

    public final void applySize(PipVH holder) {
        ViewGroup.LayoutParams layoutParams = holder.blockView.getLayoutParams();
        // Height adds 18 dp to the square width for the label, e.g. 216 px wide and 216 px plus 18
        // dp high.
        layoutParams.height = itemSize + DisplayUtil.dpToPx(18.0F);
        layoutParams.width = itemSize;
    }

    public final void selectItem(int position) {
        // Example: with 1 selected, tapping 3 notifies 1 and 3 with TOUCH_FIRST. Tapping 3 again
        // sends TOUCH_SECOND and sets secondCheck, and a third tap goes back to TOUCH_FIRST.
        final boolean isSame = selectedPosition == position;
        if (!isSame) {
            secondCheck = false;
        }

        final int prev = selectedPosition;
        selectedPosition = position;

        if (prev != position) {
            notifyItemChanged(prev, TOUCH_FIRST);
        }

        if (isSame && !secondCheck) {
            notifyItemChanged(position, TOUCH_SECOND);
            secondCheck = true;
        } else {
            notifyItemChanged(position, TOUCH_FIRST);
            secondCheck = false;
        }
    }

    public final IndexedClickListener createClickListener(final CircularProgressView progress) {
        return new IndexedClickListener() {
            @Override
            public int getMinInterval() {
                return 0;
            }

            @Override
            public void onThrottledClick(View v) {
                // Passes for a different item, or for any tap when selectable is set.
                // onItemChanged runs before selectItem, so the listener still sees the old
                // selectedPosition.
                if (selectedPosition != index || selectable) {
                    if (listener != null) {
                        listener.onItemChanged(index, getCover(index));
                    }
                    selectItem(index);
                }
            }
        };
    }

    public class PipVH extends RecyclerView.ViewHolder {

        public DataBlockView blockView;

        public PipVH(View itemView) {
            super(itemView);
            final View raw = itemView;
            blockView = (DataBlockView) raw.findViewById(R.id.view_block);
            // Tile size is applied once per holder, when it is created, not on each bind.
            applySize(this);
        }
    }
}
