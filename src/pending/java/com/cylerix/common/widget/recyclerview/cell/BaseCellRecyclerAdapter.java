/*
 * Adapter driven by a list of Cell objects, each of which reports its view type, creates a holder,
 * binds to it and is told when it is recycled. A view type is mapped back to a cell by finding the
 * first cell with that type. That cell then creates holders for every cell sharing the type.
 */
package com.cylerix.common.widget.recyclerview.cell;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.common.core.animation.recycler.cell.Cell;

public class BaseCellRecyclerAdapter<C extends Cell> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    public List<C> cells = new ArrayList<>();
    
    @Override
    public int getItemCount() {
        return cells.size();
    }
    
    @Override
    public int getItemViewType( int position ) {
        C cell = cells.get( position );
        return cell.getType();
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
        // For example, cells of types 1, 2 and 1 map type 1 to position 0, so that cell creates
        // the holders for positions 0 and 2.
        int position = findPositionByType( viewType );
        C cell = getCell( position );
        return cell == null ? null : cell.createViewHolder( parent );
    }
    
    public final int findPositionByType( int viewType ) {
        int itemCount = getItemCount();
        for ( int i = 0; i < itemCount; i++ ) {
            C cell = getCell( i );
            if ( cell.getType() == viewType ) {
                return i;
            }
        }
        return -1;
    }
    
    public C getCell( int position ) {
        return cells.get( position );
    }
    
    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int position ) {
        getCell( position ).bind( holder, position );
    }
    
    @Override
    public void onViewRecycled( @NonNull RecyclerView.ViewHolder holder ) {
        super.onViewRecycled( holder );
        try {
            // The position is -1 once the holder is no longer tied to an item, and then no cell is
            // told. Errors from the lookup or from recycle are printed rather than thrown.
            int position = holder.getAdapterPosition();
            if ( position < 0 ) {
                return;
            }
            getCell( position ).recycle();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    
}
