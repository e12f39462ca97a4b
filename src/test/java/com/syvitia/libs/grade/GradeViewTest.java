package com.syvitia.libs.grade;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.cylerix.core.module.CoreService;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.loading.LoadingActivity;
import com.cylerix.videoeditor.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rating view that home shows from the second start on: a low rating asks for a text, which goes to the server's thread. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class GradeViewTest extends AppStartTest {

    @Test
    public void aLowRatingSendsTheTypedFeedbackToTheServer() throws Exception {
        com.google.gson.JsonObject switches = server.catalog.getAsJsonObject("sys.config").getAsJsonObject("module_json");
        switches.addProperty("score_pop_up", 1);
        switches.addProperty("score_guide", 4); // four stars and more go to the store
        FragmentActivity first = startToMain();
        first.finish();
        // the user opens the app again
        launcher = Robolectric.buildActivity(LoadingActivity.class, launcher.getIntent()).setup().get();
        waitFor(() -> { // the splash waits its time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(launcher).peekNextStartedActivity() != null;
        });
        MainActivity main = follow(launcher, MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GradeView grade = (GradeView) dialog.findViewById(lib.common.grade.res.ViewIds.rootLayout).getParent();
        shot(main, "grade");
        SystemClock.sleep(1000); // not a fast click after the consent's
        long t = SystemClock.uptimeMillis();
        grade.ratingBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0)); // one star
        assertEquals(1f, grade.ratingBar.getRating(), 0);
        waitFor(() -> { // the stars slide out and the input slides in
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View screen = dialog.getWindow().getDecorView(); // drawn as the screen draws it, frame by frame
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            return grade.inputLayout.isShown();
        });
        grade.inputEdit.setText("The export is too slow");
        grade.submitButton.performClick();
        waitFor(() -> !server.user(CoreService.getInstance().getAccountModule().getUserId()).messages.isEmpty());
        assertEquals("The export is too slow", server.user(CoreService.getInstance().getAccountModule().getUserId())
                .messages.get(0).get("content").getAsString());
        assertTrue(!dialog.isShowing());
    }
}
