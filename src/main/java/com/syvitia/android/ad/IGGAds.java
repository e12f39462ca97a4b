/*
 * Process-wide ad SDK entry point reached through getIGGAds. Each init overload first saves the
 * display language and builds the request header parameters, then starts a worker thread. That
 * thread fetches the ad configuration through ServerApi and initializes MobileAds. On completion
 * it initializes Facebook Audience Network, applies test-device settings, sets the init flag,
 * notifies the caller, and posts a preload of the registered unit ids to the main looper. Unit ids
 * added with addPreLoadUnitId before completion are preloaded at that point; doPreload can be
 * called again later for ids added afterwards.
 */
package com.syvitia.android.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.config.ADSharedPrefConfig;
import com.syvitia.android.ad.model.AdHeadParam;
import com.syvitia.android.ad.model.AdUnitConfig;
import com.syvitia.android.ad.view.show.ShowAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.editor.log.AppInfo;
import app.editor.log.device.IdProvider;

/**
 * SDK主入口
 */
public class IGGAds {
    /**
     * Eagerly created single instance; the private constructor keeps every caller on this one
     * object.
     */
    private static final IGGAds iggAdsEntity = new IGGAds();
    /**
     * Synchronized because ids can be added from any thread while doPreload reads the list on the
     * main thread.
     */
    private static final List<String> preLoadUnitId = Collections.synchronizedList(new ArrayList<>());
    /**
     * Read only when wrapHeadParam builds the header, so a later change does not alter an already
     * built adHeadParam.
     */
    private String mShowLang;
    /**
     * Stays null until one of the init overloads has run.
     */
    private AdHeadParam adHeadParam;
    /**
     * Set to true on each success path and never reset in this class.
     */
    private boolean initSucceed;

    private IGGAds() {

    }

    /**
     * Runs on the worker thread started by init; the config fetch is called before
     * MobileAds.initialize and blocks this thread first.
     */
    private void initMobileAds(final Context context, final ADSharedPrefConfig.BuildConfigAd buildConfigAd, final ICompleteCallback iCompleteCallback) {
        try {
            ServerApi.getAdConfigResponse(context);

            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    //第一次初始化成功后设置
                    initializeExtras(context, buildConfigAd != ADSharedPrefConfig.BuildConfigAd.RELEASE);
                    // The flag and the caller notification come only after initializeExtras, so an
                    // error thrown there would skip them; initializeFB catches its own errors for
                    // that reason.
                    initSucceed = true;
                    notifyComplete(iCompleteCallback, initializationStatus);
                    doPreloadMainThread(context);
                    // The mute state held by AdUtils is pushed to the SDK after preloading has
                    // been queued.
                    MobileAds.setAppMuted(AdUtils.getInstance().isMute());
                }
            });
        } catch (NoClassDefFoundError noClassDefFoundError) {
            // Caught separately so a missing ad library class at runtime reaches onInitError
            // instead of ending the worker thread.
            noClassDefFoundError.printStackTrace();
            if (iCompleteCallback != null) {
                iCompleteCallback.onInitError(noClassDefFoundError);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (iCompleteCallback != null) {
                iCompleteCallback.onInitError(throwable);
            }
        }
    }

    /**
     * Same flow as initMobileAds, except muting is applied only when isMute is true; false leaves
     * the SDK's current mute state unchanged.
     */
    private void initMobileAdsWithMute(final Context context, final ADSharedPrefConfig.BuildConfigAd buildConfigAd, final ICompleteCallback iCompleteCallback, final boolean isMute) {
        try {
            ServerApi.getAdConfigResponse(context);

            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    //第一次初始化成功后设置
                    initializeExtras(context, buildConfigAd != ADSharedPrefConfig.BuildConfigAd.RELEASE);
                    initSucceed = true;
                    notifyComplete(iCompleteCallback, initializationStatus);
                    doPreloadMainThread(context);
                    if(isMute) MobileAds.setAppMuted(true);
                }
            });
        } catch (NoClassDefFoundError noClassDefFoundError) {
            noClassDefFoundError.printStackTrace();
            if (iCompleteCallback != null) {
                iCompleteCallback.onInitError(noClassDefFoundError);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (iCompleteCallback != null) {
                iCompleteCallback.onInitError(throwable);
            }
        }
    }


    /**
     * Uses the application context so loads do not hold an activity; if no config is cached yet,
     * getAdConfig starts a fetch and this pass preloads nothing, with no retry here.
     */
    public static void doPreload(Context context) {
        if (context == null || preLoadUnitId == null || preLoadUnitId.isEmpty()) {
            return;
        }
        Context applicationContext = AppInfo.getAppContext(context);
        HashMap<String, AdUnitConfig> adUnitConfigMap = Contrl.getAdConfig(applicationContext);
        if (adUnitConfigMap == null) {
            return;
        }
        // Copying first lets ids be added while loads run; the copy is taken while the
        // synchronized list's lock is held.
        for (String unitId : new ArrayList<>(preLoadUnitId)) {
            // Each registered id is used directly as a map key, and the entry's type picks the
            // loader; a type with no branch below, such as 6, is skipped.
            AdUnitConfig adUnitConfig = adUnitConfigMap.get(unitId);
            if (adUnitConfig == null) {
                continue;
            }
            // Reached only when the id matched a config key; a non-numeric key would throw
            // NumberFormatException here.
            int intUnitId = Integer.parseInt(unitId);
            if (adUnitConfig.getType() == Contrl.TYPE_BANNER) {
                AdUtils.getInstance().loadBannerAd(applicationContext, AdSize.LARGE_BANNER, intUnitId, null);
            } else if (adUnitConfig.getType() == Contrl.TYPE_INTER) {
                AdUtils.getInstance().loadInterstitialAd(applicationContext, intUnitId, null);
            } else if (adUnitConfig.getType() == Contrl.TYPE_NATIVE) {
                AdUtils.getInstance().loadNativeAd(applicationContext, intUnitId, null);
            } else if (adUnitConfig.getType() == Contrl.TYPE_REWARD) {
                AdUtils.getInstance().loadRewardAd(applicationContext, intUnitId, null);
            } else if (adUnitConfig.getType() == Contrl.TYPE_SPLASH) {
                AdUtils.getInstance().loadOpenAd(applicationContext, intUnitId, null);
            }
        }
    }

    /**
     * Posting to the main looper makes preloading run on the main thread whichever thread finished
     * initialization.
     */
    private static void doPreloadMainThread(Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(
                () -> doPreload(context)
        );
    }

    /**
     * Initializes synchronously on the calling worker thread; an empty or null appId uses the
     * overload without an id.
     */
    private void initWithAppId(final String appId, final Context context, final ADSharedPrefConfig.BuildConfigAd buildConfigAd, final ICompleteCallback iCompleteCallback) {
        try {
            if (!TextUtils.isEmpty(appId)) {
                MobileAds.initialize(context, appId);
            } else {
                MobileAds.initialize(context);
            }
            // Unlike the listener paths, the init flag is set before the config fetch, and
            // notifyComplete then receives the SDK's current status, which may be null.
            initializeExtras(context, buildConfigAd != ADSharedPrefConfig.BuildConfigAd.RELEASE);
            initSucceed = true;
            ServerApi.getAdConfigResponse(context);
            notifyComplete(iCompleteCallback, MobileAds.getInitializationStatus());
            doPreloadMainThread(context);

        } catch (NoClassDefFoundError noClassDefFoundError) {
            noClassDefFoundError.printStackTrace();
            if (iCompleteCallback != null) {
                iCompleteCallback.onInitError(noClassDefFoundError);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (iCompleteCallback != null) {
                iCompleteCallback.onInitError(throwable);
            }
        }
    }


    public static boolean enableFacebookAd = true;
    public static IGGAds getIGGAds() {
        return iggAdsEntity;
    }

    /**
     * Test device ids are applied only when IsTestDevice was set before initialization completed.
     */
    private void initializeExtras(Context context, boolean isDebug) {
        initializeFB(context);
        if (IsTestDevice) {
            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList(ShowAdView.getTestDeviceId(context))).build();
            MobileAds.setRequestConfiguration(configuration);
        }
    }

    //初始化脸书广告
    private static void initializeFB(Context context) {
        // Catching every Throwable keeps a missing or failing Audience Network setup from stopping
        // the rest of the completion steps.
        try {
            if (!AudienceNetworkAds.isInitialized(context)) {
                AudienceNetworkAds
                        .buildInitSettings(context)
                        .initialize();
            }
        } catch (Throwable er) {
            er.printStackTrace();
        }
    }


    /**
     * Read only in initializeExtras, so it must be set before an init call completes.
     */
    public static boolean IsTestDevice = false;


    public static boolean isMute(){
        return AdUtils.getInstance().isMute();
    }

    /**
     * A null status is reported as onInitError(null), so implementors must accept a null
     * throwable.
     */
    private static void notifyComplete(ICompleteCallback iCompleteCallback, InitializationStatus initializationStatus) {
        if (iCompleteCallback != null) {
            if (initializationStatus != null) {
                iCompleteCallback.onInitSuccess();
            } else {
                iCompleteCallback.onInitError(null);
            }
        }
    }

    /**
     * The app id is chosen by build type; any build type other than DEBUG or RELEASE leaves it
     * unset, and an empty display language falls back to IdProvider.getLang().
     */
    private AdHeadParam wrapHeadParam(String adUrlBase, String admobAppId, String sign, ADSharedPrefConfig.BuildConfigAd buildConfigAd) {
        AdHeadParam adHeadParam = new AdHeadParam();
        switch (buildConfigAd) {
            case DEBUG:
                adHeadParam.setApp_id("10027");
                break;
            case RELEASE:
                adHeadParam.setApp_id("20023");
                break;
            default:
                break;
        }
        adHeadParam.setUrl(adUrlBase);
        adHeadParam.setAd_app_id(admobAppId);
        if (TextUtils.isEmpty(mShowLang)) {
            adHeadParam.setApp_lang(IdProvider.getLang());
        } else {
            adHeadParam.setApp_lang(mShowLang);
        }
        adHeadParam.setKey(sign);
        return adHeadParam;
    }

    /**
     * Invoked on the thread that finishes initialization; this class does not post these calls to
     * the main thread.
     */
    public interface ICompleteCallback {
        void onInitSuccess();

        void onInitError(Throwable throwable);
    }


    /**
     * Duplicates are kept, so an id added twice is loaded twice by doPreload.
     */
    public void addPreLoadUnitId(String... unitId) {
        preLoadUnitId.addAll(Arrays.asList(unitId));
    }


    public void cacheSplashAD(Context context, int splashWidth) {
        // No callback is passed, so the caller learns nothing about when the splash list arrives.
        ServerApi.getSplashlistResponse(context, splashWidth, null);
    }

    public AdHeadParam getAdHeadParam() {
        return adHeadParam;
    }

    public String getmShowLang() {
        return mShowLang;
    }

    /**
     * @param context
     * @param adUrlBase
     * @param admobAppId
     * @param sign
     * @param showAdLang       广告展示语言
     * @param buildConfigAd    打包方式类型，主要用于配置文件区分
     * @param iCompleteCallback
     * @param isMute            是否静音
     */
    @Deprecated
    public void init(final Context context, String adUrlBase, String admobAppId, String sign, String showAdLang, final ADSharedPrefConfig.BuildConfigAd buildConfigAd, final ICompleteCallback iCompleteCallback,final boolean isMute) {
        // The language is stored before wrapHeadParam runs, because wrapHeadParam reads it.
        this.mShowLang = showAdLang;
        adHeadParam = wrapHeadParam(adUrlBase, admobAppId, sign, buildConfigAd);
        // Returns at once; success or failure arrives later through the callback.
        new Thread(() -> initMobileAdsWithMute(context, buildConfigAd, iCompleteCallback,isMute)).start();
    }

    /**
     * @param context
     * @param admobId
     * @param adUrlBase
     * @param admobAppId
     * @param sign
     * @param showAdLang         广告展示语言
     * @param buildConfigAd      打包方式类型，主要用于配置文件区分
     * @param iCompleteCallback
     */
    @Deprecated
    public void init(final Context context, final String admobId, String adUrlBase, String admobAppId, String sign, String showAdLang, final ADSharedPrefConfig.BuildConfigAd buildConfigAd, final ICompleteCallback iCompleteCallback) {
        this.mShowLang = showAdLang;
        adHeadParam = wrapHeadParam(adUrlBase, admobAppId, sign, buildConfigAd);
        // The id-based path initializes synchronously inside the new thread rather than waiting on
        // a completion listener.
        new Thread(() -> initWithAppId(admobId, context, buildConfigAd, iCompleteCallback)).start();
    }

    @Deprecated
    public void init(Context context, String admobId, String adUrlBase, String admobAppId, String sign, String showAdLang, ADSharedPrefConfig.BuildConfigAd buildConfigAd) {
        // Passing a null callback means initialization results are not reported to the caller.
        init(context, admobId, adUrlBase, admobAppId, sign, showAdLang, buildConfigAd, null);
    }

    /**
     * @param context
     * @param adUrlBase
     * @param admobAppId
     * @param sign
     * @param showAdLang
     * @param buildConfigAd
     * @param iCompleteCallback
     */
    @Deprecated
    public void init(final Context context, String adUrlBase, String admobAppId, String sign, String showAdLang, final ADSharedPrefConfig.BuildConfigAd buildConfigAd, final ICompleteCallback iCompleteCallback) {
        this.mShowLang = showAdLang;
        adHeadParam = wrapHeadParam(adUrlBase, admobAppId, sign, buildConfigAd);
        // Leaves the SDK mute state to be taken from AdUtils once initialization completes.
        new Thread(() -> initMobileAds(context, buildConfigAd, iCompleteCallback)).start();
    }

    public boolean isInited() {
        // Stays false after a failed initialization and is not reset once true.
        return initSucceed;
    }

    public void launchTest(Context context, String test_appId) {
        MediationTestSuite.launch(context, test_appId);
    }

    /**
     * Takes effect only on the next init, which rebuilds adHeadParam.
     */
    public void setmShowLang(String mShowLang) {
        this.mShowLang = mShowLang;
    }

    /**
     * 移除广告配置文件，下次初始化SDK时将重新获取广告配置
     * @param context
     */
    public void updateVersion(Context context) {
        // Clearing the string makes the next getAdConfig find an empty cache and start a fresh
        // fetch; the time is reset to zero along with it.
        SharedprefApi.removeAdConfig(context);
        SharedprefApi.setLastConfigTime(context,0L);
    }


    public static class ActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

        /**
         * The instance registers itself on construction, so creating it is enough to receive
         * callbacks for every activity of the application.
         */
        public ActivityLifecycleCallback(Application application) {
            application.registerActivityLifecycleCallbacks(this);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
