/*
 * Lists purchasable template items in a two-column grid and starts a purchase when one is tapped.
 * When the view is created, the adapter is built over the presenter's payItems, the presenter is
 * initialised with a fixed source code, and items are requested for categoryId. Loaded items get
 * their prices reformatted, are stored, and their ids become the in-app SKUs before consumeInapp
 * runs. Pay-start and wealth callbacks refresh the RefreshCallback set through setPayListener.
 */
package com.cylerix.videoeditor.ui.pay.subitem

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import app.player.callback.RefreshCallback
import app.pay.contract2.PayItemsView
import app.pay.presenter2.PayItemPresenter
import app.share.SafeParser
import com.cylerix.android.videoeditor.R
import com.cylerix.base.BasePayFragment
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.videoeditor.ui.pay.PayConsumeVipActivity
import com.cylerix.videoeditor.ui.pay.adapter.PayConsumeTemplateItemOneAdapter
import kotlinx.android.synthetic.main.fragment_pay_consume.*
import java.text.NumberFormat

/**
 * 付费模板购买页面
 */
class VolPayConsumeTemplateOneFragment : BasePayFragment<PayItemPresenter>(), PayItemsView.PayItemsCallback {

    private var adapter: PayConsumeTemplateItemOneAdapter? = null

    private var payListener: RefreshCallback? = null

    private val mHandler = Handler()

    override fun bindPresenter(): PayItemsView {
        return PayItemPresenter(this)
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
        initRecyclerView(view)
        setupViews(view)
        initData()
    }

    override fun onItemsLoaded(payItemInfos: List<PayItemInfo>) {
        var priceChange = false
        val decimalFormat = NumberFormat.getInstance()
        decimalFormat.maximumFractionDigits = 2
        payItemInfos.forEach {
            // Prices like "12,50" become "12.50" before parsing. Once any item has needed this,
            // every later item in the list also has the commas in its formatted price replaced by
            // dots.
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

        // Item ids become the in-app SKUs in load order; requireNoNulls throws if any slot of the
        // presenter-sized array stays unfilled.
        val skus = arrayOfNulls<String>(payPresenter?.payItems!!.size)
        var index = 0
        payItemInfos.forEach {
            skus[index] = it.itemId
            index += 1
        }
        // 设置费用标识
        payPresenter?.inappSkus = skus.requireNoNulls()
        payPresenter?.consumeInapp()
    }

    override fun onPayStart() {
        // No filtering happens here; the grid is only redrawn before the listener refreshes.
        adapter?.notifyDataSetChanged()
        payListener?.onRefresh()
    }

    override fun onPayError() {
        adapter?.notifyDataSetChanged()
    }

    override fun onWealthLoaded() {
        payListener?.onRefresh()
    }

    fun initRecyclerView(view: View?) {
        // initPay runs before the presenter's items are reset and handed to the adapter.
        initPay(false)
        mRvCommonList.layoutManager = GridLayoutManager(safeActivity, 2)
        payPresenter?.resetPayItems()
        adapter = PayConsumeTemplateItemOneAdapter(safeActivity, payPresenter?.payItems!!)
        adapter!!.setCallback(itemClickListener)
        mRvCommonList.adapter = adapter
    }

    fun setupViews(view: View?) {
    }

    fun initData() {
        payPresenter.setRestoreMode(2)

        // The source code 41 is fixed. The item request reads categoryId, so setCategoryId only
        // takes effect if it is called before the view is created. If supportPresenter is not a
        // PayItemPresenter, nothing is requested.
        payPresenter.init(41, null, this.TAG, safeActivity)

        (supportPresenter as? PayItemPresenter)?.loadPayItemsByType(categoryId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private val itemClickListener: PayConsumeTemplateItemOneAdapter.OnItemClickListener = object :
            PayConsumeTemplateItemOneAdapter.OnItemClickListener {
        // The position is ignored; restore mode is set to 2 again before the item is stored as
        // selected and purchased.
        override fun onItemClick(pos:Int,payItemInfo: PayItemInfo) {
            payPresenter.setRestoreMode(2)
            payPresenter?.selectedItem = payItemInfo
            selectItem(payPresenter?.selectedItem)
        }

    }

    /**
     * This is 0 until setCategoryId is called, and initData reads it once.
     */
    private var categoryId = 0
    fun selectItem(item: PayItemInfo?) {
        payPresenter?.startPurchase(item)
    }

    fun setCategoryId(categoryId:Int){
        this.categoryId = categoryId
    }

    fun setPayListener(payListener: RefreshCallback) {
        this.payListener = payListener
    }

    override fun isPayAvailable(): Boolean {
        // Purchases are allowed only while the host activity shows page 1; the consumable list
        // fragment uses page 0.
        return safeActivity is PayConsumeVipActivity && (safeActivity as PayConsumeVipActivity).currentPage == 1
    }
}
