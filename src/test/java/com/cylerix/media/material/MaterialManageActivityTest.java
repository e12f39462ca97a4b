/*
 * Walks the user's own material library from the home menu through the picker and back. It puts
 * two PNG pictures in the media store and picks from the picker grid into a new folder named Trip.
 * The folder is then renamed Holiday, one of its items deleted and the other moved to a group that
 * holds nothing. After each stage the test checks the stored state through MaterialModule, so the
 * screens and the store are checked against each other. The later steps find the Trip folder
 * through the group object found after the picker returns.
 */
package com.cylerix.media.material;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore.Images;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.VirtualVideoTest;
import com.cylerix.core.dao.model.FileGroupInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.material.MaterialModule;
import com.cylerix.media.MediaStartTest;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.videoeditor.ui.main.works.WorksMenuMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.ui.res.ViewIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** My materials, from the home screen's "more" menu: two pictures added to a new folder through the picker, the folder renamed, one picture deleted, the other moved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MaterialManageActivityTest extends MediaStartTest {

    @Test
    public void addsToANewFolder() throws Exception {
        // The two pictures go into different folders under the app's external files dir,
        // DCIM/Camera and its sibling Other. Each one is registered in the media store as
        // image/png.
        File dcim = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dcim.mkdirs();
        File other = new File(dcim.getParentFile(), "Other");
        other.mkdirs();
        addToStore(Images.Media.EXTERNAL_CONTENT_URI, VirtualVideoTest.makePicture(dcim), "image/png", 0);
        addToStore(Images.Media.EXTERNAL_CONTENT_URI, VirtualVideoTest.makePicture(other), "image/png", 0);
        FragmentActivity main = startToMain();
        clickHomeMenu(main, "99");
        // Each follow reads the next activity from the one before it, so the menu taps must come
        // in this order: main, then the more screen, then my materials.
        WorksMenuMoreActivity more = follow(main, WorksMenuMoreActivity.class);
        clickHomeMenu(more, "9");
        MaterialManageActivity manage = follow(more, MaterialManageActivity.class);
        shot(manage);

        click(manage.findViewById(R.id.llAdd));
        SelectMediaActivity picker = follow(manage, SelectMediaActivity.class);
        RecyclerView grid = grid(picker.getVideoPhotoSelectFragment());
        // The grid must have bound a holder for position 3 before choose acts on position 2.
        runUntil(() -> grid.findViewHolderForAdapterPosition(3) != null);
        choose(grid, 2);
        click(picker.findViewById(R.id.tvAddMaterial));
        click(picker.findViewById(R.id.ivCreateFile));
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edt_pwd)).setText("Trip");
        click(create.findViewById(R.id.dialog_btn_ok));
        shot(picker, "SelectMediaActivity-folder");
        click(picker.findViewById(R.id.tvAdd));
        // Tapping tvAdd must end the picker with RESULT_OK, which the manage screen receives
        // below.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        MaterialModule materials = CoreService.getInstance().getMaterialModule();
        FileGroupInfo group = null;
        // Scans every group and keeps the last one named Trip. If none matches, group stays null
        // and the next line fails on getFileGroupId.
        for (FileGroupInfo g : materials.listFileGroups()) if ("Trip".equals(g.getFileName())) group = g;
        assertEquals(2, materials.listMyMaterialInfos(group.getFileGroupId()).size());

        // back in my materials: the new folder is listed; opened, renamed, its picture deleted
        shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        RecyclerView folders = manage.findViewById(R.id.viewRecycler);
        // A one-element array lets the lambda store the row it finds, since lambdas capture only
        // effectively final locals.
        View[] trip = new View[1];
        runUntil(() -> {
            for (int i = 0; i < folders.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = folders.findViewHolderForAdapterPosition(i);
                // Rows that are off screen have no holder and return null. Only holders of item
                // view type 1 whose tvFileName reads Trip are taken.
                if (holder != null && holder.getItemViewType() == 1 && "Trip".equals(((TextView) holder.itemView.findViewById(R.id.tvFileName)).getText().toString())) {
                    trip[0] = holder.itemView.findViewById(R.id.llFileName);
                }
            }
            return trip[0] != null;
        });
        shot(manage, "MaterialManageActivity-folder");
        click(trip[0]);
        MaterialFileActivity folder = follow(manage, MaterialFileActivity.class);
        click(folder.findViewById(R.id.ivMore));
        // The third entry of the folder's menu list is tapped, and this test expects it to bring
        // up the rename dialog.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(ViewIds.listView)).performItemClick(2);
        idle();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edt_pwd)).setText("");
        // With the name field emptied, the OK button must be disabled, so a blank name cannot be
        // confirmed.
        assertFalse(rename.findViewById(R.id.dialog_btn_ok).isEnabled());
        ((EditText) rename.findViewById(R.id.edt_pwd)).setText("Holiday");
        click(rename.findViewById(R.id.dialog_btn_ok));
        // findFileGroup reads the group again by id, so this checks the stored name and not only
        // the screen.
        assertEquals("Holiday", materials.findFileGroup(group.getFileGroupId()).getFileName());

        // the menu's first entry turns the folder to choosing items to move or delete
        click(folder.findViewById(R.id.ivMore));
        // The menu's first entry, position 0, switches the folder's list into selection mode.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(ViewIds.listView)).performItemClick(0);
        idle();
        RecyclerView items = folder.findViewById(R.id.viewRecycler);
        runUntil(() -> items.findViewHolderForAdapterPosition(1) != null);
        choose(items, 1);
        click(folder.findViewById(R.id.llDel));
        // The latest dialog is the delete confirmation, and its OK button performs the delete.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok));
        shot(folder, "MaterialFileActivity-deleted");
        // Two items minus the one deleted leaves one in the group.
        assertEquals(1, materials.listMyMaterialInfos(group.getFileGroupId()).size());

        // the other picture moved to an empty folder
        runUntil(() -> items.getAdapter().getItemCount() == 1 && items.findViewHolderForAdapterPosition(0) != null);
        choose(items, 1);
        click(folder.findViewById(R.id.llMove));
        RecyclerView targets = folder.findViewById(R.id.rvSelect);
        runUntil(() -> targets.findViewHolderForAdapterPosition(0) != null);
        // each folder with its own counts and cover: this one holds the picture
        String holds = folder.getString(R.string.index_txt_video) + 0 + "  " + folder.getString(R.string.common_txt_picture) + 1;
        runUntil(() -> {
            for (int i = 0; i < targets.getAdapter().getItemCount(); i++) {
                View row = targets.findViewHolderForAdapterPosition(i).itemView;
                TextView name = row.findViewById(R.id.tvFileName);
                if (name != null && "Holiday".equals(name.getText().toString())) {
                    return holds.equals(((TextView) row.findViewById(R.id.tvCount)).getText().toString()) && row.findViewById(R.id.ivCover).isShown();
                }
            }
            return false;
        });
        FileGroupInfo target = null;
        // Holiday still holds one picture, so it is skipped. The last group with no materials
        // becomes the move target, and target stays null if no group is empty.
        for (FileGroupInfo g : materials.listFileGroups()) if (materials.listMyMaterialInfos(g.getFileGroupId()).isEmpty()) target = g;
        // The target is matched by its name among the rows of rvSelect, and each matching row is
        // tapped.
        for (int i = 0; i < targets.getAdapter().getItemCount(); i++) {
            TextView name = targets.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvFileName);
            if (name != null && target.getFileName().equals(name.getText().toString())) {
                click(targets.findViewHolderForAdapterPosition(i).itemView);
            }
        }
        click(folder.findViewById(R.id.tvAdd));
        // After tvAdd confirms the move, the source group is empty and the target holds the single
        // picture.
        assertEquals(0, materials.listMyMaterialInfos(group.getFileGroupId()).size());
        assertEquals(1, materials.listMyMaterialInfos(target.getFileGroupId()).size());
    }
}
