/*
 * Each test drives the editor through the helpers of PanelTestBase and then reads the scene list
 * to see what the panels wrote. The two clip tests compare the model's value with the seek bar's
 * own progress, so they hold for any drag length. The music test only checks that the first
 * scene's fade-in stays at zero.
 */
package com.cylerix.function;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.view.ExtSeekBar2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The video clip's volume, dragged down in the volume panel of its menu, and its fade-in, set behind the panel's Fade tab; the music's volume panel, whose Fade tab's bar leaves the clips alone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class VolumeFragmentTest extends PanelTestBase {

    @Test
    public void volumeReachesTheClip() throws Exception {
        EditActivity editor = openClip(1);
        click(editor.findViewById(R.id.btn_volume));
        ExtSeekBar2 bar = shown(editor, R.id.sb_factor);
        click(bar); // inside the panel, in a finger's reach
        // The drag runs leftward from the bar's middle to a fifth of its width, so on a 300 px bar
        // it goes from x 150 to x 60; the assertion below expects this to lower the value under
        // 100.
        drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, bar.getWidth() / 5f);
        shot(editor);
        // Scene 1 is the clip opened by openClip(1); its mix factor must equal the bar's progress
        // exactly.
        int volume = editor.sceneList.get(1).firstMediaObject().getMixFactor();
        assertTrue(volume < 100);
        assertEquals(bar.getProgress(), volume);
    }

    @Test
    public void fadeInReachesTheClip() throws Exception {
        EditActivity editor = openClip(1);
        click(editor.findViewById(R.id.btn_volume));
        click(shown(editor, R.id.btn_fade_in_out));
        ExtSeekBar2 bar = shown(editor, R.id.sb_volume_in);
        click(bar);
        // The drag runs rightward from a tenth to half of the width, which should leave progress
        // above zero.
        drag(bar, bar.getWidth() / 10f, bar.getHeight() / 2f, bar.getWidth() / 2f);
        shot(editor, "VolumeFragment-fade");
        assertTrue(bar.getProgress() > 0);
        // The model keeps a tenth of the bar's progress: progress 25 must give a fade-in of 2.5,
        // within 0.01.
        assertEquals(bar.getProgress() / 10f, editor.sceneList.get(1).firstMediaObject().getFadeInDuration(), 0.01f);
    }

    @Test
    public void fadeBarOnTheMusicsPanelLeavesTheClipsAlone() throws Exception {
        EditActivity editor = openEditor();
        addMusic(editor);
        selectMusic(editor);
        click(editor, R.id.btn_audio_volume);
        click(shown(editor, R.id.btn_fade_in_out));
        ExtSeekBar2 bar = shown(editor, R.id.sb_volume_in);
        click(bar);
        drag(bar, bar.getWidth() / 10f, bar.getHeight() / 2f, bar.getWidth() / 2f);
        // The tolerance is zero, so any fade-in written into scene 0's clip fails the test.
        assertEquals(0f, editor.sceneList.get(0).firstMediaObject().getFadeInDuration(), 0f);
    }
}
