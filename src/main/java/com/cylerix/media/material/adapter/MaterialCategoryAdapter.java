/*
 * Shows a list of material categories as text rows and keeps one row highlighted. The highlighted
 * row is tracked by selectedPosition and drawn in colour t6, while every other row uses t1. A
 * click on a row passes that category to the listener, moves the highlight to the row and redraws
 * all rows. The caller sets the public fields directly and must set context and categories before
 * the list is shown.
 */
package com.cylerix.media.material.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.model.MaterialCategoryInfo;

import java.util.List;

public class MaterialCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<MaterialCategoryInfo> categories;
    /**
     * Index of the highlighted row, starting at the first entry; it is never checked against the
     * list size, so an index past the end highlights no row.
     */
    public int selectedPosition = 0;
    public CategoryClickListener listener;


    public interface CategoryClickListener {
        void onCategorySelected(MaterialCategoryInfo category);
    }

    public static class CategoryItemHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public CategoryItemHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvCatogeryName);
        }
    }

    @Override
    public int getItemCount() {
        // Reads categories directly, so the list must be assigned before the RecyclerView asks for
        // its size.
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MaterialCategoryInfo category = categories.get(position);

        // A null entry still takes a row; its recycled holder is cleared of text, colour and click handler.
        if (category != null) {
            CategoryItemHolder itemHolder = (CategoryItemHolder) holder;
            itemHolder.nameView.setText(category.name);

            if (selectedPosition == position) {
                itemHolder.nameView.setTextColor(context.getResources().getColor(R.color.t6));
            } else {
                itemHolder.nameView.setTextColor(context.getResources().getColor(R.color.t1));
            }

            itemHolder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The highlight moves only when a listener is set; with none, a click does
                    // nothing. The position captured at bind time stays correct because
                    // notifyDataSetChanged rebinds every row and replaces every handler.
                    if (listener != null) {
                        listener.onCategorySelected(category);
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            CategoryItemHolder itemHolder = (CategoryItemHolder) holder;
            itemHolder.nameView.setText("");
            itemHolder.nameView.setTextColor(context.getResources().getColor(R.color.t1));
            itemHolder.nameView.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_material_category_item, parent, false);
        return new CategoryItemHolder(view);
    }
}
