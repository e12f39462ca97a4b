/*
 * One test trims the added music, confirms, and then checks both the SoundInfo and the rebuilt
 * engine layer. Then it sets a fade-in and checks the same two places again. Each confirm replaces
 * the player's music layer, so the layer is read again through rebuilt after each step.
 */
package com.cylerix.function.audio;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.model.SoundInfo;
import com.cylerix.view.MusicSeekBar;
import com.syvitia.video.framework.api.layer.FMusicLayer;
import com.syvitia.video.premiere.api.function.impl.audio.EPcm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The server's music added in the editor, its first half second trimmed off in the music cut panel, then faded in from the fade panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class EditMusicFragmentTest extends PanelTestBase {

    @Test
    public void trimAndFadeReachTheMusic() throws Exception {
        EditActivity editor = openEditor();
        SoundInfo music = addMusic(editor);
        selectMusic(editor);
        click(editor, R.id.btn_audio_edit);
        MusicSeekBar bar = shown(editor, R.id.mRangseekbar);
        // valueToX turns bar values into x positions, so the drag is set in the bar's own units
        // whatever its width; it moves the low thumb from value 0 to 500.
        drag(bar, bar.valueToX(0), bar.touchRect.centerY(), bar.valueToX(500));
        shot(editor);
        // The layer is kept from before the confirm, so that rebuilt can wait for a different
        // instance.
        FMusicLayer added = editor.virtualVideo.getMusicLayers().get(0);
        click(EditActivity.getMenuController(editor).editMusicFragment.requireView().findViewById(R.id.ivSure));
        assertEquals(bar.getSelectedMinValue(), music.getTrimStart());
        // After the trim, the trimmed span must equal the music's start-to-end span.
        assertEquals(music.getTrimEnd() - music.getTrimStart(), music.getEnd() - music.getStart());
        FMusicLayer layer = rebuilt(editor, added);
        // The engine layer must start at the model's trim start and fill the same length on the
        // timeline.
        assertEquals(music.getTrimStart(), layer.getStartTime());
        assertEquals(music.getEnd() - music.getStart(), layer.getTimelineTo() - layer.getTimelineFrom());

        selectMusic(editor);
        click(editor, R.id.btn_audio_dilute);
        click(shown(editor, R.id.sc_volume_in));
        shot(editor);
        click(EditActivity.getMenuController(editor).audioDiluteFragment.requireView().findViewById(R.id.ivSure));
        assertEquals(0.75f, music.getAudioFadeIn(), 0.001f); // 1.5 s of music: 10 * 10 * 1500 / 2000 / 100 s
        assertEquals(0f, music.getAudioFadeOut(), 0f);
        layer = rebuilt(editor, layer);
        // The engine's PCM function keeps the fade in thousandths: the model's 0.75 becomes 750.
        assertEquals(750, ((EPcm) editor.virtualVideo.getFunctionDataMange().getFunction(layer.getId())).getEMusic().getAudioFadeIn());
    }

    /** The engine's music layer once the editor's player has been rebuilt after the old one. */
    private static FMusicLayer rebuilt(EditActivity editor, FMusicLayer old) {
        // The comparison is by reference, so it waits until the first music layer is a new object,
        // not just a layer that is present.
        runUntil(() -> !editor.virtualVideo.getMusicLayers().isEmpty() && editor.virtualVideo.getMusicLayers().get(0) != old);
        return editor.virtualVideo.getMusicLayers().get(0);
    }
}
