/*
 * Resets the guide's shown flag, then opens auto-edit from home's more screen. It checks that the
 * guide page loads the server's URL, records itself as shown, and finishes with RESULT_OK. It then
 * checks that handing that result back to the more screen opens the picker.
 */
package com.cylerix.videoeditor.ui.main.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.media.MediaStartTest;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.videoeditor.ui.main.works.WorksMenuMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The auto-edit item (home's "more" screen) first shows the server's guide page (sys/guideShow); its button goes on to the picker, and the guide is not shown again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class GuidePageTest extends MediaStartTest {

    @Test
    public void autoEditGuideShowsTheServersPageAndGoesOnToThePicker() throws Exception {
        // The flag's key is the guide class name followed by "_1"; it is set to false here and is
        // expected to be true once tvGo is tapped.
        String shown = GuidePageActivity.class.getName() + "_1";
        ConfigMng.getInstance().putBoolean2(shown, false);
        FragmentActivity main = startToMain();
        runUntil(() -> ConfigMng.getInstance().getString("key_tutorial_url", null) != null);
        clickHomeMenu(main, "99");
        WorksMenuMoreActivity more = follow(main, WorksMenuMoreActivity.class);
        clickHomeMenu(more, "1");
        // Peeked, not taken, so follow can still find the guide; its request intent is kept for
        // receiveResult further down.
        ShadowActivity.IntentForResult asked = shadowOf(more).peekNextStartedActivityForResult();
        GuidePageActivity guide = follow(more, GuidePageActivity.class);
        assertTrue(guide.getUrl().endsWith("files/policy.html"));
        shot(guide);

        click(guide.findViewById(R.id.tvGo));
        assertTrue(guide.isFinishing());
        assertTrue(ConfigMng.getInstance().getBoolean(shown, false));
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        // The result is handed back to the more screen by hand, with the request intent peeked
        // earlier.
        shadowOf(more).receiveResult(asked.intent, Activity.RESULT_OK, null);
        follow(more, SelectMediaActivity.class);
    }
}
