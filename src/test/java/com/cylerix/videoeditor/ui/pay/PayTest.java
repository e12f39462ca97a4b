/*
 * Opens each subscription screen that the app can show, waits for the price list to load and taps
 * pay. Each test then checks that the account still has no VIP privilege. The VIP tag on the main
 * screen picks its screen from the stored key_subscription_ui value, which one test sets to each
 * value from 1 to 6 and then resets to 0. Other tests reach the new users' guide, which opens by
 * itself after start-up, and the minutes shop, which opens from Settings.
 */
package com.cylerix.videoeditor.ui.pay;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.Walk;
import com.cylerix.videoeditor.ui.main.works.MyWorksActivity;
import com.cylerix.videoeditor.ui.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The subscription screen from the Edit tab's VIP tag: the server's prices, and a purchase that stays unpaid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class PayTest extends AppStartTest {

    @Test
    public void aPurchaseLeavesTheAccountNotVip() throws Exception {
        FragmentActivity main = startToMain();
        pastOffer(main);
        // With key_subscription_ui left at its default, the VIP tag leads to PayVipTwoActivity.
        click(main.findViewById(R.id.vipTag));
        PayVipTwoActivity pay = follow(main, PayVipTwoActivity.class);
        RecyclerView prices = pay.findViewById(R.id.mRvCommonList);
        waitFor(() -> prices.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the prices show after the screen's delay
        assertTrue(prices.isShown());
        shot(pay);
        click(pay.findViewById(R.id.tvPayGo));
        // The pay tap leaves the account without VIP privilege.
        assertFalse(CoreService.getInstance().getAccountModule().hasVipPrivilege());
    }

    /** Each screen that the stored subscription_ui setting picks (nothing in the app writes it, so it is set here). */
    @Test
    public void everySubscriptionScreenShowsThePricesAndStaysUnpaid() throws Exception {
        FragmentActivity main = startToMain();
        pastOffer(main);
        Class<?>[] screens = {PayVip1Activity.class, PayVip2Activity.class, PayVip3Activity.class, PayVip4Activity.class,
                PayVip5Activity.class, PayVip6Activity.class};
        try {
            // Each value selects screens[value - 1]; for example, value 3 expects PayVip3Activity.
            for (int ui = 1; ui <= screens.length; ui++) {
                ConfigMng.getInstance().putInt("key_subscription_ui", ui);
                // apply stores the value before the tap that reads it.
                ConfigMng.getInstance().apply();
                click(main.findViewById(R.id.vipTag));
                // asSubclass gives follow an Activity class for the screen that this value
                // expects.
                Activity pay = follow(main, screens[ui - 1].asSubclass(Activity.class));
                RecyclerView prices = pay.findViewById(R.id.mRvCommonList);
                // The adapter can still be null while the screen loads, so it is checked before
                // its count.
                waitFor(() -> prices.getAdapter() != null && prices.getAdapter().getItemCount() > 0);
                shot(pay);
                click(pay.findViewById(R.id.tvPayGo));
                assertFalse(CoreService.getInstance().getAccountModule().hasVipPrivilege());
                // Finishing the screen and idling puts the main screen back on top for the next
                // value's tap.
                pay.finish();
                idle();
            }
        } finally {
            // Resets the key to 0 even if an assertion failed, so later tests get the default
            // screen.
            ConfigMng.getInstance().putInt("key_subscription_ui", 0);
            ConfigMng.getInstance().apply();
        }
    }

    @Test
    public void theNewUsersPayGuideShowsItsPriceAndStaysUnpaid() throws Exception {
        FragmentActivity main = startToMain();
        // No tap opens the guide; it starts by itself after the main screen has run for 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        WelraRelActivity guide = follow(main, WelraRelActivity.class);
        TextView price = guide.findViewById(R.id.trialDay);
        // The trial price arrives after the screen opens, so the test waits for its text.
        waitFor(() -> price.getText().length() > 0);
        shot(guide);
        click(guide.findViewById(R.id.rlPay));
        assertFalse(CoreService.getInstance().getAccountModule().hasVipPrivilege());
    }

    @Test
    public void theMinutesShopShowsItsItemsAndRules() throws Exception {
        FragmentActivity main = startToMain();
        pastOffer(main);
        click(main.findViewById(R.id.ivGoMe));
        MyWorksActivity works = follow(main, MyWorksActivity.class);
        click(works.findViewById(R.id.iv_setting));
        SettingActivity settings = follow(works, SettingActivity.class);
        // Activities recorded so far are cleared, so the next started one is the shop that this
        // tap opens.
        shadowOf(settings.getApplication()).clearNextStartedActivities();
        // The third row of the settings screen's root group opens the minutes shop.
        click(((ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2));
        PayConsumeVipActivity consume = follow(settings, PayConsumeVipActivity.class);
        ViewPager items = consume.findViewById(R.id.viewpagerItem);
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() > 0);
        shot(consume);
        // The FAQ button opens the rules screen.
        click(consume.findViewById(R.id.ivFAQ));
        shot(follow(consume, PayConsumeRuleActivity.class));
    }
}
