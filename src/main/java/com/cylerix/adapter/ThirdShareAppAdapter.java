/*
 * Horizontal row of share targets. Each app gets an icon and a name, and the row's spacing is set
 * by its position and by how many apps there are. The click listener sits on the icon, not on the
 * whole row. A tap passes the index and the LocalAppInfo to the ItemListener.
 */
package com.cylerix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.model.LocalAppInfo;

import java.util.ArrayList;
import java.util.List;

import app.editor.host.IndexedClickListener;
import app.ui.res.DrawableTints;
import app.editor.log.DisplayUtil;

public class ThirdShareAppAdapter extends BaseRVAdapter<ThirdShareAppAdapter.AppViewHolder> {

    public ArrayList<LocalAppInfo> apps = new ArrayList<>();

    /**
     * Width in dp of the spacer before the first icon. It is applied only when there are 4 or more
     * apps.
     */
    public int leftSpaceWidth = 30;

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_third_share_app, parent, false);

        // The listener is created once per view holder and kept as the icon's tag.
        // onBindViewHolder resets its index, so a recycled holder reports the app it now shows.
        IndexedClickListener l = new IndexedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (listener != null) {
                    listener.onItemChanged(index, apps.get(index));
                }
            }
        };
        AppViewHolder holder = new AppViewHolder(view);
        holder.icon.setOnClickListener(l);
        holder.icon.setTag(l);

        return holder;
    }

    public void setLeftSpaceWidth(int offset) {
        leftSpaceWidth = offset;
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }

    /**
     * The adapter keeps its own copy. A null or empty list just clears the row.
     */
    public void setApps(List<LocalAppInfo> list) {
        this.apps.clear();
        if (list != null && list.size() > 0) {
            this.apps.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        IndexedClickListener l = (IndexedClickListener) holder.icon.getTag();
        l.setIndex(position);
        LocalAppInfo app = apps.get(position);
        // A background of 0 clears any background left on a recycled view.
        if (app.background != 0) {
            holder.icon.setBackgroundResource(app.background);
        } else {
            holder.icon.setBackground(null);
        }
        // A non-zero tintColor works only as a switch: the icon is tinted with the white color
        // resource and centered without scaling. The tintColor value itself is not used.
        if (app.tintColor != 0) {
            holder.icon.setScaleType(ImageView.ScaleType.CENTER);
            DrawableTints.setImageResourceTinted(holder.icon, app.iconResId, R.color.white);
        } else {
            // Untinted icons are scaled to fit only when there is no background; over a background
            // they stay centered at their own size.
            if (app.background == 0) {
                holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                holder.icon.setScaleType(ImageView.ScaleType.CENTER);
            }
            holder.icon.setImageResource(app.iconResId);
        }
        holder.name.setText(app.appName);
        // With fewer than 4 apps there is no leading spacer, and every item except the last has a
        // trailing spacer. For example, with 3 apps, items 0 and 1 show it and item 2 does not.
        // This branch changes only visibility, so a trailing spacer keeps whatever width its
        // layout params already hold.
        if (apps.size() < 4) {
            holder.leftSpace.setVisibility(View.GONE);
            if (position == apps.size() - 1) {
                holder.rightSpace.setVisibility(View.GONE);
            } else {
                holder.rightSpace.setVisibility(View.VISIBLE);
            }
        } else if (position == 0) {
            holder.leftSpace.setVisibility(View.VISIBLE);
            holder.rightSpace.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = holder.leftSpace.getLayoutParams();
            layoutParams.width = DisplayUtil.dpToPx(leftSpaceWidth);
            holder.leftSpace.setLayoutParams(layoutParams);

            layoutParams = holder.rightSpace.getLayoutParams();
            layoutParams.width = DisplayUtil.dpToPx(24.0F);
            holder.rightSpace.setLayoutParams(layoutParams);
        } else if (position == apps.size() - 1) {
            holder.leftSpace.setVisibility(View.GONE);
            holder.rightSpace.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = holder.rightSpace.getLayoutParams();
            layoutParams.width = DisplayUtil.dpToPx(30.0F);
            holder.rightSpace.setLayoutParams(layoutParams);
        } else {
            holder.leftSpace.setVisibility(View.GONE);
            holder.rightSpace.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = holder.rightSpace.getLayoutParams();
            layoutParams.width = DisplayUtil.dpToPx(24.0F);
            holder.rightSpace.setLayoutParams(layoutParams);
        }
    }

    /**
     * The spacers are plain views whose visibility and width onBindViewHolder sets on every bind.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView icon;
        public TextView name;
        public View leftSpace;
        public View rightSpace;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            leftSpace = itemView.findViewById(R.id.leftSpace);
            rightSpace = itemView.findViewById(R.id.rightSpace);
        }
    }
}
