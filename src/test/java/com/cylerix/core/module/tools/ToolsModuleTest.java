package com.cylerix.core.module.tools;

import com.cylerix.core.CoreServerTest;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler;
import com.cylerix.core.api.entities.InitEntities;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.tools.listener.ToolsJNIListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToolsModuleTest extends CoreServerTest {

    public static int init() {
        AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        ConfigService.getInstance().getToolsModule().requestInit(new ApiCallback<InitEntities>(new DefaultApiRecycler()) {
            @Override
            public void onResult(int result, InitEntities entities) {
                code.set(result);
            }
        }, true);
        waitFor(() -> code.get() != Integer.MIN_VALUE);
        return code.get();
    }

    @Test
    public void startupInitLoadsAccountConfigAndOffersUpdate() {
        assertEquals(0, init());
        CoreService core = CoreService.getInstance();
        waitFor(() -> core.getAccountModule().getUserId() != 0);
        assertEquals(server.user(core.getAccountModule().getUserId()).token, core.getAccountModule().getToken());
        ToolsModule tools = ConfigService.getInstance().getToolsModule();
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
        tools.checkAppVersion(1, true);
        assertEquals("2", waitFor(offered));
    }
}
