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
        // a fling toward the fast end: it runs on its own thread to the end, where the 2 s clip stops at 20x (0.1 s long)
        drag(scale, scale.getWidth() / 2f, scale.getHeight() / 2f, scale.getWidth() * 0.2f);
        runUntil(() -> scale.getSelectedValue().equals("20.0x"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the speed applied 300 ms after the scale stops
        shot(editor);
        assertEquals(scale.getSelectedValue(), editor.sceneList.get(1).firstMediaObject().getSpeed() + "x");
    }
}
