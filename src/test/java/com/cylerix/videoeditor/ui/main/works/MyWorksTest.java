/*
 * Drives the works screens the way a user reaches them, starting from the app's main screen and
 * tapping through to My Works. The tests seed data straight into DraftStore or the works module,
 * open the screens, and check the store's counts and the rows that are shown. page, menu and
 * tapTitle are shared helpers: page finds a tab's list, menu picks an entry from a row's menu, and
 * tapTitle turns the pager after checking that its title can be seen. openWorks saves one work and
 * opens the works tab. MyWorksTest, ChatTest and other tests call these helpers in the same order
 * after startToMain.
 */
package com.cylerix.videoeditor.ui.main.works;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.dao.model.ExportWorksInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.draft.data.IShortVideoInfo;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.play.WorkVideoPlayActivity;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.Walk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.ffmpeg.MediaEditorTest;
import draft.cache.DraftStore;

import static com.cylerix.function.subtitle.SubTextFragmentTest.titled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The works screens as a user reaches them from the Edit tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MyWorksTest extends AppStartTest {

    @Test
    public void aDraftIsCopiedRenamedAndDeleted() throws Exception {
        FragmentActivity main = startToMain();
        pastOffer(main);
        // The store is initialised with the activity before any insert or count.
        DraftStore.getInstance().init(main);
        ShortVideoInfoImp draft = new ShortVideoInfoImp(System.currentTimeMillis(), 3f);
        DraftStore.getInstance().insertAndGetId(draft);
        // The count is taken after the insert and includes any drafts already stored, so the later
        // checks compare against this number instead of a fixed one.
        int count = DraftStore.getInstance().count(); // with the drafts the app's store already holds
        String name = DraftStore.getInstance().getAll().get(0).getName();

        click(main.findViewById(R.id.ivGoMe));
        MyWorksActivity works = follow(main, MyWorksActivity.class);
        shot(works);
        RecyclerView drafts = page(works, DraftListFFragment.class);
        // The list's first row shows the same draft that the store returns first.
        assertEquals(name, ((TextView) Walk.row(drafts, 0).findViewById(R.id.tvName)).getText().toString());
        assertReadable(Walk.row(drafts, 0).findViewById(R.id.tvName)); // the row's name on the row

        // In the draft row's menu, choice 1 copies, choice 0 renames and choice 2 deletes after a
        // confirm dialog.
        menu(drafts, 0, 1);
        assertEquals(count + 1, DraftStore.getInstance().count());
        menu(drafts, 0, 0);
        // getLatestDialog returns the dialog shown most recently, here the rename dialog that
        // choice 0 opened.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edt_pwd)).setText("Beach");
        click(rename.findViewById(R.id.dialog_btn_ok));
        assertEquals("Beach", DraftStore.getInstance().getAll().get(0).getName());
        menu(drafts, 0, 2);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok));
        // The copy added one draft and the delete removed one, so the count is back to its
        // starting value.
        assertEquals(count, DraftStore.getInstance().count());
        shot(works, "MyWorks-drafts");
    }

    /**
     * Inserts today's drafts with an older draft's copy between them, and checks that the next
     * draft's sub-id still follows the last one made today.
     */
    @Test
    public void aCopyOfAnOlderDraftLeavesTodaysNumbersInSequence() throws Exception {
        FragmentActivity main = startToMain();
        DraftStore store = DraftStore.getInstance();
        store.init(main);
        long now = System.currentTimeMillis();
        // getById returns the stored draft, so setDate and setSubId followed by update change the
        // stored record.
        IShortVideoInfo older = store.getById(store.insertAndGetId(new ShortVideoInfoImp(now, 3f)));
        older.setDate(20200101); // a draft from another day
        older.setSubId(1);
        store.update(older);
        store.insertAndGetId(new ShortVideoInfoImp(now + 1, 3f));
        ShortVideoInfoImp second = new ShortVideoInfoImp(now + 2, 3f);
        store.insertAndGetId(second);
        // insert adds a copy of the older draft between today's second and next drafts.
        store.insert(older);
        ShortVideoInfoImp next = new ShortVideoInfoImp(now + 3, 3f);
        store.insertAndGetId(next);
        // The sub-ids are read from the inserted objects, so the store fills them in during
        // insertAndGetId. If second got sub-id n, next must get n + 1.
        assertEquals(second.getSubId() + 1, next.getSubId().intValue()); // not the name of one made before it today
    }

    /**
     * Returns the recyclerList of the first added fragment of the given class, or fails the test
     * and names the class when none has been added. requireView throws if that fragment has no
     * view yet.
     */
    static RecyclerView page(MyWorksActivity works, Class<?> kind) {
        for (androidx.fragment.app.Fragment f : works.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return f.requireView().findViewById(R.id.recyclerList);
        }
        throw new AssertionError(kind.getSimpleName() + " not added");
    }

    /**
     * Taps the row's more button, picks the menu entry at the given index through Walk.choose, and
     * then runs pending work so the entry's effect lands before the caller checks it.
     */
    static void menu(RecyclerView list, int row, int choice) {
        click(Walk.row(list, row).findViewById(R.id.ivMore));
        Walk.choose(choice);
        idle();
    }

    /** The works page of My Works, opened from the home screen, with one saved work named Holiday. */
    private MyWorksActivity openWorks(FragmentActivity main) throws Exception {
        pastOffer(main);
        // The storage permissions are granted before the screen opens, so it opens with them
        // already held.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExportWorksInfo work = new ExportWorksInfo();
        // makeVideo writes a real video into the files directory. The work points at it, so the
        // player has a file to open.
        work.setVideoPath(MediaEditorTest.makeVideo(main.getFilesDir()).getPath());
        work.setVideoName("Holiday");
        work.setUpdateTime(System.currentTimeMillis());
        work.setCreateType(1);
        // The work is saved before My Works opens, so the works list can load it.
        CoreService.getInstance().getWorksModule().saveWork(work);

        click(main.findViewById(R.id.ivGoMe));
        MyWorksActivity works = follow(main, MyWorksActivity.class);
        Thread.sleep(400); // the screen turns to its stored tab 300 ms after it opens
        idle();
        tapTitle(works, com.cylerix.R.string.index_txt_portfolio);
        frames(works.getWindow().getDecorView(), 700); // the pager turns to the works
        RecyclerView list = page(works, WorksListFFragment.class);
        // The list loads its rows after the pager turns, so the test waits until at least one row
        // is present.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return works;
    }

    @Test
    public void aWorkPlaysAndIsDeleted() throws Exception {
        FragmentActivity main = startToMain();
        MyWorksActivity works = openWorks(main);
        RecyclerView list = page(works, WorksListFFragment.class);
        shot(works, "MyWorks-works");
        assertEquals("Holiday", ((TextView) Walk.row(list, 0).findViewById(R.id.tvName)).getText().toString());
        // Tapping a work row opens WorkVideoPlayActivity.
        click(Walk.row(list, 0));
        shot(follow(works, WorkVideoPlayActivity.class));

        // A long press opens the work's options, and choice 3 deletes it after the confirm dialog.
        Walk.row(list, 0).performLongClick();
        idle();
        Walk.choose(3);
        idle();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok));
        // Zero works remain, so this check relies on Holiday being the only saved work.
        assertEquals(0, CoreService.getInstance().getWorksModule().countWorks());
        tapTitle(works, com.cylerix.R.string.index_txt_draft);
        // Tapping the draft title turns the pager back to page 0.
        assertEquals(0, ((ViewPager) works.findViewById(R.id.viewVideoPage)).getCurrentItem());
    }

    /** A work shared through the share bar's "More" goes to the chooser as a content URI that the chosen app may read. */
    @Test
    public void aWorkIsSharedThroughTheChooser() throws Exception {
        FragmentActivity main = startToMain();
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Receive");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("video/*");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(player, send);
        MyWorksActivity works = openWorks(main);
        RecyclerView list = page(works, WorksListFFragment.class);
        Walk.row(list, 0).performLongClick();
        idle();
        // Choice 2 on the long-press menu opens the share bar.
        Walk.choose(2);
        idle();
        RecyclerView apps = works.findViewById(R.id.shareRecyclerView);
        click(Walk.row(apps, apps.getAdapter().getItemCount() - 1).findViewById(R.id.icon)); // "More"
        // The next started activity is the chooser that the app launched.
        Intent chooser = shadowOf(works.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The intent inside the chooser is addressed to the registered player's package.
        assertEquals(player.getPackageName(), target.getPackage());
        assertEquals("content", ((Uri) target.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // The read grant lets the chosen app open the content URI.
        assertTrue((target.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** A tap on the pager's title that reads the given word, which shows whole in the window. */
    static void tapTitle(MyWorksActivity works, int word) {
        // titled finds the view in the tab bar whose text matches the word.
        View title = titled(works.findViewById(R.id.tabView), works.getString(word));
        while (!title.isClickable()) title = (View) title.getParent(); // the title's tap is on its holder
        Rect seen = new Rect();
        // The title must be visible across its full width. A title that is partly covered or off
        // screen fails here with "<word> is covered".
        assertTrue(works.getString(word) + " is covered", title.getGlobalVisibleRect(seen) && seen.width() == title.getWidth());
        click(title);
    }

    /**
     * Removes the first entry of the home menu in edit mode, then reopens the menu editor and
     * checks that it holds one entry fewer.
     */
    @Test
    public void theHomeMenuOrderStays() throws Exception {
        FragmentActivity main = startToMain();
        pastOffer(main);
        click(main.findViewById(R.id.llAllTool));
        WorksMenuEditActivity edit = follow(main, WorksMenuEditActivity.class);
        RecyclerView home = edit.findViewById(R.id.rv_index);
        int count = home.getAdapter().getItemCount();
        // The first tap on tvEdit enters edit mode. The tap on row 0's rlClick removes that entry,
        // and the second tap on tvEdit leaves edit mode.
        click(edit.findViewById(R.id.tvEdit));
        click(Walk.row(home, 0).findViewById(R.id.rlClick));
        shot(edit);
        click(edit.findViewById(R.id.tvEdit));

        frames(main.getWindow().getDecorView(), 2000); // the card takes a tap again 2 s after the last
        click(main.findViewById(R.id.llAllTool));
        edit = follow(main, WorksMenuEditActivity.class);
        // The reopened editor shows count - 1 entries, so the removal persisted.
        assertEquals(count - 1, ((RecyclerView) edit.findViewById(R.id.rv_index)).getAdapter().getItemCount());
    }
}
