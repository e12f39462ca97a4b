/*
 * Declares the ad and navigation operations that AdManager forwards to: loading, preloading and
 * showing ads, and opening author, template, URL and VIP pages from a Context, Activity or
 * Fragment. An implementation is installed through AdManager.setController, and until one is set
 * AdManager skips each forwarded call, so none of these methods run.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.cylerix.core.api.entities.AuthorInfo;
import com.cylerix.core.api.entities.TemplateEntities;

public interface AdController {

    boolean isLoaded();

    void loadAd(Context context);

    void dismissAd(Activity activity);

    void closeAd(Context context);

    boolean isAdAvailable(Context context);

    void preloadAd(Context context);

    void showAd(Context context, int showType, int adType);

    /**
     * jumpRunnable may be null: AdManager.showAdSimple passes null with adType 0.
     */
    void showAdWithCallback(Context context, int showType, Runnable jumpRunnable, int adType);

    void initAd(Context context);

    void showPopup(Activity context);

    void showFullscreenAd(Activity context, int showType, int adType, boolean isCancel);

    void openPage(Context context, int type);

    /**
     * AdManager.showRewardVideo always passes isVip as false.
     */
    void showRewardVideo(Activity context, boolean values, boolean clickModel, int type, int sourceType, boolean hideClose, int jureStatus, boolean isVip);

    void showFragmentAd(Fragment fragment, int showType, int adType, int requestCode);

    void startFragmentForResult(Fragment fragment, Object value, int requestCode);

    void openFragmentAd(Fragment fragment, Object values, int requestCode);

    void showAuthorPage(Activity context, AuthorInfo authorInfo);

    void openTemplate(Context context, TemplateEntities.Entities entities);

    void openUrl(Context context, String url);

    void openVipPage(Context context, int requestCode);
}
