/*
 * Declares the pay screen's presenter operations and the nested view it reports to. Wealth, price
 * and purchase results arrive through PayView callbacks. Banner items and config are returned
 * directly.
 */
package app.pay.contract

import app.ui.lifecycle.LifecycleListener
import com.cylerix.common.pay.model.PaySubBannerItem
import com.cylerix.core.api.entities.ConfigEntities
import com.cylerix.core.api.entities.PayItemInfo

interface PayContract : LifecycleListener {

    interface PayView {
        /**
         * 显示内购价格信息
         */
        fun showPayItems(payItems: List<PayItemInfo>)

        /**
         * 内购结果回调
         */
        fun onPayResult(result: Int, payType: Int)

        /**
         * 用户财富信息
         */
        fun onWealthLoaded()
    }

    /**
     * 获取广告条内容
     */
    fun getBannerItems(): ArrayList<PaySubBannerItem>

    fun loadUserWealth()

    fun loadPayItems()

    fun getConfigEntities(): ConfigEntities

    fun purchaseVip(productId: String?, priceId: String?, sign: String?, payType: Int)
}
