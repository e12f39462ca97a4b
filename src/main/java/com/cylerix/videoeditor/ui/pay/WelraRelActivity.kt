/*
 * Shows a subscription guide screen with a background image list that auto-scrolls slowly and a
 * pay button whose label and action depend on the guide data. onCreate builds the background and
 * then starts loading. The presenter reports pay items through showPayItems and the guide through
 * onGuideLoaded or onGuideError. onGuideLoaded fills payHelper with the items, SKUs and selected
 * item, then binds the price text. A single Handler drives the scroll until onDestroy removes its
 * runnable.
 */
package com.cylerix.videoeditor.ui.pay

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.R
import com.cylerix.base.BasePayActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.WelraRelEntities
import com.cylerix.core.api.entities.WelraRelEntities.Entities
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.core.utils.ConfigMng
import com.cylerix.videoeditor.ui.pay.adapter.WelraRelBgAdapter

import app.permission.MessageUtils
import app.permission.ThreadPool
import app.core.common.graphics.GradientUtil
import app.pay.PayNavigator
import app.pay.contract2.WelraRelView
import app.pay.presenter2.WelraRelPresenter
import app.media.ImageLoader2
import app.editor.log.DisplayUtil
import kotlinx.android.synthetic.main.activity_pay_guide.*

/**
 * 付费引导页
 */
class WelraRelActivity : BasePayActivity<WelraRelView>(), WelraRelView.WelraRelCallback, View.OnClickListener {
    private var bgAdapter: WelraRelBgAdapter? = null
    private var payItem: PayItemInfo? = null
    private var entities: Entities? = null
    private val handler = Handler()
    // Collects items from showPayItems plus the guide's first entry, and is the list handed to
    // payHelper.setPayItems.
    private val payItems = ArrayList<PayItemInfo>()
    // Each run posts itself again, so one post from initData keeps scrolling until onDestroy
    // removes it.
    private val scrollRunnable = Runnable { scrollBgRecycler() }
    override fun showPayItems(payItemInfos: List<PayItemInfo>) {
        if (payItemInfos.isNotEmpty()) {
            payItems.addAll(payItemInfos)
        }
    }

    fun onClose() {
        finish()
    }

    override fun onPaySuccess() {
        super.onPaySuccess()
    }

    // The guide image is fetched with a blocking get on ThreadPool while the pricing setup below
    // runs at once on the calling thread. If the fetch fails, the placeholder adapter stays.
    override fun onGuideLoaded(entities: WelraRelEntities?) {
        val guideImg: String? = entities?.guideImg
        val list = ArrayList<Bitmap>()
        ThreadPool.execute {
            try {
                val options: Bitmap = ImageLoader2
                    .with(this)
                    .asBitmap()
                    .load(guideImg)
                    .submit()
                    .get()
                // The adapter swap touches the RecyclerView, so it must run on the UI thread.
                runOnUiThread {
                    list.add(options)
                    bgAdapter = WelraRelBgAdapter(this, list)
                    bgRecyclerView.adapter = bgAdapter
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Only the first entry is used; a missing or empty list falls back to the default button.
        if (entities?.list != null && entities?.list?.size!! > 0) {
            this.entities = entities?.list?.get(0)
            payItem = this.entities?.payItem
            payHelper?.resetPayItems()
            payItems.add(payItem!!)
            payHelper?.setPayItems(payItems)
            // Item ids fill the first N slots, then two fixed ids and the selected item's id. For
            // example, with 2 items the array has 5 slots: indices 0 and 1 are the items, 2 and 3
            // the fixed ids, and 4 the selected id.
            val skus: Array<String?> = arrayOfNulls<String>(payHelper?.getPayItems()!!.size + 3)
            var index = 0
            for (info in payItems) {
                skus[index++] = info.itemId
            }
            skus[payHelper?.getPayItems()!!.size] = "ve.1week"
            skus[payHelper?.getPayItems()!!.size + 1] = "ve.halfyear"
            skus[payHelper?.getPayItems()!!.size + 2] = payItem?.itemId
            // The array is sorted in place before it is handed over as the subscription SKUs.
            payHelper?.apply { setSubSkus((skus as Array<String>).apply { sort() }) }
            payHelper?.setSelectedItem(payItem)
            // init runs only after items, SKUs and the selection are set, and consumeSubs follows
            // it.
            payHelper?.init(34, null, tag, this)
            payHelper?.consumeSubs()
            bindPriceText(this@WelraRelActivity.entities!!)
            rlPay.setOnClickListener {
                payHelper?.startPurchase(this@WelraRelActivity.entities?.payItem)
            }
        } else {
            showDefaultButton()
        }
    }

    override fun createPresenter(): WelraRelView {
        return WelraRelPresenter(this)
    }

    fun refreshPrice() {
        bindPriceText(entities!!)
    }

    // Reports the two events, starts the pay flow and item loading, begins scrolling after 500 ms,
    // requests the guide, then stores and commits the shown flag.
    private fun initData() {
        AgentEvent.report("home_subscription1")
        AgentEvent.report("subscription")
        initPayFlow()
        getPresenter().loadPayItems()
        handler.postDelayed(scrollRunnable, 500)
        (presenter as? WelraRelPresenter)?.loadWelraRel()
        lyClose.setOnClickListener(this)
        ConfigMng.getInstance().putBoolean2("key_guide_page_show_flag", true)
        ConfigMng.getInstance().commit()
    }

    private fun initBgView() {
        val mLinearLayoutManager = LinearLayoutManager(this)
        bgRecyclerView.layoutManager = mLinearLayoutManager
        // Returning true intercepts every touch, so the user cannot scroll the list; only
        // scrollBgRecycler moves it.
        bgRecyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return true
            }
        })
        val color = intArrayOf(Color.parseColor("#f0cf82"), Color.parseColor("#ddb075"))
        GradientUtil.setGradientBackground(
            rlPay, color, DisplayUtil.dpToPx(200.0f), Color.parseColor("#ddb075"), DisplayUtil.dpToPx(14.0f),
            0, 0
        )
        // The 1.2 scale enlarges the list beyond its bounds on both axes.
        bgRecyclerView.scaleX = 1.2f
        bgRecyclerView.scaleY = 1.2f
        // A bundled bitmap is shown until onGuideLoaded replaces the adapter with the downloaded
        // image.
        val mList: ArrayList<Bitmap> = ArrayList()
        mList.add(
            BitmapFactory.decodeResource(
                resources,
                R.drawable.ic_bg_vip_720
            )
        )
        bgAdapter = WelraRelBgAdapter(this, mList)
        bgRecyclerView.adapter = bgAdapter
    }

    // Fallback used with no guide entry or on error: a generic label with no price, and a click
    // opens the VIP subscription screen instead of buying directly.
    private fun showDefaultButton() {
        trialDay.text = getString(com.cylerix.android.videoeditor.R.string.sticker_btn_use)
        priceNum.visibility = View.GONE
        rlPay.setOnClickListener {
            PayNavigator.openSubscriptionVip(this)
        }
    }

    // A trial longer than 0 days shows the trial text, and the price after the trial only when
    // verifyStatus is 1. Otherwise a generic label replaces the price.
    private fun bindPriceText(entities: Entities) {
        if (payItem?.trialDay!! > 0) {
            trialDay.text = getString(com.cylerix.android.videoeditor.R.string.index_txt_trial, (payItem?.trialDay).toString())
            if (entities.verifyStatus == 1) {
                priceNum.visibility = View.VISIBLE
                priceNum.text = getString(R.string.index_txt_trial4, payItem?.currency, payItem?.afterPrice)
            } else {
                priceNum.visibility = View.GONE
            }
        } else {
            trialDay.text = getString(com.cylerix.android.videoeditor.R.string.sticker_btn_use)
            priceNum.visibility = View.GONE
        }
    }

    // Moves 1 px every 6 ms, about 166 px per second.
    private fun scrollBgRecycler() {
        bgRecyclerView.scrollBy(0, 1)
        handler.postDelayed(scrollRunnable, 6)
    }

    companion object {
        const val tag = "WelraRelActivity"
        fun start(context: Context) {
            context.startActivity(Intent(context, WelraRelActivity::class.java))
        }
    }

    override fun onGuideError(msgId: Int) {
        MessageUtils.showError(msgId)
        showDefaultButton()
    }

    // Only lyClose is registered with this listener.
    override fun onClick(v: View?) {
        if (v?.id == com.cylerix.android.videoeditor.R.id.lyClose) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.activity_pay_guide)
        initBgView()
        initData()
    }

    override fun onDestroy() {
        // The runnable is removed first so no scroll step runs after destruction. Errors from
        // endConnection are swallowed.
        handler.removeCallbacks(scrollRunnable)
        super.onDestroy()
        try {
            payHelper?.endConnection()
        }catch (e: Exception) {
        }
    }
}
