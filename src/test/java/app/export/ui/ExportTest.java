package app.export.ui;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.VirtualVideo;
import com.cylerix.edit.EditActivity;
import com.cylerix.edit.EditorTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.export.resolution.ResolutionSelectDialog;
import app.media.MediaFileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The editor's export button, a resolution chosen in its dialog and the export it starts; the GIF entry's panel, the
 * values it shows and its export. (The engine's MP4 encoder, which the GIF export also goes through first, ends in
 * failure on this host.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ExportTest extends EditorTestBase {

    @Test
    public void theExportButtonStartsA480pAndAGifExport() throws Exception {
        EditActivity editor = openEditor();
        ExportController controller = exportDialog(editor, R.id.resolution_480);
        ExportDialog progress = controller.progressDialog;
        assertEquals(100, controller.resolutionType);
        assertNotNull(progress.exporter);
        assertEquals(View.VISIBLE, progress.exportingText.getVisibility()); // the engine's export started
        assertTrue(progress.coverContainer.getLayoutParams().width > 0);
        idle();

        exportDialog(editor, R.id.resolution_gif);
        assertTrue(controller.gifFragment.isVisible());
        shot(editor, "ExportGifFragment");
        View gif = controller.gifFragment.requireView(); // the values the export will use, shown from the panel's opening
        assertEquals("10 fps", ((TextView) gif.findViewById(R.id.tvFrame)).getText().toString());
        assertEquals("240p", ((TextView) gif.findViewById(R.id.tvResolution)).getText().toString());
        click(gif.findViewById(R.id.tvExport));
        assertEquals(104, controller.progressDialog.exportType);
        assertNotNull(controller.progressDialog.exporter);
    }

    /** The GIF panel's range for the unpaid account, the first 5 s of the 6 s project: the export takes only those. */
    @Test
    public void aGifOfTheProjectsFirstSecondsTakesOnlyThem() throws Exception {
        EditActivity editor = openEditor();
        ExportController controller = exportDialog(editor, R.id.resolution_gif);
        runUntil(() -> controller.gifFragment.getSelectedEndTime() > 0); // the panel sets its range once it has laid out
        float start = controller.gifFragment.getSelectedStartTime(), end = controller.gifFragment.getSelectedEndTime();
        assertEquals(0, start, 0);
        assertEquals(5000, controller.exportManager.prepareExport(new VirtualVideo(), start, end, null), 50);
    }

    @Test
    public void savingAWorkThatIsAlreadyInTheGalleryKeepsItsContent() throws Exception {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        File work = new File(movies, "work.mp4");
        Files.write(work.toPath(), new byte[]{1, 2, 3});
        assertEquals(work.getAbsolutePath(),
                MediaFileUtils.saveVideoToGallery(RuntimeEnvironment.getApplication(), work.getPath(), null));
        assertEquals(3, work.length());
    }

    /** The editor's export button and the resolution dialog's entry with that id, tapped. */
    private ExportController exportDialog(EditActivity editor, int entry) throws Exception {
        click(editor, R.id.btnExport);
        idle();
        Dialog resolutions = ShadowDialog.getLatestDialog();
        assertTrue(resolutions instanceof ResolutionSelectDialog && resolutions.isShowing());
        shot(editor, "ExportResolution");
        click(resolutions.findViewById(entry));
        idle();
        return editor.captionController;
    }
}
