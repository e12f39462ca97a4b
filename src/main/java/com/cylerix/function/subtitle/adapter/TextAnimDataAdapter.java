/*
 * Shows a list of subtitle animation choices in a RecyclerView, and each cell plays a live preview
 * of its animation. setData fills or replaces the list, and setMode picks between two sets of
 * preview animations. onBindViewHolder shows one of the icon, text or scrolling-text views for
 * each animId and starts its preview. Selection is kept in the inherited selectedPosition: a tap
 * moves it through setSelected, which redraws the list so the ExtRoundRectView border shows the
 * new check, and then reports the position and item to the inherited listener.
 */
package com.cylerix.function.subtitle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.model.TextAnimInfo;
import com.cylerix.utils.TextScrollView;
import com.cylerix.view.ExtRoundRectView;

import java.util.ArrayList;

import app.editor.host.IndexedClickListener;
import app.media.ExportCallback;
import app.editor.log.DisplayUtil;

public class TextAnimDataAdapter extends BaseRVAdapter<TextAnimDataAdapter.TextAnimViewHolder> {

    /**
     * Backing list: setData clears or appends to it, and getItemCount and getItem read from it.
     */
    public ArrayList<TextAnimInfo> items = new ArrayList();
    public Context context;
    /**
     * Compared with 1 in onBindViewHolder: 1 selects the first set of preview resources, and any
     * other value selects the second. It is only read at bind time, so setMode alone does not
     * redraw cells already on screen.
     */
    public int mode;

    public TextAnimDataAdapter(Context context) {
        this.context = context;
        int padding = DisplayUtil.dpToPx(10.0F);
        int bw = (DisplayUtil.getScreenWidth() - padding*4)/3;
        int bh = DisplayUtil.dpToPx(50.0F);
        // The first cell starts out selected.
        selectedPosition = 0;
    }

    public void setData(ArrayList<TextAnimInfo> data, int anchePosition, boolean refresh) {
        // With refresh, the list is replaced and the selection moves to anchePosition; without it,
        // data is appended and the selection is kept. A null or empty data still triggers a
        // redraw, so calling with refresh and null clears the list.
        if (refresh) {
            selectedPosition = anchePosition;
            items.clear();
        }
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public TextAnimInfo getItem(int pos) {
        // Out-of-range positions return null instead of throwing.
        if (pos >= 0 && pos < items.size()) {
            return items.get(pos);
        }
        return null;
    }
    @NonNull
    @Override
    public TextAnimDataAdapter.TextAnimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textanim_layout, parent, false);
        return new TextAnimDataAdapter.TextAnimViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TextAnimDataAdapter.TextAnimViewHolder holder, int position) {
        // Captures the position as bound; a click first selects that cell, then passes the
        // position and its item to the adapter's listener if one is set.
        IndexedClickListener listener = new IndexedClickListener() {
            @Override
            public void onThrottledClick(View view) {
                setSelected(position);
                if (TextAnimDataAdapter.this.listener != null) {
                    TextAnimDataAdapter.this.listener.onItemChanged(position, getItem(position));
                }
            }

            public int getIndex() {
                return 0;
            }
        };
        holder.border.setOnClickListener(listener);
        holder.border.setTag(listener);
        ((ExtRoundRectView)holder.border).setChecked(selectedPosition == position);
        // Cells are recycled, so all three preview views are hidden first and only the one
        // matching animId is shown again; animId 0 shows the static icon, and ids outside 0 to 7
        // leave the cell blank.
        holder.text.setVisibility(View.GONE);
        holder.scrollText.setVisibility(View.GONE);
        holder.icon.setVisibility(View.GONE);
        // 设置对象
        TextAnimInfo info = items.get(position);
        if (info != null) {
            // In mode 1, ids 1 to 4 play the move_*_in animations on the text for 1000 ms, 5 plays
            // scale_big_out and 7 plays alpha_show_out, while 6 scrolls the fixed text "ABC123" in
            // scrollText with true as the last flag.
            if (mode == 1) {
                switch (info.getAnimId()) {
                    case 0:
                        holder.icon.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holder.text.setVisibility(View.VISIBLE);
                        ExportCallback.startAnimation(holder.text, true, context, com.cylerix.R.anim.move_right_in, 1000L);
                        break;
                    case 2:
                        holder.text.setVisibility(View.VISIBLE);
                        ExportCallback.startAnimation(holder.text, true, context, com.cylerix.R.anim.move_left_in, 1000L);
                        break;
                    case 3:
                        ExportCallback.startAnimation(holder.text, true, context, com.cylerix.R.anim.move_bottom_in, 1000L);
                        holder.text.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        holder.text.setVisibility(View.VISIBLE);
                        ExportCallback.startAnimation(holder.text, true, context, R.anim.move_top_in, 1000L);
                        break;
                    case 5:
                        holder.text.setVisibility(View.VISIBLE);
                        ExportCallback.startAnimation(holder.text, true, context, R.anim.scale_big_out, 1000L);
                        break;
                    case 6:
                        holder.scrollText.setVisibility(View.VISIBLE);
                        ExportCallback.startScrollText(holder.scrollText, "ABC123", 1000L, 166, true);
                        break;
                    case 7:
                        holder.text.setVisibility(View.VISIBLE);
                        ExportCallback.startAnimation(holder.text, true, context, R.anim.alpha_show_out, 1000L);
                        break;
                    default:
                        break;
                }
            } else {
                // In any other mode, ids 1 to 4 use the move_*_out resources, 5 uses
                // scale_big_out2 and 6 passes false to startScrollText; id 7 plays alpha_show_out
                // in both modes.
                switch (info.getAnimId()) {
                    case 0:
                        holder.icon.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holder.text.setVisibility(View.VISIBLE);
                        ExportCallback.startAnimation(holder.text, true, context, R.anim.move_right_out, 1000L);
                        break;
                    case 2:
                        holder.text.setVisibility(View.VISIBLE);
                        ExportCallback.startAnimation(holder.text, true, context, R.anim.move_left_out, 1000L);
                        break;
                    case 3:
                        ExportCallback.startAnimation(holder.text, true, context, R.anim.move_bottom_out, 1000L);
                        holder.text.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        holder.text.setVisibility(View.VISIBLE);
                        ExportCallback.startAnimation(holder.text, true, context, R.anim.move_top_out, 1000L);
                        break;
                    case 5:
                        holder.text.setVisibility(View.VISIBLE);
                        ExportCallback.startAnimation(holder.text, true, context, R.anim.scale_big_out2, 1000L);
                        break;
                    case 6:
                        holder.scrollText.setVisibility(View.VISIBLE);
                        ExportCallback.startScrollText(holder.scrollText, "ABC123", 1000L, 166, false);
                        break;
                    case 7:
                        holder.text.setVisibility(View.VISIBLE);
                        ExportCallback.startAnimation(holder.text, true, context, R.anim.alpha_show_out, 1000L);
                        break;
                    default:
                        break;
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelected(int pos) {
        // Redraws only when the selection actually changes, and it redraws every cell so the old
        // check is cleared as well as the new one set.
        if (pos != selectedPosition) {
            selectedPosition = pos;
            notifyDataSetChanged();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
    public class TextAnimViewHolder extends RecyclerView.ViewHolder {
        public ExtRoundRectView border;
        public ImageView icon;
        public TextView text;
        public TextScrollView scrollText;
        /**
         * Looks up the four views once for each inflated item layout, so later binds reuse them.
         */
        public TextAnimViewHolder(View itemView) {
            super(itemView);
            border = itemView.findViewById(R.id.item_border);
            icon = itemView.findViewById(R.id.iv_icon);
            text = itemView.findViewById(R.id.tvText);
            scrollText = itemView.findViewById(R.id.tvScrollText);
        }
    }
}
