package com.cylerix.edit.batch;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.draft.data.ShortBatchImp;
import com.cylerix.edit.EditorTestBase;
import com.cylerix.framework.widget.seekbar.SignSeekBar;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.view.edit.ThumbNailLineGroup;
import com.cylerix.view.edit.ThumbNailLineItem;
import com.cylerix.videoeditor.ui.main.works.WorksMenuMoreActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.export.resolution.ExportSettingDialog;
import app.thumbcache.ThumbCache;
import draft.cache.DraftStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Home's batch-edit entry opens the batch editor with the chosen clips; a clip's aspect comes back from ProportionSetActivity; a clip deleted from its row comes back by undo and goes again by redo; the export settings' resolution; each row's thumbnails. */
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

    /** Each row's strip loads from its own clip's place in the thumbnail video (the picture's row red, the video's not), and a new cache on the program's folder reads the thumbnails from disk. */
    @Test
    public void eachRowShowsItsOwnClipsThumbnailsKeptOnDisk() throws Exception {
        BatchEditActivity batch = openBatch();
        RecyclerView list = batch.findViewById(R.id.viewList);
        for (int row = 0; row < 2; row++) {
            ThumbNailLineItem strip = ((ThumbNailLineGroup) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.thumbnailView)).items.get(0);
            runUntil(() -> !strip.thumbKeys.isEmpty() && strip.getCachedBitmap(strip.thumbKeys.get(0)) != null);
            Bitmap thumb = strip.getCachedBitmap(strip.thumbKeys.get(0));
            int middle = thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2);
            boolean red = Color.red(middle) > 200 && Color.green(middle) < 60 && Color.blue(middle) < 60;
            assertEquals("row " + row + " shows its own clip", strip.mediaObject.getMediaPath().endsWith(".png"), red);
            ThumbCache disk = new ThumbCache();
            disk.open(ThumbCache.getInstance().diskCache.getDirectory().getPath());
            assertNotNull("row " + row + "'s thumbnail on disk", disk.loadFromDisk(strip.getCacheKey(strip.thumbKeys.get(0))));
            disk.release();
        }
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
