package com.cylerix.function.filter;

import android.widget.SeekBar;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.models.shader.AdjustObject;
import com.cylerix.core.models.type.AdjustType;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.PanelTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/** The video clip brightened on the adjust panel of its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ToningFragmentTest extends PanelTestBase {

    @Test
    public void brightnessReachesTheClip() throws Exception {
        EditActivity editor = openClip(1);
        click(editor, R.id.btn_adjust);
        click(shown(editor, R.id.btn_brightness));
        SeekBar bar = shown(editor, R.id.sbar_range);
        drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, bar.getWidth() * 0.9f);
        shot(editor);
        AdjustObject adjust = editor.sceneList.get(1).firstMediaObject().getAdjustObject();
        assertTrue(adjust.getBrightness() > AdjustObject.getMidValue(AdjustType.BRIGHTNESS));
    }
}
