/*
 * Lists share targets, each an icon with a name, and reports a tapped row, with its LocalAppInfo,
 * to the item click listener held by BaseRVAdapter. setItems replaces the whole list and redraws
 * it. Each row's click listener lives in the view's tag, so binding a recycled view only has to
 * update the position it reports.
 */
package com.pelvovik.activity.extend.export.resolution;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.LocalAppInfo;

import lib.core.tint.DrawableTintUtil;
import lib.editor.listener.EffectClickListener;

import java.util.ArrayList;
import java.util.List;

public class TemplateThirdShareAppAdapter extends BaseRVAdapter<TemplateThirdShareAppAdapter.AppViewHolder> {

    public TemplateThirdShareAppAdapter() {
    }

    public ArrayList<LocalAppInfo> items = new ArrayList<>();

    /**
     * Null or empty input clears the list rather than being ignored.
     */
    public void setItems(List<LocalAppInfo> resolutionInfos) {
        items.clear();
        if (resolutionInfos != null && resolutionInfos.size() > 0) {
            items.addAll(resolutionInfos);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateThirdShareAppAdapter.AppViewHolder holder, int position) {
        ((EffectClickListener) holder.itemView.getTag()).setPosition(position);
        LocalAppInfo localAppInfo = items.get(position);
        // A background of 0 means none, and then no background is set.
        if (localAppInfo.background != 0) {
            holder.iconView.setBackgroundResource(localAppInfo.background);
        }
        // tintColor acts only as a switch: a nonzero value centers the icon and tints it with the
        // white color resource. Without a tint, the icon fills the view when there is no
        // background and stays centered when there is one.
        if (localAppInfo.tintColor != 0) {
            holder.iconView.setScaleType(ImageView.ScaleType.CENTER);
            DrawableTintUtil.tint(holder.iconView, localAppInfo.iconResId, R.color.white);
        } else {
            if (localAppInfo.background == 0) {
                holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                holder.iconView.setScaleType(ImageView.ScaleType.CENTER);
            }
            holder.iconView.setImageResource(localAppInfo.iconResId);
        }
        holder.nameView.setText(localAppInfo.appName);
    }

    @NonNull
    @Override
    public TemplateThirdShareAppAdapter.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_third_share_app, parent, false);
        final EffectClickListener clickListener = new EffectClickListener() {
            @Override
            public void onViewClick(View v) {
                // Reads the position last set on bind, so the click reports the row the view now
                // shows; with no listener set, the tap does nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, items.get(position));
                }
            }
        };
        TemplateThirdShareAppAdapter.AppViewHolder viewHolder = new TemplateThirdShareAppAdapter.AppViewHolder(view);
        viewHolder.itemView.setOnClickListener(clickListener);
        viewHolder.itemView.setTag(clickListener);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView iconView;
        public TextView nameView;
        public View leftSpaceView;
        public View rightSpaceView;
        public ViewGroup iconLayout;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);

            leftSpaceView = itemView.findViewById(R.id.leftSpace);
            rightSpaceView = itemView.findViewById(R.id.rightSpace);

            iconLayout = itemView.findViewById(R.id.iconLayout);

        }
    }
}
