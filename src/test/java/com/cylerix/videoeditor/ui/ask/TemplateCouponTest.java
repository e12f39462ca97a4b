/*
 * Starts the app with the server's question switch turned on, takes a new user through the
 * launcher's consent into the question screen, and checks that the templates answer opens home on
 * its second page. The switch is written into the served catalog before startApp. The launcher is
 * built from the package's own launch intent. Two waits make the consent tap land only after both
 * the panel and the server's config are there.
 */
package com.cylerix.videoeditor.ui.ask;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.utils.ConfigMng;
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

import static org.junit.Assert.assertEquals;

/** The question page that the start shows once when the server turns it on: the answer 'templates' opens home on its template tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class TemplateCouponTest extends AppStartTest {

    @Test
    public void theTemplateAnswerOpensHomeOnTheTemplateTab() throws Exception {
        server.catalog.getAsJsonObject("sys.config").getAsJsonObject("module_json").addProperty("function_question_paper_func", 1);
        startApp();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The intent the package manager gives for the app's icon, so LoadingActivity starts as it
        // does from the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        launcher = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        waitFor(() -> launcher.findViewById(R.id.view_policy).isShown());
        // the server's switches have arrived (a user reads the consent meanwhile)
        waitFor(() -> ConfigMng.getInstance().getString("key_config_20201119", null) != null);
        click(launcher.findViewById(R.id.tv_ok));
        TemplateCouponActivity ask = follow(launcher, TemplateCouponActivity.class);
        shot(ask);
        click(ask.findViewById(R.id.viewTemplate));
        MainActivity main = follow(ask, MainActivity.class);
        // Pages count from zero, so item 1 is the second page, which is where StartTest finds
        // TemplateMainFragment.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vpContent)).getCurrentItem());
    }
}
