package com.cylerix.function.crop;

import android.content.Intent;
import android.graphics.RectF;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.function.crop.fragment.SubCorpOffFragment;
import com.cylerix.view.extrangseekbar.TrimCropOffSeekbarPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static com.cylerix.function.subtitle.SubTextFragmentTest.titled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video clip cropped square on the crop tab of the trim screen of its menu's edit button, handed back to the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class CropMirrorNewActivityTest extends PanelTestBase {

    @Test
    public void squareCropReturnsToTheEditor() throws Exception {
        EditActivity editor = openClip(1);
        click(editor.findViewById(R.id.btn_edit));
        Intent started = shadowOf(editor).peekNextStartedActivity();
        CropMirrorNewActivity crop = follow(editor, CropMirrorNewActivity.class);
        click(titled(crop.findViewById(R.id.tabTopView), crop.getString(R.string.index_txt_crop)));
        ViewPager pages = crop.findViewById(R.id.viewpager);
        runUntil(() -> pages.getCurrentItem() == 3);
        frames(pages, 1000); // the pager turns to the tab
        click(crop.findViewById(R.id.rbProportion1x1));
        shot(crop);
        click(crop.findViewById(R.id.ivSure));
        assertTrue(crop.isFinishing());
        shadowOf(editor).receiveResult(started, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
        RectF clip = editor.sceneList.get(1).firstMediaObject().getClipRect();
        assertEquals(clip.width(), clip.height(), 1);
    }

    /** The cut-off tab's left handle touched and the screen confirmed: the cut handed back is the clip's middle third. */
    @Test
    public void cutOffIsTheClipsMiddleThird() throws Exception {
        cutOffIsTheMiddleThird(1f);
    }

    /** The same at twice the clip's speed: the bar is the played length, and the cut on it is still the clip's middle third. */
    @Test
    public void cutOffOfAFastClipIsItsMiddleThird() throws Exception {
        cutOffIsTheMiddleThird(2f);
    }

    @Test
    public void tabTapLeavesThePagesResumed() throws Exception {
        EditActivity editor = openClip(1);
        click(editor.findViewById(R.id.btn_edit));
        CropMirrorNewActivity crop = follow(editor, CropMirrorNewActivity.class);
        click(titled(crop.findViewById(R.id.tabTopView), crop.getString(R.string.index_txt_crop)));
        ViewPager pages = crop.findViewById(R.id.viewpager);
        runUntil(() -> pages.getCurrentItem() == 3);
        boolean resumed = false;
        for (Fragment page : crop.getSupportFragmentManager().getFragments()) resumed |= page.isResumed();
        assertTrue(resumed); // the tap pauses playback, not the screen
    }

    /** The clip at the given speed on the cut-off tab: the cut starts as the bar's middle third, and once its left handle is touched, the cut handed back is the clip's middle third. */
    private void cutOffIsTheMiddleThird(float speed) throws Exception {
        EditActivity editor = openClip(1);
        MediaObject clip = editor.sceneList.get(1).firstMediaObject();
        clip.setSpeed(speed);
        click(editor.findViewById(R.id.btn_edit));
        CropMirrorNewActivity crop = follow(editor, CropMirrorNewActivity.class);
        click(titled(crop.findViewById(R.id.tabTopView), crop.getString(R.string.index_txt_cutoff)));
        ViewPager pages = crop.findViewById(R.id.viewpager);
        runUntil(() -> pages.getCurrentItem() == 1);
        TrimCropOffSeekbarPlus bar = null;
        for (Fragment page : crop.getSupportFragmentManager().getFragments()) {
            if (page instanceof SubCorpOffFragment) bar = page.requireView().findViewById(R.id.m_extRangeSeekBar);
        }
        assertEquals(clip.getIntrinsicDuration() * 1000 / speed, bar.getDuration(), 2);
        assertEquals(bar.getDuration() / 3f, bar.getSelectedMinValue(), 2);
        assertEquals(bar.getDuration() * 2 / 3f, bar.getSelectedMaxValue(), 2);
        tap(bar, bar.leftThumbRect.centerX(), bar.getHeight() / 2f);
        click(crop.findViewById(R.id.ivSure));
        assertEquals(clip.getIntrinsicDuration() / 3, shadowOf(crop).getResultIntent().getFloatExtra("extra_ext_tstart", -1f), 0.01f);
    }
}
