package app.log;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cylerix.core.AlvaZa;
import com.cylerix.core.AppCore;
import com.cylerix.core.agent.FirebaseAnalyticsHelper;
import com.cylerix.core.api.ServiceAddress;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.core.utils.LanguageUtil;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.config.ADSharedPrefConfig;

import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;
import app.media.AppContext;
import app.media.ImageLoader2;
import app.navigation.AppNavigator;
import app.permission.MessageUtils;
import app.permission.ToastUtil;
import draft.cache.DraftStore;

/**
 * What the application sets up: the context holders and logging on attach, the core services
 * once (their server is the one ServiceAddress reads from its setting), image loading, analytics,
 * the draft store before drafts are read or written, and the ad SDK once a service is chosen.
 */
public final class AppInitializer {

    public static void onAttachBaseContext(Application app) {
        AppContext.init(app);
        FileUtil.setAppContext(app);
        UiLogger.setContext(app);
    }

    /** Starts the core services; later calls find them started and do nothing. */
    public static void initSdk(Context context) {
        if (!AppCore.getInstance().isStarted()) {
            AppCore.getInstance().init(context);
            AlvaZa.init(context);
        }
    }

    /** Main process only (App checks that). */
    public static void onCreate(Application app) {
        onAttachBaseContext(app);
        ToastUtil.init(app);
        MessageUtils.setContext(app);
        initSdk(app);
        initAds(app);
        ImageLoader2.get(app);
        FirebaseAnalyticsHelper.init(app);
        initDraftEnvironment(app);
        // AdManager forwards every ad and page request to the navigator installed here.
        AppNavigator.install();
        StartupFlags.initialized = true;
    }

    /** Called when the process ends: the buffered log lines go to the log file. */
    public static void onStartup(Application app) {
        UiLogger.flushBuffer();
    }

    /** The ad SDK, which takes its ad configuration from the chosen service. */
    public static void initAds(Application app) {
        IGGAds.getIGGAds().init(app, ServiceAddress.getBaseUrl(), "", ServiceAddress.getAppKey(),
                LanguageUtil.getCurrentLanguage(), ADSharedPrefConfig.BuildConfigAd.RELEASE, null);
    }

    public static void initDraftEnvironment(Context context) {
        DraftStore.getInstance().init(context);
    }

    /** Keep-alive (the longer heartbeat) is off unless the server's switch turns it on. */
    public static boolean isKeepLiveEnabled() {
        return com.cylerix.core.module.ConfigService.getInstance().getToolsModule().isFunctionEnabled("keep_live");
    }

    /** Starts the launcher screen in a fresh task, as after a language change. */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
