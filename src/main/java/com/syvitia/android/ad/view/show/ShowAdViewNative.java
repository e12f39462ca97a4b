/*
 * Loads one or more Google Mobile Ads unified native ads through an AdLoader, or a self-served
 * native ad, and renders the loaded one into a caller's container through AdNative or
 * AdSelfNative. loadNativeAd stores size, count and options before calling the inherited loadAd;
 * loadThirdAd builds the request from them. The first delivered ad becomes unifiedNativeAd and
 * later ones queue as backups with their own UUIDs, which checkNext promotes one at a time. Every
 * showNativeAd overload ends in one private method returning an IDestroyable, and destroy holds
 * back the base release while backups remain.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.syvitia.android.ad.IDestroyable;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.statistics.AgentApi;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.AdNative;
import com.syvitia.android.ad.view.AdSelfNative;
import com.syvitia.android.ad.view.nativetemplates.NativeTemplateStyle;

import java.util.LinkedList;
import java.util.UUID;

import app.editor.ads.res.AdIds;
import app.editor.ads.res.AdLayouts;

public class ShowAdViewNative extends ShowAdView {

    /**
     * A size of 1 also makes loadThirdAd request the native banner format when Facebook ads are
     * enabled.
     */
    public static final int TYPE_SMALL = 1;
    public static final int TYPE_MEDIUM = 2;
    private static final String TAG = "ShowAdViewNative";
    /**
     * Kept as parallel queues with one UUID per backup ad, always added and polled together so
     * each ad stays paired with its UUID.
     */
    private final LinkedList<UnifiedNativeAd> backupNativeAds = new LinkedList<>();
    private final LinkedList<UUID> backupUUIDs = new LinkedList<>();
    public UnifiedNativeAd unifiedNativeAd;
    private NativeAdOptions options;
    /**
     * Stays 0 until loadNativeAd sets it; read by loadThirdAd and showSelfAdActivity.
     */
    private int size = 0;
    /**
     * Default -1 means a single ad; only values above 1 request several.
     */
    private int count = -1;

    public ShowAdViewNative(Context context, int type, AdChannel adChannel, IGoogleAdmob mAdCallback) throws AdInitException {
        super(context, type, adChannel, mAdCallback, 3);
    }

    public ShowAdViewNative(Context context, int type, IGoogleAdmob mAdCallback) throws AdInitException {
        super(context, type, mAdCallback, 3);
    }

    private void onNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        Log.d(TAG, "NativeAd loaded");
        // The first ad becomes current and later ones are queued; with count 3, one ad is current
        // and up to two wait as backups.
        if (this.unifiedNativeAd == null) {
            this.unifiedNativeAd = unifiedNativeAd;
        } else {
            backupNativeAds.add(unifiedNativeAd);
            backupUUIDs.add(UUID.randomUUID());
        }
        // The lambda captures this particular ad, so each ad's revenue is reported with its own
        // response info.
        if (unifiedNativeAd != null)
            unifiedNativeAd.setOnPaidEventListener(value -> onNativePaidEvent(unifiedNativeAd, value));
        // Runs for each delivered ad, so a multi-ad load can signal success more than once.
        notifyAndReportLoadSuccess();
    }

    private void onNativePaidEvent(UnifiedNativeAd unifiedNativeAd, AdValue value) {
        reportPaidEvent(value, unifiedNativeAd.getResponseInfo());
    }

    /**
     * Moves the next backup ad and its UUID into the current slot and returns true; with no
     * backups it returns false and leaves the current ad as it is.
     */
    public boolean checkNext() {
        if (backupNativeAds.size() > 0) {
            unifiedNativeAd = backupNativeAds.poll();
            uuid = backupUUIDs.poll();
            return true;
        }
        return false;
    }

    private void destroyNativeAd(AdNative adNative, UnifiedNativeAd shownAd) {
        try {
            // The current slot is cleared only if it still holds the shown ad, so a backup already
            // promoted by checkNext is kept.
            if (unifiedNativeAd == shownAd) {
                unifiedNativeAd = null;
            }
            // Exceptions from any of the three releases are printed and swallowed so the returned
            // IDestroyable never throws.
            destroy();
            adNative.destroy();
            shownAd.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        // The base release is skipped while backup ads remain, so the loader stays usable for
        // checkNext.
        if (backupNativeAds.size() == 0) {
            super.destroy();
        }
    }

    public void loadNativeAd() throws AdInitException {
        // Defaults to the small size, default options and a single ad.
        loadNativeAd(TYPE_SMALL, null);
    }

    public void loadNativeAd(int size, NativeAdOptions options) throws AdInitException {
        // A count of -1 makes loadThirdAd request a single ad.
        loadNativeAd(size, -1, options);
    }

    public void loadNativeAd(int size, int count, NativeAdOptions options) throws AdInitException {
        // Stored before loadAd because loadThirdAd and the self-served show path read these fields
        // later.
        this.size = size;
        this.options = options;
        this.count = count;
        loadAd();
    }

    @Override
    public void loadThirdAd() {
        if (options == null) {
            // Built once and kept, so later loads reuse the same default options.
            options = new NativeAdOptions.Builder().build();
        }
        AdLoader adLoader = new AdLoader.Builder(context, getCurrentADSrcID())
                .forUnifiedNativeAd(this::onNativeAdLoaded)
                .withAdListener(new AdListener() {
                    // Set by onAdClicked so onAdOpened does not report the same click a second
                    // time.
                    public boolean isClick;

                    @Override
                    public void onAdClicked() {
                        isClick = true;
                        notifyAndReportAdClick();
                    }

                    @Override
                    public void onAdClosed() {
                        isClick = false;
                        notifyAdClose();
                        AgentApi.adClose(context, unitid, AgentApi.GOOGLESOURCE, null);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e(TAG, "NativeAd onAdFailedToLoad errorCode = " + errorCode);
                        loadAdFail(errorCode);
                    }

                    @Override
                    public void onAdImpression() {
                        // An impression starts a fresh showing, so the click flag is cleared.
                        isClick = false;
                        notifyAdShow();
                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdOpened() {
                        if (!isClick) notifyAndReportAdClick();
                        isClick = false;
                        // The caller's callback also learns of the open, when one was given.
                        if (iAdCallback != null)
                            iAdCallback.onNativeAdOpen(unitid);
                    }

                })
                .withNativeAdOptions(options).build();
        AdRequest.Builder builder = getAdRequestBuilder(context);
        // Only for size 1 with Facebook enabled are the native banner extras added to the request.
        if (IGGAds.enableFacebookAd && this.size == 1) {
            Bundle extras = new FacebookExtras()
                    .setNativeBanner(true)
                    .build();
            builder.addNetworkExtrasBundle(FacebookAdapter.class, extras);
        }
        AdRequest request = builder.build();
        // A count of 2 or more asks the loader for that many ads in one call; 1, 0 or -1 request a
        // single ad.
        if (count > 1) {
            adLoader.loadAds(request, count);
        } else {
            adLoader.loadAd(request);
        }
        reportThridAdReq();
    }

    @Nullable
    public IDestroyable showNativeAd(ViewGroup container, int size, int colorPrimaryId, int textColorPrimaryId) {
        return showNativeAd(container, size, colorPrimaryId, textColorPrimaryId, null);
    }

    @Nullable
    public IDestroyable showNativeAd(ViewGroup container, int size, int colorPrimaryId, int textColorPrimaryId, AdNative.ICallback callback) {
        return showNativeAd(container, size, colorPrimaryId, textColorPrimaryId, null, null, callback);
    }

    @Nullable
    public IDestroyable showNativeAd(ViewGroup container, int size, int colorPrimaryId, int textColorPrimaryId, NativeTemplateStyle templateStyle, String app_ad_position, AdNative.ICallback callback) {
        // Uses the default native and self-served templates with self ad type 0.
        return showNativeAd(container, size, colorPrimaryId, textColorPrimaryId, templateStyle, AdLayouts.nativeAdTemplate, AdLayouts.selfNativeAdTemplate, 0, app_ad_position, callback);
    }

    @Nullable
    public IDestroyable showNativeAdCustomTemplateView(ViewGroup container, int size, @LayoutRes int layout, @LayoutRes int selfLayout, int selfAdType, String app_ad_position) {
        return showNativeAdCustomTemplateView(container, size, layout, selfLayout, selfAdType, app_ad_position, null);
    }

    @Nullable
    public IDestroyable showNativeAdCustomTemplateView(ViewGroup container, int size, @LayoutRes int layout, @LayoutRes int selfLayout, int selfAdType, String app_ad_position, AdNative.ICallback callback) {
        // Colour ids are 0 and no template style is given, so the layouts passed in drive the
        // look.
        return showNativeAd(container, size, 0, 0, null, layout, selfLayout, selfAdType, app_ad_position, callback);
    }

    @Nullable
    public IDestroyable showNativeAdCustomStyle(ViewGroup container, int size, NativeTemplateStyle templateStyle, String app_ad_position) {
        return showNativeAdCustomStyle(container, size, templateStyle, app_ad_position, null);
    }

    @Nullable
    public IDestroyable showNativeAdCustomStyle(ViewGroup container, int size, NativeTemplateStyle templateStyle, String app_ad_position, AdNative.ICallback callback) {
        // Colour ids are 0, so the template style and the default templates set the look.
        return showNativeAd(container, size, 0, 0, templateStyle, app_ad_position, callback);
    }

    @Nullable
    private IDestroyable showNativeAd(ViewGroup container, int size, int colorPrimaryId, int textColorPrimaryId, NativeTemplateStyle templateStyle, @LayoutRes int layout, @LayoutRes int selfLayout, int selfAdType, String app_ad_position, AdNative.ICallback callback) {
        // For channel 2, null is returned unless there is a current ad and a container with a
        // context.
        if (getLoadedChannel() == 2) {
            if (unifiedNativeAd != null && container != null && container.getContext() != null) {
                AdNative adNative = new AdNative(size, container, unifiedNativeAd, getEventHandler());
                adNative.setAdChannel(adChannel);
                adNative.setColorPrimaryId(colorPrimaryId);
                adNative.setTextColorPrimaryId(textColorPrimaryId);
                adNative.setNativeTemplateStyle(templateStyle);
                adNative.showNative(layout, selfAdType, uuid, unitid, getCurrentADSrcID(), app_ad_position, callback);
                // The ad is captured at show time, so the returned destroyer releases this ad even
                // if checkNext later replaces unifiedNativeAd.
                UnifiedNativeAd shownAd = unifiedNativeAd;
                return () -> destroyNativeAd(adNative, shownAd);
            }
            return null;
        } else {
            if (null != selfAdInfo) {
                // The self-served view is built on the container's context.
                AdSelfNative native_ad = new AdSelfNative(container.getContext(), selfAdInfo, uuid, iAdCallback);
                native_ad.app_ad_position = app_ad_position;
                native_ad.adChannel = adChannel;
                native_ad.setAdSize(size);
                native_ad.setColorPrimaryId(colorPrimaryId);
                native_ad.setTextColorPrimaryId(textColorPrimaryId);
                native_ad.setNativeTemplateStyle(templateStyle);
                native_ad.setParentLayout(container);
                native_ad.showSelfNativeAd(unitid, selfLayout, selfAdType);
                notifyAdShow();
            }
            // Returned even when no self ad was shown, so this branch never returns null.
            return this::releaseSelfAd;
        }
    }

    /**
     * Runs destroy, then drops selfAdInfo; exceptions are printed and swallowed.
     */
    private void releaseSelfAd() {
        try {
            destroy();
            if (null != selfAdInfo) {
                selfAdInfo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public AdSelfNative showSelfAdActivity(Activity activity) {
        // Returns null when no self ad is loaded or no activity is given.
        if (null != selfAdInfo && activity != null) {
            AdSelfNative native_ad = new AdSelfNative(activity, selfAdInfo, uuid, iAdCallback);
            native_ad.app_ad_position = app_ad_position;
            native_ad.adChannel = adChannel;
            // Uses the size stored by loadNativeAd.
            native_ad.setAdSize(size);
            // The parent is the activity view with id AdIds.adContainer; the cast requires it to
            // be a ViewGroup.
            native_ad.setParentLayout((ViewGroup) activity.findViewById(AdIds.adContainer));
            native_ad.showSelfNativeAd(unitid);
            notifyAdShow();
            return native_ad;
        }
        return null;
    }
}
