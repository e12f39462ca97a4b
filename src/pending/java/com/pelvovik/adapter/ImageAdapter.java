/*
 * Shows style thumbnails with a single checked item and reports taps to the listener held by the
 * base adapter. Each item view gets one EffectClickListener when it is created, stored as its tag;
 * binding updates that listener's position, so a tap reports the row currently shown. setItems,
 * selectByPath, setSelectedPosition2 and taps all change the selection and redraw every row.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.IStyle;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;

import app.editor.listener.EffectClickListener;
import app.editor.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseRVAdapter<ImageAdapter.ImageViewHolder> {
    /**
     * When true, tapping the already selected item fires the callback again.
     */
    boolean forceSelect = false;
    public void setForceSelect(boolean forceSelect) {
        this.forceSelect = forceSelect;
    }
    private Context context;
    private ArrayList<IStyle> items = new ArrayList<>();

    public ImageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries into the adapter's own list; null or empty input leaves it empty, and
     * selectPosition is stored without a range check.
     */
    public void setItems(ArrayList<IStyle> items, int selectPosition) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        selectedPosition = selectPosition;
        notifyDataSetChanged();
    }

    public IStyle getStyle(int position) {
        IStyle fx = items.get(position);
        return fx;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Rebinding only moves the stored listener to the new position instead of creating a new
        // one per bind.
        EffectClickListener clickListener = (EffectClickListener) holder.itemView.getTag();
        clickListener.setPosition(position);

        //选中
        holder.imageView.setChecked(position == selectedPosition);
        IStyle style = getStyle(position);

        // A nonzero drawable id wins; the path is loaded only when the id is 0.
        if (style.getDrawableId() != 0) {
            ImageLoader.loadDrawable(context, holder.imageView, style.getDrawableId());
        } else {
            ImageLoader.loadImage(context, holder.imageView, style.getGlidePath());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);

        // A full rebind runs here only when no payloads were sent.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    @NonNull
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_image_layout, parent, false);
        EffectClickListener clickListener = new EffectClickListener() {
            @Override
            public void onViewClick(View v) {
                //重复点击
                if (!forceSelect && selectedPosition == position && position != 1) {
                    return;
                }
                selectedPosition = position;
                // A full refresh clears the old check mark and draws the new one.
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getStyle(position));
                }
            }
        };
        itemView.setOnClickListener(clickListener);
        itemView.setTag(clickListener);
        return new ImageViewHolder(itemView);
    }

    /**
     * Selects the first item whose path equals the given path and returns its index; an empty path
     * or no match selects 0. For paths [a, b, c] and path b, the result is 1.
     */
    public int selectByPath(String path) {
        selectedPosition = 0;
        if (!TextUtils.isEmpty(path)) {
            for (int i = 0; i < items.size(); i++) {
                IStyle fx = items.get(i);
                if (path.equals(fx.getGlidePath())) {
                    selectedPosition = i;
                    break;
                }
            }
        } else {
            selectedPosition = 0;
        }
        notifyDataSetChanged();
        return selectedPosition;
    }

    public void setSelectedPosition2(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ExtRoundRectSimpleDraweeView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ExtRoundRectSimpleDraweeView) itemView.findViewById(R.id.sdv_src);
        }
    }
}
