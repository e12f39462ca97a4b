/*
 * Keeps its own copy of the effect list, while the selection, the selectable switch and the
 * listener live in BaseRVAdapter. Binding marks a row selected only when selection is on and the
 * row is the selected one. A tap goes through onItemClick, which checks the position, updates the
 * selection when allowed and reports the row to the listener.
 */
package com.cylerix.function.voicechange.adapter;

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
import com.cylerix.model.MusicEffectInfo;

import java.util.ArrayList;
import java.util.List;

import app.editor.host.ItemListener;

/**
 * Horizontal list of voice effects. Tapping a row checks it and reports it through
 * onItemChanged; the checked row is drawn selected.
 */
public class VoiceChangerAdapter extends BaseRVAdapter<VoiceChangerAdapter.EffectHolder> {
    public final Context context;
    public final ArrayList<MusicEffectInfo> data = new ArrayList<>();

    public VoiceChangerAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(ItemListener<MusicEffectInfo> listener) {
        setListener(listener);
    }

    /**
     * The list is copied into the adapter's own list, and null gives an empty list; the checked
     * index is passed to the base class unchanged.
     */
    public void setData(List<MusicEffectInfo> list, int checked) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        setSelectedPosition(checked);
    }

    /**
     * Returns the adapter's live list, not a copy.
     */
    public List<MusicEffectInfo> getData() {
        return data;
    }

    public void setChecked(int checked) {
        setSelectedPosition(checked);
    }

    public int getChecked() {
        return getSelectedPosition();
    }

    @NonNull
    @Override
    public EffectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EffectHolder(LayoutInflater.from(context).inflate(R.layout.item_voice_changer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EffectHolder holder, int position) {
        MusicEffectInfo info = data.get(position);
        holder.icon.setImageResource(info.getIconRes());
        holder.name.setText(info.getName());
        holder.itemView.setSelected(selectable && position == selectedPosition);
        // The position is read when the row is tapped, not when it was bound, so rows that shifted
        // report their current index.
        holder.itemView.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
    }

    /**
     * A tap on the checked row is reported again, so the panel can reopen its adjustment.
     */
    @SuppressWarnings("unchecked")
    public void onItemClick(int position) {
        // Drops the -1 that getAdapterPosition gives for a row no longer in the adapter, and any
        // stale index.
        if (position < 0 || position >= data.size()) {
            return;
        }
        // With selection off, the tap is still reported but nothing is marked selected.
        if (selectable) {
            setSelectedPosition(position);
        }
        if (listener != null) {
            listener.onItemChanged(position, data.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class EffectHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        public EffectHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivEffectIcon);
            name = itemView.findViewById(R.id.tvEffectName);
        }
    }
}
