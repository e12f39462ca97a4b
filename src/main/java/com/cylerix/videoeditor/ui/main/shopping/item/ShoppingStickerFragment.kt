/*
 * Shows a paged two-column grid of sticker sort items that a StickerStorePresenter loads and hands
 * back through showSortList, or through showError on failure. Pull-to-refresh, load-more, retry
 * and onResume all ask for data with supportPresenter.showLoading(true, pageIndex). Each
 * showSortList result overwrites pageIndex with the page the presenter reports. Tapping an item
 * opens a details screen for a result, and tapping its status button adds the item through the
 * presenter: at once for VIP accounts, otherwise only after a rewarded ad. A RESULT_OK from either
 * path is passed up as the host activity's result, and the fragment stays registered on EventBus
 * from onViewCreated to onDestroy so it can redraw on VIP events.
 */
package com.cylerix.videoeditor.ui.main.shopping.item

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.module.CoreService
import com.cylerix.model.ISortApi
import com.cylerix.model.StickerMode
import com.cylerix.videoeditor.ui.main.shopping.adapter.ShoppingStickerAdapter
import com.cylerix.videoeditor.ui.main.shopping.details.ShoppingStickerDetailsActivity
import com.cylerix.view.ad.LoadingADHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import app.permission.MessageUtils
import app.common.base.widget.refresh.ViewBinder
import app.sticker.view.SortStickerView as SortStickerPresenter
import app.sticker.presenter.StickerStorePresenter
import app.log.ViewIds

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShoppingStickerFragment : BaseFragment<SortStickerPresenter>(), SortStickerPresenter.SortStickerCallback {

    /**
     * Supplies the presenter that BaseFragment exposes as supportPresenter; every load and add
     * call in this class goes through it.
     */
    override fun bindPresenter(): SortStickerPresenter {
        return StickerStorePresenter(this)
    }

    private var adapter: ShoppingStickerAdapter? = null

    /**
     * Sent with the details launch and compared in onActivityResult, so only results from that
     * screen are forwarded.
     */
    private val requestCode: Int = 200

    private var detailClick: Boolean = false

    /**
     * Starts at 1 and is reset to 1 on refresh, retry and an empty onResume; otherwise it holds
     * the last page passed to showSortList, so load-more asks again with whatever page the
     * presenter last reported.
     */
    private var pageIndex = 1

    private fun bindItemListeners() {
        adapter?.setListener(object : ShoppingStickerAdapter.StickerClickListener {
            override fun onItemClick(sortInfo: ISortApi) {
                detailClick = true
                ShoppingStickerDetailsActivity.start(this@ShoppingStickerFragment, sortInfo, requestCode)
            }

            // After the presenter adds the item, the adapter gets a fresh map from
            // getShoppingInfos and a full notifyDataSetChanged, so every visible cell redraws its
            // added state, not just the tapped one.
            override fun onStatusClick(sortInfo: ISortApi) {
                if (CoreService.getInstance().accountModule.hasVipPrivilegeWithOption(false)) {
                    supportPresenter.addSortList(sortInfo)
                    adapter?.setAddMap(supportPresenter.getShoppingInfos())
                    adapter?.notifyDataSetChanged()
                    return
                }
                // Non-VIP users go through the ad helper before the item is added
                val helper = LoadingADHelper.newInstance(safeActivity,
                        requireView().findViewById<RelativeLayout>(ViewIds.loadingAdLayout))
                // True only when payStatus is 2 and isFreeUse() is false; for example payStatus 2
                // with free use active gives false, and any other payStatus gives false as well.
                val needWatchVideo = sortInfo.payStatus == 2 && !isFreeUse()
                helper.show(needWatchVideo, object : LoadingADHelper.IADCallback {
                    override fun loadAdFail() {

                    }

                    // The item is added only when the ad closed with a reward; the activity result
                    // is set to RESULT_OK too, so the caller learns something was added even
                    // without a details screen.
                    override fun onPlayClose(hasReward: Boolean) {
                        if (!hasReward) {
                            return
                        }
                        safeActivity.setResult(Activity.RESULT_OK)
                        supportPresenter.addSortList(sortInfo)
                        adapter?.setAddMap(supportPresenter.getShoppingInfos())
                        adapter?.notifyDataSetChanged()
                    }

                    override fun onRewardAdClose() {

                    }

                    override fun onInterstitialAdClose() {

                    }
                })
            }
        })
    }

    private fun initViews(view: View) {
        // Ties the empty-state layout to the refresh layout, which showEmptyView and
        // setEmptyViewShow later toggle.
        ViewBinder.bindEmptyView(requireView().findViewById(ViewIds.refreshLayout), view.findViewById(R.id.layout_view_empty))
        // Load-more starts enabled; a noMoreData result later switches the footer to its no-more
        // state.
        requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                this@ShoppingStickerFragment.pageIndex = 1
                supportPresenter.showLoading(true, this@ShoppingStickerFragment.pageIndex)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                supportPresenter.showLoading(true, this@ShoppingStickerFragment.pageIndex)
            }
        })
        requireView().findViewById<RecyclerView>(ViewIds.viewRecycler).layoutManager = GridLayoutManager(context, 2)
        // The adapter starts with an empty list, so the data-size checks in onResume and showError
        // read 0 until the first result arrives.
        adapter = ShoppingStickerAdapter(R.layout.item_shopping_sticker, ArrayList())
        requireView().findViewById<RecyclerView>(ViewIds.viewRecycler).adapter = adapter

        bindItemListeners()
    }

    /**
     * Returns early once the view is gone, because the refresh layout can no longer be found.
     * Otherwise replace picks between setList and addData: for example a refresh returning page 1
     * with replace true swaps the list, while a load-more with replace false appends to it.
     */
    override fun showSortList(datasets: List<ISortApi>, refresh: Boolean, replace: Boolean, noMoreData: Boolean, page: Int) {
        if (view?.findViewById<SmartRefreshLayout>(ViewIds.refreshLayout) == null) {
            return
        }
        pageIndex = page
        hidePageLoading()
        if (noMoreData) {
            requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).finishRefreshWithNoMoreData()
            requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).finishLoadMoreWithNoMoreData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).finishLoadMore()
        }
        // Set before the list changes so that cells bound for the new data already see the current
        // added items.
        adapter?.setAddMap(supportPresenter.getShoppingInfos())
        if (replace) {
            adapter?.setList(datasets)
        } else {
            adapter?.addData(datasets)
        }
        // The empty view appears only when both this batch and the whole adapter are empty; an
        // empty page after earlier pages keeps the list on screen.
        if (datasets.isEmpty() && adapter?.data?.size == 0) {
            showEmptyView()
        } else {
            setEmptyViewShow(false)
        }
    }

    override fun showStickerList(datasets: List<StickerMode>, refresh: Boolean) {
    }

    /**
     * With nothing loaded it shows the network view and a retry button that reloads page 1; with
     * items already shown it keeps them and only shows the error message for code.
     */
    override fun showError(code: Int) {
        if (view?.findViewById<SmartRefreshLayout>(ViewIds.refreshLayout) == null || safeActivity == null) {
            return
        }
        requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).finishLoadMore()
        hidePageLoading()
        if (adapter == null || adapter?.data?.size == 0) {
            showNetworkView()
            showEmptyRefreshBtn(object : View.OnClickListener {
                override fun onClick(v: View) {
                    setEmptyViewShow(false)
                    showPageLoading()
                    this@ShoppingStickerFragment.pageIndex = 1
                    supportPresenter.showLoading(true, this@ShoppingStickerFragment.pageIndex)
                }
            })
        } else {
            MessageUtils.showError(code)
        }
    }

    /**
     * Passes RESULT_OK from the details screen up to the host activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (this.requestCode == requestCode && resultCode == Activity.RESULT_OK) {
            activity?.setResult(Activity.RESULT_OK)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_shopping_sticker, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onViewCreated.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread; only VIP events trigger a redraw, and every other action is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        when (event.action) {
            ActionEnum.VIP -> {
                adapter?.notifyDataSetChanged()
            }
            else -> {
            }
        }
    }

    /**
     * A network type of 0 is treated as offline. When online, an empty adapter triggers a page-1
     * load with the page spinner, while an adapter with data only refreshes its added map. When
     * offline, an empty adapter gets the network view with retry, and one that already has data is
     * left as it is.
     */
    override fun onResume() {
        super.onResume()
        if (CoreUtils.getNetworkType(context) != 0) {
            if (adapter == null || adapter?.data?.size == 0) {
                showPageLoading()
                this.pageIndex = 1
                supportPresenter.showLoading(true, this@ShoppingStickerFragment.pageIndex)
            } else {
                adapter?.setAddMap(supportPresenter.getShoppingInfos())
                adapter?.notifyDataSetChanged()
            }
        } else if (adapter == null || adapter?.data?.size == 0) {
            showNetworkView()
            showEmptyRefreshBtn(object : View.OnClickListener {
                override fun onClick(v: View) {
                    setEmptyViewShow(false)
                    showPageLoading()
                    this@ShoppingStickerFragment.pageIndex = 1
                    supportPresenter.showLoading(true, this@ShoppingStickerFragment.pageIndex)
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // The isRegistered check keeps a recreated view from registering the same instance twice,
        // which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun onPageChanged(page: Int) {

    }
}
