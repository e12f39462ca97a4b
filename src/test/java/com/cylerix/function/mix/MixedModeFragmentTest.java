package com.cylerix.function.mix;

import android.widget.SeekBar;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.BlendType;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.syvitia.video.premiere.api.function.impl.blend.ECommonBlend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The pip menu's blend panel: "Screen" chosen and confirmed, set on the pip and its blend shader put on the pip's layer in the engine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MixedModeFragmentTest extends PanelTestBase {

    @Test
    public void blendReachesTheEngine() throws Exception {
        EditActivity editor = openPip();
        MediaObject pip = editor.editDataManager.getCollages().get(0).getMediaObject();
        click(editor, R.id.btn_pip_mixed);
        MixedModeFragment panel = EditActivity.getMenuController(editor).mixedModeFragment;
        runUntil(() -> panel.recyclerView.findViewHolderForAdapterPosition(1) != null);
        click(panel.recyclerView.findViewHolderForAdapterPosition(1).itemView);
        shot(editor);
        click(panel.getView().findViewById(R.id.ivSure));
        assertEquals(BlendType.Screen, pip.getBlendParams().getBlendType());
        assertTrue(editor.getEditorVideo().functionDataMange.getFunction(pip.getBlendParams().getId()) instanceof ECommonBlend);
    }

    /** The chosen blend tapped again opens its opacity slider: moved and confirmed, it sets the pip's opacity. */
    @Test
    public void opacityReachesThePip() throws Exception {
        EditActivity editor = openPip();
        MediaObject pip = editor.editDataManager.getCollages().get(0).getMediaObject();
        MixedModeFragment panel = slideOpacity(editor);
        float chosen = panel.seekBarDialog.seekBar.getProgress() / (float) panel.seekBarDialog.getMax();
        click(panel.getView().findViewById(R.id.ivSure));
        assertTrue(chosen < 1f);
        assertEquals(chosen, pip.getAlpha(), 0.01f);
    }

    /** The opacity moved on the slider, then the panel cancelled: the pip keeps the opacity it had. */
    @Test
    public void cancelPutsTheOpacityBack() throws Exception {
        EditActivity editor = openPip();
        MediaObject pip = editor.editDataManager.getCollages().get(0).getMediaObject();
        float before = pip.getAlpha();
        MixedModeFragment panel = slideOpacity(editor);
        click(panel.getView().findViewById(R.id.ivCancel));
        assertEquals(before, pip.getAlpha(), 0f);
    }

    /** The blend panel with "Screen" tapped twice, and the opacity slider that opens moved from its end to a fifth. */
    private MixedModeFragment slideOpacity(EditActivity editor) throws Exception {
        click(editor, R.id.btn_pip_mixed);
        MixedModeFragment panel = EditActivity.getMenuController(editor).mixedModeFragment;
        runUntil(() -> panel.recyclerView.findViewHolderForAdapterPosition(1) != null);
        click(panel.recyclerView.findViewHolderForAdapterPosition(1).itemView);
        click(panel.recyclerView.findViewHolderForAdapterPosition(1).itemView);
        runUntil(() -> panel.seekBarDialog != null && panel.seekBarDialog.seekBar.getWidth() > 0);
        SeekBar bar = panel.seekBarDialog.seekBar;
        drag(bar, bar.getWidth() - 5, bar.getHeight() / 2f, bar.getWidth() / 5f);
        return panel;
    }
}
