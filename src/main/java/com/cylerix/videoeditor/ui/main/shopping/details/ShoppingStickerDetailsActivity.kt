/*
 * Shows the stickers of one sticker category in a four-column grid and lets the user add the
 * category, unlock it through an ad, or open the subscription screen. The category comes from
 * saved state or the launching intent, and the presenter loads its first page. Results come back
 * through showStickerList or showError. refreshAddState rebuilds the add, trial and subscription
 * controls on load, on resume, on a VIP event, after an add, and after a finished ad playback. The
 * EventBus subscription spans onCreate to onDestroy.
 */
package com.cylerix.videoeditor.ui.main.shopping.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.permission.MessageUtils
import app.edit.launcher.EditLauncher
import app.pay.PayNavigator
import app.sticker.view.SortStickerView
import app.sticker.presenter.StickerStorePresenter
import com.cylerix.android.videoeditor.R
import com.cylerix.R as CommonR
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.module.CoreService
import com.cylerix.model.ISortApi
import com.cylerix.model.StickerMode
import com.cylerix.videoeditor.ui.main.MainActivity
import com.cylerix.videoeditor.ui.main.shopping.adapter.ShoppingStickerDetailsAdapter
import com.cylerix.view.ad.LoadingADHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the presenter's view callback; createPresenter supplies the StickerStorePresenter that
 * getPresenter returns.
 */
class ShoppingStickerDetailsActivity : BaseActivity<SortStickerView>(), SortStickerView.SortStickerCallback {

    /**
     * Null when neither saved state nor the intent carries a category; onClickAdd and the ad
     * callback dereference it with !!.
     */
    private var sortInfo: ISortApi? = null
    /**
     * True when the launching fragment's host activity was MainActivity; it decides where
     * onClickAdd goes next.
     */
    private var fromMain: Boolean = false
    /**
     * Never reassigned here, so every check of it in refreshAddState and onClickAdd sees true.
     */
    private var addPending: Boolean = true

    private var adapter: ShoppingStickerDetailsAdapter? = null

    override fun createPresenter(): SortStickerView = StickerStorePresenter(this)

    /**
     * This screen has no category list, so this callback does nothing.
     */
    override fun showSortList(
        datasets: List<ISortApi>,
        isFirstPage: Boolean,
        isLoadMore: Boolean,
        hasMore: Boolean,
        page: Int
    ) {
    }

    override fun showStickerList(list: List<StickerMode>, isRefresh: Boolean) {
        hideLoading()
        if (list.isNotEmpty()) {
            adapter?.updateData(list, isRefresh)
            // The displayed count leaves out header and footer rows: 14 items with 1 header and 1
            // footer gives 12.
            val intValue = adapter!!.itemCount
            val i = intValue - adapter!!.headerLayoutCount
            val first = getString(CommonR.string.index_txt_sticker1, "${(i - adapter!!.footerLayoutCount)}")
            findViewById<TextView>(R.id.tvHeadCount).text = first
        }
        refreshAddState()

        // The `!= true` check also treats a null adapter as empty, so the empty state and a zero
        // count replace whatever was shown.
        if (adapter?.run { itemCount - headerLayoutCount - footerLayoutCount != 0} != true) {
            showEmptyFailure()
            findViewById<LinearLayout>(R.id.viewBottom).visibility = View.GONE
            val string = getString(CommonR.string.index_txt_sticker1, "0")
            findViewById<TextView>(R.id.tvHeadCount).text = string
        } else {
            setEmptyVisible(false)
        }
    }

    override fun showError(errorCode: Int) {
        MessageUtils.showError(errorCode)
        showEmptyContent()
        findViewById<LinearLayout>(R.id.viewBottom).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_sticker_details)
        // The saved bundle wins over the intent. onSaveInstanceState writes only the category, so
        // fromMain is always read back from the intent extra.
        sortInfo = savedInstanceState?.get(KEY_SORT_INFO) as ISortApi? ?: intent.getParcelableExtra(KEY_SORT_INFO)
        fromMain = savedInstanceState?.get(KEY_FROM_MAIN) as Boolean? ?: intent.getBooleanExtra(KEY_FROM_MAIN, false)
        initViews()
        AgentEvent.report("sticker_detail")
        applyDefaultStatusBar()
        // Loads page 1 only when the category has an id; otherwise no list callback arrives.
        sortInfo?.id?.let { getPresenter().loadStickersByType(it, 1) }
        // Registered after the first load request and unregistered in onDestroy, so VIP events
        // reach only a live screen.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        // Only VIP changes matter here, because VIP privilege picks the branch in refreshAddState.
        when (event.action) {
            ActionEnum.VIP -> {
                refreshAddState()
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshAddState()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the category is saved; the grid is not, so the data comes from the presenter again.
        sortInfo?.run { outState.putParcelable(KEY_SORT_INFO, this) }
    }

    private fun initViews() {
        setupToolbar(findViewById<Toolbar>(R.id.toolbar), true)
        findViewById<TextView>(R.id.tvSortName).text = sortInfo?.name
        findViewById<TextView>(R.id.tvVip).text =
            if (sortInfo?.payStatus == 2 && !isFeatureEnabled) "VIP" else resources.getString(R.string.index_txt_free)

        findViewById<RecyclerView>(R.id.viewRecycler).let {
            it.layoutManager = GridLayoutManager(this, 4)
            adapter = ShoppingStickerDetailsAdapter(R.layout.item_shopping_sticker_details, ArrayList())
            it.adapter = adapter
        }
    }

    private fun refreshAddState() {
        // Counts as added if the presenter already holds the category id (an empty id when
        // sortInfo is null) or if the category has payStatus 0.
        val isAdded = getPresenter().hasSticker(sortInfo?.id ?: "") || sortInfo?.payStatus == 0
        findViewById<TextView>(R.id.tvVipAdd).background = getDrawable(if (sortInfo?.payStatus == 2 && !isFeatureEnabled) CommonR.drawable.vip_common_two_btn else CommonR.drawable.b1_background_selector)
        // With VIP privilege or a pending add, only the single add button shows. Otherwise the
        // bottom trial bar shows.
        if (CoreService.getInstance().accountModule.hasVipPrivilege() || addPending) {
            findViewById<TextView>(R.id.tvVipAdd).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.viewBottom).visibility = View.GONE

            // Returns early and leaves the button enabled, unless the category is added and no add
            // is pending; then it shows the added text.
            if (!isAdded || addPending) {
                return
            }
            findViewById<TextView>(R.id.tvVipAdd).isEnabled = false
            findViewById<TextView>(R.id.tvVipAdd).setText(CommonR.string.index_txt_added)
        } else {
            // Without VIP privilege, an added category gets a disabled trial button with the added
            // label, and the count and pay-status texts are hidden.
            if (isAdded && !addPending) {
                val btnNormal = findViewById<RelativeLayout>(R.id.btnOnTrial)
                btnNormal.isEnabled = false
                findViewById<LinearLayout>(R.id.viewBottom).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvVipAdd).visibility = View.GONE
                findViewById<TextView>(R.id.tvAdded).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCount).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvPayStatus).visibility = View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.tvCount).text = getString(if (sortInfo?.payStatus == 2 && !isFeatureEnabled) CommonR.string.index_txt_trial5 else R.string.index_txt_free)
                findViewById<TextView>(R.id.tvVipAdd).visibility = View.GONE
                findViewById<LinearLayout>(R.id.viewBottom).visibility = View.VISIBLE
            }
        }
    }

    fun onClickAdd(view: View) {
        // Sets the result before adding, so the fragment that called start sees RESULT_OK.
        setResult(Activity.RESULT_OK)
        getPresenter().addSortList(sortInfo!!)
        if (!addPending) {
            refreshAddState()
        } else {
            // With an add pending, a launch from the main screen goes on to media selection; any
            // other launch just closes.
            if (fromMain) {
                EditLauncher.openSelectMediaWithLimits(
                    this,
                    31,
                    601,
                    true,
                    0
                )
            } else {
                finish()
            }
        }
    }

    fun onClickOnTrial(view: View) {
        // The report key tells paid (payStatus 2) categories apart from free ones.
        if (sortInfo?.payStatus == 2) {
            AgentEvent.report("sticker_trial")
        } else {
            AgentEvent.report("sticker_free")
        }
        LoadingADHelper.newInstance(this, findViewById<RelativeLayout>(R.id.adContainer))
            .show(
                sortInfo?.payStatus == 2 && !isFeatureEnabled,
                object : LoadingADHelper.IADCallback {
                    override fun loadAdFail() {
                    }

                    override fun onInterstitialAdClose() {
                    }

                    override fun onRewardAdClose() {

                    }

                    // The category is added only when playback reports it finished; a closed ad, a
                    // failed load or an early exit adds nothing.
                    override fun onPlayClose(isFinish: Boolean) {
                        if (isFinish) {
                            setResult(Activity.RESULT_OK)
                            getPresenter().addSortList(sortInfo!!)
                            refreshAddState()
                        }
                    }
                })
    }

    fun onClickVip(view: View) {
        // Sends two reports, one for this screen and one general, before it opens the subscription
        // page.
        AgentEvent.report("sticker_detail_subscription")
        AgentEvent.report("subscription")
        PayNavigator.openSubscriptionVipWithCount(this, 8)
    }

    companion object {

        private const val KEY_SORT_INFO = "key_sort_info"
        private const val KEY_FROM_MAIN = "key_from_main"

        @JvmStatic
        fun start(activity: Fragment, sortInfo: ISortApi, requestCode: Int) {
            val intent = Intent(activity.context, ShoppingStickerDetailsActivity::class.java)
                .putExtra(KEY_FROM_MAIN, activity.activity is MainActivity)
                .putExtra(KEY_SORT_INFO, sortInfo)
            activity.startActivityForResult(intent, requestCode)
        }

    }
}
