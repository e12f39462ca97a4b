/*
 * Checks that SessionCleaner, given a 401 code, logs the user out of the core service and empties
 * the account token.
 */
package app.activity.session;

import com.cylerix.core.CoreServerTest;
import com.cylerix.core.module.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionCleanerTest extends CoreServerTest {

    @Test
    public void invalidTokenEndsTheSession() {
        // init must return 0 and leave the user logged in, so that the logout below is seen as a
        // change.
        assertEquals(0, init());
        assertTrue(CoreService.getInstance().getLoginModule().isLoggedIn());
        new SessionCleaner().clearSession(null, "401");
        assertFalse(CoreService.getInstance().getLoginModule().isLoggedIn());
        assertEquals("", CoreService.getInstance().getAccountModule().getToken());
    }
}
