package com.pelvovik;

import android.graphics.RectF;
import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.videoeditor.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.view.ExtSeekBar2;
import com.cylerix.model.AnimInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.view.RulerSeekbar;
import com.cylerix.view.edit.DataGroupView;
import com.pelvovik.adapter.MyPagerAdapter;
import com.pelvovik.fragment.edit.AddMediaFragment;
import com.pelvovik.fragment.edit.AnimNewFragment;
import com.pelvovik.fragment.edit.DurationFragment;
import com.pelvovik.fragment.edit.KadianFragment;
import com.pelvovik.fragment.edit.SpeedTotalFragment;
import com.pelvovik.fragment.edit.TestFragment;
import com.pelvovik.ui.edit.SpeedCurveView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import app.editor.controller.EditorPanelController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The other version's editor panels that have no copy in the program, standing with their views in the editor; their
 * confirm closes them. The beat, animation and duration panels open from their menu buttons; the others, which no
 * button opens, the way the editor opens its own panels (EditorPanelController.showPanel).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class OtherVersionPanelsTest extends PanelTestBase {

    /** The panel opened as the editor opens its own (its menu bar hidden, the panel's height set, the panel shown). */
    private static void open(EditActivity editor, BaseFragment panel) {
        EditorPanelController panels = EditActivity.getFragmentController(editor);
        panels.editorHost.setMenuVisible(false);
        panels.editorHost.setPanelHeight(panels.editorHost.getPanelHeight(1));
        panels.showPanel(panel);
    }

    /** The panel shown in the editor's panel container, with its title; its confirm hands it back to the editor. */
    private void opensAndCloses(EditActivity editor, BaseFragment panel, String title) throws Exception {
        EditorPanelController panels = EditActivity.getFragmentController(editor);
        open(editor, panel);
        TextView shownTitle = shown(editor, R.id.tvTitle);
        shot(editor);
        assertEquals(title, shownTitle.getText().toString());
        assertTrue(panel.requireView().getParent() == editor.findViewById(R.id.ll_menu_fragment));
        click(panel.requireView().findViewById(R.id.btnSure));
        idle();
        assertNull(panels.getCurrentPanelFragment());
        assertTrue(panel.isHidden());
    }

    @Test
    public void addMediaPanel() throws Exception {
        EditActivity editor = openEditor();
        AddMediaFragment panel = new AddMediaFragment();
        opensAndCloses(editor, panel, editor.getString(R.string.edit_menu_add_media));
    }

    /**
     * Music of 400 Hz pulses, loud at 0.5 s and 1.5 s and soft at 1 s: at its starting sensitivity the beat panel
     * (the audio menu's beat button) finds the loud ones, with its bar at the sensitive end the soft one too, and the
     * clips last from beat to beat.
     */
    @Test
    public void kadianPanel() throws Exception {
        EditActivity editor = openEditor();
        String path = addMusic(editor).getMusic().getMusicPath();
        File pcm = new File(path + ".pcm"); // the music file's sound as the device's extractor gives it
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "aevalsrc=sin(400*2*PI*t)*(0.9*between(t\\,0.5\\,0.7)+0.4*between(t\\,1\\,1.2)+0.9*between(t\\,1.5\\,1.7)):s=8000:d=2",
                path, "-f", "s16le", pcm.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        format.setLong(MediaFormat.KEY_DURATION, 2000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, Files.readAllBytes(pcm.toPath()));
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));

        DataGroupView track = editor.findViewById(R.id.data_group);
        RectF music = track.dataList.get(0).getShowRectF();
        frames(track, 500); // the music's waveform, read once its sound can be
        tap(track, music.centerX(), music.centerY() - track.startYOffset); // the new music, selected, tapped off
        frames(track, 500);
        click(editor, R.id.rb_cancel_2); // the audio row, moved aside while the music was chosen
        frames(track, 500);
        click(editor, R.id.btn_kadian);
        KadianFragment panel = (KadianFragment) EditActivity.getFragmentController(editor).getCurrentPanelFragment();
        TextView beats = shown(editor, R.id.show);
        runUntil(() -> beats.getText().length() > 0);
        assertEquals("0.5--1.5--", beats.getText().toString());
        ExtSeekBar2 bar = shown(editor, R.id.sb_kadian);
        drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, 0);
        runUntil(() -> beats.getText().toString().equals("0.5--1.0--1.5--"));
        shot(editor);
        assertEquals(0.5f, editor.sceneList.get(0).firstMediaObject().getIntrinsicDuration(), 0.01f);
        assertEquals(0.5f, editor.sceneList.get(1).firstMediaObject().getIntrinsicDuration(), 0.01f);
        click(panel.requireView().findViewById(R.id.btnSure));
        idle();
        assertNull(EditActivity.getFragmentController(editor).getCurrentPanelFragment());
    }

    @Test
    public void testPanel() throws Exception {
        EditActivity editor = openEditor();
        opensAndCloses(editor, new TestFragment(), editor.getString(R.string.edit_menu_sound_effects));
    }

    /** A clip's animation, held in its tag, shows in the animation panel (the picture clip's animation button opens it
     * for the in-animation, with no list to load: nothing serves one) with its duration row; the panel's "None" clears
     * it, and confirm closes the panel. */
    @Test
    public void animPanel() throws Exception {
        EditActivity editor = openClip(0);
        VideoOb tag = (VideoOb) editor.getCurrentScene().firstMediaObject().getTag();
        tag.setAnimInfo(new AnimInfo("Fade", null, null));
        click(shown(editor, R.id.btn_anim));
        AnimNewFragment panel = (AnimNewFragment) EditActivity.getFragmentController(editor).getCurrentPanelFragment();
        assertEquals(1, panel.animMode);
        RecyclerView list = shown(editor, R.id.rv_anim);
        runUntil(() -> list.getChildCount() == 1);
        shot(editor);
        assertEquals(editor.getString(R.string.edit_menu_anim), ((TextView) shown(editor, R.id.tvTitle)).getText().toString());
        assertEquals(editor.getString(R.string.anim_none), ((TextView) list.getChildAt(0).findViewById(R.id.tvItemCaption)).getText().toString());
        assertTrue(panel.requireView().findViewById(R.id.ll_time).isShown());
        click(list.getChildAt(0));
        assertNull(tag.getAnimInfo());
        assertFalse(panel.requireView().findViewById(R.id.ll_time).isShown());
        click(panel.requireView().findViewById(R.id.btnSure));
        idle();
        assertNull(EditActivity.getFragmentController(editor).getCurrentPanelFragment());
    }

    /** A picture's duration (its clip menu's duration button), dragged to the middle of the duration ruler (4.05 s of
     * 0.1 to 8 s), is the picture clip's; a video's ruler is masked. */
    @Test
    public void durationPanel() throws Exception {
        EditActivity editor = openEditor();
        int picture = 0;
        while (editor.sceneList.get(picture).firstMediaObject().getMediaType() != MediaType.MEDIA_IMAGE_TYPE) picture++;
        tapClip(editor, picture);
        runUntil(() -> editor.findViewById(R.id.btn_edit).isShown());
        click(shown(editor, R.id.btn_time));
        DurationFragment panel = (DurationFragment) EditActivity.getFragmentController(editor).getCurrentPanelFragment();
        RulerSeekbar ruler = shown(editor, R.id.rs_duration);
        runUntil(() -> ruler.getWidth() > 0);
        drag(ruler, ruler.getWidth() / 4f, ruler.getHeight() / 2f, ruler.getWidth() / 2f);
        shot(editor);
        assertEquals(4.05f, editor.sceneList.get(picture).firstMediaObject().getIntrinsicDuration(), 0.01f);
        click(panel.requireView().findViewById(R.id.ivSure));
        idle();
        assertNull(EditActivity.getFragmentController(editor).getCurrentPanelFragment());
        frames(ruler, 500); // the panel slides away
        tapClip(editor, picture == 0 ? 1 : 0);
        click(editor, R.id.btn_time);
        frames(ruler, 500); // and slides in for the video
        shown(editor, R.id.mask); // a video's length is its own: the mask covers the ruler
    }

    /**
     * The speed panel's curve page: the custom curve, tapped, is the video clip's (kept on its VideoOb, the clip at 1x:
     * the program's clips play one speed); tapped again, its curve editor stands with the curve; confirm closes both.
     */
    @Test
    public void speedCurvePanel() throws Exception {
        EditActivity editor = openEditor();
        int clip = 0;
        while (editor.sceneList.get(clip).firstMediaObject().getMediaType() != MediaType.MEDIA_VIDEO_TYPE) clip++;
        tapClip(editor, clip);
        runUntil(() -> editor.findViewById(R.id.btn_edit).isShown());
        SpeedTotalFragment panel = SpeedTotalFragment.newInstance();
        panel.setFragmentManager(editor.getSupportFragmentManager());
        open(editor, panel);
        ViewGroup tabs = shown(editor, R.id.tabTotalTopView);
        ArrayList<View> curveTab = new ArrayList<>();
        tabs.findViewsWithText(curveTab, editor.getString(R.string.speed_txt_curve), View.FIND_VIEWS_WITH_TEXT);
        click(curveTab.get(0));
        frames(tabs, 500); // the pager turns to the curve page
        RecyclerView curves = shown(editor, R.id.rv_curve);
        runUntil(() -> curves.findViewHolderForAdapterPosition(1) != null);
        click(curves.findViewHolderForAdapterPosition(1).itemView);
        idle();
        MediaObject media = editor.sceneList.get(clip).firstMediaObject();
        assertEquals(1, ((VideoOb) media.getTag()).getCurveInfo().getId());
        assertEquals(1f, media.getSpeed(), 0f);
        click(curves.findViewHolderForAdapterPosition(1).itemView);
        SpeedCurveView curve = shown(editor, R.id.scv_curve);
        runUntil(() -> curve.getWidth() > 0 && curve.getPointList().size() == 2);
        shot(editor);
        click(panel.requireView().findViewById(R.id.ivSure));
        idle();
        click(panel.requireView().findViewById(R.id.ivTotalSure));
        idle();
        assertNull(EditActivity.getFragmentController(editor).getCurrentPanelFragment());
    }

    /** A pager on MyPagerAdapter adds its first page. */
    @Test
    public void pagerAdapterAddsItsFirstPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        MyPagerAdapter adapter = new MyPagerAdapter(activity.getSupportFragmentManager()) { };
        adapter.titles = new String[]{"one"};
        adapter.fragments = new ArrayList<>(List.of(new Fragment()));
        pager.setAdapter(adapter);
        idle();
        assertTrue(adapter.fragments.get(0).isAdded());
    }

    /** The speed panel's curve page: a curve tapped on the video clip records the speed step; cancel takes it back. */
    @Test
    public void speedPanelCancelTakesBackItsStep() throws Exception {
        EditActivity editor = openEditor();
        int clip = 0;
        while (editor.sceneList.get(clip).firstMediaObject().getMediaType() != MediaType.MEDIA_VIDEO_TYPE) clip++;
        tapClip(editor, clip);
        runUntil(() -> editor.findViewById(R.id.btn_edit).isShown());
        int steps = editor.getTimeline().panel.undoLabels.size();
        SpeedTotalFragment panel = SpeedTotalFragment.newInstance();
        panel.setFragmentManager(editor.getSupportFragmentManager());
        open(editor, panel);
        ViewGroup tabs = shown(editor, R.id.tabTotalTopView);
        ArrayList<View> curveTab = new ArrayList<>();
        tabs.findViewsWithText(curveTab, editor.getString(R.string.speed_txt_curve), View.FIND_VIEWS_WITH_TEXT);
        click(curveTab.get(0));
        frames(tabs, 500); // the pager turns to the curve page
        RecyclerView curves = shown(editor, R.id.rv_curve);
        runUntil(() -> curves.findViewHolderForAdapterPosition(1) != null);
        click(curves.findViewHolderForAdapterPosition(1).itemView);
        idle();
        assertEquals(steps + 1, editor.getTimeline().panel.undoLabels.size());
        click(panel.requireView().findViewById(R.id.ivTotalCancel));
        idle();
        assertEquals(steps, editor.getTimeline().panel.undoLabels.size());
    }
}
