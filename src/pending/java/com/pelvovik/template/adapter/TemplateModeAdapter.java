/*
 * Lists template choices. Each row shows a cover image inside a frame kept at the template's cover
 * aspect ratio, plus the template name. Each row's ModeClickListener, stored in its tag, is given
 * its position on bind. A click records that position as selectedPosition and passes the matching
 * AETemplateInfo to itemListener.
 */
package com.pelvovik.template.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.template.model.AETemplateInfo;
import com.alvaza.base.lib.ui.PreviewFrameLayout;

import core.editor.listener.EffectClickListener;
import core.editor.helper.ImageUtils;

import java.util.List;

/**
 * 模板选择
 * Template selection
 */
public class TemplateModeAdapter extends BaseRVAdapter<TemplateModeAdapter.ModeViewHolder> {

    private List<AETemplateInfo> templates;
    private LayoutInflater inflater7;

    public AETemplateInfo getTemplate(int position){
        // Out-of-range positions return null, so a click at a stale position reports a null
        // template.
        if(position >= 0 && position <= getItemCount()-1)
            return templates.get(position);
        else
            return null;
    }

    @Override
    public int getItemCount() {
        // A null template list counts as empty.
        return templates == null ? 0 : templates.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position it was created for.
        return position;
    }

    @Override
    public ModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(inflater7 == null)
            inflater7 = LayoutInflater.from(parent.getContext());
        View view = inflater7.inflate(R.layout.item_ae_mode_layout, parent, false);
        ModeClickListener listener = new ModeClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new ModeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ModeViewHolder holder, int position) {
        ModeClickListener listener = (ModeClickListener) holder.itemView.getTag();
        // The position is set on each bind because the listener is tied to the view, not to the
        // data.
        listener.setPosition(position);

        AETemplateInfo templateInfo = templates.get(position);
        holder.framePreview.setAspectRatio(templateInfo.getCoverAsp());//设置预览比例 Set preview scale

        // The cover is requested at half its stated size; for example, a 720x1280 cover loads at
        // 360x640.
        ImageUtils.loadImage(holder.coverView.getContext(), holder.coverView,
                templateInfo.getIconPath(),templateInfo.getCoverWidth()/2,templateInfo.getCoverHeight()/2);

        holder.titleView.setText(templateInfo.getName());                   //设置模板名称 Template name

    }

    /**
     * 绑定ViewHolder ，用于显示数据 ，Bind Data
     */
    public class ModeViewHolder extends RecyclerView.ViewHolder {

        PreviewFrameLayout framePreview;
        TextView titleView;
        ImageView coverView;

        public ModeViewHolder(View itemView) {
            super(itemView);
            framePreview = itemView.findViewById(R.id.previewFrame);
            titleView = itemView.findViewById(R.id.tvTitle);
            coverView = itemView.findViewById(R.id.ivItemImage);
        }
    }

    /**
     * Item 点击监听
     */
    public class ModeClickListener extends EffectClickListener {

        @Override
        public void handleClick(View v) {
            // The selection is only recorded here; no rows are notified to redraw.
            selectedPosition = position;
            if (itemListener != null) {
                itemListener.onItemClick(position, getTemplate(position));
            }
        }
    }


}
