/*
 * Watermarks are added through two other activities, the album picker and the crop screen. The
 * started intent is peeked before each activity is followed, and the child's result code and
 * intent are later passed to the editor with receiveResult. The watermark tests share the helper
 * addImageWatermark. One checks the video's object list, and another reopens the watermark panel
 * after a second confirm.
 */
package com.cylerix.function;

import android.content.Intent;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.media.WatermarkObject;
import com.cylerix.core.module.CoreService;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.crop.CropMirrorActivity;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.view.dialog.VipSubscribePopupDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watermark panel of the effects tab: a picture from the album, through the crop screen, laid on the video as its watermark; removing the default one, in the panel that the effects row's new watermark opens, offers VIP to the unpaid account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class WatermarkFragmentTest extends PanelTestBase {

    @Test
    public void imageWatermarkReachesTheVideo() throws Exception {
        EditActivity editor = openEditor();
        addImageWatermark(editor);
        // The check passes if any object in the virtual video's list is a WatermarkObject,
        // whatever its position.
        assertTrue(editor.getVirtualVideo().getObjectList().stream().anyMatch(o -> o instanceof WatermarkObject));
    }

    @Test
    public void aRemovedWatermarkIsOfferedAgain() throws Exception {
        EditActivity editor = openEditor();
        addImageWatermark(editor);
        click(editor, R.id.btn_menu_effect);
        frames(editor.getWindow().getDecorView(), 500); // the effects row slides in
        click(editor, R.id.btn_new_watermark);
        click(shown(editor, R.id.ll_default));
        click(editor.findViewById(R.id.ivSure));
        idle();
        // The panel is opened again after the default entry has been confirmed, and its added list
        // must still be shown.
        click(editor, R.id.flWatermark);
        assertTrue(editor.findViewById(R.id.ll_added).isShown());
    }

    private void addImageWatermark(EditActivity editor) throws Exception {
        click(editor, R.id.flWatermark);
        click(shown(editor, R.id.ll_add));
        // The request is taken before following the picker, so that its own result can answer this
        // intent later.
        Intent asked = shadowOf(editor).peekNextStartedActivity();
        SelectMediaActivity album = follow(editor, SelectMediaActivity.class);
        RecyclerView grid = album.getPhotoSelectFragment().recyclerView;
        // The view holder at position 2 stays null until the grid has laid that row out, so the
        // tap waits for it.
        runUntil(() -> grid.findViewHolderForAdapterPosition(2) != null);
        View cell = grid.findViewHolderForAdapterPosition(2).itemView; // its check mark, or its picture where a tap chooses
        // A cell chooses through its check mark when that is visible, and through its thumbnail
        // otherwise.
        click(cell.findViewById(R.id.tvSelect).getVisibility() == View.VISIBLE ? cell.findViewById(R.id.tvSelect) : cell.findViewById(R.id.ivPhotoListThumbnail));
        // The picker's result code and intent reach the editor only through this explicit call.
        shadowOf(editor).receiveResult(asked, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        idle();
        // The editor started the crop screen after it received the album's result, so this peek
        // gets that second request.
        asked = shadowOf(editor).peekNextStartedActivity();
        CropMirrorActivity crop = follow(editor, CropMirrorActivity.class);
        click(crop.findViewById(R.id.ivSure));
        shadowOf(editor).receiveResult(asked, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Once the crop result arrives, the added list must show before the panel is confirmed.
        runUntil(() -> editor.findViewById(R.id.ll_added).isShown());
        shot(editor);
        click(editor.findViewById(R.id.ivSure));
        for (int i = 0; i < 10; i++) runUntil(() -> true);
    }

    @Test
    public void removingTheDefaultAsksForVip() throws Exception {
        EditActivity editor = openEditor();
        click(editor, R.id.btn_menu_effect);
        click(editor, R.id.btn_new_watermark);
        click(shown(editor, R.id.ll_del));
        shot(editor);
        // The account is checked as unpaid first, so the dialog expected next follows from that
        // state.
        assertFalse(CoreService.getInstance().getAccountModule().isVip());
        assertTrue(dialog(VipSubscribePopupDialog.class).isShowing());
    }
}
