/*
 * Binds template media slots into a RecyclerView, with IMAGE and VIDEO rows sharing an image
 * layout and TEXT or null rows using a word layout. Each item view keeps a MediaClickListener in
 * its tag, and binding points that listener at the row's current position. A row click moves
 * selectedIndex, redraws the old and new rows and reports onItemSelected. The edit label on text
 * rows reports onItemEdit instead. A selectedIndex of -1 means no row is highlighted.
 */
package com.cylerix.function.template.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.function.template.model.AEMediaInfo;
import com.cylerix.view.ExtRoundRectView;

import java.util.ArrayList;
import java.util.List;

import app.editor.log.DisplayUtil;
import app.media.ImageLoader2;

public class TemplateMediaAdapter extends RecyclerView.Adapter<TemplateMediaAdapter.MediaViewHolder> {

    public List<AEMediaInfo> items = new ArrayList<>();
    public LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is highlighted before any click. clearSelection sets it to -1.
     */
    public int selectedIndex = 0;

    public MediaItemListener listener;

    public interface MediaItemListener {
        void onItemSelected(int index);

        void onItemEdit(int index);
    }

    /**
     * The context is not kept; the inflater is created lazily from the parent in
     * onCreateViewHolder.
     */
    public TemplateMediaAdapter(Context context) {
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // viewType is the MediaType ordinal from getItemViewType. Null items report TEXT and so
        // also get the word layout.
        if (viewType == AEMediaInfo.MediaType.IMAGE.ordinal()) {
            itemView = inflater.inflate(R.layout.item_ae_media_image_layout, parent, false);
        } else if (viewType == AEMediaInfo.MediaType.VIDEO.ordinal()) {
            itemView = inflater.inflate(R.layout.item_ae_media_image_layout, parent, false);
        } else {
            itemView = inflater.inflate(R.layout.item_ae_media_word_layout, parent, false);
        }
        MediaClickListener clickListener = new MediaClickListener();
        itemView.setOnClickListener(clickListener);
        // The listener is kept in the tag so onBindViewHolder can give a recycled view its new
        // position without creating a new listener.
        itemView.setTag(clickListener);
        return new MediaViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, final int position) {
        MediaClickListener listener = (MediaClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        listener.onBound(holder);
        final AEMediaInfo info = items.get(position);
        if (info != null) {
            // For image or video rows with no media object, only the selection ring is updated and
            // any old image is cleared.
            if (getItemViewType(position) == AEMediaInfo.MediaType.TEXT.ordinal()) {
                bindWordItem(holder, position, info);
            } else {
                if (info.getMediaObject() != null) {
                    bindImageItem(holder, position, info);
                } else {
                    holder.selectRing.setChecked(position == selectedIndex);
                    holder.imageView.setImageDrawable(null);
                }
            }
        } else {
            // A null item was inflated with the word layout, so it shows viewHead and hides the
            // word container.
            holder.itemView.findViewById(R.id.viewHead).setVisibility(View.VISIBLE);
            holder.wordContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        AEMediaInfo info = items.get(position);
        // Null entries report TEXT, so they get the word layout whose views the null branch of
        // onBindViewHolder expects.
        if (info == null) return AEMediaInfo.MediaType.TEXT.ordinal();
        return info.getType().ordinal();
    }

    public AEMediaInfo getItem(int index) {
        // With 3 items, indices 0 to 2 return an item, while -1 or 3 return null.
        if (index >= 0 && index <= getItemCount() - 1) {
            return items.get(index);
        }
        return null;
    }

    public void setOnItemClickListener(MediaItemListener listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Both rows are redrawn, so the old one loses its highlight; picking the current index skips
     * the redraw.
     */
    public void setSelectedIndex(int selectedIndex) {
        int lastIndex = this.selectedIndex;
        if (lastIndex == selectedIndex) {
            return;
        }
        this.selectedIndex = selectedIndex;
        notifyItemChanged(selectedIndex);
        notifyItemChanged(lastIndex);
    }

    public void clearSelection() {
        if (this.selectedIndex == -1) {
            return;
        }
        int lastIndex = this.selectedIndex;
        this.selectedIndex = -1;

        notifyItemChanged(lastIndex);
    }

    /**
     * A negative position or a null info skips the replacement but still refreshes everything. A
     * position past the end makes List.set throw.
     */
    public void updateItem(int position, AEMediaInfo info) {
        if (position >= 0 && info != null) {
            items.set(position, info);
        }
        notifyDataSetChanged();
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter.
     */
    public void setItems(List<AEMediaInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public final void bindWordItem(MediaViewHolder holder, final int position, AEMediaInfo info) {
        holder.itemView.findViewById(R.id.viewHead).setVisibility(View.GONE);
        holder.wordContainer.setVisibility(View.VISIBLE);
        holder.wordView.setVisibility(View.VISIBLE);
        holder.wordContainer.setSelected(selectedIndex == position);
        // The edit click reports the position captured at bind time.
        holder.editView.setOnClickListener(v -> onItemClick(position, v));
        if (!TextUtils.isEmpty(info.getText())) {
            holder.wordView.setTextSize(13);
            holder.wordView.setText(info.getText());
            // 设置字体
            String ttfPath = info.getTtf();
            if (TextUtils.isEmpty(ttfPath) || (!ttfPath.startsWith("/"))) {
                ttfPath = info.getAETextInfo().getTtfPath();
            }
            try {
                if (!TextUtils.isEmpty(ttfPath)) {
                    Typeface tf = Typeface.createFromFile(ttfPath);
                    holder.wordView.setTypeface(tf);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This second attempt loads info.getTtf() directly and, when it succeeds, replaces the
            // typeface set above. Failures are only printed.
            try {
                Typeface tf = Typeface.createFromFile(info.getTtf());
                holder.wordView.setTypeface(tf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.wordView.setText("");
        }
    }

    public final void bindImageItem(MediaViewHolder holder, int position, AEMediaInfo info) {
        holder.imageView.setVisibility(View.VISIBLE);
        holder.selectRing.setChecked(position == selectedIndex);

        // The thumbnail is preferred; an empty one falls back to the media path, which
        // onBindViewHolder has already checked is present.
        String imgPath = info.getThumbPath();
        if (TextUtils.isEmpty(imgPath)) {
            imgPath = info.getMediaObject().getMediaPath();
        }
        // The image is loaded with its corners rounded by 8dp, converted to pixels.
        ImageLoader2.loadRoundImage(holder.imageView.getContext(), holder.imageView, imgPath, DisplayUtil.dpToPx(8.0F));
    }

    private void onItemClick(int position, View view) {
        if (listener != null) {
            listener.onItemEdit(position);
        }
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout wordContainer;
        public TextView editView;
        public TextView wordView;
        public ImageView imageView;
        public ExtRoundRectView selectRing;

        public MediaViewHolder(View itemView, int viewType) {
            super(itemView);
            // Only the views for this view type are looked up and the others stay null, so each
            // bind method must receive a holder of the matching type.
            if (viewType == AEMediaInfo.MediaType.TEXT.ordinal()) {
                wordView = itemView.findViewById(R.id.tvWord);
                editView = itemView.findViewById(R.id.tvEdit);
                wordContainer = itemView.findViewById(R.id.viewWord);
            } else {
                imageView = itemView.findViewById(R.id.ivItemImage);
                selectRing = itemView.findViewById(R.id.ivSelect);
            }
        }

    }

    public class MediaClickListener implements View.OnClickListener {
        public int position;

        public void setPosition(int position) {
            this.position = position;
        }

        public void onBound(MediaViewHolder holder) {
        }

        @Override
        public void onClick(View v) {
            // There is no equality check, unlike setSelectedIndex. Clicking the selected row still
            // redraws it and still calls onItemSelected.
            int lastSelected = selectedIndex;
            selectedIndex = position;
            notifyItemChanged(selectedIndex);
            notifyItemChanged(lastSelected);
            if (listener != null) {
                listener.onItemSelected(position);
            }
        }
    }
}
