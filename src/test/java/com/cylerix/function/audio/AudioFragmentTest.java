package com.cylerix.function.audio;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.MicrophoneShadow;
import com.cylerix.function.PanelTestBase;
import com.cylerix.model.SoundInfo;

import app.ffmpeg.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A voice-over from the microphone in the audio menu's record panel, stopped by its button: the project's recording. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AudioFragmentTest extends PanelTestBase {

    @Test
    @Config(shadows = MicrophoneShadow.class)
    public void aTakeBecomesTheProjectsRecording() throws Exception {
        EditActivity editor = openEditor();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(editor, R.id.btn_menu_audio);
        click(editor, R.id.btn_audio);
        AudioFragment panel = EditActivity.getMenuController(editor).audioFragment;
        runUntil(panel::isVisible);
        // Each 10 ms tick of the take selects it on the timeline, which restarts the menu's animations; Robolectric's
        // choreographer moves the clock on by a frame at each of their frames, so the ticks would come due without end.
        // Paused, its frames wait for the clock like the ticks, and the looper gets through to the taps.
        ShadowChoreographer.setPaused(true);
        View button = panel.requireView().findViewById(R.id.btn_audio);
        tap(button, 0, 0);
        assertTrue(panel.recording);
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        String take = panel.recordFile.getPath();
        shot(editor);
        tap(button, 0, 0);
        assertFalse(panel.recording);
        ArrayList<SoundInfo> recordings = editor.editDataManager.getRecordings();
        assertEquals(1, recordings.size());
        assertEquals(take, recordings.get(0).getPath());
        assertTrue(MediaInfo.getDuration(take) >= 900000); // the host's ffprobe reads at least 0.9 s of tone
        runUntil(() -> !editor.virtualVideo.getMusicLayers().isEmpty());
        assertEquals(take, editor.virtualVideo.getMusicLayers().get(0).getMusicPath());
    }
}
