/*
 * Opens Settings from My Works and walks through About, the language choice and the update check.
 * Rows are reached by their index under the content view's first child. Choosing a language and
 * going back stores that language and restarts the app at LoadingActivity.
 */
package com.cylerix.videoeditor.ui.setting;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.Walk;
import com.cylerix.videoeditor.ui.loading.LoadingActivity;
import com.cylerix.videoeditor.ui.main.works.MyWorksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.dialog4.UpdateDialog;

import com.cylerix.core.utils.LanguageUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Settings as a user reaches them (the Edit tab, my works, the settings button): About, and the language. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class SettingsTest extends AppStartTest {

    @Test
    public void aboutAndANewLanguageRestartingTheApp() throws Exception {
        SettingActivity settings = openSettings();
        shot(settings);
        // Child 3 of the row group is the language row, child 5 the update check and child 6
        // About.
        ViewGroup rows = rows(settings);

        // Clears earlier activity starts, so the next one recorded comes from the About tap.
        shadowOf(getApplication()).clearNextStartedActivities();
        click(rows.getChildAt(6));
        shot(follow(settings, SettingAboutActivity.class));

        Thread.sleep(1001); // About and the language share a one-second tap guard on the wall clock
        click(rows.getChildAt(3));
        SettingLanguageActivity languages = follow(settings, SettingLanguageActivity.class);
        RecyclerView list = languages.findViewById(R.id.mRvCommonList);
        // Row 1 of the language list, whose key is language_key[1].
        click(Walk.row(list, 1));
        shot(languages);
        // Leaving the language screen applies the choice, stores it as the current language and
        // starts the app again at LoadingActivity.
        languages.onBackPressed();
        String chosen = getApplication().getResources().getStringArray(R.array.language_key)[1];
        assertEquals(chosen, LanguageUtil.getCurrentLanguage());
        Intent restart = shadowOf(languages).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void theUpdateCheckShowsTheServersNewVersion() throws Exception {
        SettingActivity settings = openSettings();
        click(rows(settings).getChildAt(5));
        // The update dialog appears only after the check returns, so the test waits until an
        // UpdateDialog is the latest dialog and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        shot(settings, "SettingActivity-update");
    }

    /** The Edit tab's my works, and its settings button. */
    private SettingActivity openSettings() throws Exception {
        FragmentActivity main = startToMain();
        pastOffer(main);
        click(main.findViewById(R.id.ivGoMe));
        MyWorksActivity works = follow(main, MyWorksActivity.class);
        click(works.findViewById(R.id.iv_setting));
        return follow(works, SettingActivity.class);
    }

    /**
     * The first child of the content view holds the settings rows in screen order.
     */
    private static ViewGroup rows(SettingActivity settings) {
        return (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
    }

    static android.app.Application getApplication() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
