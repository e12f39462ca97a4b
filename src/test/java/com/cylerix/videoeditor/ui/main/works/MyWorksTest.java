package com.cylerix.videoeditor.ui.main.works;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.dao.model.ExportWorksInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.play.WorkVideoPlayActivity;
import com.cylerix.videoeditor.AppStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.ffmpeg.MediaEditorTest;
import draft.cache.DraftStore;

import static org.junit.Assert.assertEquals;

/** The works screens as a user reaches them from the Edit tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MyWorksTest extends AppStartTest {

    @Test
    public void aDraftIsCopiedRenamedAndDeleted() throws Exception {
        FragmentActivity main = startToMain();
        DraftStore.getInstance().init(main);
        ShortVideoInfoImp draft = new ShortVideoInfoImp(System.currentTimeMillis(), 3f);
        draft.setName("Trip");
        DraftStore.getInstance().insertAndGetId(draft);

        main.findViewById(R.id.ivGoMe).performClick();
        MyWorksActivity works = follow(main, MyWorksActivity.class);
        shot(works);
        RecyclerView drafts = page(works, DraftListFFragment.class);
        assertEquals(1, drafts.getAdapter().getItemCount());

        menu(drafts, 0, 1);
        assertEquals(2, DraftStore.getInstance().count());
        menu(drafts, 0, 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edt_pwd)).setText("Beach");
        rename.findViewById(R.id.positiveButton).performClick();
        idle();
        assertEquals("Beach", DraftStore.getInstance().getAll().get(0).getName());
        menu(drafts, 0, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        idle();
        assertEquals(1, DraftStore.getInstance().count());
        shot(works, "MyWorks-drafts");
    }

    static RecyclerView page(MyWorksActivity works, Class<?> kind) {
        for (androidx.fragment.app.Fragment f : works.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return f.requireView().findViewById(R.id.recyclerList);
        }
        throw new AssertionError(kind.getSimpleName() + " not added");
    }

    static void menu(RecyclerView list, int row, int choice) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ivMore).performClick();
        idle();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        items.performItemClick(items.getChildAt(choice), choice, choice);
        idle();
    }

    @Test
    public void aWorkPlaysAndIsDeleted() throws Exception {
        FragmentActivity main = startToMain();
        ExportWorksInfo work = new ExportWorksInfo();
        work.setVideoPath(MediaEditorTest.makeVideo(main.getFilesDir()).getPath());
        work.setVideoName("Holiday");
        work.setUpdateTime(System.currentTimeMillis());
        work.setCreateType(1);
        CoreService.getInstance().getWorksModule().saveWork(work);

        main.findViewById(R.id.ivGoMe).performClick();
        MyWorksActivity works = follow(main, MyWorksActivity.class);
        ((ViewPager) works.findViewById(R.id.viewVideoPage)).setCurrentItem(1);
        idle();
        RecyclerView list = page(works, WorksListFFragment.class);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        shot(works, "MyWorks-works");
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shot(follow(works, WorkVideoPlayActivity.class));

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        items.performItemClick(items.getChildAt(3), 3, 3);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        idle();
        assertEquals(0, CoreService.getInstance().getWorksModule().countWorks());
    }

    @Test
    public void theHomeMenuOrderStays() throws Exception {
        FragmentActivity main = startToMain();
        main.findViewById(R.id.llAllTool).performClick();
        WorksMenuEditActivity edit = follow(main, WorksMenuEditActivity.class);
        shot(edit);
    }
}
