/*
 * Drives the simple editor through its UI with native graphics on a 360x720 dp screen, using the
 * inherited helpers addMedia, startToMain, follow, importAll, click and shot. Control passes from
 * the main screen to the picker, then through the import of two media to DogeEditActivity, whose
 * intent must carry both as "key_scene". Storage permissions are granted before the picker opens.
 */
package com.cylerix.edit;

import android.Manifest;
import android.view.View;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.doge.DogeEditActivity;
import com.cylerix.media.SelectMediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.edit.launcher.EditLauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The simple editor: the picker opened with action 90 (the program's own launcher; nothing in the program passes 90)
 * hands it the chosen media; its menu shows the first panel and each tab its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class DogeEditTest extends EditorTestBase {

    @Test
    public void menuTabsSwitchPanels() throws Exception {
        addMedia();
        main = startToMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditLauncher.Companion.openSelectMediaWithSource(main, 90);
        DogeEditActivity doge = importAll(follow(main, SelectMediaActivity.class), 2, DogeEditActivity.class);
        assertEquals(2, doge.getIntent().getParcelableArrayListExtra("key_scene").size());
        assertEquals(R.id.menuEffect, shownPanel(doge));
        // Each pair is {button clicked, panel expected}. Button and panel names do not match, so
        // the pairs record what the layout actually shows.
        int[][] tabs = {{R.id.btnEffect, R.id.menuFilter}, {R.id.btnWord, R.id.menuEdit}, {R.id.btnFilter, R.id.menuWord},
                {R.id.btnEdit, R.id.menuEffect}};
        for (int[] tab : tabs) {
            click(doge.findViewById(tab[0]));
            // The button's resource name in the message tells which tab failed.
            assertEquals(doge.getResources().getResourceEntryName(tab[0]), tab[1], shownPanel(doge));
        }
        shot(doge);
    }

    /** The one menu of the fragment's four that shows. */
    private static int shownPanel(DogeEditActivity doge) {
        // 0 means no panel is visible. The assert in the loop fails if a second panel shows, so
        // the result is the one visible menu, or 0 if none is.
        int shown = 0;
        for (int id : new int[]{R.id.menuEdit, R.id.menuEffect, R.id.menuFilter, R.id.menuWord}) {
            if (doge.findViewById(id).getVisibility() == View.VISIBLE) {
                assertEquals("two panels shown", 0, shown);
                shown = id;
            }
        }
        return shown;
    }
}
