package app.activity.session;

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;

public class SessionCleaner {
    public SessionCleaner() {
    }

    /**
     * Clears the stored account data first, then the user's tool configuration.
     */
    public void clearSession(BaseActivity activity, String for401) {
        CoreService.getInstance().getAccountModule().clearUserInfo();
        ConfigService.getInstance().getToolsModule().clearUserConfig();

    }
}
