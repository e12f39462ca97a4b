/*
 * Checks that updateWorksCount(3) reaches the local test server, which records the 3 as the user's
 * draftCount while worksCount stays 0. The update is sent asynchronously, so the test polls the
 * server's user record until the count appears.
 */
package com.cylerix.core.module.works;

import com.cylerix.core.CoreServerTest;
import com.cylerix.core.module.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WorksModuleTest extends CoreServerTest {

    @Test
    public void worksCountReachesTheServer() {
        assertEquals(0, init());
        long userId = CoreService.getInstance().getAccountModule().getUserId();
        CoreService.getInstance().getWorksModule().updateWorksCount(3);
        waitFor(() -> server.user(userId).draftCount == 3);
        assertEquals(0, server.user(userId).worksCount);
    }
}
