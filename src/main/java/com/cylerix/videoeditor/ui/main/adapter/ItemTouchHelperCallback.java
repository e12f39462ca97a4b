/*
 * Runs drag-to-reorder in a RecyclerView through ItemTouchHelper, with swipe and long-press drag
 * both switched off, so a drag begins only through an explicit ItemTouchHelper.startDrag call.
 * adapterType picks which adapter the RecyclerView's adapter is cast to. When an item is picked
 * up, onSelectedChanged dims it, vibrates and stops its animation. onMove then forwards each
 * position change to the adapter, and clearView restores full opacity and hands the view back to
 * the adapter's animation.
 */
package com.cylerix.videoeditor.ui.main.adapter;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    /**
     * Hold the adapter positions from the most recent onMove call.
     */
    public int fromPosition;
    public int toPosition;

    /**
     * 1 routes callbacks to WorksMainItemAdapter; any other value routes them to MyFunItemAdapter.
     */
    public int adapterType = 0;

    public ItemTouchHelperCallback() {
    }

    public ItemTouchHelperCallback(int adapterType) {
        this.adapterType = adapterType;
    }

    //如果你想禁止侧滑，就return false就可以了
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    //如果你需要长按拖动，这里return true就可以了
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        return true;
    }

    /**
     * Gives a 30 ms buzz: API 26 and above use VibrationEffect, older devices use the duration
     * overload. Any exception is printed and swallowed, so a failing vibrator does not interrupt
     * the drag.
     */
    public final void vibrate(Context context) {
        try {
            Vibrator vibrator = ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
            if (vibrator == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(30); //deprecation
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1.0f);
        // Runs when the drag ends; it undoes the 0.7 alpha set in onSelectedChanged and restarts
        // the adapter-specific animation that was cleared at pickup.
        if (adapterType == 1) {
            ((WorksMainItemAdapter) recyclerView.getAdapter()).startItemAnimation(viewHolder.itemView);
        } else {
            ((MyFunItemAdapter) recyclerView.getAdapter()).startEditAnimation(viewHolder.itemView);
        }
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        //首先回调的方法 返回int表示是否监听该方向
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        //生成一个掩码
        if (layoutManager instanceof GridLayoutManager) {
            // Grid layouts can reorder across columns, so all four directions are allowed; other
            // layouts allow only vertical drags, and swipe is always 0.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            //设置拖拽方向
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        //拖动事件
        fromPosition = source.getAdapterPosition();
        toPosition = target.getAdapterPosition();
        if (adapterType == 1) {
            ((WorksMainItemAdapter) recyclerView.getAdapter()).onItemMoved(fromPosition, toPosition);
        } else {
            ((MyFunItemAdapter) recyclerView.getAdapter()).moveItem(fromPosition, toPosition);
        }
        // Returning false tells ItemTouchHelper the move was not applied, so onMoved is not
        // called; the reorder rests entirely on the adapter call above.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        //侧滑事件
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder when returning to idle, and this check keeps the
        // holder from being dereferenced in that case.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            //当前选中状态的item，为其设置半透明并震动
            viewHolder.itemView.setAlpha(0.7f);
            vibrate(viewHolder.itemView.getContext());
            viewHolder.itemView.clearAnimation();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

}
