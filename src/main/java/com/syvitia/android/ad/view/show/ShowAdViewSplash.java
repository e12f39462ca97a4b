/*
 * Shows a splash ad from the self-served ad in selfAdInfo; loadThirdAd does nothing here. Unlike
 * the other show views, the caller supplies the UUID. showAdActivity launches AdActivity, while
 * showSelfAdActivity builds an AdSelfSplash in the given activity; both report the show before
 * displaying and return false or null when selfAdInfo is absent.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;

import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.view.AdSelfSplash;

import java.util.UUID;

/**
 * 启动页广告
 */
public class ShowAdViewSplash extends ShowAdView {

    public ShowAdViewSplash(Context context, int _app_ad_position, UUID uuid,
            IGoogleAdmob iAdCallback) {
        // Passes the caller's uuid and type 5 up; this constructor declares no AdInitException.
        super(context, _app_ad_position, uuid, 5, iAdCallback);
    }

    @Override
    public void destroy() {
        super.destroy();
        if(selfAdInfo != null) {
            selfAdInfo = null;
        }
    }

    @Override
    public void loadHandleSelf(SelfAdInfo selfAdInfo) {
        super.loadHandleSelf(selfAdInfo);
    }

    @Override
    public void loadThirdAd() {
    }

    /**
     * 在指定的activity 上下文环境中展示自有广告
     */
    public boolean showAdActivity() {
        if(selfAdInfo != null) {
            notifyAdShow();
            AdActivity.startAdActivity(context, unitid, app_ad_position, selfAdInfo);
            return true;
        }
        return false;
    }

    @Override
    public AdSelfSplash showSelfAdActivity(Activity activity) {
        if(selfAdInfo != null) {
            AdSelfSplash adSelfSplash = new AdSelfSplash(activity, selfAdInfo, uuid, iAdCallback);
            adSelfSplash.app_ad_position = app_ad_position;
            adSelfSplash.adChannel = adChannel;
            // Position, channel and unitid are copied before initAdSelfSplash.
            adSelfSplash.unitid = unitid;
            adSelfSplash.initAdSelfSplash(unitid, activity);
            notifyAdShow();
            return adSelfSplash;
        }
        return null;
    }
}
