/*
 * Shows an edit history as one list. Done steps come first in the given order, then undone steps
 * in reverse order, and a row's position tells which group it is in. The click listener is created
 * with each holder and stored in its tag, and binding gives it the row's position. A click on
 * another row moves selectedPosition, redraws everything and reports the position.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;

import lib.edit.listener.EffectClickListener;

import java.util.ArrayList;

public class StepAdapter extends BaseRVAdapter<StepAdapter.StepVH> {
    public Context context;
    public ArrayList<String> doneSteps = new ArrayList<>();
    public ArrayList<String> undoSteps = new ArrayList<>();

    public int doneColor;

    public int undoColor;


    public StepAdapter(Context context) {
        this.context = context;
        // Both colors are resolved once here rather than on every bind.
        doneColor = ContextCompat.getColor(context, R.color.t1);
        undoColor = ContextCompat.getColor(this.context, R.color.t3);
    }

    public void setSteps(ArrayList<String> doneSteps, ArrayList<String> undoSteps) {
        this.doneSteps.clear();
        this.undoSteps.clear();

        if (doneSteps != null && doneSteps.size() > 0) {
            this.doneSteps.addAll(doneSteps);
        }

        if (undoSteps != null && undoSteps.size() > 0) {
            // Undone steps are stored reversed; for example, [a, b, c] becomes [c, b, a].
            int size = undoSteps.size() - 1;
            for (int i = size; i >= 0; i--) {
                this.undoSteps.add(undoSteps.get(i));
            }
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StepVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_undo, parent, false);

        EffectClickListener listener = new EffectClickListener() {

            @Override
            public void onSingleClick(View view) {
                // Clicking the selected row is ignored; the selection still changes when no
                // itemClickListener is set.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, null);
                    }
                }
            }

        };
        itemView.setOnClickListener(listener);
        itemView.setTag(listener);

        return new StepVH(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull StepVH holder, int position) {
        EffectClickListener listener = (EffectClickListener) holder.itemView.getTag();
        listener.setPosition(position);

        String text = "";
        // Rows below doneSteps.size() are done steps. Later rows index undoSteps from zero; for
        // example, with done [x, y] and stored undo [c, b, a], row 3 shows undoSteps.get(1), which
        // is b.
        if (position < doneSteps.size()) {
            text = doneSteps.get(position);
            holder.textView.setTextColor(doneColor);
            holder.checkBox.setChecked(true);
        } else {
            text = undoSteps.get(position - doneSteps.size());
            holder.textView.setTextColor(undoColor);
            holder.checkBox.setChecked(false);
        }
        holder.textView.setText(text);
    }

    @Override
    public int getItemCount() {
        // Done and undone rows together; both empty gives an empty list.
        return doneSteps.size() + undoSteps.size();
    }

    public class StepVH extends RecyclerView.ViewHolder {

        public TextView textView;
        public CheckBox checkBox;

        public StepVH(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_step);
            checkBox = itemView.findViewById(R.id.cb_undo);
        }
    }
}
