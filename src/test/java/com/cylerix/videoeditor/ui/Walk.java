package com.cylerix.videoeditor.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;

import org.robolectric.shadows.ShadowDialog;

/** Steps that the job tests of the screens under ui share. */
public final class Walk {

    /** Lays the screen out as a frame would (the paused looper draws no frames of its own). */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth() > 0 ? decor.getWidth() : 1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight() > 0 ? decor.getHeight() : 2160, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
    }

    /** The row of a list, laid out: scrolled to and laid out where a shown list lies, else as a list 1080 px wide. */
    public static View row(RecyclerView list, int position) {
        if (list.isShown() && list.getWidth() > 0 && list.getHeight() > 0) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        } else {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks an entry of the list dialog shown last. */
    public static void choose(int choice) {
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        items.performItemClick(items.getChildAt(choice), choice, choice);
    }
}
