/*
 * Checks that SpUtil writes into the IGG_Agent shared preferences, and that getInt with a null
 * context returns the default it is given.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpUtilTest {

    @Test
    public void storesValuesInTheAgentPreferencesAndFallsBackWithoutContext() {
        Context context = RuntimeEnvironment.getApplication();
        SpUtil.putInt(context, "count", 7);
        SpUtil.putBoolean(context, "shown", true);

        assertEquals(7, (int) SpUtil.getInt(context, "count", 0));
        // Reads the flag straight from the preferences file, without SpUtil, to pin the file
        // SpUtil writes to.
        assertTrue(context.getSharedPreferences("IGG_Agent", Context.MODE_PRIVATE).getBoolean("shown", false));
        assertEquals(3, (int) SpUtil.getInt(null, "count", 3));
    }
}
