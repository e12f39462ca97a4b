/*
 * Shows a three-column grid of font entries (TtfInfo) from a MaterialStorePresenter, with results
 * arriving in showTtfFiles and failures in onCountChanged. Data is requested by calling
 * supportPresenter.hideLoading() from pull-to-refresh, the retry buttons and onResume. Unlike the
 * sticker list there is no page index, and the refresh flag alone decides whether a result
 * replaces or extends the grid. Tapping a font sends it to a details screen as a Gson JSON string,
 * and a RESULT_OK from that screen is passed up as the host activity's result. The fragment is
 * registered on EventBus from onViewCreated to onDestroy and redraws on VIP events.
 */
package com.cylerix.videoeditor.ui.main.shopping.item

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.BackgroundEntitises
import com.cylerix.core.api.entities.BannerEntities
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.model.ISortApi
import com.cylerix.model.TtfInfo
import com.cylerix.videoeditor.ui.main.shopping.adapter.ShoppingTextAdapter
import com.cylerix.videoeditor.ui.main.shopping.details.ShoppingTextDetailsActivity
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import app.common.base.widget.refresh.ViewBinder
import app.log.ViewIds
import app.scan.view.ScanView
import app.tools.config.MaterialStorePresenter
import app.editor.log.DisplayUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShoppingTextSubFragment : BaseFragment<ScanView>(), ScanView.ScanDataCallback {

    /**
     * Supplies the presenter reached as supportPresenter; each data request below calls its
     * hideLoading.
     */
    override fun bindPresenter(): MaterialStorePresenter {
        return MaterialStorePresenter(this)
    }

    private var adapter: ShoppingTextAdapter? = null

    /**
     * Compared in onActivityResult so that only results from the font details screen are
     * forwarded.
     */
    private val requestCode: Int = 200

    private var detailClick: Boolean = false

    private fun bindItemListeners() {
        adapter?.setListener(object : ShoppingTextAdapter.TextClickListener {
            // Reports the font_detail event, then passes the font as a JSON string instead of the
            // object, so the details screen receives a serialized copy.
            override fun onItemClick(textInfo: TtfInfo) {
                AgentEvent.report("font_detail")
                detailClick = true
                val json = Gson().toJson(textInfo)
                ShoppingTextDetailsActivity.start(this@ShoppingTextSubFragment, json, requestCode)
            }
        })
    }

    private fun initViews(view: View) {
        ViewBinder.bindEmptyView(requireView().findViewById(ViewIds.refreshLayout), view.findViewById(R.id.layout_view_empty))
        // Only refresh is wired here; no load-more listener is set, so new data comes only from
        // refresh, retry or onResume.
        requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                supportPresenter.hideLoading()
            }
        })
        // Three columns, each cell padded 5dp (converted to pixels) on its left and right, so
        // neighbouring cells sit 10dp apart and the outer edges 5dp from the list.
        requireView().findViewById<RecyclerView>(ViewIds.viewRecycler).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(ViewIds.viewRecycler).addItemDecoration(SpaceItemDecoration(DisplayUtil.dpToPx(5f)))
        adapter = ShoppingTextAdapter(R.layout.item_shopping_text, ArrayList())
        requireView().findViewById<RecyclerView>(ViewIds.viewRecycler).adapter = adapter

        bindItemListeners()
    }

    override fun showBackgrounds(list: List<BackgroundEntitises.Entities>, needClose: Boolean, isNetWork: Boolean, needRefresh: Boolean, currentPage: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Returns early once the view is gone. refresh true replaces the list and false appends to it;
     * the empty view is shown only when both the batch and the adapter are empty.
     */
    override fun showTtfFiles(datasets: List<TtfInfo>, refresh: Boolean) {
        if (view?.findViewById<SmartRefreshLayout>(ViewIds.refreshLayout) == null) {
            return
        }
        hidePageLoading()
        requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).finishLoadMore()
        if (refresh) {
            adapter?.setList(datasets)
        } else {
            adapter?.addData(datasets)
        }
        if (datasets.isEmpty() && adapter?.data?.size == 0) {
            showEmptyView()
        } else {
            setEmptyViewShow(false)
        }
    }

    override fun showSortedItems(datasets: List<ISortApi>, refresh: Boolean, replace: Boolean, noMoreData: Boolean, page: Int) {
    }

    override fun showBanners(list: ArrayList<BannerEntities.Entities>) {
    }

    /**
     * Failure path: it ends the refresh and the page spinner. When the adapter reports zero items
     * it shows the network view with a retry button that requests data again; when items are
     * already shown nothing further happens.
     */
    override fun onCountChanged(code: Int) {
        if (view?.findViewById<SmartRefreshLayout>(ViewIds.refreshLayout) == null || safeActivity == null) {
            return
        }
        requireView().findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).finishRefresh()
        hidePageLoading()
        if (adapter?.itemCount == 0) {
            showNetworkView()
            showEmptyRefreshBtn(object : View.OnClickListener {
                override fun onClick(v: View) {
                    setEmptyViewShow(false)
                    showPageLoading()
                    supportPresenter.hideLoading()
                }
            })
        }
    }

    /**
     * Forwards RESULT_OK from the font details screen to the host activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (this.requestCode == requestCode && resultCode == Activity.RESULT_OK) {
            activity?.setResult(Activity.RESULT_OK)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_shopping_text_sub, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from unregister is swallowed, so destroying the fragment never fails here.
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
    }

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
     * Online with an empty adapter, it shows the spinner and requests data. Online with data, it
     * marks the host activity RESULT_OK on every resume and redraws. Offline with an empty adapter
     * it offers a retry, and offline with data it does nothing.
     */
    override fun onResume() {
        super.onResume()
        if (CoreUtils.getNetworkType(context) != 0) {
            if (adapter == null || adapter?.data?.size == 0) {
                showPageLoading()
                supportPresenter.hideLoading()
            } else {
                safeActivity.setResult(Activity.RESULT_OK)
                adapter?.notifyDataSetChanged()
            }
        } else if (adapter == null || adapter?.data?.size == 0) {
            showNetworkView()
            showEmptyRefreshBtn(object : View.OnClickListener {
                override fun onClick(v: View) {
                    setEmptyViewShow(false)
                    showPageLoading()
                    supportPresenter.hideLoading()
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // Any exception from register is ignored, including the one EventBus raises when the same
        // instance is registered twice.
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
        }
    }

    /**
     * Adds space pixels to the left and right of every item and leaves top and bottom offsets
     * unchanged.
     */
    class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            parent.getChildAdapterPosition(view)
            outRect.left = space
            outRect.right = space
        }
    }

    fun onPageChanged(page: Int) {

    }
}
