/*
 * Shows material categories as a list of text labels, highlighting the one at selectedPosition and
 * reporting taps to a listener. There is no constructor, so context and categories must be
 * assigned before the list is shown, since counting and binding read them directly.
 */
package com.pelvovik.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.MaterialCategoryInfo;

import java.util.List;

public class MaterialCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<MaterialCategoryInfo> categories;
    public CategoryListener listener;
    /**
     * Index of the highlighted label; it starts at 0, so the first category is highlighted until
     * another is tapped.
     */
    public int selectedPosition;


    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final MaterialCategoryInfo category = categories.get(position);
        // A null entry shows an empty label that does nothing when tapped.
        if (null == category) {
            CategoryItemHolder empty = (CategoryItemHolder) holder;
            empty.label.setText("");
            empty.label.setTextColor(context.getResources().getColor(R.color.t1));
            empty.label.setOnClickListener(null);
            return;
        }
        CategoryItemHolder h = (CategoryItemHolder) holder;
        h.label.setText(category.name);
        // Color t6 marks the selected label, t1 the rest.
        if (selectedPosition == position) {
            h.label.setTextColor(context.getResources().getColor(R.color.t6));
        } else {
            h.label.setTextColor(context.getResources().getColor(R.color.t1));
        }
        h.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing, not even move the highlight; with one,
                // the position is updated after the callback and every row rebinds so the old
                // highlight clears.
                if (null != listener) {
                    listener.onCategorySelected(category);
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Every row uses the same layout, so viewType is not read.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_material_category_item, parent, false);
        return new CategoryItemHolder(v);
    }

    public static class CategoryItemHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public CategoryItemHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tvCatogeryName);
        }
    }

    public interface CategoryListener {
        void onCategorySelected(MaterialCategoryInfo category);
    }
}
