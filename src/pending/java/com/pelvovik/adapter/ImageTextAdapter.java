/*
 * Shows cover images with optional captions in one of two image styles and reports taps, at most
 * one per 600 ms, to the base adapter's listener. circleMode picks the circular or the
 * rounded-rectangle image view and hides the other; resourceIdMode makes each cover path be read
 * as a resource id instead of an image path. Taps on either image or on the whole row all go
 * through performItemClick, which moves the selection and redraws every row.
 */
package com.pelvovik.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.ui.ExtCircleSimpleDraweeView;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;

import app.editor.utils.ImageLoader;

import java.util.ArrayList;

public class ImageTextAdapter extends BaseRVAdapter<ImageTextAdapter.TextImageViewHolder> {
    //是否显示圆形图片
    public boolean circleMode = false;
    /**
     * When true, captions stay hidden even for covers that have a name.
     */
    public boolean hideName = false;

    //结果
    public ArrayList<CoverInfo> covers = new ArrayList<>();

    /**
     * Time of the last accepted tap in milliseconds; it starts at 0, so the first tap always
     * passes the interval check.
     */
    private long lastClickTime = 0;

    @Override
    public void onBindViewHolder(TextImageViewHolder holder, final int position) {
        CoverInfo cover = covers.get(position);
        // Both views get the checked state, since either may be the visible one.
        holder.circleImage.setChecked(position == selectedPosition);
        holder.roundImage.setChecked(position == selectedPosition);

        if (circleMode) {
            holder.circleImage.setVisibility(View.VISIBLE);
            holder.roundImage.setVisibility(View.GONE);
            if (resourceIdMode) {
                // The path must hold a decimal integer here; anything else makes parseInt throw
                // NumberFormatException.
                int id = Integer.parseInt(cover.getPath());
                ImageLoader.loadResource(holder.itemView.getContext(), holder.circleImage, id, 1);
            } else {
                ImageLoader.loadImage(holder.itemView.getContext(), holder.circleImage, cover.getPath());
            }
            // Each bind installs a fresh listener that captures this row's position.
            holder.circleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(position);
                }
            });
        } else {
            holder.circleImage.setVisibility(View.GONE);
            holder.roundImage.setVisibility(View.VISIBLE);
            if (resourceIdMode) {
                int id = Integer.parseInt(cover.getPath());
                ImageLoader.loadResource(holder.itemView.getContext(), holder.roundImage, id, 1);
            } else {
                ImageLoader.loadImage(holder.itemView.getContext(), holder.roundImage, cover.getPath());
            }
            holder.roundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(position);
                }
            });
        }

        if (hideName || TextUtils.isEmpty(cover.getName())) {
            holder.captionView.setVisibility(View.GONE);
        } else {
            holder.captionView.setVisibility(View.VISIBLE);
            holder.captionView.setText(cover.getName());
        }

        holder.captionView.setSelected(selectedPosition == position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performItemClick(position);
            }
        });
    }

    private void performItemClick(int position) {
        // 600ms 内的重复点击忽略
        if (itemClickListener == null || System.currentTimeMillis() - lastClickTime <= 600) {
            return;
        }
        setSelectedPosition(position);
        // The callback gets only the position; the item argument is null.
        itemClickListener.onItemClick(position, null);
        // The time is read after the callback returns, so a slow callback extends the window.
        lastClickTime = System.currentTimeMillis();
    }

    @NonNull
    @Override
    public TextImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_text, parent, false);
        return new TextImageViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return covers.size();
    }

    /**
     * Overrides the base setter so that it also redraws all rows.
     */
    @Override
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    class TextImageViewHolder extends RecyclerView.ViewHolder {
        public TextView captionView;
        public ExtCircleSimpleDraweeView circleImage;
        public ExtRoundRectSimpleDraweeView roundImage;

        public TextImageViewHolder(View itemView) {
            super(itemView);
            captionView = (TextView) itemView.findViewById(R.id.tvItemCaption);
            roundImage = (ExtRoundRectSimpleDraweeView) itemView.findViewById(R.id.ivItemImage2);
            circleImage = (ExtCircleSimpleDraweeView) itemView.findViewById(R.id.ivItemImage);
        }
    }

    public boolean resourceIdMode = false;
}
