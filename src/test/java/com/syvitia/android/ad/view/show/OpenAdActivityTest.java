/*
 * Starts the app twice against the test server to reach the open ad. The server catalog gets one
 * ad unit of type 5, whose id is ServiceCodes.getQuaternaryCode(), and one poster with a single
 * picture. The first start runs to the main screen and ends. A new LoadingActivity built from the
 * same intent then leads to MainActivity and on to OpenAdActivity, which holds an AdSelfSplash.
 * The test waits for its picture, moves the clock past the countdown and closes it.
 */
package com.syvitia.android.ad.view.show;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.syvitia.android.ad.view.AdSelfSplash;
import com.cylerix.android.videoeditor.R;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.loading.LoadingActivity;
import com.cylerix.videoeditor.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.codes.ServiceCodes;

/** With an open-ad unit in the ad server's config, the second start shows the server's own ad in OpenAdActivity ; after its countdown the user closes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class OpenAdActivityTest extends AppStartTest {

    @Test
    public void theSecondStartShowsTheServersOpenAd() throws Exception {
        // The ad list holds one unit of type 5, priority 1, named "open", under the id the app
        // looks up.
        server.catalog.add("adv.v2.nextreqlist", JsonParser.parseString("{\"domain\": \"{base}\", \"report_showad_rule\": [1000], \"adList\": [{\"unitId\": \""
                + ServiceCodes.getQuaternaryCode() + "\", \"type\": 5, \"priority\": 1, \"name\": \"open\"}]}"));
        // One poster whose picture is a path on the test server.
        server.catalog.add("adv.v2.list", JsonParser.parseString("[{\"poster_id\": \"1\", \"type\": 2, \"name\": \"Spring\","
                + " \"media_list\": [{\"type\": 1, \"url\": \"files/banner_spring.png\"}]}]"));
        // The first start runs to the main screen and is finished, so the next launch is a second
        // start.
        startToMain().finish();
        // the user opens the app again
        launcher = Robolectric.buildActivity(LoadingActivity.class, launcher.getIntent()).setup().get();
        // The splash waits on a timer, so the main looper moves on in 500 ms steps until the
        // loading screen starts its next activity.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(launcher).peekNextStartedActivity() != null;
        });
        MainActivity main = follow(launcher, MainActivity.class);
        // MainActivity starts the ad screen later, so the test watches the application's queue of
        // started activities.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        OpenAdActivity ad = follow(main, OpenAdActivity.class);
        View splash = ((android.view.ViewGroup) ad.findViewById(R.id.ad_container)).getChildAt(0);
        assertTrue(splash instanceof AdSelfSplash);
        ImageView image = splash.findViewById(R.id.av_img);
        // The poster picture loads asynchronously, so the test waits until the image has a
        // drawable.
        waitFor(() -> image.getDrawable() != null);
        shot(ad);
        // Four seconds of main-looper time pass the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // its countdown, then the close button
        assertTrue(splash.findViewById(R.id.img_close).isShown());
        // The tap goes to close_layout, and img_close is only checked to be shown.
        click(splash.findViewById(R.id.close_layout));
        assertTrue(ad.isFinishing());
    }
}
