/*
 * Shows purchasable minute packs in a two-column grid and runs the purchase flow through the
 * presenters provided by BasePayFragment. initRecyclerView binds the grid to
 * payPresenter.payItems, then initData initialises the presenter and asks PayListPresenter to load
 * items. onItemsLoaded normalises each price and fills googleCurrency with a minutes label split
 * against the 30-minute pack. It then stores the items, sets their ids as in-app SKUs and calls
 * consumeInapp. Tapping a cell starts a purchase; onPayStart filters the adapter's items and asks
 * the RefreshCallback to refresh.
 */
package com.cylerix.videoeditor.ui.pay.subitem

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.player.callback.RefreshCallback
import app.log.ViewIds
import app.pay.contract2.PayListView
import app.pay.presenter2.PayListPresenter
import app.share.SafeParser
import com.cylerix.android.videoeditor.R
import com.cylerix.base.BasePayFragment
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.videoeditor.ui.pay.PayConsumeVipActivity
import com.cylerix.videoeditor.ui.pay.adapter.PayConsumeItemTwoAdapter
import java.text.NumberFormat

class VolPayConsumeTwoFragment : BasePayFragment<PayListView>() , PayListView.PayListCallback{


    private val itemClickListener =
        object : PayConsumeItemTwoAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, info: PayItemInfo) {
                // Restore mode 2 is reapplied before every tap-started purchase, matching
                // initData.
                payPresenter.setRestoreMode(2)
                payPresenter?.selectedItem = info
                selectItem(payPresenter?.selectedItem)
            }
        }

    private var adapter: PayConsumeItemTwoAdapter? = null

    /**
     * Notified after a purchase starts and after wealth loads; nothing happens until setListener
     * supplies it.
     */
    private var listener: RefreshCallback? = null

    fun setListener(l: RefreshCallback) {
        listener = l
    }

    override fun onPayStart() {
        // If supportPresenter is not a PayListPresenter, filtering is skipped but the refresh
        // still runs.
        val presenter2 = supportPresenter as? PayListPresenter
        adapter?.payBeans?.let {
            presenter2?.filterPayItems(it)
        }
        listener?.onRefresh()
    }

    override fun onPayError() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Used only by payPresenter.init, so setPageSize must be called before the view is created.
     */
    private var pageSize: Int = 40
    private var mHandler = Handler()
    override fun bindPresenter(): PayListView? {
        val presenter = PayListPresenter(this)
        return presenter
    }

    override fun onWealthLoaded() {
        listener?.onRefresh()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null root, so container layout params are not applied.
        return inflater.inflate(R.layout.fragment_pay_consume, null)
    }

    override fun onItemsLoaded(payItemInfos: List<PayItemInfo>) {

        val nf = NumberFormat.getInstance()
        nf.maximumFractionDigits = 2
        var originCount = 0

        // the 30-minute item gives the base minutes the bigger packs are split against
        for (info in payItemInfos) {
            if ("ve.30min" == info.itemId) {
                // Integer division: consumeCount 1800 gives 30. Without a ve.30min item,
                // originCount stays 0 and each big pack shows "0+total".
                originCount = info.consumeCount / 60
                break
            }
        }

        // Once set, flag stays true for the remaining items, so their formatted commas also become
        // dots.
        var flag = false
        for (info in payItemInfos) {
            // Only a comma after the first character triggers the swap, since indexOf must be
            // greater than 0.
            if (info.afterPrice.indexOf(",") > 0) {
                info.afterPrice = info.afterPrice.replace(",", ".")
                flag = true
            }
            val price = SafeParser.toFloat(info.afterPrice)
            if (flag) {
                info.afterPrice = info.currency + nf.format(price.toDouble()).replace(",", ".")
            } else {
                info.afterPrice = info.currency + nf.format(price.toDouble())
            }
            // Each larger pack shows a multiple of the base minutes plus the extra minutes.
            // Example: originCount 30, ve.80min with consumeCount 4800 gives 80 minutes and
            // "60+20"; ve.140min with 8400 gives "90+50".
            if ("ve.80min" == info.itemId) {
                info.googleCurrency =
                        (2 * originCount).toString() + "+" + ((info.consumeCount / 60) - 2 * originCount)
            } else if ("ve.140min" == info.itemId) {
                info.googleCurrency =
                        (3 * originCount).toString() + "+" + ((info.consumeCount / 60) - 3 * originCount)
            } else if ("ve.200min" == info.itemId) {
                info.googleCurrency =
                        (4 * originCount).toString() + "+" + ((info.consumeCount / 60) - 4 * originCount)
            } else if ("ve.300min" == info.itemId) {
                info.googleCurrency =
                        (5 * originCount).toString() + "+" + ((info.consumeCount / 60) - 5 * originCount)
            } else {
                // Packs not listed above show only their whole minutes, e.g. 1800 gives "30".
                info.googleCurrency = (info.consumeCount / 60).toString()
            }
        }

        payPresenter?.setPayItems(payItemInfos)
        adapter?.notifyDataSetChanged()

        // Sized from payPresenter.payItems, so it relies on setPayItems having just stored this
        // same list.
        val skus = arrayOfNulls<String>(payPresenter?.payItems!!.size)
        var i = 0
        for (info in payItemInfos) {
            skus[i++] = info.itemId
        }

        payPresenter?.let {
            skus.requireNoNulls()
            it.inappSkus = skus as Array<String>
        }
        // Called after inappSkus is assigned.
        payPresenter?.consumeInapp()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter exists before initData triggers loading, so callbacks can refresh it.
        initRecyclerView(view)
        initViews(view)
        initData()
    }

    fun initViews(view: View) {

    }

    fun initRecyclerView(view: View) {
        initPay(true)
        view.findViewById<RecyclerView>(ViewIds.mRvCommonList).apply {
            // Two cells per row.
            layoutManager = GridLayoutManager(safeActivity, 2)
        }

        // Reset before the adapter takes the list; the !! throws if payItems is null.
        payPresenter?.resetPayItems()
        adapter = PayConsumeItemTwoAdapter(safeActivity, payPresenter?.payItems!!)
        adapter?.setCallback(itemClickListener)
        view.findViewById<RecyclerView>(ViewIds.mRvCommonList).apply {
            adapter = this@VolPayConsumeTwoFragment.adapter
        }
    }

    fun initData() {
        payPresenter.setRestoreMode(2)
        payPresenter.init(pageSize, null, TAG, safeActivity)
        val presenter2 = supportPresenter as? PayListPresenter
        presenter2?.loadPayItems2()
    }

    fun selectItem(info: PayItemInfo?) {
        payPresenter?.startPurchase(info)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onFilteredItemsLoaded(payItemInfos: List<PayItemInfo>) {
        payPresenter?.setPayItems(payItemInfos)

        adapter?.notifyDataSetChanged()
    }

    /**
     * True only inside PayConsumeVipActivity while its currentPage is 0.
     */
    override fun isPayAvailable(): Boolean {
        return safeActivity is PayConsumeVipActivity
                && (safeActivity as PayConsumeVipActivity).currentPage == 0
    }
    /**
     * Maps 34 to 52 and 44 to 55; any other size keeps the current pageSize, 40 by default.
     */
    fun setPageSize(size: Int) {
        if (size == 34) {
            pageSize = 52
        } else if (size == 44) {
            pageSize = 55
        }
    }
}
