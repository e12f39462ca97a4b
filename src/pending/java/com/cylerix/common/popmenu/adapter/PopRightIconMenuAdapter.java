/*
 * List popup menu variant whose rows show text plus a trailing image view filled from
 * rightDrawables by position. Positional backgrounds are set as resources on the whole row rather
 * than as drawables on the text. Clicks go through the shared onClick using the position tag.
 */
package com.cylerix.common.popmenu.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.cylerix.framework.adapter.DefaultRecyclerViewHolder;

import app.base.ui.R;
import app.textdirection.TextDirectionUtils;
import app.support.view.ViewTags;

public class PopRightIconMenuAdapter extends PopMenuAdapter {
    /**
     * A null array hides the right image on every row. A non-null array shorter than items leaves
     * an empty but visible image view at the missing positions.
     */
    public Drawable[] rightDrawables;
    @Override
    public void onBindViewHolder(DefaultRecyclerViewHolder holder, int position) {
        TextView textView = holder.itemView.findViewById(R.id.itemText);
        AppCompatImageView rightIconView = holder.itemView.findViewById(R.id.rightIcon);
        if (textColor != 0) {
            textView.setTextColor(textColor);
        }
        // Backgrounds go on the whole row by resource id, so context is not needed here; a single
        // item gets the top background.
        if (middleBackground != 0) {
            if (position == 0) {
                holder.itemView.setBackgroundResource(topBackground);
            } else if (position == getItemCount() - 1) {
                holder.itemView.setBackgroundResource(bottomBackground);
            } else {
                holder.itemView.setBackgroundResource(middleBackground);
            }
        }

        ViewTags.setTag(holder.itemView, position);
        holder.itemView.setOnClickListener(this);

        // Compound drawables are only cleared; the icons and rightIcons arrays are not read in
        // this variant.
        TextDirectionUtils.setCompoundDrawablesResWithBounds(textView, 0, 0, 0, 0);
        textView.setText(items[position]);
        Drawable rightDrawable = null;
        if(rightDrawables != null && position < rightDrawables.length){
            rightDrawable = rightDrawables[position];
        }
        if(rightDrawables == null){
            rightIconView.setVisibility(View.GONE);
        } else {
            rightIconView.setImageDrawable(rightDrawable);
            rightIconView.setVisibility(View.VISIBLE);
        }
        // Padding is applied only when both values are positive, and it sets top and bottom
        // padding to 0.
        if (paddingLeft > 0 && paddingRight > 0) {
            textView.setPadding(paddingLeft, 0, paddingRight, 0);
        }
    }

    @Override
    public DefaultRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.common_right_icon_item_layout, parent, false);
        DefaultRecyclerViewHolder holder = new DefaultRecyclerViewHolder(view);
        return holder;
    }
}
