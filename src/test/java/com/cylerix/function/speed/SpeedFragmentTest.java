package com.cylerix.function.speed;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;
import com.cylerix.view.scaleview.ScrollSpeedViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The video clip sped up on the speed scale of its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class SpeedFragmentTest extends PanelTestBase {

    @Test
    public void speedReachesTheClip() throws Exception {
        EditActivity editor = openClip(1);
        click(editor.findViewById(R.id.btn_speed));
        ScrollSpeedViewGroup scale = shown(editor, R.id.ssv_speed);
        drag(scale, scale.getWidth() / 2f, scale.getHeight() / 2f, scale.getWidth() * 0.2f);
        shot(editor);
        float speed = editor.sceneList.get(1).firstMediaObject().getSpeed();
        assertTrue("speed " + speed, speed > 1);
        assertEquals(scale.getSelectedValue(), speed + "x");
    }
}
