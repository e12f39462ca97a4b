package com.cylerix.edit.batch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.MediaStore.Images;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.VirtualVideoTest;
import com.cylerix.core.models.media.Scene;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.export.resolution.ExportSettingDialog;
import app.thumbcache.ThumbCache;
import draft.cache.DraftStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Home's batch-edit entry opens the batch editor with the chosen clips; a clip's aspect comes back from ProportionSetActivity, which frames the clip in its own shape before one is chosen; a clip deleted from its row comes back by undo and goes again by redo; rows reordered by a drag; the export settings' resolution; each row's thumbnails. */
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

    /** A clip's aspect screen, opened before any aspect is chosen, frames the clip in the clip's own shape. */
    @Test
    public void theAspectScreenFramesTheClipInItsOwnShape() throws Exception {
        BatchEditActivity batch = openBatch();
        RecyclerView list = batch.findViewById(R.id.viewList);
        click((View) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnProportion));
        ProportionSetActivity proportion = follow(batch, ProportionSetActivity.class);
        View frame = proportion.findViewById(R.id.rlVideoCropFramePreview);
        runUntil(() -> frame.getHeight() > 0);
        assertEquals(proportion.originalAspect, frame.getWidth() / (float) frame.getHeight(), 0.05);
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
        List<String> keys = new ArrayList<>();
        for (int row = 0; row < 2; row++) {
            ThumbNailLineItem strip = ((ThumbNailLineGroup) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.thumbnailView)).items.get(0);
            runUntil(() -> !strip.thumbKeys.isEmpty() && strip.getCachedBitmap(strip.thumbKeys.get(0)) != null);
            Bitmap thumb = strip.getCachedBitmap(strip.thumbKeys.get(0));
            int middle = thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2);
            boolean red = Color.red(middle) > 200 && Color.green(middle) < 60 && Color.blue(middle) < 60;
            assertEquals("row " + row + " shows its own clip", strip.mediaObject.getMediaPath().endsWith(".png"), red);
            keys.add(strip.getCacheKey(strip.thumbKeys.get(0)));
        }
        // The loader puts a thumbnail in memory before it writes it to disk, so the rows' writes are waited for first.
        runUntil(() -> keys.stream().allMatch(key -> ThumbCache.getInstance().loadFromDisk(key) != null));
        ThumbCache disk = new ThumbCache();
        disk.open(ThumbCache.getInstance().diskCache.getDirectory().getPath());
        for (int row = 0; row < 2; row++) assertNotNull("row " + row + "'s thumbnail on disk", disk.loadFromDisk(keys.get(row)));
        disk.release();
    }

    /** One long press and drag takes the last of three rows to the top, each row's strip its clip's; an add then gives four rows, and two Undos give back the order before the drag. */
    @Test
    public void aDragTakesTheLastRowToTheTopAndUndoGivesTheOrderBack() throws Exception {
        addMedia();
        File shots = new File(picture.getParentFile().getParentFile(), "Screenshots"); // a second picture: two videos' thumbnails made at once abort the host's native runtime
        shots.mkdirs();
        addToStore(Images.Media.EXTERNAL_CONTENT_URI, VirtualVideoTest.makePicture(shots), "image/png", 0);
        BatchEditActivity batch = openBatch(3);
        RecyclerView list = batch.findViewById(R.id.viewList);
        List<String> before = clips(batch);
        List<String> moved = Arrays.asList(before.get(2), before.get(0), before.get(1));
        View first = list.findViewHolderForAdapterPosition(0).itemView, last = list.findViewHolderForAdapterPosition(2).itemView;
        float x = last.getWidth() / 2f, from = last.getY() + last.getHeight() / 2f, to = from - (last.getTop() - first.getTop()) - 1; // the row's top just over the first's
        long down = SystemClock.uptimeMillis();
        int after = ViewConfiguration.getLongPressTimeout() + 100;
        list.dispatchTouchEvent(event(list, down, 0, MotionEvent.ACTION_DOWN, x, from));
        frames(list, after);
        for (float y = from - 10; !clips(batch).equals(moved); y = Math.max(to, y - 10)) {
            list.dispatchTouchEvent(event(list, down, after += 32, MotionEvent.ACTION_MOVE, x, y));
            if (y == to) break;
            frames(list, 32);
        }
        list.dispatchTouchEvent(event(list, down, after + 32, MotionEvent.ACTION_UP, x, to)); // lifted at once: a finger held over the list's top edge scrolls it on every frame
        runUntil(() -> clips(batch).equals(moved) && rowsShowTheirClips(batch, list));

        List<Scene> kept = new ArrayList<>(batch.getBatchData().getScenes());
        click(batch.findViewById(R.id.ivAdd));
        Intent add = shadowOf(batch).peekNextStartedActivity();
        SelectMediaActivity picker = follow(batch, SelectMediaActivity.class);
        choose(grid(picker.getVideoPhotoSelectFragment()), 1);
        click(picker.findViewById(R.id.importBtn));
        runUntil(picker::isFinishing);
        shadowOf(batch).receiveResult(add, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        runUntil(() -> {
            List<Scene> added = new ArrayList<>(batch.getBatchData().getScenes());
            added.removeAll(kept);
            return added.size() == 1 && rowsShowTheirClips(batch, list)
                    && list.findViewHolderForAdapterPosition(batch.getBatchData().getScenes().indexOf(added.get(0))) != null;
        });

        click(batch.findViewById(R.id.btnUndo));
        runUntil(() -> clips(batch).equals(moved) && rowsShowTheirClips(batch, list));
        click(batch.findViewById(R.id.btnUndo));
        runUntil(() -> clips(batch).equals(before) && rowsShowTheirClips(batch, list));
    }

    /** The project's clips, in order. */
    private static List<String> clips(BatchEditActivity batch) {
        List<String> clips = new ArrayList<>();
        for (Scene scene : batch.getBatchData().getScenes()) clips.add(scene.firstMediaObject().getMediaPath());
        return clips;
    }

    /** Whether the list has a row for each clip, and each row in sight shows its own clip on its strip. */
    private static boolean rowsShowTheirClips(BatchEditActivity batch, RecyclerView list) {
        List<String> clips = clips(batch);
        for (int row = 0; row < clips.size(); row++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
            if (holder != null && !clips.get(row).equals(((ThumbNailLineGroup) holder.itemView.findViewById(R.id.thumbnailView)).items.get(0).mediaObject.getMediaPath())) return false;
        }
        return batch.getAdapter().getData().size() == clips.size();
    }

    private BatchEditActivity openBatch() throws Exception {
        addMedia();
        return openBatch(2);
    }

    private BatchEditActivity openBatch(int media) throws Exception {
        main = startToMain();
        clickHomeMenu(main, "99");
        WorksMenuMoreActivity more = follow(main, WorksMenuMoreActivity.class);
        clickHomeMenu(more, "2");
        BatchEditActivity batch = importAll(follow(more, SelectMediaActivity.class), media, BatchEditActivity.class);
        runUntil(() -> batch.getAdapter() != null && batch.getAdapter().getData().size() == media);
        return batch;
    }
}
