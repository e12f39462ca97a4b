/*
 * Keeps one pending ad object per ad-unit id, and records when its load started, so that callers
 * can load an ad early and show it later. Each load method reuses the stored object when it is the
 * same ad type and not failed. Otherwise it builds a new object of that type, starts its load and
 * stores it with the current time. A failed load is one that is neither loaded nor still loading
 * within the 20-second window checked by isLoading. Show methods take the stored object out of the
 * map, show it and call IGGAds.doPreload; native ads are put back while more ads remain. The two
 * init overloads set up the ad SDK and then the statistics agent.
 */
package com.syvitia.android.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.syvitia.android.ad.common.ADLibUtils;
import com.syvitia.android.ad.common.MediaPreloadUtils;
import com.syvitia.android.ad.config.ADSharedPrefConfig;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.AdHeadParam;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.model.SplashTheme;
import com.syvitia.android.ad.statistics.ADIGGAgent;
import com.syvitia.android.ad.statistics.AgentApi;
import com.syvitia.android.ad.statistics.TagException;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.AdNative;
import com.syvitia.android.ad.view.AdSelfSplashView;
import com.syvitia.android.ad.view.BaseView;
import com.syvitia.android.ad.view.show.ShowAdView;
import com.syvitia.android.ad.view.show.ShowAdViewBanner;
import com.syvitia.android.ad.view.show.ShowAdViewInterstitial;
import com.syvitia.android.ad.view.show.ShowAdViewNative;
import com.syvitia.android.ad.view.show.ShowAdViewOpen;
import com.syvitia.android.ad.view.show.ShowAdViewReward;
import com.syvitia.android.ad.view.show.ShowAdViewRewardedInterstitial;
import com.syvitia.android.ad.view.show.ShowAdViewSplash;

import java.util.UUID;

import app.editor.log.AppInfo;

public class AdUtils {

    /**
     * Load timeout in milliseconds (1000 * 20 = 20000). isLoading stops treating an object as
     * loading once this much time has passed since putToAdLoadMap stamped its unit.
     */
    private final long ExpirationTime = 1000 * 20;//广告加载超时时间
    /**
     * Marked volatile so that the double-checked locking in getInstance never hands another thread
     * a reference to a half-built instance.
     */
    private static volatile AdUtils instance;
    /**
     * Load start time for each unit id, written together with adLoadMap in putToAdLoadMap and
     * initRewardedInterstitialAd. It is cleared together with adLoadMap on removal, so a unit with
     * no entry here is never seen as loading.
     */
    private SparseArray<Long> adLoadingTimeMap;//广告加载时间记录
    /**
     * At most one ShowAdView per unit id, since SparseArray.put replaces any older value. Load
     * methods fill it, and show methods and popNativeAdAd take entries out.
     */
    private SparseArray<ShowAdView> adLoadMap;//广告显示类集合
    /**
     * Only stored and returned by setMute and isMute in this class.
     */
    private boolean isMute = false;//静音模式下视频播放是否静音

    /**
     * The constructor is public. An instance made with new has its own empty maps, separate from
     * the one returned by getInstance.
     */
    public AdUtils() {
        adLoadingTimeMap = new SparseArray<>();
        adLoadMap = new SparseArray<>();
    }

    /**
     * Double-checked locking: the outer null check avoids taking the lock after the first call,
     * and the inner check stops two racing threads from each creating an instance.
     */
    public static AdUtils getInstance() {
        if (instance == null) {
            synchronized (AdUtils.class) {
                if (instance == null) {
                    instance = new AdUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 广告初始化
     */
    public static void init(Context context, String game_key, String secret_key, String country_code, String version_code, String agent_game_key, String agent_secret, ADSharedPrefConfig.BuildConfigAd buildConfig, final IGGAds.ICompleteCallback callback) {
        // The ad SDK is initialised before the statistics agent, and the agent gets the
        // application context from AppInfo instead of the caller's context. Both receive the same
        // version_code and buildConfig.
        IGGAds.getIGGAds().init(context, game_key, secret_key, country_code, version_code, buildConfig, callback);
        ADIGGAgent.getIGGAgent().init(AppInfo.getAppContext(context), agent_game_key, version_code, agent_secret, buildConfig);
    }

    /**
     * 广告初始化
     */
    public static void init(Context context, String game_key, String secret_key, String country_code, String language, String version_code, String agent_game_key, String agent_secret, ADSharedPrefConfig.BuildConfigAd buildConfig, final IGGAds.ICompleteCallback callback) {
        // Same sequence as the other init overload, with the extra language argument passed only
        // to the ad SDK.
        IGGAds.getIGGAds().init(context, game_key, secret_key, country_code, language, version_code, buildConfig, callback);
        ADIGGAgent.getIGGAgent().init(AppInfo.getAppContext(context), agent_game_key, version_code, agent_secret, buildConfig);
    }

    /**
     * 获取广告加载类
     * @param unitid 广告位id
     */
    public ShowAdView getShowAdView(int unitid) {
        // Returns null when nothing has been loaded for this unit, or when a show or pop method
        // has already taken the ad out.
        return adLoadMap.get(unitid);
    }

    /**
     * 判断广告位是否加载失败
     * @param unitId 广告位
     */
    public boolean isAdLoadedFail(int unitId) {
        // A unit with no stored object counts as failed, so callers that reload on failure will
        // start a fresh load for it.
        ShowAdView showAd = adLoadMap.get(unitId);
        if (showAd == null) {
            return true;
        }
        return isLoadFail(showAd, unitId);
    }

    /**
     * 判断某个广告位是否在加载中
     * @param unitid 广告位id
     */
    public boolean isAdLoading(int unitid) {
        // Calls the object's own isAdLoading flag directly, without the 20-second timeout that the
        // private isLoading applies.
        ShowAdView showAd = adLoadMap.get(unitid);
        if (showAd == null) {
            return false;
        }
        return showAd.isAdLoading();
    }

    /**
     * 判断广告位当前展示是否来自Google Admob广告
     * @param unitid 广告位id
     */
    public boolean isAdmobChannel(int unitid) {
        // Compares the channel code reported by the stored object with 2. A missing object gives
        // false.
        ShowAdView showAd = adLoadMap.get(unitid);
        if (showAd == null) {
            return false;
        }
        return showAd.getLoadedChannel() == 2;
    }

    /**
     * 判断当前广告是否设置了调试模式
     */
    public boolean isDebugMode() {
        // Reads a static flag in ADLibUtils, so the answer is the same for every AdUtils instance.
        return ADLibUtils.IS_DEBUG_MODE;
    }

    /**
     * 判断当前广告位是否已经有广告加载完成
     * @param unitid 广告位id
     */
    public boolean isLoadedAd(int unitid) {
        // False when no object is stored. Otherwise the stored object's isLoaded answer is
        // returned unchanged.
        ShowAdView showAd = adLoadMap.get(unitid);
        if (showAd == null) {
            return false;
        }
        return showAd.isLoaded();
    }

    /**
     * 获取当前是否为静音模式
     */
    public boolean isMute() {
        return isMute;
    }

    /**
     * 检测开屏自推广告的缓存是否可用
     * 
     * @return true 有数据且无视频或视频已缓存,false 无数据或视频缓存不存在
     */
    @Deprecated
    public boolean isSplashCache(Context context) {
        // Uses the splash data cached earlier by Contrl. With no cached data, there is nothing to
        // show.
        SelfAdInfo data = Contrl.getSplashCache(context);
        if (data == null) {
            return false;
        }
        String videoUrl = data.getVideoUrl();
        // A cached entry without a video URL needs no media, so it counts as usable. With a video,
        // the answer depends on MediaPreloadUtils finding that URL in the local media cache.
        if (TextUtils.isEmpty(videoUrl)) {
            return true;
        }
        return MediaPreloadUtils.isCached(context, videoUrl);
    }

    /**
     * 加载banner广告
     * @param size banner展示样式
     * @param unitid 广告位id
     * @param iGoogleAdmob 广告加载监听类
     */
    public void loadBannerAd(Context context, AdSize size, int unitid, IGoogleAdmob iGoogleAdmob) {
        // Passes a null AdChannel to the full banner overload.
        loadBannerAd(context, size, unitid, null, iGoogleAdmob);
    }

    /**
     * 加载插屏广告，AdChannel 为null
     * @param unitid 广告位id
     * @param iGoogleAdmob 广告加载监听类
     */
    public void loadInterstitialAd(Context context, int unitid, IGoogleAdmob iGoogleAdmob) {
        loadInterstitialAd(context, unitid, null, iGoogleAdmob);
    }

    /**
     * 加载原生广告
     * @param unitid 广告位id
     * @param iGoogleAdmob 广告加载监听类
     */
    public void loadNativeAd(Context context, int unitid, IGoogleAdmob iGoogleAdmob) {
        // Defaults are one ad, templateId -1, null NativeAdOptions and a null AdChannel.
        loadNativeAd(context, unitid, 1, -1, null, iGoogleAdmob);
    }

    /**
     * 加载开屏广告
     * @param unitid 广告位id
     * @param iGoogleAdmob 加载监听
     */
    public synchronized void loadOpenAd(Context context, int unitid, IGoogleAdmob iGoogleAdmob) {
        // The caller's listener is attached to an existing open-ad object first, so a load still
        // in progress reports to the newest listener. When that object has failed, the listener is
        // detached from it before a new object takes its place, so the discarded object no longer
        // holds the caller's listener.
        ShowAdView showAd = adLoadMap.get(unitid);
        if (showAd instanceof ShowAdViewOpen) {
            showAd.setiGoogleAdmob(iGoogleAdmob);
            if (isLoadFail(showAd, unitid)) {
                showAd.setiGoogleAdmob(null);
                initOpenAd(context, unitid, iGoogleAdmob);
            } else if (isLoadedAd(unitid) && iGoogleAdmob != null) {
                // Already loaded: the listener is told at once with type code 5, the same code
                // initOpenAd uses on failure. No new load is started.
                iGoogleAdmob.loadAdSuccess(5, unitid);
            }
        } else {//之前未加载过，或者广告类型不一致就重新加载广告
            // Covers an empty slot and a slot holding another ad type. The new object overwrites
            // the old entry only if its load starts without throwing.
            initOpenAd(context, unitid, iGoogleAdmob);
        }
    }

    /**
     * 加载激励广告
     * @param unitid 广告位id
     * @param iGoogleAdmob 广告加载监听类
     */
    public void loadRewardAd(Context context, int unitid, IGoogleAdmob iGoogleAdmob) {
        loadRewardAd(context, unitid, null, iGoogleAdmob);
    }

    /**
     * 加载 RewardedInterstitialAd，AdChannel 为null
     *
     * @param unitid 广告位id
     * @param iGoogleAdmob 广告加载监听类
     */
    public void loadRewardedInterstitialAd(
            Context context, int unitid, IGoogleAdmob iGoogleAdmob) {
        // Passes a null AdChannel to the full rewarded-interstitial overload.
        loadRewardedInterstitialAd(context, unitid, null, iGoogleAdmob);
    }

    /**
     * 从队列中弹出NativeAd
     *
     * @param unitid 广告位id
     * @return pop后该广告位从队列中移除
     */
    @Nullable
    public ShowAdViewNative popNativeAdAd(int unitid) {
        // The entry is removed before the type is checked. A unit holding a non-native object is
        // emptied as well, and null is returned.
        ShowAdView showAd = adLoadMap.get(unitid);
        removeFromAdLoadMap(unitid);
        if (showAd instanceof ShowAdViewNative) {
            // Preloading is triggered with the taken object's context, because the caller now owns
            // that object and the slot is empty.
            IGGAds.doPreload(showAd.getContext());
            return (ShowAdViewNative) showAd;
        }
        return null;
    }

    /**
     * 设置广告打开调试模式
     * @param isDebugMode 是否为调试模式
     */
    public void setDebugMode(boolean isDebugMode) {
        // Sets a static field, so it changes debug mode for all code that reads
        // ADLibUtils.IS_DEBUG_MODE.
        ADLibUtils.IS_DEBUG_MODE = isDebugMode;
    }

    /**
     * 设置静音模式下广告视频播放是否静音
     * @param mute 是否静音
     */
    public void setMute(boolean mute) {
        isMute = mute;
    }

    /**
     * 通过广告activity显示加载完成的广告
     *
     * @param activity 显示广告的activity
     * @param unitid 广告位id
     * @param app_ad_position 展示广告场景
     * @return 广告view
     */
    public BaseView showAdByAdActivity(Activity activity, int unitid, String app_ad_position, AdChannel adChannel) {
        // Any ad type is accepted here. The entry is removed before showing, so a second call for
        // the same unit returns null until the unit is loaded again.
        ShowAdView showAd = adLoadMap.get(unitid);
        removeFromAdLoadMap(unitid);
        if (showAd != null) {
            showAd.app_ad_position = app_ad_position;
            showAd.setAdChannel(adChannel);
            BaseView baseView = showAd.showSelfAdActivity(activity);
            IGGAds.doPreload(showAd.getContext());
            return baseView;
        }
        return null;
    }

    /**
     * 显示加载完成的开屏广告
     *
     * @param unitid 广告位id
     * @param app_ad_position 展示广告场景
     * @param splashTheme 开屏主题
     */
    public boolean showOpenAd(Activity activity, int unitid, String app_ad_position, SplashTheme splashTheme) {
        // Returns true whenever an open-ad object is stored, even if showOpenAd reports false. In
        // that case the entry stays in the map, with its timestamp, for a later call.
        ShowAdView showAd = adLoadMap.get(unitid);
        if (showAd instanceof ShowAdViewOpen) {
            showAd.app_ad_position = app_ad_position;
            if (((ShowAdViewOpen) showAd).showOpenAd(activity, splashTheme)) {
                removeFromAdLoadMap(unitid);
                IGGAds.doPreload(showAd.getContext());
            }
            return true;
        } else {//说明此广告位此时开屏广告还没准备好。
            return false;
        }
    }

    /**
     * RewardedInterstitialAd
     *
     * @param unitid 广告位id
     * @param adPosition 激励插屏展示广告场景
     */
    public boolean showRewardedInterstitialAd(Activity activity, int unitid, String adPosition) {
        // Passes a null AdChannel to the full rewarded-interstitial show overload.
        return showRewardedInterstitialAd(activity, unitid, adPosition, null);
    }

    /**
     * 针对自推开屏广告走这个逻辑
     * 
     * @param unitid 广告位id
     * @param splashTheme 开屏主题
     * @param listener 广告监听
     */
    @Deprecated
    public boolean showSplash(Activity activity, int unitid, SplashTheme splashTheme, IGoogleAdmob listener) {
        // The splash list request and the entry report run before the cache is checked, so they
        // happen even when nothing can be shown. Both share one random UUID, which is also given
        // to the view so its events can be matched to this request.
        Context appContext = AppInfo.getAppContext(activity);
        UUID uuid = UUID.randomUUID();
        ServerApi.getSplashlistResponse(appContext, unitid, uuid);// 请求自推广告链接
        AgentApi.adActivityStartReport(appContext, unitid, uuid);//进场统计
        SelfAdInfo selfAdInfo = Contrl.getSplashCache(appContext);
        if (selfAdInfo == null) {
            if (listener != null) {
                // With no cached splash data, the listener receives type code 5 and error -10005,
                // and the method returns false.
                listener.initAdFail(5, unitid, -10005);
            }
            return false;
        }
        // The view is stored with adLoadMap.put and not putToAdLoadMap, so this unit gets no load
        // timestamp and isLoading always reports false for it.
        ShowAdViewSplash showAdView = new ShowAdViewSplash(activity, unitid, uuid, listener);
        selfAdInfo.splashTheme = splashTheme;
        showAdView.loadHandleSelf(selfAdInfo);// 缓存设置进去
        // The view goes into the map before showAdActivity is called, so it can already be found
        // by unit id while the splash activity starts.
        adLoadMap.put(unitid, showAdView);
        showAdView.showAdActivity();
        return true;
    }

    /**
     * 显示加载成功的插屏广告
     * 
     * @param unitid 广告位id
     * @param app_ad_position 展示广告场景
     */
    public boolean showInterstitialAd(int unitid, String app_ad_position) {
        // Passes a null AdChannel to the full interstitial show overload.
        return showInterstitialAd(unitid, app_ad_position, null);
    }

    /**
     * 显示加载成功的原生广告
     * 
     * @param viewGroup 展示广告view的容器view
     * @param unitid 广告位id
     * @param adNumbers 广告数量
     * @param templateId 原生广告样式
     * @param mediaViewAspectRatio 视频长宽比
     * @param app_ad_position 展示广告场景
     */
    @Nullable
    public IDestroyable showNativeAd(ViewGroup viewGroup, int unitid, int adNumbers, int templateId, int mediaViewAspectRatio, String app_ad_position) {
        // Passes a null AdChannel and a null callback to the full native show overload.
        return showNativeAd(viewGroup, unitid, adNumbers, templateId, mediaViewAspectRatio, app_ad_position, null, null);
    }

    /**
     * 显示加载成功的原生广告，使用自定义布局
     * 
     * @param viewGroup 展示广告view的容器view
     * @param unitid 广告位id
     * @param adNumbers 广告数量
     * @param templateId 原生广告样式
     * @param mediaViewAspectRatio 视频长宽比
     * @param app_ad_position 展示广告场景
     */
    @Nullable
    public IDestroyable showNativeAdCustomLayout(ViewGroup viewGroup, int unitid, int adNumbers, @LayoutRes int templateId, @LayoutRes int adLayoutId, int mediaViewAspectRatio, String app_ad_position) {
        // Passes a null AdChannel and a null callback to the full custom-layout overload.
        return showNativeAdCustomLayout(viewGroup, unitid, adNumbers, templateId, adLayoutId, mediaViewAspectRatio, app_ad_position, null, null);
    }

    /**
     * 显示加载成功的banner广告
     * 
     * @param viewGroup 展示广告view的容器view
     * @param unitid 广告位id
     * @param app_ad_position 广告展示场景
     * @return 如果返回值不为空，最后需要调用destroy()方法销毁
     */
    @Nullable
    public IDestroyable showBannerAd(ViewGroup viewGroup, int unitid, String app_ad_position) {
        // Passes a null AdChannel to the full banner show overload.
        return showBannerAd(viewGroup, unitid, app_ad_position, null);
    }

    /**
     * RewardedAd
     *
     * @param viewGroup 展示广告view的容器view 
     * @param unitid 广告位id
     * @param adPosition 激励视频展示广告场景
     */
    public boolean showRewardAd(Activity activity, ViewGroup viewGroup, int unitid, String adPosition) {
        // Passes a null AdChannel to the full reward show overload.
        return showRewardAd(activity, viewGroup, unitid, adPosition, null);
    }

    /**
     * 显示自推开屏广告
     * 
     * @param unitid 广告位id
     * @param splashTheme 开屏主题
     * @param listener 广告监听
     */
    @Deprecated
    public boolean showSplashView(Activity activity, int unitid, SplashTheme splashTheme, IGoogleAdmob listener) {
        // Runs the same request, report and cache steps as showSplash. The AdSelfSplashView built
        // here is never stored in adLoadMap.
        Context appContext = AppInfo.getAppContext(activity);
        UUID uuid = UUID.randomUUID();
        ServerApi.getSplashlistResponse(appContext, unitid, uuid);// 请求自推广告链接
        AgentApi.adActivityStartReport(appContext, unitid, uuid);//进场统计
        SelfAdInfo selfAdInfo = Contrl.getSplashCache(appContext);
        if (selfAdInfo == null) {
            if (listener != null) {
                listener.initAdFail(5, unitid, -10005);
            }
            return false;
        }
        selfAdInfo.splashTheme = splashTheme;
        AdSelfSplashView selfView = new AdSelfSplashView(activity, selfAdInfo, uuid, listener);
        selfView.unitid = unitid;
        selfView.initAdSelfSplash(unitid, activity);
        if (listener != null) {
            // onShowAd with type code 5 is sent right after initAdSelfSplash returns. This path
            // does not wait for any load or display callback.
            listener.onShowAd(5, unitid);
        }
        return true;
    }

    /**
     * 加载banner广告
     * @param size banner展示样式
     * @param unitid 广告位id
     * @param adChannel 广告渠道
     * @param iGoogleAdmob 广告加载监听类
     */
    public synchronized void loadBannerAd(Context context, AdSize size, int unitid, AdChannel adChannel, IGoogleAdmob iGoogleAdmob) {
        // Uses the same reuse-or-reload steps as loadOpenAd, with type code 1. The AdSize only
        // matters when a new banner object is created, because a reused one keeps its earlier
        // load.
        ShowAdView showAd = adLoadMap.get(unitid);
        if (showAd instanceof ShowAdViewBanner) {
            showAd.setiGoogleAdmob(iGoogleAdmob);
            if (isLoadFail(showAd, unitid)) {
                showAd.setiGoogleAdmob(null);
                initBannerAd(context, size, unitid, adChannel,iGoogleAdmob);
            } else if (isLoadedAd(unitid) && iGoogleAdmob != null) {
                iGoogleAdmob.loadAdSuccess(1, unitid);
            }
        } else {//之前未加载过，或者广告类型不一致就重新加载广告
            initBannerAd(context, size, unitid, adChannel,iGoogleAdmob);
        }
    }

    /**
     * 加载Interstitial广告
     * @param unitid 广告位id
     * @param adChannel 广告渠道
     * @param iGoogleAdmob 广告加载监听类
     */
    public synchronized void loadInterstitialAd(Context context, int unitid, AdChannel adChannel, IGoogleAdmob iGoogleAdmob) {
        // Uses the same reuse-or-reload steps as loadOpenAd, with type code 2. The channel is only
        // given to a newly created interstitial object.
        ShowAdView showAd = adLoadMap.get(unitid);
        if (showAd instanceof ShowAdViewInterstitial) {
            showAd.setiGoogleAdmob(iGoogleAdmob);
            if (isLoadFail(showAd, unitid)) {
                showAd.setiGoogleAdmob(null);
                initInterstitialAd(context, unitid, adChannel,iGoogleAdmob);
            } else if (isLoadedAd(unitid) && iGoogleAdmob != null) {
                iGoogleAdmob.loadAdSuccess(2, unitid);
            }
        } else {//之前未加载过，或者广告类型不一致就重新加载广告
            initInterstitialAd(context, unitid, adChannel,iGoogleAdmob);
        }
    }

    /**
     * 加载原生广告
     * @param unitid 广告位id
     * @param adChannel 广告渠道
     * @param iGoogleAdmob 广告加载监听类
     */
    public void loadNativeAd(Context context, int unitid, AdChannel adChannel, IGoogleAdmob iGoogleAdmob) {
        // Loads one ad with templateId -1 and no NativeAdOptions.
        loadNativeAd(context, unitid, 1, -1, null, adChannel, iGoogleAdmob);
    }

    /**
     * 加载原生广告
     * @param unitid 广告位id
     * @param adNumbers 广告数量
     * @param adChannel 广告渠道
     * @param iGoogleAdmob 广告加载监听类
     */
    public void loadNativeAd(Context context, int unitid, int adNumbers, AdChannel adChannel, NativeAdOptions options, IGoogleAdmob iGoogleAdmob) {
        // Forwards with templateId -1. The channel and the options swap places in the argument
        // list of the full overload.
        loadNativeAd(context, unitid, adNumbers, -1, options, adChannel, iGoogleAdmob);
    }

    /**
     * 加载原生广告
     * @param unitid 广告位id
     * @param adNumbers 广告数量
     * @param iGoogleAdmob 广告加载监听类
     */
    public void loadNativeAd(Context context, int unitid, int adNumbers, NativeAdOptions options, IGoogleAdmob iGoogleAdmob) {
        // Forwards with templateId -1 and a null AdChannel.
        loadNativeAd(context, unitid, adNumbers, -1, options, null, iGoogleAdmob);
    }

    /**
     * 加载原生广告
     * @param unitid 广告位id
     * @param adNumbers 广告数量
     * @param templateId 原生广告样式
     * @param iGoogleAdmob 广告加载监听类
     */
    public void loadNativeAd(Context context, int unitid, int adNumbers, int templateId, NativeAdOptions options, IGoogleAdmob iGoogleAdmob) {
        // Forwards with a null AdChannel.
        loadNativeAd(context, unitid, adNumbers, templateId, options, null, iGoogleAdmob);
    }

    /**
     * 加载原生广告
     * @param unitid 广告位id
     * @param adNumbers 广告数量
     * @param templateId 原生广告样式
     * @param adChannel 广告渠道
     * @param iGoogleAdmob 广告加载监听类
     */
    public synchronized void loadNativeAd(Context context, int unitid, int adNumbers, int templateId, NativeAdOptions options, AdChannel adChannel, IGoogleAdmob iGoogleAdmob) {
        // Unlike the other load methods, this one also updates the channel on a reused native
        // object. adNumbers, templateId and options reach only a newly created object, so a reused
        // object keeps the values it was first loaded with.
        ShowAdView showAd = adLoadMap.get(unitid);
        if (showAd instanceof ShowAdViewNative) {
            showAd.setiGoogleAdmob(iGoogleAdmob);
            showAd.setAdChannel(adChannel);
            if (isLoadFail(showAd, unitid)) {
                showAd.setiGoogleAdmob(null);
                initNativeAd(context, adNumbers, unitid, templateId, options, adChannel, iGoogleAdmob);
            } else if (isLoadedAd(unitid) && iGoogleAdmob != null) {
                // Already loaded: the listener gets success at once with type code 3.
                iGoogleAdmob.loadAdSuccess(3, unitid);
            }
        } else {//之前未加载过，或者广告类型不一致就重新加载广告
            initNativeAd(context, adNumbers, unitid, templateId, options, adChannel, iGoogleAdmob);
        }
    }

    /**
     * 加载激励广告
     * @param unitid 广告位id
     * @param adChannel 广告渠道
     * @param iGoogleAdmob 广告加载监听类
     */
    public synchronized void loadRewardAd(Context context, int unitid, AdChannel adChannel, IGoogleAdmob iGoogleAdmob) {
        // Uses the same reuse-or-reload steps as loadOpenAd, with type code 4.
        ShowAdView showAd = adLoadMap.get(unitid);
        if (showAd instanceof ShowAdViewReward) {
            showAd.setiGoogleAdmob(iGoogleAdmob);
            if (isLoadFail(showAd, unitid)) {
                showAd.setiGoogleAdmob(null);
                initRewardAd(context, unitid, adChannel,iGoogleAdmob);
            } else if (isLoadedAd(unitid) && iGoogleAdmob != null) {
                iGoogleAdmob.loadAdSuccess(4, unitid);
            }
        } else {//之前未加载过，或者广告类型不一致就重新加载广告
            initRewardAd(context, unitid, adChannel,iGoogleAdmob);
        }
    }

    /**
     * 加载 RewardedInterstitialAd 激励插屏广告
     *
     * @param unitid 广告位id
     * @param adChannel 广告渠道
     * @param iGoogleAdmob 广告加载监听类
     */
    public synchronized void loadRewardedInterstitialAd(
            Context context, int unitid, AdChannel adChannel, IGoogleAdmob iGoogleAdmob) {
        // Uses the same reuse-or-reload steps as loadOpenAd, with type code 6.
        ShowAdView showAd = adLoadMap.get(unitid);
        if (showAd instanceof ShowAdViewRewardedInterstitial) {
            showAd.setiGoogleAdmob(iGoogleAdmob);
            if (isLoadFail(showAd, unitid)) {
                showAd.setiGoogleAdmob(null);
                initRewardedInterstitialAd(context, unitid, adChannel,iGoogleAdmob);
            } else if (isLoadedAd(unitid) && iGoogleAdmob != null) {
                iGoogleAdmob.loadAdSuccess(6, unitid);
            }
        } else {//之前未加载过，或者广告类型不一致就重新加载广告
            initRewardedInterstitialAd(context, unitid, adChannel,iGoogleAdmob);
        }
    }

    /**
     * 显示加载成功的banner广告
     * 
     * @param viewGroup 展示广告view的容器view
     * @param unitid 广告位id
     * @param app_ad_position 广告展示场景
     * @param adChannel 广告渠道
     * @return 如果返回值不为空，最后需要调用destroy()方法销毁
     */
    @Nullable
    public IDestroyable showBannerAd(ViewGroup viewGroup, int unitid, String app_ad_position, AdChannel adChannel) {
        // The entry is removed before the type check, so a non-banner object at this unit is
        // dropped. Preloading uses the container's context, which means viewGroup must be non-null
        // whenever a banner is found.
        ShowAdView showAd = adLoadMap.get(unitid);
        removeFromAdLoadMap(unitid);
        if (showAd instanceof ShowAdViewBanner) {
            showAd.app_ad_position = app_ad_position;
            showAd.setAdChannel(adChannel);
            IDestroyable destroy = ((ShowAdViewBanner) showAd).showBanner(viewGroup);
            IGGAds.doPreload(viewGroup.getContext());
            return destroy;
        }
        return null;
    }

    /**
     * 显示加载成功的插屏广告
     * 
     * @param unitid 广告位id
     * @param app_ad_position 展示广告场景
     * @param adChannel 广告渠道
     */
    public boolean showInterstitialAd(int unitid, String app_ad_position, AdChannel adChannel) {
        // Follows the same rule as showOpenAd: true for any stored interstitial object. The entry
        // is removed, and preloading runs, only when showInterstitialAd reports that the ad was
        // shown.
        ShowAdView showAd = adLoadMap.get(unitid);
        if (showAd instanceof ShowAdViewInterstitial) {
            showAd.app_ad_position = app_ad_position;
            showAd.setAdChannel(adChannel);
            if (((ShowAdViewInterstitial) showAd).showInterstitialAd()) {
                removeFromAdLoadMap(unitid);
                IGGAds.doPreload(showAd.getContext());
            }
            return true;
        } else {//说明此广告位此时插屏广告还没准备好。
            return false;
        }
    }

    /**
     * 显示加载成功的原生广告
     * 
     * @param viewGroup 展示广告view的容器view
     * @param unitid 广告位id
     * @param adNumbers 广告数量
     * @param templateId 原生广告样式
     * @param mediaViewAspectRatio 视频长宽比
     * @param app_ad_position 展示广告场景
     * @param adChannel 广告渠道
     */
    @Nullable
    public IDestroyable showNativeAd(ViewGroup viewGroup, int unitid, int adNumbers, int templateId, int mediaViewAspectRatio, String app_ad_position, AdChannel adChannel) {
        // Passes a null callback to the full native show overload.
        return showNativeAd(viewGroup, unitid, adNumbers, templateId, mediaViewAspectRatio, app_ad_position, adChannel, null);
    }

    /**
     * 显示加载成功的原生广告，使用自定义布局
     * 
     * @param viewGroup 展示广告view的容器view
     * @param unitid 广告位id
     * @param adNumbers 广告数量
     * @param templateId 原生广告样式
     * @param mediaViewAspectRatio 视频长宽比
     * @param app_ad_position 展示广告场景
     * @param callback 广告回调
     */
    @Nullable
    public IDestroyable showNativeAdCustomLayout(ViewGroup viewGroup, int unitid, int adNumbers, @LayoutRes int templateId, @LayoutRes int adLayoutId, int mediaViewAspectRatio, String app_ad_position, AdNative.ICallback callback) {
        // Passes a null AdChannel to the full custom-layout overload.
        return showNativeAdCustomLayout(viewGroup, unitid, adNumbers, templateId, adLayoutId, mediaViewAspectRatio, app_ad_position, null, callback);
    }

    /**
     * 显示加载成功的原生广告，使用自定义布局
     * 
     * @param viewGroup 展示广告view的容器view
     * @param unitid 广告位id
     * @param adNumbers 广告数量
     * @param templateId 原生广告样式
     * @param mediaViewAspectRatio 视频长宽比
     * @param app_ad_position 展示广告场景
     * @param adChannel 广告渠道
     * @param callback 广告回调
     */
    @Nullable
    public IDestroyable showNativeAdCustomLayout(ViewGroup viewGroup, int unitid, int adNumbers, @LayoutRes int templateId, @LayoutRes int adLayoutId, int mediaViewAspectRatio, String app_ad_position, AdChannel adChannel, AdNative.ICallback callback) {
        // The object is taken out before showing. It goes back in only if checkNext reports more
        // loaded ads, so a multi-ad load can be shown by several calls one after another.
        ShowAdView showAd = adLoadMap.get(unitid);
        removeFromAdLoadMap(unitid);
        if (showAd instanceof ShowAdViewNative) {
            showAd.setAdChannel(adChannel);
            ShowAdViewNative showAdViewNative = (ShowAdViewNative) showAd;
            IDestroyable showNativeAdCustomTemplateView = showAdViewNative.showNativeAdCustomTemplateView(viewGroup, adNumbers, templateId, adLayoutId, mediaViewAspectRatio, app_ad_position, callback);
            if (showAdViewNative.checkNext()) {// 还有广告则继续放入cache
                // Putting it back stamps a new load time. For example, if it was loaded at 10000
                // ms and put back at 50000 ms, isLoading measures the 20000 ms window from 50000.
                putToAdLoadMap(unitid, showAd);
            }
            IGGAds.doPreload(showAd.getContext());
            return showNativeAdCustomTemplateView;
        }
        return null;
    }

    /**
     * 显示加载成功的原生广告
     *
     * @param viewGroup 展示广告view的容器view
     * @param unitid 广告位id
     * @param adNumbers 广告数量
     * @param templateId 原生广告样式
     * @param mediaViewAspectRatio 视频长宽比
     * @param app_ad_position 展示广告场景
     * @param callback 广告回调
     */
    @Nullable
    public IDestroyable showNativeAd(ViewGroup viewGroup, int unitid, int adNumbers, int templateId, int mediaViewAspectRatio, String app_ad_position, AdNative.ICallback callback) {
        return showNativeAd(viewGroup, unitid, adNumbers, templateId, mediaViewAspectRatio, app_ad_position, null, callback);
    }

    /**
     * 显示加载成功的原生广告
     *
     * @param viewGroup 展示广告view的容器view
     * @param unitid 广告位id
     * @param adNumbers 广告数量
     * @param templateId 原生广告样式
     * @param mediaViewAspectRatio 视频长宽比
     * @param app_ad_position 展示广告场景
     * @param adChannel 广告渠道
     * @param callback 广告回调
     */
    @Nullable
    public IDestroyable showNativeAd(ViewGroup viewGroup, int unitid, int adNumbers, int templateId, int mediaViewAspectRatio, String app_ad_position, AdChannel adChannel, AdNative.ICallback callback) {
        // Same take-show-return steps as showNativeAdCustomLayout, but with the standard template
        // view. app_ad_position is also set on the object.
        ShowAdView showAd = adLoadMap.get(unitid);
        removeFromAdLoadMap(unitid);
        if (showAd instanceof ShowAdViewNative) {
            showAd.app_ad_position = app_ad_position;
            showAd.setAdChannel(adChannel);
            ShowAdViewNative showAdViewNative = (ShowAdViewNative) showAd;
            // Passes null for the fifth argument of showNativeAd. The rest are the caller's values
            // unchanged.
            IDestroyable destroyable = showAdViewNative.showNativeAd(viewGroup, adNumbers, templateId, mediaViewAspectRatio, null, app_ad_position, callback);
            if (showAdViewNative.checkNext()) {// 还有广告则继续放入cache
                putToAdLoadMap(unitid, showAd);
            }
            IGGAds.doPreload(showAd.getContext());
            return destroyable;
        }
        return null;
    }

    /**
     * RewardedAd
     * 
     * @param viewGroup 展示广告view的容器view
     * @param unitid 广告位id
     * @param app_ad_position 激励视频展示广告场景
     * @param adChannel 广告渠道
     */
    public boolean showRewardAd(Activity activity, ViewGroup viewGroup, int unitid, String app_ad_position, AdChannel adChannel) {
        // The loading check runs before removal. A reward still loading within the 20-second
        // window is left in place, and the method returns false.
        ShowAdView showAd = adLoadMap.get(unitid);
        if (isLoading(showAd, unitid)) {
            return false;
        }
        // After that check, the entry is removed whatever type it holds. A non-reward object at
        // this unit is dropped, and the method returns false.
        removeFromAdLoadMap(unitid);
        if (showAd instanceof ShowAdViewReward) {
            showAd.app_ad_position = app_ad_position;
            showAd.setAdChannel(adChannel);
            ((ShowAdViewReward) showAd).showRewardedAd(activity, viewGroup);
            IGGAds.doPreload(showAd.getContext());
            // Returns true once a reward object was found and handed the activity. The result of
            // showRewardedAd is not consulted.
            return true;
        } else {
            return false;
        }
    }

    /**
     * RewardedInterstitialAd
     *
     * @param unitid 广告位id
     * @param app_ad_position 激励插屏展示广告场景
     * @param adChannel 广告渠道
     */
    public boolean showRewardedInterstitialAd(Activity activity, int unitid, String app_ad_position, AdChannel adChannel) {
        // The entry stays when showRewardedInterstitialAd reports false, yet true is still
        // returned because the stored object has the right type.
        ShowAdView showAd = adLoadMap.get(unitid);
        if (showAd instanceof ShowAdViewRewardedInterstitial) {
            showAd.app_ad_position = app_ad_position;
            showAd.setAdChannel(adChannel);
            if (((ShowAdViewRewardedInterstitial) showAd).showRewardedInterstitialAd(activity)) {
                // Clears both maps directly, which has the same effect as removeFromAdLoadMap.
                adLoadMap.remove(unitid);
                adLoadingTimeMap.remove(unitid);
                IGGAds.doPreload(showAd.getContext());
            }
            return true;
        } else {//说明此广告位此时激励插屏广告还没准备好。
            return false;
        }
    }

    /**
     * 将广告对象放入adLoadMap，同时记录加载开始时间
     * 
     * @param unitid 广告位id
     * @param showAdView 广告对象
     */
    private void putToAdLoadMap(int unitid, ShowAdView showAdView) {
        // Every load start time comes from here or from initRewardedInterstitialAd. Replacing an
        // entry also resets its timer.
        adLoadMap.put(unitid, showAdView);
        adLoadingTimeMap.put(unitid, System.currentTimeMillis());
    }

    /**
     * 从adLoadMap中清除广告对象，同时清除对应的加载时间
     * 
     * @param unitid 广告位id
     */
    private void removeFromAdLoadMap(int unitid) {
        // Both maps are cleared together, so no timestamp is left behind for a unit that has no
        // object.
        adLoadMap.remove(unitid);
        adLoadingTimeMap.remove(unitid);
    }

    /**
     * 异常上报
     * @param adType 广告类型
     * @param unitid 广告位id
     * @param adChannel 广告渠道
     */
    private void reportException(Exception exception, int adType, int unitid, AdChannel adChannel) {
        // Builds a statistics event from the exception. ad_app_id is filled only when IGGAds has
        // header parameters, and the exception message goes into requestBody.
        TagException exc = new TagException();
        AdHeadParam defaultParam = IGGAds.getIGGAds().getAdHeadParam();
        if (defaultParam != null) {
            exc.ad_app_id = defaultParam.getAd_app_id();
        }
        exc.adType = adType;
        exc.unitId = String.valueOf(unitid);
        exc.requestBody = exception.getMessage();
        exc.setEventChannel(AdChannel.getEventChannel(adChannel));
        // Sent through the same agent that the init methods set up, so calling this before init
        // depends on how ADIGGAgent handles an uninitialised state.
        ADIGGAgent.getIGGAgent().onEvent(exc);
    }

    /**
     * 初始化banner广告
     */
    private void initBannerAd(Context context, AdSize size, int unitid,AdChannel adChannel, IGoogleAdmob iGoogleAdmob) {
        // The object is stored only after loadBanner returns without throwing. On AdInitException
        // nothing is stored, so any older entry for the unit stays in the map.
        try {
            ShowAdViewBanner showAd = new ShowAdViewBanner(context, unitid, adChannel,iGoogleAdmob);
            showAd.loadBanner(size);
            putToAdLoadMap(unitid, showAd);
        } catch (AdInitException e) {
            e.printStackTrace();
            if (iGoogleAdmob != null) {
                // Failure is reported to the listener with type code 1 and the error code carried
                // by the exception. This path does not call reportException.
                iGoogleAdmob.initAdFail(1, unitid, e.errorCode);
            }
        }
    }

    /**
     * 初始化插屏广告
     * @param unitid 广告位id
     * @param adChannel 广告渠道
     * @param iGoogleAdmob 广告加载监听类
     */
    private void initInterstitialAd(Context context, int unitid, AdChannel adChannel, IGoogleAdmob iGoogleAdmob) {
        try {
            // Construction and the start of the load share one try block, so an AdInitException
            // from either one skips storing.
            ShowAdViewInterstitial showAd = new ShowAdViewInterstitial(context, unitid,adChannel,iGoogleAdmob);
            showAd.loadInterstitialAd();
            putToAdLoadMap(unitid, showAd);
        } catch (AdInitException e) {
            e.printStackTrace();
            if (iGoogleAdmob != null) {
                iGoogleAdmob.initAdFail(2, unitid, e.errorCode);
            }
            // The listener is told first, then the event is reported with the caller's channel.
            reportException(e, 2, unitid, adChannel);
        }
    }

    /**
     * 初始化加载原生广告
     *
     * @param adNumbers 广告数量
     * @param unitid 广告位id
     * @param templateId 原生广告样式
     * @param adChannel 广告渠道
     * @param iGoogleAdmob 广告加载监听类
     */
    private void initNativeAd(Context context, int adNumbers, int unitid, int templateId, NativeAdOptions options, AdChannel adChannel, IGoogleAdmob iGoogleAdmob) {
        try {
            // An AdInitException from the constructor or from loadNativeAd leaves the map
            // unchanged.
            ShowAdViewNative showAd = new ShowAdViewNative(context, unitid, adChannel,iGoogleAdmob);
            showAd.loadNativeAd(adNumbers, templateId, options);
            putToAdLoadMap(unitid, showAd);
        } catch (AdInitException e) {
            e.printStackTrace();
            if (iGoogleAdmob != null) {
                iGoogleAdmob.initAdFail(3, unitid, e.errorCode);
            }
            // The native failure event is reported with a null channel, whatever adChannel the
            // caller passed.
            reportException(e, 3, unitid, null);
        }
    }

    /**
     * 初始化开屏广告
     * @param unitid 广告位id
     * @param iGoogleAdmob 广告加载监听类
     */
    private void initOpenAd(Context context, int unitid, IGoogleAdmob iGoogleAdmob) {
        try {
            // The open-ad object takes no AdChannel, and its failure is reported with a null
            // channel.
            ShowAdViewOpen showAd = new ShowAdViewOpen(context, unitid, iGoogleAdmob);
            showAd.loadOpenAd();
            putToAdLoadMap(unitid, showAd);
        } catch (AdInitException e) {
            e.printStackTrace();
            if (iGoogleAdmob != null) {
                iGoogleAdmob.initAdFail(5, unitid, e.errorCode);
            }
            reportException(e, 5, unitid, null);
        }
    }

    /**
     * 初始化激励广告
     */
    private void initRewardAd(Context context, int unitid, AdChannel adChannel, IGoogleAdmob iGoogleAdmob) {
        try {
            // Same construct-load-store order as the other init methods. Failures use type code 4
            // and the caller's channel.
            ShowAdViewReward showAd = new ShowAdViewReward(context, unitid, adChannel, iGoogleAdmob);
            showAd.loadRewardedAd();
            putToAdLoadMap(unitid, showAd);
        } catch (AdInitException e) {
            e.printStackTrace();
            if (iGoogleAdmob != null) {
                iGoogleAdmob.initAdFail(4, unitid, e.errorCode);
            }
            reportException(e, 4, unitid, adChannel);
        }
    }

    /**
     * 初始化 RewardedInterstitialAd
     *
     * @param unitid 广告位id
     * @param adChannel 广告渠道
     * @param iGoogleAdmob 广告加载监听类
     */
    private void initRewardedInterstitialAd(
            Context context, int unitid, AdChannel adChannel, IGoogleAdmob iGoogleAdmob) {
        // Writes both maps directly, which is equivalent to putToAdLoadMap. Failures use type code
        // 6.
        try {
            ShowAdViewRewardedInterstitial showAd =
                    new ShowAdViewRewardedInterstitial(context, unitid, adChannel, iGoogleAdmob);
            showAd.loadRewardedInterstitialAd();
            adLoadMap.put(unitid, showAd);
            adLoadingTimeMap.put(unitid, System.currentTimeMillis());
        } catch (AdInitException e) {
            e.printStackTrace();
            if (iGoogleAdmob != null) {
                iGoogleAdmob.initAdFail(6, unitid, e.errorCode);
            }
            reportException(e, 6, unitid, adChannel);
        }
    }

    /**
     * 判断当前广告位是否已经加载失败（既不在加载中也未加载完成）
     */
    private boolean isLoadFail(ShowAdView showAdView, int unitid) {
        // Failed means present but neither loading within the window nor loaded. For example, an
        // object stamped at 0 that is still not loaded at 25000 ms is no longer loading, so it is
        // failed and the next load call replaces it.
        return showAdView == null || (!isLoading(showAdView, unitid) && !showAdView.isLoaded());
    }

    /**
     * 判断当前广告位是否在加载中且未超时
     */
    private boolean isLoading(ShowAdView showAdView, int unitid) {
        // True only when the object says it is loading and its unit was stamped at most 20000 ms
        // ago.
        if (showAdView != null) {//之前加载过
            if (showAdView.isAdLoading()) {
                // A missing timestamp counts as not loading. For example, loading started at 1000
                // is still loading at 21000 (elapsed 20000) but not at 21001.
                Long aLong = adLoadingTimeMap.get(unitid);
                //广告还在加载中，且未超过加载超时时间
                return aLong != null && System.currentTimeMillis() - aLong <= ExpirationTime;
            }
        }
        return false;
    }

}
