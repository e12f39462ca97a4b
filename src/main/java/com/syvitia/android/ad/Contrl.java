/*
 * Reads the cached ad-unit configuration JSON from shared preferences and decodes it with Gson
 * into a map of AdUnitConfig, starting a background fetch through ServerApi when the cache is
 * empty or expired. The per-type lookup, the priority check and preloading in IGGAds all sit on
 * top of that map, so each of them sees null until a fetch has stored a response. Backup ads and
 * splash ads come from separate cached JSON lists: one is picked at random, the other by its
 * effective time window. The save methods write raw response strings back to the same preferences.
 */
package com.syvitia.android.ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.syvitia.android.ad.common.GsonUtil;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.model.AdUnitConfig;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.model.SelfSplashAdConfig;
import com.syvitia.android.ad.model.SelfSplashAdResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * @Description 广告控制类
 */
public class Contrl {

    //banner横幅
    public static final int TYPE_BANNER = 1;
    //插入式全屏
    public static final int TYPE_INTER = 2;
    //原生广告
    public static final int TYPE_NATIVE = 3;
    //激励广告
    public static final int TYPE_REWARD = 4;
    //开屏广告
    public static final int TYPE_SPLASH = 5;
    //开屏广告
    public static final int TYPE_OPEN = 5;
    //激励性插页广告
    public static final int TYPE_REWARDED_INTERSTITIAL = 6;

    public static HashMap<String, AdUnitConfig> getAdConfig(Context context) {
        // With no callback, the caller is not told when a triggered background fetch finishes; it
        // gets null now and must ask again later.
        return getAdConfig(context, null);
    }

    public static HashMap<String, AdUnitConfig> getAdConfig(Context context, ILoadCallback callback) {
        String jsonString = SharedprefApi.getAdConfig(context);
        // The cache is decoded while a request is already running, so a second fetch is not
        // started; in that state the string may be empty, and Gson then yields null.
        if (ServerApi.isRequestingAdConfig() || (!TextUtils.isEmpty(jsonString) && !ServerApi.isAdConfigExpired(context))) {
            try {
                // The anonymous TypeToken subclass keeps the generic HashMap type so Gson builds
                // AdUnitConfig values rather than plain maps.
                return GsonUtil.getGson().fromJson(jsonString, new TypeToken<HashMap<String, AdUnitConfig>>() {
                }.getType());
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        } else {
            // The fetch runs on a new thread and this call returns null at once; the callback
            // fires on that worker thread after getAdConfigResponse returns.
            new Thread(() -> {
                ServerApi.getAdConfigResponse(context);
                if (callback != null) {
                    callback.onLoadComplete();
                }
            }).start();
            return null;
        }
    }

    public static String getAdDomain(Context context) {
        return SharedprefApi.getAdDomain(context);
    }

    /**
     * Keys are decimal strings of the ad type, so TYPE_INTER (2) looks up "2"; null comes back
     * when nothing is cached yet, including while a refresh started here is still pending.
     */
    public static AdUnitConfig getAdUnitConfig(Context context, int adType) {
        HashMap<String, AdUnitConfig> adUnitConfigMap = getAdConfig(context);
        if (adUnitConfigMap == null || adUnitConfigMap.size() == 0) {
            return null;
        } else {
            try {
                return adUnitConfigMap.get(String.valueOf(adType));
            } catch (Throwable e) {
                return null;
            }
        }
    }

    public static SelfAdInfo getBackupListConfig(Context context, String id) {
        String backupListConfigResponse =SharedprefApi.getBackupListConfig(context, id);
        Type type = new TypeToken<List<SelfAdInfo>>(){}.getType();
        List<SelfAdInfo> selfBackupAdList;
        try {
            selfBackupAdList = GsonUtil.getGson().fromJson(backupListConfigResponse, type);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        // The pick is uniform: with 3 entries, nextInt(3) returns 0, 1 or 2.
        if (selfBackupAdList!=null&&!selfBackupAdList.isEmpty()){
            Random random = new Random();
            int size = selfBackupAdList.size();
            return selfBackupAdList.get(random.nextInt(size));
        }
        return null;

    }

    /**
     * Returns the first ad in list order whose window strictly contains the current time; an ad
     * whose start or end equals now is not chosen.
     */
    public static SelfAdInfo getSplashCache(Context context) {
        String splashadList = SharedprefApi.getAdSplashList(context);
        SelfSplashAdResponse resposne;
        try {
            resposne = GsonUtil.getGson().fromJson(splashadList, SelfSplashAdResponse.class);

        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        if(resposne==null){
            return null;
        }
        SelfSplashAdConfig data = resposne.getData();
        if(data==null||data.getAdList()==null||data.getAdList().isEmpty()){
            return null;
        }

        List<SelfAdInfo> adList = data.getAdList();
        if(adList!=null){
            long timeMillis = System.currentTimeMillis();
            for (SelfAdInfo selfAdInfo : adList) {
                if(timeMillis>selfAdInfo.getEffective_start_time()&&timeMillis<selfAdInfo.getEffective_end_time()){
                    return selfAdInfo;
                }
            }
        }
        return null;

    }

    public static boolean isShowAdmob(Context context, int adType) {
        AdUnitConfig adUnitConfig = getAdUnitConfig(context, adType);
        if(adUnitConfig==null){
            return false;
        }
        // A missing config yields false; any priority other than 1, such as 0 or 2, yields true.
        return adUnitConfig.getPriority() != 1;
    }

    public static void saveAdConfig(Context context, String adUnitResponse) {
        SharedprefApi.setAdConfig(context, adUnitResponse);
        // The time is recorded after the string so that a stored config always has a timestamp at
        // least as new as itself.
        SharedprefApi.setLastConfigTime(context,System.currentTimeMillis());
    }

    public static void saveBackupListConfig(Context context, String id, String splashAdJson) {
        SharedprefApi.setBackupListConfig(context, id, splashAdJson);
    }

    /**
     * Called from the background thread started by getAdConfig, not from the main thread.
     */
    public interface ILoadCallback {

        void onLoadComplete();
    }
}
