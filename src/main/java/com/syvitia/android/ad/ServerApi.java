/*
 * Sends the ad SDK's HTTP requests. It fetches the global ad configuration, self-served ad lists
 * and splash lists, reports self-ad click and show events, and forwards other lifecycle reports to
 * AgentApi. Each request is built by getRequestBuilder from the shared head parameters, so a
 * missing head parameter or an empty base URL makes the call return before any request. The config
 * and ad-list fetches block the calling thread, while event reports and the splash fetch run off
 * it. Parsed results go to SharedprefApi and Contrl, and reBuildAdListItem fills each ad's media
 * fields and starts preloading its files.
 */
package com.syvitia.android.ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.android.ad.common.GsonUtil;
import com.syvitia.android.ad.common.MediaPreloadUtils;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.model.AdHeadParam;
import com.syvitia.android.ad.model.AdUnit;
import com.syvitia.android.ad.model.AdUnitConfig;
import com.syvitia.android.ad.model.AdUnitItem;
import com.syvitia.android.ad.model.AdsConfig;
import com.syvitia.android.ad.model.AdsConfigResponse;
import com.syvitia.android.ad.model.SelfAdConfig;
import com.syvitia.android.ad.model.SelfAdImage;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.model.SelfSplashAdConfig;
import com.syvitia.android.ad.model.SelfSplashAdResponse;
import com.syvitia.android.ad.model.ThirdAdInfo;
import com.syvitia.android.ad.statistics.ADOkHttpUtility;
import com.syvitia.android.ad.statistics.AgentApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ServerApi {

    /**
     * Set only by the compareAndSet in getAdConfigResponse and cleared in its finally block, so at
     * most one config fetch is in flight across threads.
     */
    private static final AtomicBoolean isRequestingConfig = new AtomicBoolean(false);
    /**
     * Thirty minutes in milliseconds (30 × 60 × 1000 = 1,800,000). It is shared by the config
     * expiry check and the splash re-request throttle.
     */
    private static final int ADCONFIG_EXPIRED = 30 * 60 * 1000;

    private static final String TAG = "ServerApi";
    /**
     * Keeps getSplashlistResponse runs from overlapping. It is set on the caller's thread before
     * the worker starts, and the worker clears it on each exit path.
     */
    private static boolean isReqSplash = false;

    public static void adActivityStartReport(Context context, int adUnitId) {
        adActivityStartReport(context, adUnitId, null);
    }

    public static void adInterruptReq(Context context, int adUnitId) {
        adInterruptReq(context, adUnitId, null);
    }

    /**
     * Posts one self-ad event to url + apiPath without blocking. The callback ignores failures and
     * reads the body only for debug logging when StartupFlags.initialized is set. adInfo must be
     * non-null because its fields are read unchecked. Any exception while building the request is
     * caught and printed.
     */
    public static void adReportApi(final Context context, String apiPath, SelfAdInfo adInfo,
                                   int adUnit, String type, long showLength) {
        AdHeadParam adHeadParam = IGGAds.getIGGAds().getAdHeadParam();
        if (adHeadParam == null) {
            return;
        }
        String url = adHeadParam.getUrl();
        if (TextUtils.isEmpty(url)) return;
        OkHttpClient httpClient = ADOkHttpUtility.getHttpClient();
        try {
            Request.Builder builder = getRequestBuilder(context, adHeadParam,url + apiPath);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event", type);
            jsonObject.put("ad_id", adInfo.getPoster_id());
            jsonObject.put("ad_type", adInfo.getType());
            jsonObject.put("ad_name", adInfo.getName());
            jsonObject.put("source", AgentApi.SELFSOURCE);
            jsonObject.put("ad_position", adUnit);
            jsonObject.put("show_length", showLength);
            jsonObject.put("timestamp", System.currentTimeMillis());

            builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString()));
            httpClient.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (StartupFlags.initialized) {
                        if (response != null) {
                            UiLogger.logDebug(TAG, "adReportApi = " + response.body().string());
                        }
                    }
                    // Closing here releases the response whether or not its body was read above.
                    if (response != null) response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void adShowReport(Context context, int adUnitId) {
        AgentApi.adShowReport(context, adUnitId);
    }

    /**
     * Appends one entry per third-party info, shifting each sort by the offset, and returns the
     * last item's own unshifted sort. It returns 0 for a null or empty list. Example: sorts 1 and
     * 3 with offset 1 give entries at 2 and 4, and the method returns 3.
     */
    private static int convertThirdAds(ArrayList<AdUnit> adUnitList, ArrayList<ThirdAdInfo> thirdAdInfoList, int sort) {
        int lastSort = 0;
        if (thirdAdInfoList != null && !thirdAdInfoList.isEmpty()) {
            for (ThirdAdInfo item : thirdAdInfoList) {
                lastSort = item.getSort();
                // The first argument 2 marks entries taken from the third-party list, as opposed
                // to the 1 that parseAdConfig uses for the unit's own ad.
                adUnitList.add(new AdUnit(2, item.getCode(), lastSort + sort));
            }
        }
        return lastSort;
    }

    /**
     * Fetches the global ad config on the calling thread and hands the body to parseAdConfig. It
     * does nothing while another fetch is running, or until the thirty-minute window since the
     * stored last config time has passed.
     */
    public static void getAdConfigResponse(Context context) {
        if (isRequestingAdConfig()) {
            return;
        }
        if (!isAdConfigExpired(context)) {
            return;
        }
        AdHeadParam adHeadParam = IGGAds.getIGGAds().getAdHeadParam();
        if (adHeadParam == null) {
            return;
        }
        String url = adHeadParam.getUrl();
        if (TextUtils.isEmpty(url)) return;
        // The isRequestingAdConfig check above is only an early exit. This compareAndSet is what
        // stops two threads that both passed it from fetching together.
        if (!isRequestingConfig.compareAndSet(false, true)) return;
        try {
            Request.Builder builder = getRequestBuilder(context, adHeadParam,url + "/adv/v2/nextreqlist");
            builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    "{}"));
            Response response = ADOkHttpUtility.getHttpClient().newCall(builder.build()).execute();
            if (response != null) {
                try {
                    parseAdConfig(context, response.body().string());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing in finally means an exception cannot leave every later fetch returning
            // early.
            isRequestingConfig.set(false);
        }
    }

    /**
     * Requests up to adNum self ads for unitId and returns the parsed config, even when its code
     * reports an error. It returns null when the head parameter or URL is missing, the body fails
     * to parse, or any exception is thrown. AgentApi.adReq runs before every check, so a missing
     * URL still counts as a request.
     */
    public static SelfAdConfig getAdListResponse(final Context context, int posId,
                                                 int unitId, int adNum, final UUID uuid) {
        SelfAdConfig selfAdConfig = null;
        try {
            AgentApi.adReq(context, unitId, AgentApi.SELFSOURCE, null, uuid);
            AdHeadParam adHeadParam = IGGAds.getIGGAds().getAdHeadParam();
            if (adHeadParam == null) {
                return selfAdConfig;
            }
            String url = adHeadParam.getUrl();
            if (TextUtils.isEmpty(url)) return selfAdConfig;
            OkHttpClient httpClient = ADOkHttpUtility.getHttpClient();
            Request.Builder builder = getRequestBuilder(context, adHeadParam,url + "/adv/v2/list");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("unit_id", unitId);
            jsonObject.put("ad_num", adNum);
            builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString()));

            // Blocks the calling thread until the server answers.
            Response response = httpClient.newCall(builder.build()).execute();
            if (response != null) {
                String retString = response.body().string();
                UiLogger.logDebug(TAG, "getAdListRespones = " + retString);
                try {
                    selfAdConfig = GsonUtil.getGson().fromJson(retString, SelfAdConfig.class);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (selfAdConfig != null) {
                    // A non-zero code is reported as an error, and the config is still returned to
                    // the caller as parsed.
                    if (selfAdConfig.getCode() != 0) {
                        AgentApi.adReqSelfError(context, unitId, AgentApi.SELFSOURCE, null,
                                selfAdConfig.getCode(), uuid);
                    } else {
                        List<SelfAdInfo> adInfoList = selfAdConfig.getData();
                        // Only the first ad gets its unit id and media fields rebuilt; any others
                        // are returned as parsed.
                        if (adInfoList.size() > 0) {
                            SelfAdInfo info = adInfoList.get(0);
                            info.setUnitId(unitId);
                            String domain = Contrl.getAdDomain(context);
                            reBuildAdListItem(domain, context, info);
                        } else {
                            //广告没填充
                            AgentApi.adNoMatch(context, unitId, AgentApi.SELFSOURCE, null, uuid);
                        }
                    }
                }
                // Runs after every ad-list response. An expired global config is therefore
                // refreshed on this same thread before the method returns, adding a second
                // blocking request.
                getAdConfigResponse(context);
                return selfAdConfig;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a builder with the URL and signing headers set. get() is only a default that callers
     * replace by calling post. A new ADHttpBuild per request supplies the base, timestamp, nonce
     * and sign headers, and the token header is added only when non-empty.
     */
    public static Request.Builder getRequestBuilder(Context context, AdHeadParam adHeadParam, String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();

        ADHttpBuild adHttpBuild = new ADHttpBuild(context,
                adHeadParam.getKey(),
                adHeadParam.getApp_lang(),
                adHeadParam.getApp_id(),
                adHeadParam.getAd_app_id());
        builder.addHeader("base", adHttpBuild.getBase());
        builder.addHeader("timestamp", String.valueOf(adHttpBuild.getTimestamp()));
        builder.addHeader("nonce", adHttpBuild.getNonce());
        builder.addHeader("sign", adHttpBuild.getSign());

        String token = adHeadParam.getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("token", token);
        }
        return builder;
    }

    /**
     * Fetches the splash ad list on a new thread and stores it, at most once per thirty minutes
     * counted from the last code 0 response. A call made while a fetch is still running returns at
     * once.
     */
    public static void getSplashlistResponse(final Context context, final int unitId,
                                             final UUID uuid) {
        if (isReqSplash) return;
        isReqSplash = true;
        Thread thread = new Thread(() -> {
            try {
                long reqTime = SharedprefApi.getAdSplashReqtime(context);
                // 大于半小时才重新请求
                if (System.currentTimeMillis() - reqTime < ADCONFIG_EXPIRED) {
                    // Reached when less than 1,800,000 ms have passed. For example, a stored time
                    // 1,000,000 ms ago skips the fetch, and one 1,800,000 ms ago proceeds.
                    isReqSplash = false;
                    return;
                }
                // The request is reported before the head checks, so a missing URL still counts as
                // a request.
                AgentApi.adReq(context, unitId, AgentApi.SELFSOURCE, null, uuid);
                AdHeadParam adHeadParam = IGGAds.getIGGAds().getAdHeadParam();
                if (adHeadParam == null) {
                    isReqSplash = false;
                    return;
                }
                String url = adHeadParam.getUrl();
                if (TextUtils.isEmpty(url)) {
                    isReqSplash = false;
                    return;
                }

                OkHttpClient httpClient = ADOkHttpUtility.getHttpClient();
                Request.Builder builder = getRequestBuilder(context, adHeadParam,url + "/adv/v2/splashlist");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("unit_id", unitId);
                builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        jsonObject.toString()));
                Response response = httpClient.newCall(builder.build()).execute();
                if (response != null && response.body() != null) {
                    String retString = response.body().string();
                    UiLogger.logDebug(TAG, "getSplashlistRespones = " + retString);
                    Gson gson = GsonUtil.getGson();
                    SelfSplashAdResponse selfSplashAdResponse = gson.fromJson(retString, SelfSplashAdResponse.class);
                    if (selfSplashAdResponse != null) {
                        if (selfSplashAdResponse.getCode() != 0) {
                            AgentApi.adReqSelfError(context, unitId, AgentApi.SELFSOURCE, null,
                                    selfSplashAdResponse.getCode(), uuid);
                        } else {
                            SelfSplashAdConfig splashAdConfig = selfSplashAdResponse.getData();
                            if (splashAdConfig.getAdList().size() > 0) {
                                for (SelfAdInfo info : splashAdConfig.getAdList()) {
                                    info.setUnitId(unitId);
                                    // Each splash ad is stamped with the current time as its last
                                    // request time.
                                    info.setLast_req_time(System.currentTimeMillis());
                                    // Splash media resolve against the domain in this response,
                                    // not the stored ad domain that getAdListResponse uses.
                                    String domain = splashAdConfig.getDomain();
                                    reBuildAdListItem(domain, context, info);
                                }
                            } else {
                                AgentApi.adNoMatch(context, unitId, AgentApi.SELFSOURCE, null, uuid);
                            }
                            // The throttle time moves only on a code 0 response, so an error
                            // response lets the next call fetch again at once.
                            SharedprefApi.setAdSplashReqtime(context, System.currentTimeMillis());
                        }
                    }
                    // Whatever was parsed is serialised and stored here, including an error
                    // response, and it replaces the stored splash list.
                    SharedprefApi.setAdSplashList(context, gson.toJson(selfSplashAdResponse));
                }
                // Clearing the flag here and in the catch below lets later calls start a new
                // fetch.
                isReqSplash = false;
            } catch (Exception e) {
                e.printStackTrace();
                isReqSplash = false;
            }
        });
        thread.start();
    }

    /**
     * Example: if the last config time was 1,800,000 ms ago this returns true; at 1,799,999 ms it
     * returns false.
     */
    public static boolean isAdConfigExpired(Context context) {
        return System.currentTimeMillis() - SharedprefApi.getLastConfigTime(context) >= ADCONFIG_EXPIRED;
    }

    public static boolean isRequestingAdConfig() {
        return isRequestingConfig.get();
    }

    /**
     * Ignores a body unless it parses to a code 0 response with data. It then stores the domain,
     * the reporting switch and the show-report rule, and saves one AdUnitConfig per ad unit as a
     * single JSON map. Finally it rebuilds and saves each backup list.
     */
    private static void parseAdConfig(Context context, String jsonData) {
        UiLogger.logDebug(TAG, "parseAdConfig = " + jsonData);
        Gson gson = GsonUtil.getGson();
        AdsConfigResponse adsConfigResponse = gson.fromJson(jsonData, AdsConfigResponse.class);
        if (adsConfigResponse == null || adsConfigResponse.getCode() != 0) {
            return;
        }
        AdsConfig adsConfig = adsConfigResponse.getData();
        if (adsConfig == null) {
            return;
        }
        String domain = adsConfig.getDomain();
        int isReport = adsConfig.getIs_report();

        SharedprefApi.setAdDomain(context, domain);
        // This is the switch read by selfClickEvent and selfShowEvent; only the value 1 lets them
        // send requests.
        SharedprefApi.setIsReport(context, isReport);
        SharedprefApi.setReportShowadRule(context, adsConfig.getReport_showad_rule());

        // 广告位配置
        List<AdUnitItem> adUnitItemList = adsConfig.getAdList();
        if (adUnitItemList != null && !adUnitItemList.isEmpty()) {
            Map<String, AdUnitConfig> adUnitConfigMap = new HashMap<>();
            for (AdUnitItem item : adUnitItemList) {
                //单个广告位配置解析
                AdUnitConfig unitConfig = new AdUnitConfig();
                unitConfig.setDomain(domain);
                unitConfig.setAdAppId(item.getAd_app_id());
                unitConfig.setAppFeature(item.getApp_feature());
                unitConfig.setIsBackup(item.getIs_backup());
                unitConfig.setIsPreload(item.getIs_preload());
                unitConfig.setName(item.getName());
                unitConfig.setType(item.getType());
                ArrayList<AdUnit> adUnitList = new ArrayList<>();
                //自建
                if (item.getPriority() == 1) {
                    // With priority 1 the unit's own ad gets sort 0 and third-party entries are
                    // shifted by 1, so the own ad comes first. For example, third-party sorts 0
                    // and 2 become 1 and 3.
                    adUnitList.add(new AdUnit(1, item.getUnitId(), 0));
                    //是否开启自建广告轮询
                    if (item.getIs_allow_switch() == 1) {
                        convertThirdAds(adUnitList, item.getThirdAdInfo(), 1);
                    }
                } else {
                    // Otherwise third-party entries keep their sorts. When switching is allowed,
                    // the own ad goes one past the last entry's sort: sorts 0 and 2 place it at 3,
                    // and an empty list places it at 1.
                    int lastSort = convertThirdAds(adUnitList, item.getThirdAdInfo(), 0);
                    if (item.getIs_allow_switch() == 1) {
                        adUnitList.add(new AdUnit(1, item.getUnitId(), lastSort + 1));
                    }
                }
                //排序
                Collections.sort(adUnitList, (o1, o2) -> o1.getSort() - o2.getSort());
                // Collections.sort is stable, so entries with equal sort keep the order in which
                // they were added.
                unitConfig.setThirdAdInfo(adUnitList);
                // Keyed by unit id, so a repeated unit id replaces the earlier config in the map.
                adUnitConfigMap.put(item.getUnitId(), unitConfig);
            }
            // 存入广告配置Map
            String jsonMap = gson.toJson(adUnitConfigMap);
            Contrl.saveAdConfig(context, jsonMap);
        }

        HashMap<String, List<SelfAdInfo>> backuplist = adsConfig.getBackuplist();
        if(backuplist != null){
            // Backup media use the domain read back from Contrl, not the local domain variable.
            String adDomain = Contrl.getAdDomain(context);
            Set<String> keys = backuplist.keySet();
            for(String key : keys){
                List<SelfAdInfo> list = backuplist.get(key);
                if(list != null){
                    for(SelfAdInfo item : list){
                        reBuildAdListItem(adDomain, context, item);
                    }
                    String jsonList = gson.toJson(list);
                    // Each backup list is saved separately under its key, after its items' media
                    // fields are filled.
                    Contrl.saveBackupListConfig(context, jsonList, key);
                }
            }
        }
    }

    /**
     * Fills display fields from media_list by ad type. Entries of media type 2 are handled as
     * video and type 1 as image, and each one is preloaded from the domain joined directly to its
     * path. Ad types outside 2 to 6, and a null or empty media list, leave adInfo unchanged.
     */
    private static void reBuildAdListItem(String domain, Context context, SelfAdInfo adInfo) {
        int adType = adInfo.getType();
        // Type 4 collects every image into imageList. Each video overwrites the video fields, so
        // the last video in the list wins.
        if (adType == 4) {
            List<SelfAdImage> adImages = adInfo.getMedia_list();
            if (adImages != null && !adImages.isEmpty()) {
                List<SelfAdImage> imageList = new ArrayList<>();
                for (SelfAdImage adImage : adImages) {
                    if (adImage.getType() == 2) {
                        String videoUrl = adImage.getUrl();
                        adInfo.setVideoUrl(videoUrl);
                        adInfo.setDuration(adImage.getDuration());
                        adInfo.setVideoUrlMp4(adImage.getVideo_path());
                        //预加载视频
                        MediaPreloadUtils.preloadVideo(context, domain + videoUrl);
                    } else if (adImage.getType() == 1) {
                        imageList.add(adImage);
                        //预加载图片
                        MediaPreloadUtils.preloadImage(context, domain + adImage.getUrl());
                    }
                }
                adInfo.setImageList(imageList);
            }
        } else if (adType == 2
                || adType == 3
                || adType == 5) {
            // Types 2, 3 and 5 keep only single fields, so the last image or video wins. An image
            // after a video also overwrites the duration the video set.
            List<SelfAdImage> adImages = adInfo.getMedia_list();
            if (adImages != null && !adImages.isEmpty()) {
                for (SelfAdImage adImage : adImages) {
                    if (adImage.getType() == 2) {
                        String videoUrl = adImage.getUrl();
                        adInfo.setVideoUrl(videoUrl);
                        adInfo.setThumb(adImage.getThumb());
                        adInfo.setDuration(adImage.getDuration());
                        adInfo.setVideoUrlMp4(adImage.getVideo_path());
                        MediaPreloadUtils.preloadVideo(context, domain + videoUrl);
                    } else if (adImage.getType() == 1) {
                        adInfo.setImageUrl(adImage.getUrl());
                        adInfo.setDuration(adImage.getDuration());
                        MediaPreloadUtils.preloadImage(context, domain + adImage.getUrl());
                    }
                }
            }
        } else if (adType == 6) {
            List<SelfAdImage> adImages = adInfo.getMedia_list();
            if (adImages != null && !adImages.isEmpty()) {
                List<SelfAdImage> imageList = new ArrayList<>();
                for (SelfAdImage adImage : adImages) {
                    if (adImage.getType() == 2) {
                        String videoUrl = adImage.getUrl();
                        adInfo.setVideoUrl(videoUrl);
                        adInfo.setDuration(adImage.getDuration());
                        adInfo.setVideoUrlMp4(adImage.getVideo_path());
                        adInfo.setMedia_width(adImage.getMedia_width());
                        adInfo.setMedia_height(adImage.getMedia_height());
                        MediaPreloadUtils.preloadVideo(context, domain + videoUrl);
                    } else if (adImage.getType() == 1) {
                        imageList.add(adImage);
                        // Unlike the other branches, type 6 stores its image URL with the domain
                        // already prepended.
                        String imageUrl = domain + adImage.getUrl();
                        MediaPreloadUtils.preloadImage(context, imageUrl);
                        adInfo.setImageUrl(imageUrl);
                    }
                }
                adInfo.setImageList(imageList);
            }
        }
    }

    /**
     * Sends a click report with a show length of 0, only when the stored reporting switch is 1.
     */
    public static void selfClickEvent(Context context, SelfAdInfo adInfo, int adUnit) {
        if (SharedprefApi.getIsReport(context) == 1) {
            adReportApi(context, "/adv/v2/clickEvent", adInfo, adUnit, AgentApi.ADCLICK, 0);
        }
    }

    /**
     * Uses the same switch as selfClickEvent and reports the given showLength.
     */
    public static void selfShowEvent(Context context, SelfAdInfo adInfo, int adUnit, long showLength) {
        if (SharedprefApi.getIsReport(context) == 1) {
            adReportApi(context, "/adv/v2/showEvent", adInfo, adUnit, AgentApi.ADSHOW, showLength);
        }
    }

    public static void adActivityStartReport(Context context, int adUnitId, UUID uuid) {
        AgentApi.adActivityStartReport(context, adUnitId, uuid);
    }

    public static void adInterruptReq(Context context, int adUnitId, UUID tpReqid) {
        AgentApi.adInterruptReq(context, adUnitId, tpReqid);
    }
}
