/*
 * Builds ad statistics reports and dispatches them off the calling thread. Each event method fills
 * a ReportParam with unit id, source, event name, uuid and ad item, then calls sendAdReport. On a
 * worker thread, sendAdReport resolves the unit config and header parameters, copies everything
 * into an AdBodyParam and passes a TagAdEvent to ADIGGAgent's onEvent. Methods that pick the
 * source themselves use Contrl.isShowAdmob: GOOGLESOURCE when true, otherwise SELFSOURCE.
 */
package com.syvitia.android.ad.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.TagAdEvent;
import com.syvitia.android.ad.model.AdBodyParam;
import com.syvitia.android.ad.model.AdHeadParam;
import com.syvitia.android.ad.model.AdPaid;
import com.syvitia.android.ad.model.AdUnitConfig;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.statistics.model.ReportParam;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AgentApi {

    private static final String TAG = "AgentApi";
    /**
     * These values are sent as the report's source field.
     */
    public static String SELFSOURCE = "0";
    public static String GOOGLESOURCE = "1";

    /**
     * 广告相关上报
     */
    public static String ADREQ = "adReq";
    public static String ADFILL = "adFill";
    public static String ADREQNOCACHE = "adReqNoCache";
    public static String ADSHOW = "adShow";
    public static String ADCLICK = "adClick";
    public static String ADCLOSE = "adClose";
    public static String ADREQNOMATCH = "adReqNoMatch";
    public static String ADREQERROR = "adReqError";
    public static String ADREQERRCODE = "adReqErrCode";
    public static String ONPAIDEVENT = "onPaidEvent";
    public static String ADPAGEREQ = "adPageReq";
    public static String ADINTERRUPTREQ = "adInterruptReq";
    public static String ADINITIALIZEFAILED = "adInitializeFailed";

    public static String EXCITATIONEVENT = "excitationEvent";
    public static String ADQUERY = "adQuery";

    /**
     * There are two worker threads, so reports may reach onEvent in a different order from the
     * calls.
     */
    private static final ExecutorService ReportExecutor = Executors.newFixedThreadPool(2);

    /**
     * Same as the three-argument overload with a null uuid.
     */
    public static void adActivityStartReport(Context context, int unitId) {
        adActivityStartReport(context, unitId, null);
    }

    public static void adClick(Context context, int unitId, String source, SelfAdInfo item, UUID uuid) {
        ReportParam param = new ReportParam();
        param.unitId = unitId;
        param.source = source;
        param.event = ADCLICK;
        param.uuid = uuid;
        param.item = item;
        param.update(true);

        sendAdReport(context, param);
    }

    public static void adClose(Context context, int unitId, String source, SelfAdInfo item) {
    }

    public static void adFill(Context context, int unitId, String source, SelfAdInfo item, UUID uuid) {
        ReportParam param = new ReportParam();
        param.unitId = unitId;
        param.source = source;
        param.event = ADFILL;
        param.uuid = uuid;
        param.item = item;
        param.update(true);

        sendAdReport(context, param);
    }

    /**
     * Reports ADINITIALIZEFAILED with the given error code string and calls update(false), unlike
     * the success-side events, which call update(true).
     */
    public static void adInitError(Context context, SelfAdInfo item, int unitId, String code, String source, UUID uuid) {
        ReportParam param = new ReportParam();
        param.unitId = unitId;
        param.source = source;
        param.event = ADINITIALIZEFAILED;
        param.uuid = uuid;
        param.item = item;
        param.errorCode = code;
        param.update(false);

        sendAdReport(context, param);
    }

    public static void adInterruptReq(Context context, int unitId) {
        adInterruptReq(context, unitId, null);
    }

    public static void adNoMatch(Context context, int unitId, String source, SelfAdInfo item, UUID uuid) {
        ReportParam param = new ReportParam();
        param.unitId = unitId;
        param.source = source;
        param.event = ADREQNOMATCH;
        param.uuid = uuid;
        param.item = item;
        param.update(false);

        sendAdReport(context, param);
    }

    public static void adPaidEvent(Context context, int unitId, String source, SelfAdInfo item, UUID uuid, AdPaid adPaid) {
        ReportParam param = new ReportParam();
        param.unitId = unitId;
        param.source = source;
        param.event = ONPAIDEVENT;
        param.uuid = uuid;
        param.item = item;
        param.adPaid = adPaid;
        param.update(true);

        sendAdReport(context, param);
    }

    public static void adReq(Context context, int unitId, String source, SelfAdInfo item, UUID uuid) {
        ReportParam param = new ReportParam();
        param.unitId = unitId;
        param.source = source;
        param.event = ADREQ;
        param.uuid = uuid;
        param.item = item;
        param.update(true);

        sendAdReport(context, param);
    }

    public static void adReqError(Context context, SelfAdInfo item, int unitId, String code, String source, UUID uuid) {
        ReportParam param = new ReportParam();
        param.unitId = unitId;
        param.source = source;
        param.event = ADREQERROR;
        param.uuid = uuid;
        param.item = item;
        param.errorCode = code;
        param.update(false);

        sendAdReport(context, param);
    }

    /**
     * Unlike adReqError, this takes an int code, converts it with String.valueOf, and reports it
     * under ADREQERRCODE instead of ADREQERROR.
     */
    public static void adReqSelfError(Context context, int unitId, String source, SelfAdInfo item, int code, UUID uuid) {
        ReportParam param = new ReportParam();
        param.unitId = unitId;
        param.source = source;
        param.event = ADREQERRCODE;
        param.uuid = uuid;
        param.item = item;
        param.errorCode = String.valueOf(code);
        param.update(false);

        sendAdReport(context, param);
    }

    public static void adShow(Context context, int unitId, String source, long showLen, SelfAdInfo item, UUID uuid) {
        ReportParam param = new ReportParam();
        param.unitId = unitId;
        param.source = source;
        param.event = ADSHOW;
        param.uuid = uuid;
        param.showLen = showLen;
        param.item = item;
        param.update(true);

        sendAdReport(context, param);
    }

    /**
     * Reports ADREQNOCACHE only while AdUtils says the unit's ad is still loading, and otherwise
     * sends nothing. No item or uuid is attached and update is not called.
     */
    public static void adShowReport(Context context, int unitId) {
        AdUtils adUtils = AdUtils.getInstance();
        if (adUtils.isAdLoading(unitId)) {
            String source = Contrl.isShowAdmob(context, unitId) ? GOOGLESOURCE : SELFSOURCE;

            ReportParam param = new ReportParam();
            param.unitId = unitId;
            param.source = source;
            param.event = ADREQNOCACHE;
            param.uuid = null;
            param.item = null;

            sendAdReport(context, param);
        }
    }

    public static void adActivityStartReport(Context context, int unitId, UUID uuid) {
        String source = Contrl.isShowAdmob(context, unitId) ? GOOGLESOURCE : SELFSOURCE;

        ReportParam param = new ReportParam();
        param.unitId = unitId;
        param.source = source;
        param.event = ADPAGEREQ;
        param.uuid = uuid;
        param.item = null;

        sendAdReport(context, param);
    }

    public static void adInterruptReq(Context context, int unitId, UUID uuid) {
        String source = Contrl.isShowAdmob(context, unitId) ? GOOGLESOURCE : SELFSOURCE;

        ReportParam param = new ReportParam();
        param.unitId = unitId;
        param.source = source;
        param.event = ADINTERRUPTREQ;
        param.uuid = uuid;
        param.item = null;

        sendAdReport(context, param);
    }

    /**
     * When item is null, sendAdReport uses gUnitId as the ad id. isFinish is copied into the body
     * as is.
     */
    public static void excitationEvent(Context context, SelfAdInfo item, UUID uuid, int unitId, String source, String gUnitId, int isFinish) {
        ReportParam param = new ReportParam();
        param.unitId = unitId;
        param.source = source;
        param.event = EXCITATIONEVENT;
        param.uuid = uuid;
        param.item = item;
        param.gUnitId = gUnitId; // google online unitid
        param.isFinish = isFinish;
        param.update(true);

        sendAdReport(context, param);
    }

    /**
     * Returns at once for a null context or param, and all other work runs on ReportExecutor. A
     * report is silently dropped when no header param exists, or when the unit has no config, the
     * splash cache does not match the unit, and the event is not ADREQ.
     */
    public static void sendAdReport(final Context context, final ReportParam param) {
        if (context == null || param == null) {
            return;
        }

        Runnable runnable = () -> {
            AdHeadParam adHeadParam = IGGAds.getIGGAds().getAdHeadParam();
            if (adHeadParam == null) {
                return;
            }

            AdUnitConfig unitConfig = Contrl.getAdUnitConfig(context, param.unitId);
            if (unitConfig == null) {
                // The splash cache stands in for a missing unit config only when its unit id
                // equals the report's.
                SelfAdInfo splashCache = Contrl.getSplashCache(context);
                if (splashCache != null && splashCache.getUnitId() == param.unitId) {
                    unitConfig = new AdUnitConfig();
                    unitConfig.setType(splashCache.getType());
                    unitConfig.setName(splashCache.getName());
                    unitConfig.setAppFeature(splashCache.getAd_feature());
                } else if (!ADREQ.equals(param.event)) {
                    return;
                }
            }
            AdBodyParam bodyParam = new AdBodyParam();
            bodyParam.event = param.event;
            // Without an item, the ad name stays "", the feature stays null and the ad id comes
            // from gUnitId.
            String ad_id = "", ad_feature = null, ad_name = "";
            if (param.item != null) {
                ad_id = param.item.getPoster_id();
                ad_feature = param.item.getAd_feature();
                ad_name = param.item.getName();
            } else {
                ad_id = param.gUnitId;
            }
            bodyParam.setAdId(ad_id);
            bodyParam.setAd_app_id(adHeadParam.getAd_app_id());
            if (unitConfig != null) {
                bodyParam.setAd_type(unitConfig.getType());
                bodyParam.setPos_name(unitConfig.getName());
                bodyParam.setApp_feature(unitConfig.getApp_feature());
            }
            bodyParam.setAdName(ad_name);
            bodyParam.setAd_feature(ad_feature);
            bodyParam.setSource(param.source);
            bodyParam.setAdUnitid(param.unitId);

            // 设置新的广告位置
            if (!TextUtils.isEmpty(param.appAdPos)) {
                bodyParam.setApp_ad_position(param.appAdPos);
            }

            // 设置游戏广告位
            if (!TextUtils.isEmpty(param.game_id)) {
                bodyParam.setGame_id(param.game_id);
                // The game ad position reuses the ad_id chosen above, so it is the poster id when
                // an item exists and gUnitId otherwise.
                bodyParam.setGame_ad_position(ad_id);
                bodyParam.setGame_cp_ad_position(param.game_cp_ad_position);
            }

            // 设置视频播放时长
            bodyParam.setShow_length(param.showLen);
            if (param.uuid != null) {
                bodyParam.setUuid(param.uuid.toString());
            }
            if (null != param.adPaid) {
                AdPaid adPaid = param.adPaid;
                bodyParam.setPaid_value(adPaid.getPaid_value());
                bodyParam.setCurrency(adPaid.getCurrency());
                bodyParam.setPrecision(adPaid.getPrecision());
                bodyParam.setAd_network(adPaid.getAd_network());
            }
            // The timestamp is taken when the worker runs, not when the report method was called.
            bodyParam.setTimestamp(System.currentTimeMillis());
            bodyParam.setCode(param.errorCode);
            bodyParam.setIs_finish(param.isFinish);
            if (null != param.item) {
                bodyParam.setOnline_time(param.item.getOnline_time());
                bodyParam.setCategory(param.item.getCategory());
            }
            bodyParam.extParam = param.extParam;

            TagAdEvent adEvent = new TagAdEvent();
            adEvent.setAdBodyParam(bodyParam);
            adEvent.setEventChannel(param.eventChannel);

            ADIGGAgent.getIGGAgent().onEvent(adEvent);
        };
        try {
            // If submission throws, the report is lost; the error is printed and a garbage
            // collection is requested.
            ReportExecutor.submit(runnable);
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                System.gc();
            } catch (Throwable ex) {
                e.printStackTrace();
            }
        }
    }
}
