/*
 * Tracks whether the core account is signed in and reacts to user initialization.
 * onUserInitialized applies server init data to the account module, records new-user markers in
 * config, fires launch and registration analytics, registers push and finally calls onLogin on
 * every LoginJniListener. The reply handler classes in this package reach the core service and
 * context through the static accessors here. mockLogin answers a caller with a fixed test user
 * when no account is loaded, and it does not change the account module.
 */
package com.cylerix.core.module.account;

import android.content.Context;

import com.cylerix.core.AlvaZa;
import com.cylerix.core.agent.FirebaseAnalyticsHelper;
import com.cylerix.core.agent.InteractLaunchEvent;
import com.cylerix.core.agent.LaunchEvent;
import com.cylerix.core.agent.RegisterEvent;
import com.cylerix.core.agent.UsingTimeEvent;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.InitEntities;
import com.cylerix.core.api.entities.LoginEntities;
import com.cylerix.core.api.entities.UserInfoEntities;
import com.cylerix.core.dao.model.AccountInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;
import com.cylerix.core.module.listener.LoginJniListener;
import com.cylerix.core.push.PushHelper;
import com.cylerix.core.task.ListenerCallable;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.ConfigUserMng;

import app.share.TimeFormats;
import app.editor.log.AppInfo;
import analytics.AnalyticsAgent;

public class LoginModule extends CoreServiceModule<LoginJniListener> {

    // Static accessors used by the response callback classes.
    public static CoreService getLoginCoreService(LoginModule module) {
        // Every get...CoreService accessor returns the same module.getCoreService(); the name only
        // marks which reply handler uses it.
        return module.getCoreService();
    }

    public static CoreService getBindCoreService(LoginModule module) {
        return module.getCoreService();
    }

    public static CoreService getSignCoreService(LoginModule module) {
        return module.getCoreService();
    }

    public static CoreService getResetCoreService(LoginModule module) {
        return module.getCoreService();
    }

    public static CoreService getLogoutCoreService(LoginModule module) {
        return module.getCoreService();
    }

    public static CoreService getNameCoreService(LoginModule module) {
        return module.getCoreService();
    }

    public static CoreService getDeleteCoreService(LoginModule module) {
        return module.getCoreService();
    }

    public static CoreService getSwitchCoreService(LoginModule module) {
        return module.getCoreService();
    }

    public static Context getAppContext(LoginModule module) {
        return module.getContext();
    }

    public static CoreService getChangeCoreService(LoginModule module) {
        return module.getCoreService();
    }

    public boolean isNewAccount() {
        // True only when account info exists, has help info, and its registration type is exactly
        // -1. For example, -1 gives true, 0 gives false, and no account gives false.
        AccountInfo account = getCoreService().getAccountModule().getAccountInfo();
        return !(account == null || account.getAccountHelpInfo() == null
                || account.getAccountHelpInfo().getIRegType() != -1);
    }

    public void onUserInitialized(final InitEntities InitEntities, boolean isNewInstall) {
        // Clears the token-invalid flag through the singleton's login module before anything else,
        // so every init starts with the token marked valid.
        LoginModule loginModule = CoreService.getInstance().getLoginModule();
        loginModule.markTokenInvalid(false);
        // Checked before applyInitEntities, so the using-time event fires only when an account was
        // already loaded.
        if (getCoreService().getAccountModule().getAccountInfo() != null) {
            UsingTimeEvent.onEvent();
        }
        // Read before the init data is applied: it is true when no user id existed yet, and that
        // forces the launch events below.
        boolean needLaunchWithInit = getCoreService().getAccountModule().getUserId() == 0;
        getCoreService().getAccountModule().applyInitEntities(InitEntities);
        AnalyticsAgent.getInstance().bindUser(String.valueOf(CoreService.getInstance().getAccountModule().getUserId()));
        // A new user needs isNewUser to be exactly 1; any other value, or a missing user object,
        // counts as a returning user.
        boolean newUser = InitEntities.user != null && InitEntities.user.isNewUser == 1;
        if (newUser) {
            // Records the app version code and the new-user flag; the single commit writes both.
            ConfigMng.getInstance().putLong2("key_new_user_version", AppInfo.loadVersionCode(getContext()));
            ConfigMng.getInstance().putBoolean2("key_is_new_user", true);
            ConfigMng.getInstance().commit();
        }
        // Because && binds tighter than ||, this reads as (InitEntities != null && newUser) ||
        // needLaunchWithInit.
        if (InitEntities != null && newUser || needLaunchWithInit) {
            if (InitEntities.user != null && InitEntities.user.id == 0) {
                FirebaseAnalyticsHelper.onEvent(getContext(), "init_success_userid0");
            }
            if (InitEntities != null && InitEntities.user != null) {
                // A registration is counted in either of two cases. The first is a new user whose
                // id is nonzero after init. The second is when the server's sync and join times
                // fall zero days apart. Those times are in seconds and are scaled by 1000 to
                // milliseconds, so a syncTime of 5 becomes 5000.
                if (InitEntities.user.isNewUser == 1 && CoreService.getInstance().getAccountModule().getUserId() != 0) {
                    RegisterEvent.onEvent();
                } else if (TimeFormats.daysBetween(InitEntities.user.syncTime * 1000L, InitEntities.user.joinTime * 1000L) == 0) {
                    RegisterEvent.onEvent();
                }
            }
            LaunchEvent.onEvent("auto");
            AnalyticsAgent.getInstance().onEvent(new InteractLaunchEvent("auto"));
        } else if (isNewInstall) {
            LaunchEvent.onEvent("auto");
            InteractLaunchEvent.onEvent("auto");
        }
        // The start time is saved and push is registered on every path.
        UsingTimeEvent.saveStartTime();
        PushHelper.getInstance(getContext()).registerPush();

        // Listeners are told last, after the init data, analytics and push are in place.
        notifyListeners(new ListenerCallable<LoginJniListener>() {
            @Override
            public void onListener(LoginJniListener listener) throws Exception {
                listener.onLogin();
            }
        });
    }

    // The flag is stored as passed in.
    public void markTokenInvalid(boolean TokenInvalid) {
        // The key joins the fully qualified class name with "_token_invalid".
        ConfigUserMng.getInstance().putBoolean2(LoginModule.class.getName() + "_token_invalid", TokenInvalid);
        ConfigUserMng.getInstance().commit();
    }

    /**
     * False only in a debug core, where the loading screen first offers the service chooser.
     */
    public boolean isEnabled() {
        return !AlvaZa.isDebug();
    }

    public boolean isLoggedIn() {
        // Logged in means only that the account module holds account info; the token flag is not
        // consulted.
        return getCoreService().getAccountModule().getAccountInfo() != null;
    }

    public void mockLogin(boolean isNewInstall, ApiCallback<LoginEntities> callback) {
        if (isLoggedIn()) {
            if (callback != null) {
                // When already logged in, the callback gets code 0 with an empty LoginEntities,
                // not the current user's data.
                callback.onResult(0, new LoginEntities());
            }
            return;
        }
        // Otherwise a fixed user 1000 named "test" is built and only handed to callback. Nothing
        // here stores it, so isLoggedIn is unchanged.
        LoginEntities loginEntities = new LoginEntities();
        loginEntities.userId = 1000L;
        UserInfoEntities userInfoEntities = new UserInfoEntities();
        loginEntities.userInfo = userInfoEntities;
        userInfoEntities.userId = 1000L;
        userInfoEntities.nickName = "test";
        if (callback != null) {
            callback.onResult(0, loginEntities);
        }
    }
}
