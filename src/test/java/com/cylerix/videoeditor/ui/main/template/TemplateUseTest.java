/*
 * Runs template use end to end on Robolectric. A PNG is put in the media store, the app is started
 * to its main screen, and the hot list's first template is taken through its detail page, the
 * media picker and the auto screen into the template editor. Each test then drives one editor
 * feature (export, slot trimming, or text and music changes with the saved draft), or reaches the
 * auto screen from the home menu instead. openTemplateEditor sets the main field, which the draft
 * test later uses to reach the bottom tabs. Results from child screens are handed back with
 * receiveResult.
 */
package com.cylerix.videoeditor.ui.main.template;

import android.Manifest;
import android.graphics.RectF;
import android.os.Looper;
import android.provider.MediaStore.Images;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.VirtualVideoTest;
import com.cylerix.function.template.TemplateDetailActivity;
import com.cylerix.function.template.edit.TemplateAutoActivity;
import com.cylerix.function.template.edit.TemplateEditActivity;
import com.cylerix.function.template.edit.TemplateTrimActivity;
import com.cylerix.function.template.edit.item.TemplateMaterialFragment;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.function.crop.view.CropView;
import com.cylerix.function.template.model.AETemplateInfo;
import com.cylerix.media.MediaStartTest;
import com.cylerix.media.SelectMediaActivity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cylerix.function.template.edit.item.TemplateMusicFragment;
import com.cylerix.function.template.edit.item.TemplateTextFragment;
import com.cylerix.music.MusicActivity;
import com.cylerix.music.MusicActivityTest;
import com.dordavia.edit.music.fragment.MusicChoiceFragment;

import com.cylerix.draft.data.ShortTemplateImp;
import draft.cache.DraftStore;

import android.view.View;

import app.export.ui.ResolutionDialog;
import com.cylerix.videoeditor.ui.Walk;
import com.cylerix.videoeditor.ui.loading.StartTest;
import com.cylerix.videoeditor.ui.main.works.DraftListFFragment;
import com.cylerix.videoeditor.ui.main.works.MyWorksActivity;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Using a template: its slots filled from the picker, the auto template screen, the template editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class TemplateUseTest extends MediaStartTest {

    /**
     * Set by openTemplateEditor and null before it; only the draft test reads it afterwards.
     */
    private FragmentActivity main;

    /** From the start: the hot list's first template, its slots filled from the picker, the template editor. */
    TemplateEditActivity openTemplateEditor() throws Exception {
        // The camera folder is created before it is passed to makePicture; the picture it returns
        // is then registered in the media store as a PNG so the picker lists it.
        File dcim = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dcim.mkdirs();
        addToStore(Images.Media.EXTERNAL_CONTENT_URI, VirtualVideoTest.makePicture(dcim), "image/png", 0);
        main = startToMain();
        // Storage permissions are granted before the preview tap, in the same order
        // TemplateJobsTest uses before that tap opens the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        TemplateItemFragment hot = TemplateJobsTest.openTemplateTab(main);
        click(((RecyclerView) hot.getView().findViewById(R.id.viewRecycler)).findViewHolderForAdapterPosition(0).itemView);
        TemplateDetailActivity detail = follow(main, TemplateDetailActivity.class);
        // Page 0 is the free Birthday template, whose preview button leads to the picker; the VIP
        // page would open the subscription screen instead.
        click(TemplateJobsTest.page(detail, 0).previewButton);
        SelectMediaActivity picker = follow(detail, SelectMediaActivity.class);

        RecyclerView grid = picker.getPhotoSelectFragment().recyclerView;
        // At least two grid items are awaited before selecting. Only view holders already laid out
        // are found, so rows off screen are not tapped.
        waitFor(() -> grid.getAdapter().getItemCount() >= 2);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            // Only rows of view type 2 get their select control tapped; rows of other types are
            // left alone.
            if (holder != null && holder.getItemViewType() == 2) click(holder.itemView.findViewById(R.id.tvSelect));
        }
        shot(picker);
        click(picker.findViewById(R.id.importBtn));
        // peekNextStartedActivity leaves the intent in place, so follow can still take it; the
        // loop runs until the import has actually started the next screen.
        runUntil(() -> shadowOf(picker).peekNextStartedActivity() != null);
        TemplateAutoActivity auto = follow(picker, TemplateAutoActivity.class);
        shot(auto);
        // The auto screen starts the editor by itself, with no tap, so the loop runs until that
        // start appears.
        runUntil(() -> shadowOf(auto).peekNextStartedActivity() != null);
        TemplateEditActivity edit = follow(auto, TemplateEditActivity.class);
        shot(edit);
        return edit;
    }

    @Test
    public void picturesIntoTheTemplateEditor() throws Exception {
        TemplateEditActivity edit = openTemplateEditor();
        // The ae_Info extra names the template the editor was opened for, which must be the one
        // picked in the hot list.
        assertEquals("Birthday", edit.getIntent().<AETemplateInfo>getParcelableExtra("ae_Info").getName());
        // Export: the resolution dialog opens with its targets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(edit.findViewById(R.id.btnExport));
        RecyclerView targets = ShadowDialog.getLatestDialog().findViewById(R.id.shareRecyclerView);
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && targets.getAdapter().getItemCount() > 0);
        // Its first target saves to the device: the export starts and shows its progress; the engine's MP4 encoder
        // cannot run on this host, so it ends in its failure path, which hides the progress again.
        ResolutionDialog dialog = (ResolutionDialog) ShadowDialog.getLatestDialog();
        // The first target's icon starts the export. The progress view must show at once, and is
        // then awaited until it is gone again.
        click(Walk.row(targets, 0).findViewById(R.id.icon));
        assertEquals(View.VISIBLE, dialog.progressView.getVisibility());
        runUntil(() -> dialog.progressView.getVisibility() == View.GONE);
    }

    @Test
    public void autoTemplateFromTheHomeMenu() throws Exception {
        File dcim = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dcim.mkdirs();
        addToStore(Images.Media.EXTERNAL_CONTENT_URI, VirtualVideoTest.makePicture(dcim), "image/png", 0);
        FragmentActivity main = startToMain();
        clickHomeMenu(main, "3"); // the home screen's "intelligent" item
        SelectMediaActivity picker = follow(main, SelectMediaActivity.class);
        // One item is chosen, matching the auto screen's single-picture request.
        choose(grid(picker.getVideoPhotoSelectFragment()), 1);
        click(picker.findViewById(R.id.importBtn));
        runUntil(() -> shadowOf(picker).peekNextStartedActivity() != null);
        // The auto screen asks the server for templates that fit one picture and opens the first.
        TemplateAutoActivity auto = follow(picker, TemplateAutoActivity.class);
        runUntil(() -> shadowOf(auto).peekNextStartedActivity() != null);
        TemplateEditActivity edit = follow(auto, TemplateEditActivity.class);
        List<String> names = new ArrayList<>();
        // The list extra carries the candidate templates in the server's order; the single ae_Info
        // extra must be the first of them.
        for (AETemplateInfo info : edit.getIntent().<AETemplateInfo>getParcelableArrayListExtra("ae_template_list")) {
            names.add(info.getName());
        }
        assertEquals(List.of("Birthday", "Travel", "Wedding"), names);
        assertEquals("Birthday", edit.getIntent().<AETemplateInfo>getParcelableExtra("ae_Info").getName());
        shot(edit, "TemplateEditActivity-auto");
    }

    /**
     * Searches only the activity's own fragments, not their children, and matches subclasses too.
     * It returns null when none is found, and callers dereference the result directly, so a
     * missing fragment fails as a NullPointerException.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void trimASlot() throws Exception {
        TemplateEditActivity edit = openTemplateEditor();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TemplateMaterialFragment material = fragment(edit, TemplateMaterialFragment.class);
        click(material.requireView().findViewById(R.id.btnEdit));
        TemplateTrimActivity trim = follow(edit, TemplateTrimActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shot(trim);
        // The confirm button sets the trim screen's result and finishes it, which the next
        // assertion checks.
        click(trim.findViewById(R.id.ivSure));
        assertTrue(trim.isFinishing());
        // Robolectric does not route the result back by itself. receiveResult hands the editor the
        // trim screen's result code and intent as the reply to the intent that started it.
        shadowOf(edit).receiveResult(trim.getIntent(), shadowOf(trim).getResultCode(), shadowOf(trim).getResultIntent());
        idle();
        // The slot holds the picture as the trim screen returned it, cut to the screen's crop.
        MediaObject trimmed = shadowOf(trim).getResultIntent().<Scene>getParcelableExtra("intent_extra_scene").firstMediaObject();
        // assertSame proves the slot holds the very object from the result intent, not an equal
        // copy.
        assertSame(trimmed, material.getMediaInfo(0).getMediaObject());
        // The crop is wrapped in a new RectF so it is compared with the clip rectangle by value.
        assertEquals(new RectF(((CropView) trim.findViewById(R.id.cvVideoCrop)).getCrop()), trimmed.getClipRect());
    }

    @Test
    public void theTrimScreenShowsItsCropBox() throws Exception {
        TemplateEditActivity edit = openTemplateEditor();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(fragment(edit, TemplateMaterialFragment.class).requireView().findViewById(R.id.btnEdit));
        TemplateTrimActivity trim = follow(edit, TemplateTrimActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // RectF.isEmpty is true when left is not below right or top is not below bottom, so this
        // checks that the crop box has positive width and height; for example, 0,0,0,100 would
        // count as empty.
        assertFalse(((CropView) trim.findViewById(R.id.cvVideoCrop)).getCrop().isEmpty());
    }

    @Test
    public void textAndMusicChangedThenTheDraftReopens() throws Exception {
        TemplateEditActivity edit = openTemplateEditor();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The text tab: its one text layer gets a new text from the input dialog.
        assertTrue(TemplateJobsTest.clickText(edit.findViewById(R.id.magicIndicator), edit.getString(R.string.index_txt_text)));
        frames(edit.getWindow().getDecorView(), 700); // the pager turns to the tab
        // The text fragment's view exists only once the pager has created that page, so it is
        // awaited before its list is read.
        runUntil(() -> fragment(edit, TemplateTextFragment.class).getView() != null);
        RecyclerView texts = fragment(edit, TemplateTextFragment.class).requireView().findViewById(R.id.recyclerViewText);
        // Position 1 is the row the test edits; media info index 1 is read back later to check the
        // new text.
        runUntil(() -> texts.findViewHolderForAdapterPosition(1) != null);
        // While the input dialog shows, its keyboard watcher asks for a layout on each layout, so frames come only as
        // the clock moves on.
        ShadowChoreographer.setPaused(true);
        click(texts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvEdit));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.etInput)).setText("Happy day");
        frames(input.getWindow().getDecorView(), 100); // the dialog is laid out and drawn
        shot(edit, "TemplateEditActivity-text");
        click(input.findViewById(R.id.ivInputOK));
        // Frames are resumed once the dialog is closed, so the idling after this runs layout
        // normally again.
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Happy day", fragment(edit, TemplateTextFragment.class).getMediaInfo(1).getText());

        // The music tab: the server's track replaces the template's music.
        assertTrue(TemplateJobsTest.clickText(edit.findViewById(R.id.magicIndicator), edit.getString(R.string.audio_txt_music)));
        frames(edit.getWindow().getDecorView(), 700);
        click(fragment(edit, TemplateMusicFragment.class).requireView().findViewById(R.id.tvReplace));
        // The started intent is peeked before follow consumes it; it is needed later as the
        // request that the music result answers.
        Intent started = shadowOf(edit).peekNextStartedActivity();
        MusicActivity music = follow(edit, MusicActivity.class);
        RecyclerView tracks = MusicActivityTest.list(music, MusicChoiceFragment.class);
        runUntil(() -> tracks.findViewHolderForAdapterPosition(1) != null);
        click(tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llMain));
        // Tapping the row reveals its use button only after the loop runs, so the test waits until
        // it is shown.
        runUntil(() -> tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvUse).isShown());
        click(tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvUse));
        idle();
        assertTrue(music.isFinishing());
        // As with the trim screen, the music screen's result is delivered to the editor by hand.
        shadowOf(edit).receiveResult(started, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Morning", ((TextView) fragment(edit, TemplateMusicFragment.class).requireView().findViewById(R.id.tvMusicName)).getText().toString());
        shot(edit, "TemplateEditActivity-music");

        // Back, and the draft is saved: the template with its text and music.
        edit.onBackPressed();
        frames(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 100); // the dialog is laid out and drawn
        // The OK button of the dialog opened by Back confirms saving; the editor then finishes on
        // its own, which the loop below waits for.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok));
        runUntil(edit::isFinishing);
        // The draft store is initialised with the editor as context before its drafts are read;
        // the saved template is expected as the first draft.
        DraftStore.getInstance().init(edit);
        ShortTemplateImp draft = (ShortTemplateImp) DraftStore.getInstance().getAll().get(0);
        // Exactly one input text is saved: the one typed in the dialog.
        assertEquals(List.of("Happy day"), draft.getTemplate().getInputTexts());
        assertEquals("Morning", draft.getTemplate().getAudioMusic().getName());

        // The drafts list (the Edit tab's works button) reopens it in the template editor with its text and music.
        List<CommonPagerTitleView> tabs = new ArrayList<>();
        StartTest.collect(main.findViewById(R.id.viewBottom), tabs);
        // Title 0 is the bottom tab that holds the works button clicked below.
        click(tabs.get(0));
        frames(main.getWindow().getDecorView(), 700); // the pager turns to the tab
        click(main.findViewById(R.id.ivGoMe));
        MyWorksActivity works = follow(main, MyWorksActivity.class);
        RecyclerView drafts = fragment(works, DraftListFFragment.class).requireView().findViewById(R.id.recyclerList);
        // Row 0 is the draft saved above; opening it leads straight to the template editor, not
        // through the picker.
        click(Walk.row(drafts, 0));
        TemplateEditActivity again = follow(works, TemplateEditActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shot(again, "TemplateEditActivity-draft");
        // Both changes must survive the reopen: text layer 1 holds the typed text, and the music
        // name is the server's track.
        assertEquals("Happy day", fragment(again, TemplateTextFragment.class).getMediaInfo(1).getText());
        assertEquals("Morning", ((TextView) fragment(again, TemplateMusicFragment.class).requireView().findViewById(R.id.tvMusicName)).getText().toString());
    }
}
