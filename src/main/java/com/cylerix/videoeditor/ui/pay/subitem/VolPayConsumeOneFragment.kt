/*
 * Shows purchasable pay items in a two-column grid and starts a purchase when one is tapped. After
 * the view is created, the grid and adapter are built over the presenter's payItems, and then the
 * presenter is set up with sourceType and asked to load items. onItemsLoaded reformats each price,
 * stores the items, refreshes the grid, and hands the item ids to the presenter as in-app SKUs
 * before calling consumeInapp. Pay-start and wealth callbacks refresh the RefreshCallback
 * registered through setPayListener.
 */
package com.cylerix.videoeditor.ui.pay.subitem

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import app.player.callback.RefreshCallback
import app.pay.contract2.PayListView
import app.pay.presenter2.PayListPresenter
import app.share.SafeParser
import com.cylerix.android.videoeditor.R
import com.cylerix.base.BasePayFragment
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.videoeditor.ui.pay.PayConsumeVipActivity
import com.cylerix.videoeditor.ui.pay.adapter.PayConsumeItemOneAdapter
import kotlinx.android.synthetic.main.fragment_pay_consume.*
import java.text.NumberFormat

/**
 * 支付页
 */
class VolPayConsumeOneFragment : BasePayFragment<PayListView>(), PayListView.PayListCallback {

    private var adapter: PayConsumeItemOneAdapter? = null

    private var payListener: RefreshCallback? = null

    private val mHandler = Handler()

    /**
     * This is the default source code passed to the presenter's init. setSourceType can replace
     * it, but only calls made before initData runs change what is loaded.
     */
    private var sourceType = 40

    override fun bindPresenter(): PayListView {
        return PayListPresenter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pay_consume, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initRecyclerView creates the adapter that the load callbacks later
        // refresh, and initData starts that load.
        initRecyclerView(view)
        setupViews(view)
        initData()
    }

    override fun onItemsLoaded(payItemInfos: List<PayItemInfo>) {
        var priceChange = false
        val decimalFormat = NumberFormat.getInstance()
        decimalFormat.maximumFractionDigits = 2
        payItemInfos.forEach {
            // A comma after the first character is treated as a decimal separator. For example,
            // "4,99" becomes "4.99", parses to 4.99, and is stored as the currency prefix plus the
            // locale-formatted number with commas turned into dots, such as "$4.99".
            if (it.afterPrice.indexOf(",") > 0) { //需要转换price
                it.afterPrice = it.afterPrice.replace(",", ".")
                priceChange = true
            }
            val fPrice = SafeParser.toFloat(it.afterPrice)
            if (priceChange) {
                it.afterPrice =
                    it.currency + decimalFormat.format(fPrice).replace(",", ".")
            } else {
                it.afterPrice = it.currency + decimalFormat.format(fPrice)
            }
        }

        payPresenter?.setPayItems(payItemInfos)

        adapter?.notifyDataSetChanged()

        // The array is sized from the presenter's payItems but filled from payItemInfos in order;
        // requireNoNulls throws if any slot is left unfilled.
        val skus = arrayOfNulls<String>(payPresenter?.payItems!!.size)
        var index = 0
        payItemInfos.forEach {
            skus[index] = it.itemId
            index += 1
        }
        // 设置费用标识
        payPresenter?.inappSkus = skus.requireNoNulls()
        // This runs only after inappSkus holds the id of every loaded item.
        payPresenter?.consumeInapp()
    }

    override fun onFilteredItemsLoaded(payItemInfos: List<PayItemInfo>) {
        payPresenter?.setPayItems(payItemInfos)
        adapter?.notifyDataSetChanged()

    }

    override fun onPayStart() {
        // If supportPresenter is not a PayListPresenter, or the adapter has no payBeans, filtering
        // is skipped but the listener is still refreshed.
        val presenter = supportPresenter as? PayListPresenter
        adapter?.payBeans?.let { presenter?.filterPayItems(it) }
        payListener?.onRefresh()
    }

    override fun onPayError() {
        adapter?.notifyDataSetChanged()
    }

    override fun onWealthLoaded() {
        payListener?.onRefresh()
    }

    fun initRecyclerView(view: View?) {
        // initPay runs before the presenter's items are reset and handed to the adapter; the
        // template fragment passes false here.
        initPay(true)
        mRvCommonList.layoutManager = GridLayoutManager(safeActivity, 2)
        payPresenter?.resetPayItems()
        adapter = PayConsumeItemOneAdapter(safeActivity, payPresenter?.payItems!!)
        adapter!!.setAdapterCallback(itemClickListener)
        mRvCommonList.adapter = adapter
    }

    fun setupViews(view: View?) {
    }

    fun initData() {
        payPresenter.setRestoreMode(2)

        payPresenter.init(sourceType, null, this.TAG, safeActivity)

        (supportPresenter as? PayListPresenter)?.loadPayItems2()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private val itemClickListener: PayConsumeItemOneAdapter.ItemClickListener = object :
        PayConsumeItemOneAdapter.ItemClickListener {
        // The position is unused. The item becomes the presenter's selected item and is passed
        // straight to startPurchase.
        override fun onItemClick(pos:Int,payItemInfo: PayItemInfo) {
            payPresenter.setRestoreMode(2)
            payPresenter?.selectedItem = payItemInfo
            selectItem(payPresenter?.selectedItem)
        }

    }

    fun selectItem(item: PayItemInfo?) {
        payPresenter?.startPurchase(item)
    }

    fun setPayListener(payListener: RefreshCallback) {
        this.payListener = payListener
    }

    override fun isPayAvailable(): Boolean {
        // Purchases are allowed only while the host PayConsumeVipActivity shows page 0; the
        // template fragment checks page 1 instead.
        return safeActivity is PayConsumeVipActivity && (safeActivity as PayConsumeVipActivity).currentPage == 0
    }

    fun setSourceType(type: Int) {
        // For example, 34 gives 52 and 44 gives 55; any other value keeps the current sourceType,
        // which is 40 by default.
        if (type == 34) {
            sourceType = 52
        } else if (type == 44) {
            sourceType = 55
        }
    }
}
