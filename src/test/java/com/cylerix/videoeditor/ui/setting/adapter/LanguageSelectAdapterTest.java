/*
 * Binds two locales through one reused holder and checks that only the selected locale shows its
 * check mark, then taps the holder while it is bound to French and checks that French is reported.
 */
package com.cylerix.videoeditor.ui.setting.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.cylerix.function.speech.model.LocaleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectAdapterTest {

    @Test
    public void marksSelectedLocaleAndReportsTap() {
        Application app = RuntimeEnvironment.getApplication();
        LocaleBean english = new LocaleBean();
        english.name = "English";
        english.isSelect = true;
        LocaleBean french = new LocaleBean();
        french.name = "Français";
        // Only English is marked as selected, so only its row should show a check.
        LanguageSelectAdapter adapter = new LanguageSelectAdapter(app, Arrays.asList(english, french));
        LocaleBean[] tapped = new LocaleBean[1];
        adapter.setListener((position, bean) -> tapped[0] = bean);

        FrameLayout parent = new FrameLayout(app);
        LanguageSelectAdapter.InnerHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("English", holder.getTextView().getText().toString());
        assertEquals(View.VISIBLE, holder.getCheckView().getVisibility());

        // Rebinding the same holder to position 1 must hide the check that position 0 made
        // visible.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.getCheckView().getVisibility());
        // The tap reports the locale that the holder is currently bound to, here French.
        holder.getRootView().performClick();
        assertSame(french, tapped[0]);
    }
}
