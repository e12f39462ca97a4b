package com.cylerix.function.canvas;

import android.view.View;
import android.widget.TextView;

import java.io.File;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.media.BackgroundObject;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.view.dialog.BackGroundBlurDialog;
import com.cylerix.view.dialog.VipSubscribePopupDialog;
import com.syvitia.video.premiere.api.function.impl.shader.EBackground;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.cylerix.function.subtitle.SubTextFragmentTest.titled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The canvas panel of the editor's menu: the project set to 4:5, back to its original ratio and then 1:1, then a colour, its own picture blurred and a style downloaded from the server as the clip's background, the first two also in the engine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class CanvasMainFragmentTest extends PanelTestBase {

    @Test
    public void ratioAndBackgroundsReachTheProject() throws Exception {
        EditActivity editor = openEditor();
        click(editor, R.id.btn_menu_edit);
        click(editor, R.id.btn_proportion);
        click(shown(editor, R.id.rbProportion45));
        click(shown(editor, R.id.rbProportionOri));
        assertFalse(editor.getShortVideoInfo().isCanvasChanged());
        click(shown(editor, R.id.rbProportion1x1)); // a later change resizes what an earlier one sized
        assertEquals(1f, editor.editDataManager.getCanvasScale(), 0.01f);
        View page = backgroundPage(editor);
        assertReadable((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok)); // the first guide's Got it reads on its bar
        pick(page.findViewById(R.id.rv_data), 3);
        pick(page.findViewById(R.id.rv_sub_data), 1);
        BackgroundObject colour = editor.sceneList.get(0).getBackground();
        assertTrue(colour.getColor() != 0xff000000 && colour.getText() == null);
        assertTrue(editor.getVirtualVideo().functionDataMange.getFunction(colour.getId()) instanceof EBackground);
        pick(page.findViewById(R.id.rv_data), 2);
        BackGroundBlurDialog blur = dialog(BackGroundBlurDialog.class);
        drag(blur.seekBar, blur.seekBar.getWidth() / 10f, blur.seekBar.getHeight() / 2f, blur.seekBar.getWidth() / 2f);
        click(blur.findViewById(R.id.ivSure));
        BackgroundObject blurred = editor.sceneList.get(0).getBackground();
        assertEquals(blur.seekBar.getProgress() / 100f, blurred.getBlurValue(), 0.01f);
        assertEquals(editor.sceneList.get(0).firstMediaObject().getMediaPath(), blurred.getText());
        assertTrue(editor.getVirtualVideo().functionDataMange.getFunction(blurred.getId()) instanceof EBackground);
        editor.sceneList.forEach(s -> assertEquals(s.firstMediaObject().getMediaType(), s.getBackground().mediaType)); // the video clip blurs as a video
        pick(page.findViewById(R.id.rv_data), 4);
        RecyclerView styles = page.findViewById(R.id.rv_sub_data);
        runUntil(() -> styles.isShown() && styles.getAdapter().getItemCount() == 2);
        pick(styles, 0);
        runUntil(() -> !blurred.getText().equals(editor.sceneList.get(0).getBackground().getText()));
        shot(editor);
        assertTrue(new File(editor.sceneList.get(0).getBackground().getText()).length() > 0);
    }

    /** The background tab's first entry: its colour pick shows the picker on the preview, its own picture asks the unpaid account for VIP. */
    @Test
    public void firstBackgroundEntryPicksAndAsksForVip() throws Exception {
        EditActivity editor = openEditor();
        click(editor, R.id.btn_menu_edit);
        click(editor, R.id.btn_proportion);
        RecyclerView list = backgroundPage(editor).findViewById(R.id.rv_data);
        runUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        click(first.findViewById(R.id.pick_color));
        runUntil(() -> EditActivity.getMenuController(editor).colorPicker.isShown());
        shot(editor);
        click(first.findViewById(R.id.img_config));
        assertTrue(dialog(VipSubscribePopupDialog.class).isShowing());
    }

    /** The canvas panel's background tab, turned to: its page. */
    private static View backgroundPage(EditActivity editor) throws Exception {
        ViewPager pages = shown(editor, R.id.viewpager);
        click(titled(editor.findViewById(R.id.tabTopView), editor.getString(R.string.index_txt_background)));
        frames(pages, 1000); // the pager turns to the tab
        return pages.getChildAt(0).findViewById(R.id.rv_data) != null ? pages.getChildAt(0) : pages.getChildAt(1);
    }

    /** Taps the item at that position of a list once it has been laid out. */
    private static void pick(RecyclerView list, int position) {
        runUntil(() -> list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }
}
