/*
 * Drives the editor through two steps in order. First the transition tip, which is polled until
 * shown, is checked for where it sits over the thumbnail strip and is then dismissed with a tap.
 * Then the effect menu's transition panel is opened, the third item of its Basic page is chosen
 * and confirmed. The panel's own `currentTransition` is compared with what the first scene holds
 * after confirming.
 */
package com.cylerix.function.transition;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.shader.TransitionObject;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import app.edit.tip.EditTipManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static com.cylerix.function.subtitle.SubTextFragmentTest.titled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The transition guide stands over the join of the two clips and goes at a tap; the store's third basic transition, chosen in
 * the transition panel of the editor's menu, is put between the two clips.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class TransitionFragmentTest extends PanelTestBase {

    @Test
    public void transitionReachesTheScene() throws Exception {
        EditActivity editor = openEditor();
        EditTipManager tips = EditActivity.accessTipManager(editor);
        // The tip field is polled until it is set and shown; its first child is read as the
        // bubble's text.
        runUntil(() -> tips.transitionTip != null && tips.transitionTip.isShown());
        TextView bubble = (TextView) ((ViewGroup) tips.transitionTip).getChildAt(0);
        assertEquals("Transition", bubble.getText().toString());
        int[] bubbleAt = new int[2];
        int[] clipsAt = new int[2];
        bubble.getLocationInWindow(bubbleAt);
        View clips = editor.findViewById(R.id.thumbnail);
        clips.getLocationInWindow(clipsAt);
        // The bubble's lower edge in window coordinates must fall strictly inside the strip's
        // height: with the strip at y=400 and 80 high, it must land between 401 and 479.
        int bottom = bubbleAt[1] + bubble.getHeight();
        assertTrue(bottom + " over the clips at " + clipsAt[1], bottom > clipsAt[1] && bottom < clipsAt[1] + clips.getHeight());
        click(tips.transitionTip);
        // The tap must clear the manager's reference, not just hide the view.
        assertNull(tips.transitionTip);
        click(editor, R.id.btn_menu_effect);
        click(editor, R.id.btn_transition);
        ViewPager pages = shown(editor, R.id.viewpager);
        // The "Basic" tab is searched for only once the pager has more than one page.
        runUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 1);
        click(titled(editor.findViewById(R.id.tabTopView), "Basic"));
        TransitionFragment panel = EditActivity.getMenuController(editor).transitionFragment;
        // Fragment 1 of the panel's page adapter is taken to be the Basic page.
        RecyclerView list = panel.pageAdapter.getFragment(1).getView().findViewById(R.id.rv_data);
        runUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        click(list.findViewHolderForAdapterPosition(2).itemView); // beside the first two, each at its own width
        // Waits until the panel holds a chosen transition whose name is set.
        runUntil(() -> panel.currentTransition != null && panel.currentTransition.getName() != null);
        TransitionObject chosen = panel.currentTransition;
        shot(editor);
        click(editor.findViewById(R.id.ivSure));
        // The chosen object must be the one stored on scene 0, and it must carry a duration of
        // 1000 after confirming.
        assertEquals(chosen, editor.sceneList.get(0).getTransition());
        assertEquals(1000, chosen.getDuration());
    }
}
