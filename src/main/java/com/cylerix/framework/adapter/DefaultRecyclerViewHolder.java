package com.cylerix.framework.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for lists that look their views up on itemView themselves.
 */
public class DefaultRecyclerViewHolder extends RecyclerView.ViewHolder {

    public DefaultRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
