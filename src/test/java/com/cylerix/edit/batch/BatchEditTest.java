package com.cylerix.edit.batch;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.draft.data.ShortBatchImp;
import com.cylerix.edit.EditorTestBase;
import com.cylerix.framework.widget.seekbar.SignSeekBar;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.videoeditor.ui.main.works.WorksMenuMoreActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.export.resolution.ExportSettingDialog;
import draft.cache.DraftStore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home's batch-edit entry opens the batch editor with the chosen clips; a clip's aspect comes back from ProportionSetActivity; a clip deleted from its row comes back by undo and goes again by redo; the export settings' resolution. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class BatchEditTest extends EditorTestBase {

    @Test
    public void batchEditOpensWithTheClipsAndTakesTheAspectChosen() throws Exception {
        BatchEditActivity batch = openBatch();
        RecyclerView list = batch.findViewById(R.id.viewList);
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

    /** The resolution word opens the settings; a drag on their resolution bar to its start gives 480P to the word and to the draft kept. */
    @Test
    public void theResolutionBarSetsTheBatchResolution() throws Exception {
        BatchEditActivity batch = openBatch();
        TextView word = batch.findViewById(R.id.tvResolution);
        assertEquals("1080P", word.getText().toString());
        click(batch.findViewById(R.id.llResolution));
        ExportSettingDialog settings = (ExportSettingDialog) ShadowDialog.getLatestDialog();
        SignSeekBar bar = settings.findViewById(R.id.lsb_resolution_size);
        runUntil(() -> bar.getWidth() > 0 && bar.getProgress() == 2);
        assertReadable(bar.getConfigBuilder().trackColor, ((ColorDrawable) ((View) bar.getParent()).getBackground()).getColor()); // the bar shows on its dialog
        press(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, 0, 0);
        assertEquals("480P", word.getText().toString());
        settings.cancel(); // a tap outside the settings
        runUntil(() -> {
            ShortBatchImp kept = (ShortBatchImp) DraftStore.getInstance().getById(batch.getBatchData().getId());
            return kept != null && new Gson().fromJson(kept.getBeanSetJson(), ExportSettingDialog.ExportSetting.class).resolution == 0;
        });
        assertEquals("480P", word.getText().toString());
    }

    private BatchEditActivity openBatch() throws Exception {
        addMedia();
        main = startToMain();
        clickHomeMenu(main, "99");
        WorksMenuMoreActivity more = follow(main, WorksMenuMoreActivity.class);
        clickHomeMenu(more, "2");
        BatchEditActivity batch = importAll(follow(more, SelectMediaActivity.class), 2, BatchEditActivity.class);
        runUntil(() -> batch.getAdapter() != null && batch.getAdapter().getData().size() == 2);
        return batch;
    }
}
