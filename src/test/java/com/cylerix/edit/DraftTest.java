/*
 * Drives the editor end to end: a project with a video and a picture, left by back with Save
 * chosen, must add one entry to the draft store. The My Works draft list must then show the
 * store's first draft by name, and tapping that row must reopen the editor with the same clips in
 * the same order. paths reduces an editor's scenes to file names so the two editors compare.
 */
package com.cylerix.edit;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.videoeditor.ui.Walk;
import com.cylerix.videoeditor.ui.main.works.DraftListFFragment;
import com.cylerix.videoeditor.ui.main.works.MyWorksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import draft.cache.DraftStore;

import static org.junit.Assert.assertEquals;

/** Leaving the editor saves the project as a draft; the drafts list shows it and reopens it with its scenes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class DraftTest extends EditorTestBase {

    @Test
    public void leavingTheEditorSavesADraftThatReopensWithItsScenes() throws Exception {
        int stored = DraftStore.getInstance().getAll().size(); // those the app's store already holds
        EditActivity editor = openEditor();
        List<String> scenes = paths(editor);
        editor.onBackPressed();
        idle();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSave));
        // The store is counted only once the editor is finishing, after the save dialog has been
        // handled.
        waitFor(editor::isFinishing);
        assertEquals(stored + 1, DraftStore.getInstance().getAll().size());

        click(main.findViewById(R.id.ivGoMe));
        MyWorksActivity works = follow(main, MyWorksActivity.class);
        RecyclerView drafts = null;
        // The drafts list is found through its fragment; if no DraftListFFragment is present,
        // drafts stays null.
        for (Fragment f : works.getSupportFragmentManager().getFragments()) {
            if (f instanceof DraftListFFragment) drafts = f.requireView().findViewById(R.id.recyclerList);
        }
        String name = DraftStore.getInstance().getAll().get(0).getName();
        // Row 0 is expected to match store entry 0, so list and store must agree on which draft
        // comes first.
        assertEquals(name, ((TextView) Walk.row(drafts, 0).findViewById(R.id.tvName)).getText().toString());
        shot(works, "MyWorksActivity-draft");
        click(Walk.row(drafts, 0));
        EditActivity reopened = follow(works, EditActivity.class);
        // Two is the number of media openEditor imports, the video and the picture.
        waitFor(() -> reopened.sceneList.size() == 2);
        assertEquals(scenes, paths(reopened));
        shot(reopened, "EditActivity-draft");
    }

    static List<String> paths(EditActivity editor) {
        List<String> paths = new ArrayList<>();
        for (com.cylerix.core.models.media.Scene scene : editor.sceneList) {
            // Only the file name is kept, so clips compare by name and not by directory.
            paths.add(new File(scene.firstMediaObject().getMediaPath()).getName());
        }
        return paths;
    }
}
