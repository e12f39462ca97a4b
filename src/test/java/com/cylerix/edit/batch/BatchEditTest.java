package com.cylerix.edit.batch;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditorTestBase;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.videoeditor.ui.main.works.WorksMenuMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home's batch-edit entry opens the batch editor with the chosen clips; a clip's aspect comes back from ProportionSetActivity; a clip deleted from its row comes back by undo and goes again by redo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class BatchEditTest extends EditorTestBase {

    @Test
    public void batchEditOpensWithTheClipsAndTakesTheAspectChosen() throws Exception {
        addMedia();
        main = startToMain();
        clickHomeMenu(main, "99");
        WorksMenuMoreActivity more = follow(main, WorksMenuMoreActivity.class);
        clickHomeMenu(more, "2");
        BatchEditActivity batch = importAll(follow(more, SelectMediaActivity.class), 2, BatchEditActivity.class);
        RecyclerView list = batch.findViewById(R.id.viewList);
        runUntil(() -> batch.getAdapter() != null && batch.getAdapter().getData().size() == 2);
        shot(batch);

        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        click((View) first.itemView.findViewById(R.id.btnProportion));
        ProportionSetActivity proportion = follow(batch, ProportionSetActivity.class);
        shot(proportion);
        assertEquals(proportion.getString(R.string.index_txt_original), ((TextView) proportion.findViewById(R.id.rbCropOriginal)).getText().toString());
        click(proportion.findViewById(R.id.rbProportion1x1));
        waitFor(() -> proportion.confirmEnabled);
        click(proportion.findViewById(R.id.ivSure));
        assertEquals(1f, shadowOf(proportion).getResultIntent().getFloatExtra("media_asp", 0), 0.001);
        shadowOf(batch).receiveResult(shadowOf(batch).getNextStartedActivityForResult().intent,
                shadowOf(proportion).getResultCode(), shadowOf(proportion).getResultIntent());
        assertEquals(1f, batch.getAdapter().getShowHolder().getMBeatchItem().getProportion(), 0.001);

        click((View) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete));
        runUntil(() -> batch.getAdapter().getData().size() == 1);
        click(batch.findViewById(R.id.btnUndo));
        runUntil(() -> batch.getAdapter().getData().size() == 2);
        shot(batch, "BatchEditActivity-undone");
        click(batch.findViewById(R.id.btnReduction));
        runUntil(() -> batch.getAdapter().getData().size() == 1);
    }
}
