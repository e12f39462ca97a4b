/*
 * Checks, from the package manager's view of the manifest alone, that this package declares
 * exactly one service for the accessibility action. That service must require
 * BIND_ACCESSIBILITY_SERVICE, which Android grants only to the system, and its configuration must
 * give generic feedback. The service is then created as the system would create it. No App start
 * or server is involved.
 */
package com.cylerix.videoeditor.service;

import static org.junit.Assert.assertEquals;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The system offers the app's accessibility service in its settings, reads its configuration and starts it once the user turns it on. */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityKeepServiceTest {

    @Test
    public void theSystemFindsAndStartsTheAccessibilityService() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // setPackage restricts the matches to this app's package.
        List<ResolveInfo> found = pm.queryIntentServices(new Intent(AccessibilityService.SERVICE_INTERFACE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(AccessibilityKeepService.class.getName(), found.get(0).serviceInfo.name);
        assertEquals(android.Manifest.permission.BIND_ACCESSIBILITY_SERVICE, found.get(0).serviceInfo.permission);
        // AccessibilityServiceInfo parses the service's meta-data, which GET_META_DATA made
        // available. The feedback type comes from that configuration.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo(found.get(0), RuntimeEnvironment.getApplication());
        assertEquals(AccessibilityServiceInfo.FEEDBACK_GENERIC, info.feedbackType);
        // Creating the service must not throw. No further state is checked.
        Robolectric.buildService(AccessibilityKeepService.class).create().get();
    }
}
