package com.cylerix.videoeditor.ui.loading;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cylerix.android.videoeditor.R;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.main.template.TemplateMainFragment;
import com.cylerix.videoeditor.ui.main.works.CreateWorksFFragment;
import com.cylerix.videoeditor.ui.main.works.ItemEditFragment;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
        collect(main.findViewById(R.id.viewBottom), titles);
        assertEquals(3, titles.size());
        Class<?>[] tabs = {CreateWorksFFragment.class, TemplateMainFragment.class, ItemEditFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            titles.get(i).performClick();
            idle();
            Fragment tab = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (tabs[i].isInstance(f)) tab = f;
            }
            assertNotNull(tabs[i].getSimpleName() + " not added", tab);
            assertTrue(tabs[i].getSimpleName() + " not shown", tab.getView() != null && tab.getView().isShown());
            shot(main, tabs[i].getSimpleName());
        }
    }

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
