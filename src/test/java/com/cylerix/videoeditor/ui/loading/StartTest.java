/*
 * Three start-up checks. One walks a new user to MainActivity, taps each bottom title in turn, and
 * checks that the matching fragment is added and shown, with colour checks on the template page
 * and the consent text. The other two build LoadingActivity from the package's launch intent, once
 * followed by a push and once carrying a link, and check where each leads. firstTitle and collect
 * find the pager titles in the view tree.
 */
package com.cylerix.videoeditor.ui.loading;

import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cylerix.android.videoeditor.R;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.main.MainActivity;
import com.cylerix.videoeditor.ui.main.template.TemplateMainFragment;
import com.cylerix.videoeditor.ui.main.works.CreateWorksFFragment;
import com.cylerix.videoeditor.ui.main.works.ItemEditFragment;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start as a new user meets it: App, the manifest's launcher screen with the server's start-up
 * config and the consent, then MainActivity and each of its three tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartTest extends AppStartTest {

    @Test
    public void startReachesTheThreeTabs() throws Exception {
        FragmentActivity main = startToMain();

        List<CommonPagerTitleView> titles = new ArrayList<>();
        // Gathers every pager title below the bottom bar in layout order, so titles.get(i) pairs
        // with tabs[i] below.
        collect(main.findViewById(R.id.viewBottom), titles);
        assertEquals(3, titles.size());
        Class<?>[] tabs = {CreateWorksFFragment.class, TemplateMainFragment.class, ItemEditFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(titles.get(i));
            frames(main.getWindow().getDecorView(), 700); // the pager turns to the tab
            Fragment tab = null;
            // If several fragments match, the last one in the manager's list wins. If none match,
            // tab stays null, which the next assert reports with the fragment's name.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (tabs[i].isInstance(f)) tab = f;
            }
            assertNotNull(tabs[i].getSimpleName() + " not added", tab);
            // isShown also needs every ancestor to be visible and the view to be attached, so a
            // fragment whose page or container is hidden fails here.
            assertTrue(tabs[i].getSimpleName() + " not shown", tab.getView() != null && tab.getView().isShown());
            shot(main, tabs[i].getSimpleName());
            if (tab instanceof TemplateMainFragment) {
                // the selected tab ("Trending") on the page, the selected category's word on its chip
                View page = tab.getView();
                // The page's background must be a ColorDrawable for the cast; its colour and the
                // first title's text colour go to assertReadable.
                assertReadable(firstTitle(page.findViewById(R.id.llTitle)).getCurrentTextColor(), ((ColorDrawable) page.getBackground()).getColor());
                TextView category = firstTitle(page.findViewById(R.id.viewMainPager));
                // the chip is drawn under the words: the navigator's first layer
                WrapPagerIndicator chip = (WrapPagerIndicator) ((ViewGroup) category.getParent().getParent()).getChildAt(0);
                assertReadable(category.getCurrentTextColor(), chip.getFillColor());
            }
        }
        // the consent's links on their panel
        TextView policy = launcher.findViewById(R.id.tv_policy);
        // The first ForegroundColorSpan in the consent text is checked against the plain
        // background colour of the view_policy panel; the text must be Spanned for the cast.
        assertReadable(((Spanned) policy.getText()).getSpans(0, policy.length(), ForegroundColorSpan.class)[0].getForegroundColor(),
                ((ColorDrawable) launcher.findViewById(R.id.view_policy).getBackground()).getColor());
    }

    /** A push opened while the launcher screen still shows its consent: its own extras go on to MainActivity. */
    @Test
    public void pushOpenedOnTheLauncherGoesOn() throws Exception {
        startApp();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        launcher = Robolectric.buildActivity(LoadingActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg)).setup().get();
        waitFor(() -> launcher.findViewById(R.id.view_policy).isShown());
        Intent push = new Intent(launcher, LoadingActivity.class).putExtra("server_push_type", "30000");
        // Delivers the push as a second intent to the launcher that is already running, while its
        // consent is still up.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(launcher, push);
        // getNextStartedActivity takes the oldest intent the launcher started and returns null if
        // there was none, which assertNotNull catches before the component is read.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("30000", next.getStringExtra("server_push_type"));
    }

    /** A notification's link whose params are not the push's JSON opens the app as its icon does. */
    @Test
    public void aLinkWithOtherParamsOpensTheApp() throws Exception {
        startApp();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent link = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg)
                .setData(Uri.parse("videoeditor://open?params=summer")).putExtra("google.message_id", "1");
        launcher = Robolectric.buildActivity(LoadingActivity.class, link).setup().get();
        // The only check is that this wait ends: the consent panel shows, as it does after a plain
        // launch.
        waitFor(() -> launcher.findViewById(R.id.view_policy).isShown());
    }

    /**
     * Takes the MagicIndicator inside the given view, whose navigator must be a CommonNavigator,
     * and returns the first child of its title container, cast to TextView.
     */
    static TextView firstTitle(View within) {
        MagicIndicator tabs = within.findViewById(R.id.magicIndicator);
        return (TextView) ((CommonNavigator) tabs.getNavigator()).getTitleContainer().getChildAt(0);
    }

    /**
     * Walks the tree depth first, children in index order, adding each CommonPagerTitleView it
     * finds. It does not look inside a title, and leaf views that are not titles are skipped.
     */
    public static void collect(View view, List<CommonPagerTitleView> out) {
        if (view instanceof CommonPagerTitleView) {
            out.add((CommonPagerTitleView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
