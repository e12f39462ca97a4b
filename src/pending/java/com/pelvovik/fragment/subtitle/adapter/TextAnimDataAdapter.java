/*
 * Lists text animations in a RecyclerView, each cell playing a short preview of its animation.
 * animMode chooses whether previews use the entry or the exit resources. selectedPosition holds a
 * single selection that draws the checked border. A click on an unselected cell moves the
 * selection, redraws the list and hands the item to itemClickListener. updateAnimInfos either
 * replaces the list or appends to it.
 */
package com.pelvovik.fragment.subtitle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.TextAnimInfo;
import com.pelvovik.ui.ExtRoundRectView;
import com.pelvovik.utils.TextScrollView;

import lib.ui.display.DensityUtils;
import lib.editor.listener.EffectClickListener;
import lib.editor.utils.AnimUtils;

import java.util.ArrayList;

public class TextAnimDataAdapter extends BaseRVAdapter<TextAnimDataAdapter.TextAnimViewHolder> {
    /**
     * Used to load the animation resources for the previews.
     */
    Context context;

    /**
     * Owned by the adapter and filled by addAll, so callers' lists are not kept.
     */
    private ArrayList<TextAnimInfo> animInfos = new ArrayList<TextAnimInfo>();
    private int animMode;

    public TextAnimDataAdapter(Context context) {
        this.context = context;
        // The first item starts out selected.
        selectedPosition = 0;
        // Three columns sharing the screen width less four 10dp gaps. For example, 1080 px width
        // with 10dp = 30 px gives (1080 - 120) / 3 = 320.
        int itemWith = (DensityUtils.getScreenWidth() - 4 * DensityUtils.dpToPixel(10)) / 3 ;
        int itemHeight = DensityUtils.dpToPixel(50);
    }

    /**
     * With isRefresh true, the list is replaced and the given selection adopted. With false, items
     * are appended and the selectedPosition argument is ignored. Null or empty input adds nothing
     * but still redraws, so a refresh with no items leaves the list empty.
     */
    public void updateAnimInfos(ArrayList<TextAnimInfo> animInfos,int selectedPosition,boolean isRefresh){
        if (isRefresh) {
            this.selectedPosition = selectedPosition;
            this.animInfos.clear();
        }
        if(animInfos!=null&&animInfos.size()>0) {
            this.animInfos.addAll(animInfos);
        }
        notifyDataSetChanged();
    }

    public TextAnimInfo getAnimInfo(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position >= 0 && position < animInfos.size()) {
            return animInfos.get(position);
        }
        return null;
    }

    public class TextAnimViewHolder extends RecyclerView.ViewHolder {
        ExtRoundRectView border;
        ImageView icon;
        TextView text;
        TextScrollView scrollText;

        public TextAnimViewHolder(View itemView) {
            super(itemView);
            border = itemView.findViewById(R.id.item_border);
            icon = itemView.findViewById(R.id.iv_icon);
            text = itemView.findViewById(R.id.tvText);
            scrollText = itemView.findViewById(R.id.tvScrollText);
        }
    }
    @NonNull
    @Override
    public TextAnimViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textanim_layout, parent, false);
        return new TextAnimViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TextAnimViewHolder vh, final int position) {
        // A new listener is made on each bind, capturing that bind's position.
        EffectClickListener clickListener=new EffectClickListener() {
            @Override
            public void onEffectClick(View v) {
                // Clicking the cell that is already selected does nothing.
                if (selectedPosition != position) {
                    setSelectedPosition8(position);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, getAnimInfo(position));
                    }

                }
            }

            @Override
            public int getType() {
                return 0;
            }
        };
        vh.border.setOnClickListener(clickListener);
        vh.border.setTag(clickListener);
        vh.border.setChecked(selectedPosition == position);

        // Holders are recycled, so all three views are hidden first and then at most one is shown.
        // An animId outside 0..7 leaves the cell blank.
        vh.text.setVisibility(View.GONE);
        vh.scrollText.setVisibility(View.GONE);
        vh.icon.setVisibility(View.GONE);
        final TextAnimInfo animInfo = animInfos.get(position);
        if (animInfo != null) {
            // mode 1 previews the entry animations, anything else the exit animations
            if( animMode == 1) {
                // Id 0 shows only the icon. Ids 1 to 5 animate the plain text with a directional
                // or scale resource. Id 6 scrolls sample text, and id 7 fades with a 700 + 0
                // argument instead of 700 + 300.
                switch (animInfo.getAnimId()) {
                    case 0: {
                        vh.icon.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 1: {
                        vh.text.setVisibility(View.VISIBLE);
                        AnimUtils.startAnimation(vh.text, true, context, R.anim.move_right_in, 700 + 300);
                        break;
                    }
                    case 2: {
                        vh.text.setVisibility(View.VISIBLE);
                        AnimUtils.startAnimation(vh.text, true, context, R.anim.move_left_in, 700 + 300);
                        break;
                    }
                    case 3: {
                        AnimUtils.startAnimation(vh.text, true, context, R.anim.move_bottom_in, 700 + 300);
                        vh.text.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 4: {
                        vh.text.setVisibility(View.VISIBLE);
                        AnimUtils.startAnimation(vh.text, true, context, R.anim.move_top_in, 700 + 300);
                        break;
                    }
                    case 5: {
                        vh.text.setVisibility(View.VISIBLE);
                        AnimUtils.startAnimation(vh.text, true, context, R.anim.scale_big_out, 700 + 300);
                        break;
                    }
                    case 6: {
                        vh.scrollText.setVisibility(View.VISIBLE);
                        // The last argument is true here and false in the exit branch.
                        AnimUtils.startScrollAnimation(vh.scrollText, "ABC123", 700 + 300, 166, true);
                        break;
                    }
                    case 7: {
                        vh.text.setVisibility(View.VISIBLE);
                        AnimUtils.startAnimation(vh.text, true, context, R.anim.alpha_show_out, 700 + 0);
                        break;
                    }
                }
            }else{
                // This branch mirrors the entry branch with the matching *_out resources. Id 7
                // uses the same resource in both modes.
                switch (animInfo.getAnimId()) {
                    case 0: {
                        vh.icon.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 1: {
                        vh.text.setVisibility(View.VISIBLE);
                        AnimUtils.startAnimation(vh.text, true, context, R.anim.move_right_out, 700 + 300);
                        break;
                    }
                    case 2: {
                        vh.text.setVisibility(View.VISIBLE);
                        AnimUtils.startAnimation(vh.text, true, context, R.anim.move_left_out, 700 + 300);
                        break;
                    }
                    case 3: {
                        AnimUtils.startAnimation(vh.text, true, context, R.anim.move_bottom_out, 700 + 300);
                        vh.text.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 4: {
                        vh.text.setVisibility(View.VISIBLE);
                        AnimUtils.startAnimation(vh.text, true, context, R.anim.move_top_out, 700 + 300);
                        break;
                    }
                    case 5: {
                        vh.text.setVisibility(View.VISIBLE);
                        AnimUtils.startAnimation(vh.text, true, context, R.anim.scale_big_out2, 700 + 300);
                        break;
                    }
                    case 6: {
                        vh.scrollText.setVisibility(View.VISIBLE);
                        AnimUtils.startScrollAnimation(vh.scrollText, "ABC123", 700 + 300, 166, false);
                        break;
                    }
                    case 7: {
                        vh.text.setVisibility(View.VISIBLE);
                        AnimUtils.startAnimation(vh.text, true, context, R.anim.alpha_show_out, 700 + 0);
                        break;
                    }
                }
            }
        }
    }
    @Override
    public int getItemCount() {
        return animInfos.size();
    }

    /**
     * Does not notify the adapter, so cells already bound keep their old previews until they are
     * rebound.
     */
    public void setAnimMode(int animMode) {
        this.animMode = animMode;
    }

    /**
     * Setting the same position again is a no-op. Otherwise the whole list is redrawn, so both the
     * old and the new border update.
     */
    public void setSelectedPosition8(int position) {
        if (position != this.selectedPosition) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }
    }
}
