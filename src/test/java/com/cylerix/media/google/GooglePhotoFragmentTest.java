/*
 * Checks the picker's Google Photos tab when the Play services package is installed. The test
 * opens the picker from the main screen and taps the tab and its button. It answers the sign-in
 * activity that the button started with RESULT_CANCELED and no data. It then expects the login
 * layout to stay shown and the photo list to stay gone.
 */
package com.cylerix.media.google;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.cylerix.android.videoeditor.R;
import com.cylerix.media.MediaStartTest;
import com.cylerix.media.SelectMediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The picker's Google Photos tab on a device with Play services: the sign-in (its stand-in) ends signed out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class GooglePhotoFragmentTest extends MediaStartTest {

    @Test
    public void signInEndsSignedOut() throws Exception {
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        // The package is installed before openPicker, so the package manager already lists it when
        // the picker is built. Only then does the next assertion expect siGoogle to be visible.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
        SelectMediaActivity picker = openPicker(startToMain());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.siGoogle).getVisibility());
        click(picker.findViewById(R.id.siGoogle));
        click(picker.findViewById(R.id.btnGoogle));
        // getNextStartedActivity removes the intent that the btnGoogle tap launched from the
        // queue. If no activity was started it returns null, which assertNotNull catches.
        Intent signIn = shadowOf(picker).getNextStartedActivity();
        assertNotNull(signIn);
        // the sign-in screen (its stand-in) answers that no account signed in
        shadowOf(picker).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        idle();
        shot(picker, "SelectMediaActivity-google");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.rlLoginLayout).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.rlGooglePhoto).getVisibility());
    }
}
