/*
 * Covers the editor's music and sound-effect screens. Each is opened from the audio menu, and its
 * result is handed back to the editor with receiveResult. The editor's trimmed-music or
 * effect-sound count must then grow by one. The tests reach the lists through the shared helpers
 * open, tab, fragment and list. They tap a row's llMain to reveal its tvUse button. One test
 * writes a real audio file with ffmpeg and finds it through the storage scan. Another deletes a
 * downloaded sound's file and checks that the downloaded page drops it.
 */
package com.cylerix.music;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.edit.EditorTestBase;
import com.cylerix.media.extract.SelectExtractMusicMediaActivity;
import com.cylerix.model.WebMusicInfo;
import com.cylerix.music.adapter.MusicLocalAdapter;
import com.dordavia.edit.music.fragment.MusicChoiceFragment;
import com.dordavia.edit.music.fragment.MusicCollectFragment;
import com.dordavia.edit.music.fragment.MusicSubLocalFragment;
import com.dordavia.edit.music.fragment.SoundSubDataFragment;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Music and sound from the editor's audio menu: the server's lists, one downloaded and used, the editor gets it; favourites; a scan of the storage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MusicActivityTest extends EditorTestBase {

    @Test
    public void onlineMusicGoesToTheEditor() throws Exception {
        EditActivity editor = openEditor();
        // The intent is kept so that the music screen's result can later be handed to the editor
        // as the answer to this request.
        Intent started = open(editor, R.id.btn_music);
        MusicActivity music = follow(editor, MusicActivity.class);
        RecyclerView list = list(music, MusicChoiceFragment.class);
        runUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Position 0 of the list is the row holding rvMusicHead, so data index 0 is the track
        // drawn at position 1.
        WebMusicInfo morning = (WebMusicInfo) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0);
        assertEquals("Morning", morning.getMusicName());
        shot(music);
        CommonNavigator tabs = (CommonNavigator) ((MagicIndicator) music.findViewById(R.id.tabTopView)).getNavigator();
        assertReadable((TextView) tabs.getTitleContainer().getChildAt(0)); // the selected tab's title

        // favourites: the collected track is on the favourites page
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivCollect));
        tab(music, 2);
        RecyclerView collected = list(music, MusicCollectFragment.class);
        runUntil(() -> collected.getAdapter().getItemCount() == 1);
        tab(music, 0);
        // After the tab switch, the header row with its nested category list must be bound again
        // before it is used.
        runUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rvMusicHead) != null);

        // the server's category opens its own list, where the track is downloaded and used
        RecyclerView categories = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rvMusicHead);
        runUntil(() -> categories.findViewHolderForAdapterPosition(1) != null);
        click(categories.findViewHolderForAdapterPosition(1).itemView);
        MusicSubActivity sub = follow(music, MusicSubActivity.class);
        RecyclerView subList = sub.findViewById(R.id.mRvCommonList);
        runUntil(() -> subList.findViewHolderForAdapterPosition(0) != null);
        click(subList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llMain));
        // tvUse appears only after the row's llMain has been tapped.
        runUntil(() -> subList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvUse).isShown());
        shot(sub);
        // The count is read before the use, so the check holds however much music the editor
        // already had.
        int before = editor.editDataManager.getTrimmedMusic().size();
        click(subList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvUse));
        // Using a track closes both the category list and the music screen.
        assertTrue(sub.isFinishing() && music.isFinishing());
        shadowOf(editor).receiveResult(started, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        idle();
        assertEquals(before + 1, editor.editDataManager.getTrimmedMusic().size());
    }

    @Test
    public void scanFindsAudioOnStorage() throws Exception {
        // the scan looks for its files under their lower-cased paths, as on the device's case-blind storage
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("sdcard"));
        File folder = new File(Environment.getExternalStorageDirectory(), "songs");
        folder.mkdirs();
        File song = new File(folder, "evening.wav"); // a 2 s song with its title tag
        // The ffmpeg on the PATH generates a 2 s sine tone tagged with the title Evening. The -y
        // flag overwrites an existing file, and a zero exit code is required before the editor
        // opens.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=2",
                "-metadata", "title=Evening", song.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        EditActivity editor = openEditor();
        Intent started = open(editor, R.id.btn_music);
        MusicActivity music = follow(editor, MusicActivity.class);
        // Tab 1 is the page that hosts MusicSubLocalFragment.
        tab(music, 1);
        MusicSubLocalFragment local = fragment(music, MusicSubLocalFragment.class);
        View extract = local.requireView().findViewById(R.id.llExtractMusic);
        View entry = local.requireView().findViewById(R.id.llScan);
        assertTrue(extract.getHeight() > 0 && entry.getHeight() > 0); // the entries are seen and reached by a finger
        click(extract);
        // getNextStartedActivity removes the extract intent from the queue. Because of that, the
        // peek after the scan tap returns the scan screen's intent instead.
        assertEquals(SelectExtractMusicMediaActivity.class.getName(), shadowOf(music).getNextStartedActivity().getComponent().getClassName());
        click(entry);
        Intent scanIntent = shadowOf(music).peekNextStartedActivity();
        MusicScanActivity scan = follow(music, MusicScanActivity.class);
        RecyclerView folders = scan.findViewById(R.id.viewRecycler);
        runUntil(() -> folders.findViewHolderForAdapterPosition(0) != null);
        for (int i = 0; i < folders.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = folders.findViewHolderForAdapterPosition(i);
            // The first row whose tvName reads songs has its check box ticked. The loop then
            // stops, so only that folder is scanned.
            if (row != null && "songs".contentEquals(((TextView) row.itemView.findViewById(R.id.tvName)).getText())) {
                click(row.itemView.findViewById(R.id.ivCheck));
                break;
            }
        }
        click(scan.findViewById(R.id.tvScan));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's spinner must be gone before the title, which then holds the scan's result,
        // is read.
        runUntil(() -> dialog.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        // The scan2 string is formatted with "1", meaning exactly one audio file was found in the
        // songs folder.
        assertEquals(scan.getString(R.string.index_txt_scan2, "1"), ((TextView) dialog.findViewById(R.id.tvScanTitle)).getText().toString());
        shot(scan);
        click(dialog.findViewById(R.id.tvDialogBtn));
        assertTrue(scan.isFinishing());
        // The scan screen's result is passed to the music screen by hand, as if its request had
        // been answered.
        shadowOf(music).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        RecyclerView locals = local.requireView().findViewById(R.id.mRvCommonList);
        MusicLocalAdapter adapter = (MusicLocalAdapter) locals.getAdapter();
        // The value -1 marks the song as not found yet, and the array lets the lambda write the
        // position.
        int[] row = {-1};
        runUntil(() -> {
            for (WebMusicInfo info : adapter.getData()) {
                // Adapter positions count header views first. For example, with one header, data
                // index 0 is drawn at position 1. The row is matched by comparing localPath with
                // the song's absolute path.
                if (song.getAbsolutePath().equals(info.localPath)) row[0] = adapter.getData().indexOf(info) + adapter.getHeaderLayoutCount();
            }
            return row[0] >= 0 && locals.findViewHolderForAdapterPosition(row[0]) != null;
        });
        View item = locals.findViewHolderForAdapterPosition(row[0]).itemView;
        click(item.findViewById(R.id.llMain));
        runUntil(() -> item.findViewById(R.id.tvUse).isShown());
        shot(music);
        // the song used goes to the editor's music
        int before = editor.editDataManager.getTrimmedMusic().size();
        click(item.findViewById(R.id.tvUse));
        assertTrue(music.isFinishing());
        shadowOf(editor).receiveResult(started, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        idle();
        assertEquals(before + 1, editor.editDataManager.getTrimmedMusic().size());
    }

    @Test
    public void soundGoesToTheEditor() throws Exception {
        EditActivity editor = openEditor();
        Intent started = open(editor, R.id.btn_sound_effects);
        SoundActivity sound = follow(editor, SoundActivity.class);
        ViewPager pager = sound.findViewById(R.id.viewVideoPage);
        runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        // The sound screen opens on page 1, not on page 0.
        assertEquals(1, pager.getCurrentItem());
        SoundSubDataFragment page = (SoundSubDataFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        RecyclerView sounds = page.requireView().findViewById(R.id.mRvCommonList);
        runUntil(() -> sounds.findViewHolderForAdapterPosition(0) != null);
        click(sounds.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llMain));
        runUntil(() -> sounds.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvUse).isShown());
        shot(sound);
        // Sound effects are counted in their own list, separate from the trimmed music.
        int before = editor.editDataManager.getEffectSoundList().size();
        click(sounds.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvUse));
        assertTrue(sound.isFinishing());
        shadowOf(editor).receiveResult(started, shadowOf(sound).getResultCode(), shadowOf(sound).getResultIntent());
        idle();
        assertEquals(before + 1, editor.editDataManager.getEffectSoundList().size());
    }

    @Test
    public void aDownloadedSoundWhoseFileIsGoneLeavesItsPage() throws Exception {
        EditActivity editor = openEditor();
        open(editor, R.id.btn_sound_effects);
        SoundActivity sound = follow(editor, SoundActivity.class);
        ViewPager pager = sound.findViewById(R.id.viewVideoPage);
        runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        RecyclerView sounds = ((SoundSubDataFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1)).requireView().findViewById(R.id.mRvCommonList);
        runUntil(() -> sounds.findViewHolderForAdapterPosition(0) != null);
        click(sounds.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llMain));
        runUntil(() -> sounds.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvUse).isShown());
        // The row's data is captured after the download, so its localPath names the file to delete
        // below.
        WebMusicInfo downloaded = (WebMusicInfo) ((BaseQuickAdapter<?, ?>) sounds.getAdapter()).getData().get(0);
        pager.setCurrentItem(0); // the downloaded page lists it
        RecyclerView saved = ((SoundSubDataFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).requireView().findViewById(R.id.mRvCommonList);
        // Page 0 must list exactly the one downloaded sound before its file is removed.
        runUntil(() -> saved.getAdapter().getItemCount() == 1);
        assertTrue(new File(downloaded.localPath).delete()); // the file removed from the storage
        pager.setCurrentItem(1);
        pager.setCurrentItem(0); // the page reloads: nothing is left
        runUntil(() -> saved.getAdapter().getItemCount() == 0);
    }

    /** The editor's audio menu and the given button in it; the intent that it started. */
    static Intent open(EditActivity editor, int button) throws InterruptedException {
        click(editor, R.id.btn_menu_audio);
        click(editor, button);
        // peekNextStartedActivity leaves the intent in the queue, so the caller can still look it
        // up afterwards.
        return shadowOf(editor).peekNextStartedActivity();
    }

    /** The music screen's tab of that index, tapped, and its page turned to. */
    static void tab(MusicActivity music, int index) {
        CommonNavigator tabs = (CommonNavigator) ((MagicIndicator) music.findViewById(R.id.tabTopView)).getNavigator();
        click(tabs.getTitleContainer().getChildAt(index));
        frames(music.findViewById(R.id.viewVideoPage), 700);
        // The tap on the tab title must have turned the pager to that same index.
        assertEquals(index, ((ViewPager) music.findViewById(R.id.viewVideoPage)).getCurrentItem());
    }

    /**
     * Returns the first fragment of the given type among the activity's top-level fragments. Child
     * fragment managers are not searched. If none is found it throws an AssertionError naming the
     * type.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * requireView throws if the page's view has not been created, so the page must be attached
     * before this is called.
     */
    public static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> page) {
        return fragment(activity, page).requireView().findViewById(R.id.mRvCommonList);
    }
}
