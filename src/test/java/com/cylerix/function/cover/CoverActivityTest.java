package com.cylerix.function.cover;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.VirtualVideoTest;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.function.sticker.StickerFragment;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.function.sticker.StickerItemFragment;
import com.cylerix.model.MediaCoverInfo;
import com.cylerix.view.edit.ThumbNailLineGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;

import app.media.DialogToastUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timeline's cover opens the cover screen; a text and a store sticker on the frame are written into the cover picture that the project keeps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class CoverActivityTest extends PanelTestBase {

    @Test
    public void coverWithTextAndStickerReachesTheProject() throws Exception {
        EditActivity editor = openEditor();
        CoverActivity cover = openCover(editor);

        click(cover.findViewById(R.id.ll_cover_text));
        runUntil(() -> cover.subTextFragment.getView() != null && cover.subTextFragment.getView().findViewById(R.id.subtitle_et).isShown());
        ViewPager pages = cover.subTextFragment.getView().findViewById(R.id.viewpager);
        runUntil(() -> pages.getAdapter() != null && pages.getChildCount() > 1);
        ((EditText) cover.subTextFragment.getView().findViewById(R.id.subtitle_et)).setText("Cover");
        click(cover.subTextFragment.getView().findViewById(R.id.ivSure));

        Thread.sleep(250);
        click(cover.findViewById(R.id.ll_cover_sticker));
        StickerFragment panel = cover.stickerFragment;
        runUntil(() -> panel.pageAdapter != null && panel.pageAdapter.getCount() > 3 && panel.pageAdapter.getFragment(3).getView() != null);
        RecyclerView list = ((StickerItemFragment) panel.pageAdapter.getFragment(3)).getView().findViewById(R.id.rv_data);
        runUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_block));
        runUntil(() -> panel.editingInfo != null);
        click(panel.getView().findViewById(R.id.ivSure));
        shot(cover);

        MediaCoverInfo kept = save(editor, cover);
        assertTrue(new File(kept.getCoverPath()).length() > 0);
        assertEquals(1, kept.getWordInfoList().size());
        assertEquals(1, kept.getStickerList().size());

        CoverActivity again = openCover(editor); // the kept sticker is back on the cover's frame
        runUntil(() -> again.getEditorVideo() != null && again.getEditorVideo().getObjectList().contains(again.stickerInfos.get(0).getLiteObject()));
    }

    /** The cover's picture mode: an album picture through the picture editor (CoverPictureEditActivity) becomes the project's cover. */
    @Test
    public void albumPictureFromThePictureEditorReachesTheProject() throws Exception {
        EditActivity editor = openEditor();
        CoverActivity cover = openCover(editor);
        click(cover.findViewById(R.id.btn_menu_cover));
        click(cover.findViewById(R.id.iv_small_cover));
        Intent pick = shadowOf(cover).peekNextStartedActivity();
        SelectMediaActivity picker = follow(cover, SelectMediaActivity.class);
        choose(grid(picker.getPhotoSelectFragment()), 1);
        runUntil(() -> picker.isFinishing());
        shadowOf(cover).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        Intent edit = shadowOf(cover).peekNextStartedActivity();
        CoverPictureEditActivity pictureEditor = follow(cover, CoverPictureEditActivity.class);
        shot(pictureEditor);
        click(pictureEditor.findViewById(R.id.btnExport));
        waitFor(() -> pictureEditor.isFinishing());
        String written = shadowOf(pictureEditor).getResultIntent().getStringExtra("picture_path");
        shadowOf(cover).receiveResult(edit, shadowOf(pictureEditor).getResultCode(), shadowOf(pictureEditor).getResultIntent());
        idle();
        runUntil(() -> !cover.getEditorVideo().getSceneList().isEmpty() && written.equals(cover.getEditorVideo().getSceneList().get(0).firstMediaObject().getMediaPath()));
        assertEquals(cover.getDuration(), cover.totalDuration, 50); // the picture lasts as long as the video
        MediaCoverInfo kept = save(editor, cover);
        assertEquals(written, kept.getCoverPath());
        assertTrue(new File(written).length() > 0);
    }

    /** The picture editor opened on a picture, its crop never opened: the preview draws the picture, not only the background. */
    @Test
    public void pictureEditorDrawsThePictureBeforeTheCrop() throws Exception {
        File red = VirtualVideoTest.makePicture(RuntimeEnvironment.getApplication().getCacheDir());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CoverPictureEditActivity.class).putExtra("picture_path", red.getPath());
        CoverPictureEditActivity pictureEditor = Robolectric.buildActivity(CoverPictureEditActivity.class, open).setup().get();
        assertEquals(pictureEditor.sourceBitmap.getPixel(40, 30), pictureEditor.doodleBitmap.getPixel(40, 30));
    }

    /** The cover screen's preview prepared: its length stays the project's, in ms. */
    @Test
    public void preparedPreviewKeepsTheProjectLength() throws Exception {
        CoverActivity cover = openCover(openEditor());
        runUntil(() -> cover.playPosition >= 0);
        assertEquals(cover.getDuration(), cover.totalDuration, 50);
    }

    /** The cover screen closed by the system (the phone turned) while its frame is taken: the save lets go of its loading. */
    @Test
    public void saveLetsGoOfItsLoadingWhenTheScreenCloses() throws Exception {
        CoverActivity cover = openCover(openEditor());
        Thread.sleep(250);
        click(cover.findViewById(R.id.ivSure));
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(cover);
        runUntil(() -> DialogToastUtils.progressDialog == null);
    }

    /** The timeline's cover tapped, the cover screen that it opens. */
    private CoverActivity openCover(EditActivity editor) {
        ThumbNailLineGroup timeline = editor.findViewById(R.id.thumbnail);
        runUntil(() -> timeline.coverRect.width() > 0);
        tap(timeline, timeline.coverRect.centerX(), timeline.coverRect.centerY());
        started = shadowOf(editor).peekNextStartedActivity();
        return follow(editor, CoverActivity.class);
    }

    /** The cover screen's confirm, its result handed to the editor, and the cover that the project keeps. */
    private MediaCoverInfo save(EditActivity editor, CoverActivity cover) throws InterruptedException {
        Thread.sleep(250);
        click(cover.findViewById(R.id.ivSure));
        waitFor(() -> cover.isFinishing());
        shadowOf(editor).receiveResult(started, shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());
        idle();
        return editor.editDataManager.getCoverInfo();
    }

    private Intent started;
}
