/*
 * Shows filter items as rows with a rounded cover image and a caption. One row is selected, and
 * only that row shows a progress value. The selection and a single shared progress value live in
 * the adapter. A click works out the progress from an optional ProgressProvider or from whether
 * the filter's local file exists, then selects the row and redraws. updateProgress later refreshes
 * only the selected row through a payload, which the payload overload of onBindViewHolder turns
 * into a selection-only update instead of a full rebind.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.IApiInfo;
import com.pelvovik.model.WebFilterInfo;
import com.pelvovik.ui.ExtRoundRectView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import core.editor.adapter.EffectClickListener;
import core.editor.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FilterLookupAdapter extends BaseRVAdapter<FilterLookupAdapter.FilterViewHolder> {
    public Context context;
    public LayoutInflater inflater3;
    public int borderColor;
    public int selectedTextColor;
    /**
     * Created once in the constructor and refilled in place by setFilters.
     */
    public List<WebFilterInfo> filters;
    public boolean useCover = false;
    /**
     * When false, every row reports view type 1 and loads its cover at the smaller width.
     */
    public boolean local = true;
    /**
     * Time of the last accepted click. A second click arriving within 5 ms of it is dropped.
     */
    public long lastClickTime = 0;

    public int coverWidth = 5;

    public int smallCoverWidth = 5;
    /**
     * A single value shown only on the selected row; unselected rows always show 0.
     */
    public int progress = 100;
    public ProgressProvider progressProvider;


    /**
     * The web argument is stored as the local flag as given. Each new list resets progress to 100
     * and takes the selected index with no range check.
     */
    public void setFilters(boolean web, List<WebFilterInfo> datas, int selected) {
        setLocal(web);
        filters.clear();
        if (datas != null && datas.size() > 0) {
            filters.addAll(datas);
        }
        selectedPosition = selected;
        progress = 100;
        notifyDataSetChanged();
    }

    public WebFilterInfo getFilter(int idx) {
        if (idx >= 0 && idx <= getItemCount()-1) {
            return filters.get(idx);
        }

        return null;
    }

    public int findPositionById(int id) {
        // Scans in list order and returns the first index whose id matches, or -1. getFilter
        // cannot return null here because i stays inside the range.
        int count = getItemCount();
        int result = -1;

        for (int i = 0; i < count; i++) {
            WebFilterInfo fi = getFilter(i);

            if (fi.getId() == id) {
                result = i;
                break;
            }
        }

        return result;
    }

    public FilterLookupAdapter(Context context) {
        this.context=context;
        Resources res = context.getResources();
        borderColor = res.getColor(R.color.borderline_color);
        selectedTextColor = res.getColor(R.color.main_orange);
        filters = new ArrayList<>();
        // Half of 56dp in pixels, e.g. 84 where 56dp is 168 px. The small width below is half of
        // 35dp, computed the same way.
        coverWidth = CoreUtils.dpToPixel(56) / 2;
        smallCoverWidth = CoreUtils.dpToPixel(35) / 2;
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        EffectClickListener listener= (EffectClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        WebFilterInfo filter=filters.get(position);
        updateSelectionState(holder, position);
        if(useCover){
            holder.cover.setVisibility(View.VISIBLE);
            String cover = filter.getCover();

            // In cover mode an empty cover string falls back to the item's resource id, and the
            // size argument is always 5.
            if(!TextUtils.isEmpty(cover)) {
                ImageLoader.displayUrl(context, holder.cover, cover, 5);
            }else {
                ImageLoader.displayResource(context, holder.cover, filter.getResId(), 5);
            }

        }else {
            holder.cover.setVisibility(View.VISIBLE);
            // Outside cover mode the first row treats its cover string as a drawable resource id.
            // Integer.parseInt throws on a null or non-numeric string, and the default effect
            // drawable is used instead.
            if(position==0) {
                try {
                    holder.cover.setImageResource(Integer.parseInt(filter.getCover()));
                }catch (Exception e) {
                    holder.cover.setImageResource(R.drawable.camera_effect_0);
                }
            }else{
                int width = 0;
                // View type 0 (local) uses the larger cover width and type 1 the smaller one.
                if (getItemViewType(position) == 0) {
                    width = coverWidth;
                } else {
                    width = smallCoverWidth;
                }
                String cover = filter.getCover();

                if(!TextUtils.isEmpty(cover)) {
                    ImageLoader.displayUrl(context, holder.cover, cover, width);
                }else {
                    ImageLoader.displayResource(context, holder.cover, filter.getResId(), width);
                }
            }
        }
        holder.title.setText(filter.getName());
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position, List<Object> payloads) {
        // A non-empty payload list, as sent by updateProgress, refreshes only the row's selection
        // and progress. An empty one runs the normal full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            updateSelectionState(holder, position);
        }
    }


    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;

        if (local == false) {
            type = 1;
        }

        return type;
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(null==inflater3){
            inflater3=LayoutInflater.from(parent.getContext());
        }
        View view=null;
        if (viewType == 0) {
            view = inflater3.inflate(R.layout.fresco_list_item, parent, false);
        }else {
            view= inflater3.inflate(R.layout.fresco_list_item, parent, false);
        }
        EffectClickListener clickListener=new EffectClickListener(){
            @Override
            public void onViewClick(View v) {
                // With checkable set, clicking the selected row again re-runs the progress check
                // and notifies.
                if(selectedPosition!=position||checkable){
                    long curTime = System.currentTimeMillis();

                    if (curTime - lastClickTime < 5) {
                        return;
                    }

                    lastClickTime = curTime;

                    IApiInfo info = getFilter(position);

                    if (info != null) {
                        // Row 0 is always ready at 100. Other rows take the provider's value.
                        // Without a provider, or when the provider returns 0, the result is 100 if
                        // the local file exists and 1 otherwise. For example, a provider returning
                        // 40 gives 40, but a provider returning 0 for a filter with no file gives
                        // 1.
                        if(position >= 1){
                            if (progressProvider == null) {
                                if(!TextUtils.isEmpty(info.getLocalPath()) && FileUtils.isExist(info.getLocalPath())){
                                    progress=100;
                                }else{
                                    progress=1;
                                }
                            } else {
                                progress = progressProvider.getProgress(position);
                                if(progress == 0){
                                    if(!TextUtils.isEmpty(info.getLocalPath()) && FileUtils.isExist(info.getLocalPath())){
                                        progress=100;
                                    }else{
                                        progress=1;
                                    }
                                }
                            }
                        }else {
                            progress=100;
                        }
                    }
                    // The selection moves even when getFilter returned null and progress was left
                    // unchanged. The listener always receives null as the item.
                    selectedPosition=position;
                    notifyDataSetChanged();
                    if(null!=itemClickListener){
                        itemClickListener.onItemClick(position,null);
                    }
                }
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return new FilterViewHolder(view);
    }
    public void selectPosition(int pos) {
        selectedPosition=pos;
        notifyDataSetChanged();
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * This method and the two selectWith methods below differ only in the progress they set along
     * with the selection: 100, 1 or 0.
     */
    public void selectWithFullProgress(int pos) {
        selectedPosition=pos;
        progress=100;
        notifyDataSetChanged();
    }

    /**
     * 设置进度值
     *
     * @param position 设置值的位置，防止非选中的位置进度条变化了
     * @param progress 进度值
     */
    public void updateProgress(int position, int progress) {
        // Progress for any row other than the selected one is ignored, since only the selected row
        // shows it.
        if (selectedPosition != position) {
            return;
        }
        this.progress = progress;
        // The position string acts as a non-empty payload, so only this row goes through the
        // selection-only bind.
        notifyItemRangeChanged(position, 1, position + "");
    }

    public void selectWithProgressOne(int pos) {
        selectedPosition = pos;
        progress = 1;
        notifyDataSetChanged();
    }
    public void selectWithZeroProgress(int pos) {
        selectedPosition=pos;
        progress=0;

        notifyDataSetChanged();
    }

    public final void updateSelectionState(FilterViewHolder holder,int position){
        if (position == selectedPosition) {
            holder.cover.setProgress(progress);
            holder.cover.setChecked(true);
            holder.title.setTextColor(selectedTextColor);
        } else {
            holder.cover.setProgress(0);
            holder.cover.setChecked(false);
            holder.title.setTextColor(borderColor);
        }
    }
    public class FilterViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ExtRoundRectView cover;
        public FilterViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tvItemCaption);
            cover = (ExtRoundRectView) view.findViewById(R.id.ivItemImage2);
        }
    }

    public interface ProgressProvider {
        int getProgress(int position);
    }
}
