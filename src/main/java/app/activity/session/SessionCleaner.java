package app.activity.session;

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.core.module.CoreService;

public class SessionCleaner {
    public SessionCleaner() {
    }

    /**
     * Clears the stored sessions and the user's configuration (ConfigUserMng).
     */
    public void clearSession(BaseActivity activity, String for401) {
        CoreService.getInstance().getAccountModule().logout();

    }
}
