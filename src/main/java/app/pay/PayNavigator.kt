/*
 * Opens the pay screens, choosing which subscription activity to launch from the integer stored
 * under key_subscription_ui in ConfigMng. Both subscription entry points share the same mapping
 * from subscriptionUi to an activity: one passes only the context, the other also forwards a
 * count. The consume counters are read from ConfigMng on every access and are 0 when the key is
 * absent.
 */
package app.pay

import android.content.Context
import com.cylerix.core.utils.ConfigMng
import com.cylerix.videoeditor.ui.pay.PayConsumeVipActivity
import com.cylerix.videoeditor.ui.pay.WelraRelActivity
import com.cylerix.videoeditor.ui.pay.PayVip1Activity
import com.cylerix.videoeditor.ui.pay.PayVip2Activity
import com.cylerix.videoeditor.ui.pay.PayVip3Activity
import com.cylerix.videoeditor.ui.pay.PayVip4Activity
import com.cylerix.videoeditor.ui.pay.PayVip5Activity
import com.cylerix.videoeditor.ui.pay.PayVip6Activity
import com.cylerix.videoeditor.ui.pay.PayVipTwoActivity

object PayNavigator {
    @JvmStatic
    val consumeTemplateNumber: Int
        get() = ConfigMng.getInstance().getInt("key_consume_template_number", 0)

    @JvmStatic
    val consumeNumber: Int
        get() = ConfigMng.getInstance().getInt("key_consume_number", 0)

    @JvmStatic
    fun openWelraRel(context: Context) {
        WelraRelActivity.start(context)
    }

    @JvmStatic
    fun openSubscriptionVip(context: Context) {
        // An unset key reads as 0, and any value outside 0 to 6 falls to else, so both open
        // PayVipTwoActivity; for example, a stored 9 opens the same screen as 0.
        when (subscriptionUi) {
            0 -> PayVipTwoActivity.start(context)
            1 -> PayVip1Activity.start(context)
            2 -> PayVip2Activity.start(context)
            3 -> PayVip3Activity.start(context)
            4 -> PayVip4Activity.start(context)
            5 -> PayVip5Activity.start(context)
            6 -> PayVip6Activity.start(context)
            else -> PayVipTwoActivity.start(context)
        }
    }

    @JvmStatic
    fun openSubscriptionVipWithCount(context: Context, number: Int) {
        // Uses the same value-to-activity mapping as openSubscriptionVip and forwards number to
        // the chosen activity.
        when (subscriptionUi) {
            0 -> PayVipTwoActivity.startWithSource(context, number)
            1 -> PayVip1Activity.startWithSource(context, number)
            2 -> PayVip2Activity.start(context, number)
            3 -> PayVip3Activity.startWithSource(context, number)
            4 -> PayVip4Activity.startWithSource(context, number)
            5 -> PayVip5Activity.startWithSource(context, number)
            6 -> PayVip6Activity.startWithSource(context, number)
            else -> PayVipTwoActivity.startWithSource(context, number)
        }
    }

    @JvmStatic
    fun openConsumeVip(context: Context, templateNumber: Int, number: Int) {
        PayConsumeVipActivity.start(context, templateNumber, number)
    }

    /**
     * Evaluated on every access, so each call to either open method uses the current stored value.
     */
    val subscriptionUi: Int
        get() = ConfigMng.getInstance().getInt("key_subscription_ui", 0)
}
