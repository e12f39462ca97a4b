/*
 * Runs the pay screen: it builds a fixed banner list from resources and sends three requests
 * through CoreService's pay module, passing the outcomes to the view. Wealth and purchase
 * responses both go to accountModule.updateVipInfo before the view is called, so the view sees
 * refreshed VIP state. Each request first checks CoreUtils.getNetworkType and stops when it is 0.
 * Only loadPayItems reports that case to the view, with an empty list.
 */
package app.pay.presenter

import android.text.TextUtils
import app.pay.contract.PayContract
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.R
import com.cylerix.common.pay.model.PaySubBannerItem
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler
import com.cylerix.core.api.entities.ConfigEntities
import com.cylerix.core.api.entities.PayItemRs
import com.cylerix.core.api.entities.UserWealthRs
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.event.bean.VipChangeNotifyBean
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService

open class PayPresenter(open val view: PayContract.PayView) : DisposableLifecycleDelegate(), PayContract {

    /**
     * Builds a new list on every call from appContext resources. The thirteen entries keep their
     * add order, and item10 is added before item9, so the variable numbers do not match list
     * positions.
     */
    override fun getBannerItems(): ArrayList<PaySubBannerItem> {
        val list = ArrayList<PaySubBannerItem>()
        val context = appContext
        val item1 = PaySubBannerItem()
        item1.showIcon = R.drawable.ic_picture1
        item1.showName = context.resources.getString(R.string.index_txt_sticker2)
        val item2 = PaySubBannerItem()
        item2.showIcon = R.drawable.ic_picture2
        item2.showName = context.resources.getString(R.string.index_txt_effect)
        val item3 = PaySubBannerItem()
        item3.showIcon = R.drawable.ic_picture3
        item3.showName = context.resources.getString(R.string.index_txt_template1)
        val item4 = PaySubBannerItem()
        item4.showIcon = R.drawable.ic_picture4
        item4.showName = context.resources.getString(R.string.vip_txt_vip2)
        val item5 = PaySubBannerItem()
        item5.showIcon = R.drawable.ic_picture5
        item5.showName = context.resources.getString(R.string.vip_txt_vip3)
        val item6 = PaySubBannerItem()
        item6.showIcon = R.drawable.ic_picture6
        item6.showName = context.resources.getString(R.string.vip_txt_vip6)
        val item7 = PaySubBannerItem()
        item7.showIcon = R.drawable.ic_picture7
        item7.showName = context.resources.getString(R.string.vip_txt_vip4)
        val item9 = PaySubBannerItem()
        item9.showIcon = R.drawable.ic_vip_ai_quick_cut
        item9.showName = context.resources.getString(R.string.index_txt_autoedit1)
        val item10 = PaySubBannerItem()
        item10.showIcon = R.drawable.ic_picture8
        item10.showName = context.resources.getString(R.string.index_txt_extract)
        val item11 = PaySubBannerItem()
        item11.showIcon = R.drawable.ic_picture13
        item11.showName = context.resources.getString(R.string.background_txt_custom)
        val item12 = PaySubBannerItem()
        item12.showIcon = R.drawable.ic_picture10
        item12.showName = context.resources.getString(R.string.index_txt_watermark1)
        val item13 = PaySubBannerItem()
        item13.showIcon = R.drawable.ic_picture11
        item13.showName = context.resources.getString(R.string.index_txt_watermark2)
        val item14 = PaySubBannerItem()
        item14.showIcon = R.drawable.ic_picture12
        item14.showName = context.resources.getString(R.string.mosaic_txt_mosaic)
        list.add(item1)
        list.add(item2)
        list.add(item3)
        list.add(item4)
        list.add(item5)
        list.add(item6)
        list.add(item7)
        list.add(item10)
        list.add(item9)
        list.add(item12)
        list.add(item13)
        list.add(item11)
        list.add(item14)
        return list
    }

    /**
     * Offline, or when the request returns a nonzero code, the view gets nothing. On code 0,
     * onWealthLoaded is always called. If the response or its userWealth is null, the stored VIP
     * info is left unchanged.
     */
    override fun loadUserWealth() {
        if (CoreUtils.getNetworkType(appContext) == 0) {
            return
        }
        CoreService.getInstance().payModule.fetchUserWealth(object : ApiCallback<UserWealthRs>(DefaultApiRecycler()) {
            override fun onResult(code: Int, rs: UserWealthRs?) {
                if (code != 0) {
                    return
                }
                val wealthInfo = rs?.userWealth
                wealthInfo?.run {
                    CoreService.getInstance().accountModule.updateVipInfo(isVip, vipExpireTime,
                            vipLeftSecond, subscriptionStatus, soundTextCount, templateCount, isLowVip, lowVipExpireTime, lowVipLeftSecond)
                }
                view.onWealthLoaded()
            }
        })
    }

    override fun loadPayItems() {
        if (CoreUtils.getNetworkType(appContext) == 0) {
            view.showPayItems(emptyList())
            return
        }
        // There are four outcomes. A nonzero code shows nothing, a null response shows an empty
        // list, and a null payItemList shows nothing. Otherwise every item is updated in place and
        // that same list is shown.
        CoreService.getInstance().payModule.fetchPayItems(1, object : ApiCallback<PayItemRs>(DefaultApiRecycler()) {
            override fun onResult(code: Int, rs: PayItemRs?) {
                if (code != 0) {
                    return
                }
                if (rs == null) {
                    view.showPayItems(emptyList())
                    return
                }
                val items = rs.payItemList
                items?.let {
                    for (item in items) {
                        // A non-empty firstPrice wins. With firstPrice "4.99" and afterPrice
                        // "9.99", price becomes "4.99". If firstPrice is empty or null, price
                        // becomes "9.99".
                        if (!TextUtils.isEmpty(item.firstPrice)) {
                            item.price = item.firstPrice
                        } else {
                            item.price = item.afterPrice
                        }
                        item.serverTime = rs.serverTime
                    }
                    view.showPayItems(it)
                }
            }
        })
    }

    /**
     * Reads the config from ConfigService on each call; nothing is cached here.
     */
    override fun getConfigEntities(): ConfigEntities {
        return ConfigService.getInstance().toolsModule.config
    }

    /**
     * Offline, this returns without any onPayResult, so the view gets no result for the attempt.
     */
    override fun purchaseVip(productId: String?, priceId: String?, sign: String?, payType: Int) {
        if (CoreUtils.getNetworkType(appContext) == 0) {
            return
        }
        CoreService.getInstance().payModule.verifyGooglePurchase(productId, priceId, sign,
                payType, object : ApiCallback<UserWealthRs>(DefaultApiRecycler()) {
            override fun onResult(code: Int, rs: UserWealthRs?) {
                // On code 0 the view always gets result 0, even when userWealth is null and
                // neither the event nor the VIP update runs. Otherwise the server code is passed
                // on unchanged with the same payType.
                if (code == 0) {
                    val wealthInfo = rs?.userWealth
                    wealthInfo?.run {
                        // 付款回调成功，发送购买成功事件
                        org.greenrobot.eventbus.EventBus.getDefault().post(VipChangeNotifyBean())
                        CoreService.getInstance().accountModule.updateVipInfo(isVip,
                                vipExpireTime, vipLeftSecond, subscriptionStatus, soundTextCount, templateCount, isLowVip, lowVipExpireTime, lowVipLeftSecond)

                    }
                    view.onPayResult(0, payType)
                } else {
                    view.onPayResult(code, payType)
                }
            }
        })
    }
}
