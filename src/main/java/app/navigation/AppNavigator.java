/*
 * Implements AdController by sending each callback to an app screen, a payment page or a service
 * call; no method here shows an ad itself. install registers a new instance with AdManager, so
 * these routes only take effect after install has run. Some callbacks check app state instead of
 * navigating: whether MainActivity is on ActivityStack, or whether the context is a
 * LoadingActivity.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.cylerix.core.api.entities.AuthorInfo;
import com.cylerix.core.api.entities.TemplateEntities;
import com.cylerix.function.template.TemplateDetailActivity;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.model.ISortApi;
import com.cylerix.videoeditor.service.BusinessService;
import com.cylerix.videoeditor.ui.benefits.AdTransparentProxyActivity;
import com.cylerix.videoeditor.ui.loading.LoadingActivity;
import com.cylerix.videoeditor.ui.main.MainActivity;
import com.cylerix.videoeditor.ui.main.guide.GuidePageActivity;
import com.cylerix.videoeditor.ui.main.shopping.ShoppingActivity;
import com.cylerix.videoeditor.ui.main.shopping.details.ShoppingBackgroundDetailsActivity;
import com.cylerix.videoeditor.ui.main.shopping.details.ShoppingStickerDetailsActivity;
import com.cylerix.videoeditor.ui.main.template.TemplateAuthorActivity;
import com.cylerix.videoeditor.ui.main.template.TemplateFeedBackActivity;

import app.activity.ActivityStack;
import app.ads.AdController;
import app.ads.AdManager;
import app.log.AppInitializer;
import app.pay.PayNavigator;
import app.share.SafeParser;

public class AppNavigator implements AdController {
    public static void install() {
        AdManager.setController(new AppNavigator());
    }

    @Override
    public void showAd(Context context, int i, int i2) {
        // Both ints are passed unchanged to the consume-VIP page.
        PayNavigator.openConsumeVip(context, i, i2);
    }

    @Override
    public void openFragmentAd(Fragment fragment, Object sortInfo, int requestCode) {
        // Null, or any object that is not an ISortApi, is dropped: nothing is started for
        // requestCode and the caller is not told.
        if (sortInfo != null && (sortInfo instanceof ISortApi)) {
            ShoppingStickerDetailsActivity.start(fragment, (ISortApi) sortInfo, requestCode);
        }
    }

    @Override
    public void showRewardVideo(Activity activity, boolean z, boolean z2, int i, int i2, boolean z3, int i3, boolean z4) {
        // z2 picks the third argument: true gives 0, false gives 2. i2 goes ahead of i, so with z2
        // false, i 5 and i2 9 the picker receives 2, 1, 9, 5 in that order.
        SelectMediaActivity.startAlbumWithSizeLimits(activity, true, z2 ? 0 : 2, 1, i2, i, z3, true, i3, false);
    }

    @Override
    public void showAuthorPage(Activity activity, AuthorInfo authorInfo) {
        TemplateAuthorActivity.open(activity, authorInfo);
    }

    @Override
    public boolean isLoaded() {
        // True only while an instance of MainActivity is tracked by ActivityStack.
        return ActivityStack.getInstance().hasActivity(MainActivity.class);
    }

    @Override
    public boolean isAdAvailable(Context context) {
        // True only for a LoadingActivity or a subclass of it; any other context, including null,
        // gives false.
        return context instanceof LoadingActivity;
    }

    public static boolean isAvailable(Context context, int i) {
        // Static and not part of AdController; it returns false for every input.
        return false;
    }

    @Override
    public void preloadAd(Context context) {
        AdTransparentProxyActivity.start(context);
    }

    @Override
    public void initAd(Context context) {
        BusinessService.startHeartService(context);
    }

    @Override
    public void loadAd(Context context) {
    }

    @Override
    public void showPopup(Activity activity) {
        MainActivity.restartApp(activity);
    }

    @Override
    public void showFullscreenAd(Activity activity, int tabIndex, int tabItemIndex, boolean fromEdit) {
        MainActivity.launchWithTabItem(activity, tabIndex, tabItemIndex, fromEdit);
    }

    @Override
    public void showFragmentAd(Fragment fragment, int tab, int paySource, int requestCode) {
        ShoppingActivity.launch(fragment, tab, paySource, requestCode);
    }

    @Override
    public void showAdWithCallback(Context context, int showType, Runnable runnable, int requestCode) {
        // With no runnable the guide opens through launchSecondary. With a runnable, context is
        // cast to Activity, so it must be an Activity or a ClassCastException is thrown.
        if (runnable == null) {
            GuidePageActivity.launchSecondary(context, showType);
        } else {
            GuidePageActivity.launchIfNeeded((Activity) context, showType, runnable, requestCode);
        }
    }

    @Override
    public void openTemplate(Context context, TemplateEntities.Entities entities) {
        TemplateDetailActivity.startWithEntities(context, entities);
    }

    @Override
    public void openVipPage(Context context, int i) {
        PayNavigator.openSubscriptionVipWithCount(context, i);
    }

    @Override
    public void openPage(Context context, int tabIndex) {
        MainActivity.launchWithTab(context, tabIndex);
    }

    @Override
    public void closeAd(Context context) {
        AppInitializer.initSdk(context.getApplicationContext());
    }

    @Override
    public void dismissAd(Activity activity) {
        // The activity argument is not used; every tracked activity other than MainActivity is
        // finished, whichever screen made the call.
        ActivityStack.getInstance().finishAllActivitiesExcept(MainActivity.class);
    }

    @Override
    public void startFragmentForResult(Fragment fragment, Object sortInfo, int requestCode) {
        // Same guard as openFragmentAd, but this opens the background details screen.
        if (sortInfo != null && (sortInfo instanceof ISortApi)) {
            ShoppingBackgroundDetailsActivity.launchWithSortInfo(fragment, (ISortApi) sortInfo, requestCode);
        }
    }

    @Override
    public void openUrl(Context context, String url) {
        // url is converted to an int by SafeParser and passed on. It is not opened as a URL.
        TemplateFeedBackActivity.start(context, SafeParser.toInt(url));
    }
}
