/*
 * Checks startup and configuration features of the tools and login modules against the local test
 * server. After init(), the user id, the token and the server configuration arrive asynchronously,
 * so the tests poll with waitFor before reading them. The version check and the login report
 * through listeners that set an AtomicReference, which waitFor then returns. The banner and
 * background requests use Result.
 */
package com.cylerix.core.module.tools;

import com.cylerix.core.CoreServerTest;
import com.cylerix.core.api.entities.BannerEntities;
import com.cylerix.core.api.entities.InitEntities;
import com.cylerix.core.api.entities.HomeBgREntities;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.account.LoginModule;
import com.cylerix.core.module.tools.listener.ToolsJNIListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToolsModuleTest extends CoreServerTest {

    @Test
    public void startupInitLoadsAccountConfigAndOffersUpdate() {
        assertEquals(0, init());
        CoreService core = CoreService.getInstance();
        // A user id of 0 means login has not finished; once it is set, the token must equal the
        // one the server issued to that user.
        waitFor(() -> core.getAccountModule().getUserId() != 0);
        assertEquals(server.user(core.getAccountModule().getUserId()).token, core.getAccountModule().getToken());
        ToolsModule tools = ConfigService.getInstance().getToolsModule();
        // Waits for both the config and its functionSwitch part, since reading the welfare flag
        // earlier could meet a null config.
        waitFor(() -> tools.config != null && tools.config.functionSwitch != null);
        assertTrue(tools.isWelfareActivityEnabled());

        AtomicReference<String> offered = new AtomicReference<>();
        tools.addListener(new ToolsJNIListener() {
            public void onStart() {
            }

            public void onCancel() {
            }

            public void onError() {
            }

            @Override
            public void onResult(String title, boolean force, String versionId, String url, String website, boolean manual) {
                offered.set(versionId);
            }
        });
        // Reports version 1; the stub server offers version id "2", which the listener stores.
        // waitFor(offered) returns it once it is set.
        tools.checkAppVersion(1, true);
        assertEquals("2", waitFor(offered));
    }

    @Test
    public void firstInitAnswerWithoutAUserStillLogsIn() {
        AtomicReference<Boolean> loggedIn = new AtomicReference<>();
        LoginModule login = CoreService.getInstance().getLoginModule();
        login.addListener(() -> loggedIn.set(true));
        // An empty InitEntities stands for a first init answer with no user in it; the login
        // listener must still fire.
        login.onUserInitialized(new InitEntities(), false);
        assertTrue(waitFor(loggedIn));
    }

    @Test
    public void bannersAndHomeBackgroundComeFromTheServer() {
        assertEquals(0, init());
        ToolsModule tools = ConfigService.getInstance().getToolsModule();
        Result<BannerEntities> banners = new Result<>();
        tools.getBanners(1, banners);
        assertEquals(0, banners.await());
        assertEquals("Spring templates", banners.value.list.get(0).content);
        Result<HomeBgREntities> background = new Result<>();
        tools.getHomeBackgroundResource(background);
        assertEquals(0, background.await());
        // Background URLs must point at the stub server's files/ path, so the files are served by
        // the same local server.
        assertTrue(background.value.list.get(0).url.startsWith(server.baseUrl() + "files/"));
    }
}
