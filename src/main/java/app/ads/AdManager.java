/*
 * Gives the app one static entry point for ads and related navigation by forwarding each call to a
 * single AdController held in a shared static field. Before a controller is installed, every
 * forwarding method returns at once and the two boolean queries report false, so callers need no
 * null checks. Several wrappers fill in fixed arguments, such as adType 0, a null callback,
 * isCancel false or isVip false. handleBannerClick sits on top of these and routes a tapped banner
 * to a web page, the VIP page, a page of type 0 or a template, chosen by its jumpType and
 * jumpPage.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.cylerix.common.browse.BrowseWebActivity;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.PublicityUseEvent;
import com.cylerix.core.api.entities.AuthorInfo;
import com.cylerix.core.api.entities.BannerEntities;
import com.cylerix.core.api.entities.TemplateEntities;

public class AdManager {
    /**
     * Public and static, so it can also be assigned directly; null means uninitialized, and
     * replacing it redirects all later calls.
     */
    public static AdController controller;

    /**
     * Installs or replaces the implementation; passing null returns to the uninitialized state
     * where calls are skipped.
     */
    public static void setController(AdController controller) {
        AdManager.controller = controller;
    }

    public static boolean isUninitialized() {
        return controller == null;
    }

    /**
     * False both when no controller is set and when the controller reports nothing loaded.
     */
    public static boolean isReady() {
        if (isUninitialized()) {
            return false;
        }
        return AdManager.controller.isLoaded();
    }

    public static void loadAd(Context context) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.loadAd(context);
    }

    public static void dismissAd(Activity context) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.dismissAd(context);
    }

    public static void preloadAd(Context context) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.preloadAd(context);
    }

    /**
     * Forwards with adType fixed at 0.
     */
    public static void showAd(Context context, int showType) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.showAd(context, showType, 0);
    }

    /**
     * Same as showAdWithCallback with no callback and adType 0.
     */
    public static void showAdSimple(Context context, int showType) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.showAdWithCallback(context, showType, null, 0);
    }

    public static void showAdWithCallback(Context context, int showType, Runnable jumpRunnable, int adType) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.showAdWithCallback(context, showType, jumpRunnable, adType);
    }

    public static void initAd(Context context) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.initAd(context);
    }

    /**
     * Maps to the controller's showPopup.
     */
    public static void showSplashAd(Activity context) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.showPopup(context);
    }

    public static void closeAd(Context context) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.closeAd(context);
    }

    public static boolean isAdAvailable(Context context) {
        if (isUninitialized()) {
            return false;
        }
        return AdManager.controller.isAdAvailable(context);
    }

    /**
     * Fixed to isCancel false; use showInterstitialWithFlag to choose it.
     */
    public static void showInterstitial(Activity context, int showType, int adType) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.showFullscreenAd(context, showType, adType, false);
    }

    public static void showInterstitialWithFlag(Activity context, int showType, int adType, boolean isCancel) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.showFullscreenAd(context, showType, adType, isCancel);
    }

    public static void openPage(Context context, int type) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.openPage(context, type);
    }

    public static void showRewardVideo(Activity context, boolean values, boolean clickModel, int type, int sourceType, boolean hideClose, int jureStatus) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.showRewardVideo(context, values, clickModel, type, sourceType, hideClose, jureStatus, false);
    }

    public static void showFragmentAd(Fragment fragment, int showType, int adType, int requestCode) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.showFragmentAd(fragment, showType, adType, requestCode);
    }

    public static void startFragmentForResult(Fragment fragment, Object value, int requestCode) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.startFragmentForResult(fragment, value, requestCode);
    }

    /**
     * Forwards to openFragmentAd, not startFragmentForResult.
     */
    public static void startFragmentWithData(Fragment fragment, Object values, int requestCode) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.openFragmentAd(fragment, values, requestCode);
    }

    public static void showAuthorPage(Activity context, AuthorInfo authorInfo) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.showAuthorPage(context, authorInfo);
    }

    public static void openTemplate(Context context, TemplateEntities.Entities entities) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.openTemplate(context, entities);
    }

    public static void openUrl(Context context, String url) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.openUrl(context, url);
    }

    public static void openVipPage(Context context, int requestCode) {
        if (isUninitialized()) {
            return;
        }
        AdManager.controller.openVipPage(context, requestCode);
    }

    /**
     * The web-page and template-URL routes start activities directly and work without a
     * controller; the VIP, page and template-object routes go through the wrappers above and do
     * nothing while uninitialized.
     */
    public static void handleBannerClick(Context context, BannerEntities.Entities entities) {
        if (entities == null || context == null) {
            return;
        }
        // The banner id is reported before any routing, so a click is counted even when jumpType
        // or jumpPage matches no branch.
        PublicityUseEvent.onEvent(String.valueOf(entities.id));
        if (entities.jumpType == 0) {// 0是跳转网页
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(entities.url));
            // startActivity from a Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK,
            // so this route works with any Context passed in.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (entities.jumpType == 1) {
            if (entities.jumpPage == 1) { // 1是跳VIP
                AgentEvent.report("subscription");
                // Request code 33 is passed through unchanged to the controller's openVipPage.
                AdManager.openVipPage(context, 33);
            } else if (entities.jumpPage == 2) {
                AdManager.openPage(context, 0);
            } else if (entities.jumpPage == 3) { // 3模板
                // A template banner without templateInfo is ignored without any further action.
                if (entities.templateInfo == null) return;
                // TextUtils.isEmpty treats null and empty alike: either opens the template through
                // the controller, while any other URL goes to the in-app browser.
                if (TextUtils.isEmpty(entities.templateInfo.jumpUrl)) {
                    AdManager.openTemplate(context, entities.templateInfo);
                } else {
                    BrowseWebActivity.startWithUrl(context, entities.templateInfo.jumpUrl);
                }
            }
        }
    }
}
