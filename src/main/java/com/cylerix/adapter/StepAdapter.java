/*
 * Single list of edit history rows for undo and redo: done steps come first, then steps that can
 * be redone. Rows are colored and checked by which group they fall in. A tap on a different row
 * moves the selection and reports the new index to the listener.
 */
package com.cylerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;

import java.util.ArrayList;

import app.editor.host.IndexedClickListener;

public class StepAdapter extends BaseRVAdapter<StepAdapter.StepViewHolder> {

    /**
     * Both lists are owned by the adapter and replaced only through setSteps, which copies the
     * given lists into them.
     */
    public ArrayList<String> undoSteps = new ArrayList<>();
    public ArrayList<String> redoSteps = new ArrayList<>();
    public Context context;
    public int checkedColor;
    public int uncheckedColor;

    public StepAdapter(Context context) {
        this.context = context;
        // t1 marks done steps and t3 marks steps that can be redone.
        checkedColor = ContextCompat.getColor(context, R.color.t1);
        uncheckedColor = ContextCompat.getColor(this.context, R.color.t3);
    }

    @NonNull
    @Override
    public StepViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_undo, parent, false);

        // One listener is made per created view and stored as the view's tag. onBindViewHolder
        // updates its index on each bind, so recycled views report the row they currently show.
        IndexedClickListener l = new IndexedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Tapping the row that is already selected does nothing. Otherwise every row is
                // redrawn and the listener gets the index with null data.
                if (selectedPosition != index) {
                    selectedPosition = index;
                    StepAdapter.this.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemChanged(index, null);
                    }
                }
            }
        };
        view.setOnClickListener(l);
        view.setTag(l);

        return new StepViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.undoSteps.size() + this.redoSteps.size();
    }

    public void setSteps(ArrayList<String> undoList, ArrayList<String> redoList) {
        this.undoSteps.clear();
        this.redoSteps.clear();
        if (undoList != null && undoList.size() > 0) {
            this.undoSteps.addAll(undoList);
        }
        if (redoList != null && redoList.size() > 0) {
            // The redo list is appended back to front. For example, undo [A, B] and redo [C, D]
            // become rows A, B, D, C.
            for (int i = redoList.size() - 1; i >= 0; i--) { // 逆序
                this.redoSteps.add(redoList.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull StepViewHolder holder, int position) {
        IndexedClickListener l = (IndexedClickListener) holder.itemView.getTag();
        l.setIndex(position);

        String step = "";
        // Positions below the undo count are done steps, drawn checked in checkedColor. Higher
        // positions index into redoSteps after subtracting that count: in the example above,
        // position 2 maps to redoSteps[0], which is D.
        if (position < this.undoSteps.size()) {
            step = undoSteps.get(position);
            holder.stepText.setTextColor(checkedColor);
            holder.checkBox.setChecked(true);
        } else {
            step = redoSteps.get(position - undoSteps.size());
            holder.stepText.setTextColor(uncheckedColor);
            holder.checkBox.setChecked(false);
        }
        holder.stepText.setText(step);
    }

    public class StepViewHolder extends RecyclerView.ViewHolder {
        public TextView stepText;
        public CheckBox checkBox;

        public StepViewHolder(@NonNull View itemView) {
            super(itemView);
            stepText = itemView.findViewById(R.id.tv_step);
            checkBox = itemView.findViewById(R.id.cb_undo);
        }
    }
}
