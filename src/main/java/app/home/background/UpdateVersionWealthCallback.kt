/*
 * Applies the user wealth returned by the version wealth update. On code 0 with a wealth object,
 * it logs the sound text count, posts a VipChangeNotifyBean on the default EventBus, and passes
 * the VIP and count fields to the account module. Whatever the result, it then sets
 * key_speech_is_update_over_all, which stops HomeBackgroundPresenter.onStop from sending the
 * request again.
 */
package app.home.background

import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.core.module.recycler.IApiRecycler
import com.cylerix.core.api.entities.UserWealthRs
import com.cylerix.core.event.bean.VipChangeNotifyBean
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import app.editor.log.UiLogger
import org.greenrobot.eventbus.EventBus

class UpdateVersionWealthCallback(recycler: IApiRecycler?) :
    ApiCallback<UserWealthRs?>(recycler) {
    public override fun onResult(code: Int, userWealthRs: UserWealthRs?) {
        if (code == 0 && userWealthRs != null && userWealthRs.userWealth != null) {
            val userWealth = userWealthRs.userWealth
            UiLogger.logLink("################# updateVersionWealth rs:" + (userWealthRs?.userWealth)?.soundTextCount)
            // The event is posted before updateVipInfo stores the new values.
            EventBus.getDefault().post(VipChangeNotifyBean())
            CoreService.getInstance().accountModule.updateVipInfo(
                userWealth!!.isVip,
                userWealth.vipExpireTime,
                userWealth.vipLeftSecond,
                userWealth.subscriptionStatus,
                userWealth.soundTextCount,
                userWealth.templateCount,
                userWealth.isLowVip,
                userWealth.lowVipExpireTime,
                userWealth.lowVipLeftSecond
            )
        }
        ConfigMng.getInstance().putBoolean("key_speech_is_update_over_all", true)
        ConfigMng.getInstance().commit()
    }
}
