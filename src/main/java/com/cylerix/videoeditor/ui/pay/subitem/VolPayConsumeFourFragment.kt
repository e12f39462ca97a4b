/*
 * Shows purchasable minute packages in a list and hands clicks to the pay presenter to start a
 * purchase. onViewCreated builds the adapter on the presenter's item list before initData starts
 * loading, so load callbacks find an adapter to refresh. onItemsLoaded rewrites each item's price
 * text and minute split, stores the items, then registers their ids as in-app SKUs.
 * setDurationType must run before the view is created to change the minutes passed to the
 * presenter.
 */
package com.cylerix.videoeditor.ui.pay.subitem

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.player.callback.RefreshCallback
import app.pay.contract2.PayListView
import app.pay.presenter2.PayListPresenter
import app.share.SafeParser
import com.cylerix.android.videoeditor.R
import com.cylerix.base.BasePayFragment
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.videoeditor.ui.pay.PayConsumeVipActivity
import com.cylerix.videoeditor.ui.pay.adapter.PayConsumeItemFourAdapter
import kotlinx.android.synthetic.main.fragment_pay_consume_two.*
import java.text.NumberFormat

/**
 * Fragment for displaying vol pay consume items
 */
class VolPayConsumeFourFragment : BasePayFragment<PayListView>(), PayListView.PayListCallback {
    /**
     * Minutes passed to payPresenter.init; 40 unless setDurationType picks 52 or 55.
     */
    private var durationMinutes = 40
    private val mHandler = Handler()
    private var adapter: PayConsumeItemFourAdapter? = null

    private var listener: RefreshCallback? = null

    fun setListener(listener: RefreshCallback) {
        this.listener = listener
    }

    override fun bindPresenter(): PayListView {
        return PayListPresenter(this)
    }

    fun setDurationType(payPosition: Int) {
        when (payPosition) {
            34 -> durationMinutes = 52
            44 -> durationMinutes = 55
        }
    }

    override fun onPayStart() {
        val presenter = getSupportPresenter()
        var presenter1: PayListPresenter? = null
        // Filtering runs only when the support presenter is a PayListPresenter and the adapter
        // exists; the refresh listener is told either way.
        if (presenter != null && presenter is PayListPresenter) {
            presenter1 = presenter
        }
        val payBeans = adapter?.payBeans
        if (payBeans != null && presenter1 != null) {
            presenter1.filterPayItems(payBeans)
        }
        listener?.onRefresh()
    }

    override fun onPayError() {
        if (adapter != null) adapter!!.notifyDataSetChanged()
    }

    private val itemListener = object : PayConsumeItemFourAdapter.ItemClickListener {
        override fun onItemClick(position: Int, item: PayItemInfo) {
            // Restore mode 2 is set before selecting, then the purchase starts with whatever the
            // presenter reports as selected.
            payPresenter.setRestoreMode(2)
            payPresenter?.setSelectedItem(item)
            selectPayItem(payPresenter?.getSelectedItem())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pay_consume_two, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView(view)
        setupViews(view)
        initData()
    }

    override fun isPayAvailable(): Boolean {
        return safeActivity is PayConsumeVipActivity && (safeActivity as PayConsumeVipActivity).currentPage == 0
    }

    fun setupViews(view: View) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun initRecyclerView(view: View) {
        // initPay runs first so payPresenter is ready; the adapter is built on the presenter's
        // freshly reset item list, and the !! throws if the presenter is missing.
        initPay(true)
        mRvCommonList.layoutManager = LinearLayoutManager(safeActivity)
        payPresenter?.resetPayItems()
        adapter = PayConsumeItemFourAdapter(safeActivity, payPresenter?.getPayItems()!!)
        adapter!!.setAdapterCallback(itemListener)
        mRvCommonList.adapter = adapter
    }

    fun selectPayItem(item: PayItemInfo?) {
        payPresenter?.startPurchase(item)
    }

    override fun onWealthLoaded() {
        listener?.onRefresh()
    }

    override fun onItemsLoaded(items: List<PayItemInfo>) {
        val formater = NumberFormat.getInstance()
        formater.maximumFractionDigits = 2
        var format = false
        var duration = 0
        for (item in items) {
            // The ve.30min package sets the base unit in minutes, e.g. consumeCount 1800 gives
            // duration 30; without it duration stays 0.
            if ("ve.30min" == item.itemId) {
                duration = item.consumeCount / 60
                break
            }
        }
        for (item in items) {
            // A comma past the first character is read as a decimal separator, so 4,99 becomes
            // 4.99; format is never reset, so later items also get commas turned into dots.
            if (item.afterPrice.indexOf(",") > 0) {
                format = true
                item.afterPrice = item.afterPrice.replace(",", ".")
            }
            // The parsed value is reformatted with at most two fraction digits in the default
            // locale and prefixed with the currency.
            val numberEur = SafeParser.toFloat(item.afterPrice)
            if (format) {
                item.afterPrice = item.currency + formater.format(numberEur).replace(",", ".")
            } else {
                item.afterPrice = item.currency + formater.format(numberEur)
            }
            // Larger packages get a base+bonus text: with duration 30, ve.80min with consumeCount
            // 4800 is 80 minutes, shown as 60+20; other items show whole minutes only.
            if (item.itemId == "ve.80min") {
                item.googleCurrency = (duration * 2).toString() + "+" + (item.consumeCount / 60 - duration * 2)
            } else if (item.itemId == "ve.140min") {
                item.googleCurrency = (duration * 3).toString() + "+" + (item.consumeCount / 60 - duration * 3)
            } else if (item.itemId == "ve.200min") {
                item.googleCurrency = (duration * 4).toString() + "+" + (item.consumeCount / 60 - duration * 4)
            } else if (item.itemId == "ve.300min") {
                item.googleCurrency = (duration * 5).toString() + "+" + (item.consumeCount / 60 - duration * 5)
            } else {
                item.googleCurrency = (item.consumeCount / 60).toString()
            }
        }
        payPresenter?.setPayItems(items)
        adapter?.notifyDataSetChanged()

        // The id array is sized from the presenter's list after setPayItems and filled from items
        // by index; requireNoNulls throws if any slot is left unfilled.
        val ids = arrayOfNulls<String>(payPresenter?.getPayItems()!!.size)
        for ((size1, item) in items.withIndex()) {
            ids[size1] = item.itemId
        }
        payPresenter?.setInappSkus(ids.requireNoNulls())
        payPresenter?.consumeInapp()
    }

    override fun onFilteredItemsLoaded(items: List<PayItemInfo>) {
        payPresenter?.setPayItems(items)
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Initializes the pay presenter and loads the pay items
     */
    fun initData() {
        payPresenter.setRestoreMode(2)
        // durationMinutes is read here, so setDurationType has no effect on init once the view
        // exists.
        payPresenter.init(durationMinutes, null, TAG, safeActivity)
        val presenter = getSupportPresenter()
        if (presenter != null && presenter is PayListPresenter) {
            presenter.loadPayItems2()
        }
    }

}
