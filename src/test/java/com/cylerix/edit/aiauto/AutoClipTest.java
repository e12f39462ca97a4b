/*
 * Builds a four-second clip with ffmpeg whose sound is a tone, two seconds of silence and a tone
 * again, and has Robolectric's shadow extractor serve that sound as raw PCM through a decoder that
 * passes it on unchanged. The clip is added to the media store and imported from home's "more"
 * screen through the picker into the editor. Once the wait screen has gone, the first clip must
 * hold three AI parts in the order sound, silence, sound. The guide tip must then show, clear its
 * stored flag and leave at the next tap.
 */
package com.cylerix.edit.aiauto;

import android.media.MediaFormat;
import android.provider.MediaStore.Video;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.edit.EditActivity;
import com.cylerix.edit.EditorTestBase;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.videoeditor.ui.main.guide.GuidePageActivity;
import com.cylerix.videoeditor.ui.main.works.WorksMenuMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AI auto-clip from home's "more" screen: the editor opens in AI mode and splits the clip at its silence. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AutoClipTest extends EditorTestBase {

    /**
     * Runs the ffmpeg found on the host's path with overwrite on and only errors logged, sending
     * its output to the test's own streams; any exit code but 0 fails the test.
     */
    private static void ffmpeg(String... args) throws Exception {
        // Four slots for the fixed prefix: three arguments give a seven-entry command, with the
        // arguments copied in from index 4.
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg"; cmd[1] = "-y"; cmd[2] = "-loglevel"; cmd[3] = "error";
        System.arraycopy(args, 0, cmd, 4, args.length);
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    @Test
    public void aClipIsSplitAtItsSilence() throws Exception {
        // 4 s: a tone, 2 s of silence, a tone; the device's extractor gives its sound as raw PCM
        File dcim = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dcim.mkdirs();
        File mp4 = new File(dcim, "talk.mp4");
        // A 96x64 test picture at 10 frames a second, and a 440 Hz sine multiplied by (t < 1) + (t
        // >= 3), so it sounds only in the first and the last second; the commas are escaped for
        // ffmpeg's filter syntax.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=4:size=96x64:rate=10", "-f", "lavfi", "-i",
                "aevalsrc=sin(440*2*PI*t)*(lt(t\\,1)+gte(t\\,3)):s=8000:d=4", "-pix_fmt", "yuv420p", mp4.getPath());
        File pcm = new File(dcim, "talk.pcm");
        // Only the audio, as mono 16-bit little-endian samples at 8000 Hz: 4 s × 8000 × 2 bytes
        // gives 64000 bytes.
        ffmpeg("-i", mp4.getPath(), "-vn", "-f", "s16le", "-ac", "1", "-ar", "8000", pcm.getPath());
        // The format matches the PCM file: raw audio, 8000 Hz, one channel, lasting 4,000,000 µs.
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        format.setLong(MediaFormat.KEY_DURATION, 4000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mp4.getPath()), format, Files.readAllBytes(pcm.toPath()));
        // The decoder copies each input buffer to its output, so the editor's analysis reads the
        // same samples ffmpeg wrote.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        addToStore(Video.Media.EXTERNAL_CONTENT_URI, mp4, "video/mp4", 4000);

        main = startToMain();
        ConfigMng.getInstance().putBoolean2(GuidePageActivity.class.getName() + "_1", true); // its guide seen before
        ConfigMng.getInstance().commit();
        clickHomeMenu(main, "99");
        WorksMenuMoreActivity more = follow(main, WorksMenuMoreActivity.class);
        clickHomeMenu(more, "1");
        SelectMediaActivity picker = follow(more, SelectMediaActivity.class);
        choose(grid(picker.getVideoFragment()), 1);
        click(picker.findViewById(R.id.importBtn));
        // The import starts the editor later on the main thread, so the test waits until a started
        // activity is recorded before following it.
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        EditActivity editor = follow(picker, EditActivity.class);
        assertTrue(editor.isAiMode());
        runUntil(() -> !editor.findViewById(R.id.tvCancelAutoClip).isShown()); // the analysis' wait screen
        shot(editor, "EditActivity-autoclip");

        // The parts are kept on the VideoOb tag of the first scene's first media object.
        List<SoundInfo> parts = ((VideoOb) editor.sceneList.get(0).firstMediaObject().getTag()).getmAiClipObjs();
        assertEquals(3, parts.size());
        int[] modes = {1, 0, 1}; // sound, silence, sound
        for (int i = 0; i < 3; i++) assertEquals(modes[i], parts.get(i).getMode());
        // ffmpeg's silence runs from 1000 to 3000 ms, so the middle part must lie inside it.
        assertTrue(parts.get(1).getStart() >= 1000 && parts.get(1).getEnd() <= 3000);

        // the guide shows once over the screen, and goes at the next touch
        ViewGroup decor = (ViewGroup) editor.getWindow().getDecorView();
        String guide = editor.getString(R.string.auto_txt_guide);
        // A one-slot array, so the lambda below can hand the found view out.
        View[] tip = new View[1];
        runUntil(() -> {
            // Each child of the decor view is searched for a shown tip whose text equals the
            // guide's string; contentEquals compares it with the CharSequence the view returns.
            for (int i = 0; i < decor.getChildCount(); i++) {
                TextView words = decor.getChildAt(i).findViewById(R.id.tv_tip);
                if (words != null && words.isShown() && guide.contentEquals(words.getText())) tip[0] = decor.getChildAt(i);
            }
            return tip[0] != null;
        });
        // Read with a default of true, the flag must now be false: showing the guide has stored it
        // as seen.
        assertFalse(ConfigMng.getInstance().getBoolean("key_isshow_ai_guide", true));
        tap(decor, 10, 10);
        // An index of -1 means the tip's view is no longer a child of the decor.
        assertEquals(-1, decor.indexOfChild(tip[0]));
    }
}
