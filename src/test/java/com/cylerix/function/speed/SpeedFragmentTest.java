package com.cylerix.function.speed;

import android.os.Looper;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.view.scaleview.ScrollSpeedViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The video clip sped up on the speed scale of its menu, flung to the scale's end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class SpeedFragmentTest extends PanelTestBase {

    @Test
    public void speedReachesTheClip() throws Exception {
        EditActivity editor = openClip(1);
        click(editor.findViewById(R.id.btn_speed));
        ScrollSpeedViewGroup scale = shown(editor, R.id.ssv_speed);
        // a fling toward the slow end (40 px in 50 ms), run by its own thread in steps 20 ms apart
        fling(scale, scale.getWidth() / 2f, scale.getHeight() / 2f, scale.getWidth() / 2f + 40);
        String lifted = scale.getSelectedValue();
        waitFor(() -> !scale.getSelectedValue().equals(lifted)); // its first step, the clock still at the lift
        // the main thread held up 400 ms, as on a busy device: the panel applies the speed it shows 300 ms after the
        // lift while the fling goes on to the end
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        idle();
        runUntil(() -> scale.getSelectedValue().equals("0.1x"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the speed applied 300 ms after the scale stops
        shot(editor);
        assertEquals(scale.getSelectedValue(), editor.sceneList.get(1).firstMediaObject().getSpeed() + "x");
    }
}
