/*
 * Shows a two-column grid of background items that a BackgroundPresenter loads page by page, with
 * pull-to-refresh, load-more and an empty view bound to the refresh layout. Listeners, onResume
 * and retry buttons call loadCategories with page, and the presenter answers through
 * showCategoryStyles or showError, which stop the refresh layout and, on success, store the
 * presenter's newPage. The adapter's add-state map is read again from the presenter after each
 * load, each add action, each resume with data and each VIP GlobalEvent. Details screens are
 * started with requestCode, and a RESULT_OK from them is passed on to the hosting activity.
 */
package com.cylerix.videoeditor.ui.main.shopping.item

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.BackgroundEntitises
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.dao.model.BackGroundDBInfo
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.module.CoreService
import com.cylerix.model.IStyle
import com.cylerix.videoeditor.ui.main.shopping.adapter.ShoppingBackgroundAdapter
import com.cylerix.videoeditor.ui.main.shopping.details.ShoppingBackgroundDetailsActivity
import com.cylerix.view.ad.LoadingADHelper
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_shopping_background.*
import app.common.base.widget.refresh.ViewBinder
import l.d.j.f.a.background.BackgroundPresenter
import l.d.j.f.a.background.store.BackgroundPresenterImpl
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShoppingBackgroundFragment : BaseFragment<BackgroundPresenter>(), BackgroundPresenter.BackgroundView {
    /**
     * Created in initViews; the null checks in onResume count a missing adapter the same as an
     * empty one.
     */
    private var adapter: ShoppingBackgroundAdapter? = null
    /**
     * The same value is given to launchWithJson and checked in onActivityResult, so only results
     * from the details screen are forwarded.
     */
    private val requestCode: Int = 200
    private var fromDetails: Boolean = false
    /**
     * Page to request next; refresh resets it to 1, and showCategoryStyles overwrites it with
     * newPage, so load-more depends on the presenter returning the advanced page.
     */
    private var page = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shopping_background, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // EventBus throws if a subscriber registers twice, so the check keeps a recreated view
        // from registering this fragment again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun initViews(view: View) {
        ViewBinder.bindEmptyView(mRefreshLayout, view.findViewById(R.id.layout_view_empty))
        mRefreshLayout.setEnableLoadMore(true)
        // Refresh restarts at page 1, while load-more below sends page as showCategoryStyles last
        // set it.
        mRefreshLayout.setOnRefreshListener {
            page = 1
            supportPresenter.loadCategories(page, true)
        }
        mRefreshLayout.setOnLoadMoreListener {
            supportPresenter.loadCategories(page, true)
        }
        viewRecycler.layoutManager = GridLayoutManager(context, 2)
        // The adapter starts with an empty list; rows only arrive through showCategoryStyles.
        adapter = ShoppingBackgroundAdapter(R.layout.item_shopping_sticker, arrayListOf())
        viewRecycler.adapter = adapter
        setupAdapterListeners()
    }

    /**
     * 设置适配器事件监听
     */
    fun setupAdapterListeners() {
        adapter?.setOnItemActionListener(object : ShoppingBackgroundAdapter.OnItemActionListener {
            override fun onItemClick(backgroundInfo: BackgroundEntitises.Entities) {
                AgentEvent.report("background_detail")// 点击进入背景商店每个详情对应的统计
                fromDetails = true
                ShoppingBackgroundDetailsActivity.launchWithJson(
                    this@ShoppingBackgroundFragment,
                    Gson().toJson(backgroundInfo),
                    requestCode
                )
            }

            override fun onAddClick(backgroundInfo: BackgroundEntitises.Entities) {
                if (!CoreService.getInstance().accountModule.hasVipPrivilegeWithOption(false)) {
                    // Non-VIP users watch an ad first; paid items need one unless free use is active
                    LoadingADHelper.newInstance(safeActivity, adContainer)
                        .show(
                            backgroundInfo.payStatus == 2 && !isFreeUse(),
                            object : LoadingADHelper.IADCallback {
                                override fun loadAdFail() {
                                }

                                // Only a finished ad marks the item as added; the map is then read
                                // again and the whole grid redrawn, because the changed row's
                                // position is not tracked here.
                                override fun onPlayClose(success: Boolean) {
                                    if (!success) return
                                    fromDetails = true
                                    supportPresenter.updateBackgroundStatus(backgroundInfo)
                                    adapter?.setAddMap(supportPresenter.getShoppingAddInfoMap())
                                    adapter?.notifyDataSetChanged()
                                }

                                override fun onInterstitialAdClose() {
                                }

                                override fun onRewardAdClose() {
                                }

                            })
                } else {
                    // VIP users get the same update at once, with no ad.
                    fromDetails = true
                    supportPresenter.updateBackgroundStatus(backgroundInfo)
                    adapter?.setAddMap(supportPresenter.getShoppingAddInfoMap())
                    adapter?.notifyDataSetChanged()
                }
            }
        })
    }

    override fun bindPresenter() = BackgroundPresenterImpl(this)

    override fun onResume() {
        super.onResume()
        // Any result other than zero from getNetworkType takes the online branch; with no rows a
        // full page-1 load runs behind the page loading view, otherwise only the add-state map is
        // refreshed.
        if (CoreUtils.getNetworkType(context) != 0) {
            if (adapter == null || adapter?.data?.size == 0) {
                showPageLoading()
                page = 1
                supportPresenter.loadCategories(page, true)
            } else {
                adapter?.setAddMap(supportPresenter.getShoppingAddInfoMap())
                adapter?.notifyDataSetChanged()
            }
        } else {
            // Offline with rows already shown, nothing changes; offline with none, the network
            // view offers a retry that hides the empty view and reloads page 1.
            if (adapter == null || adapter?.data?.size == 0) {
                showNetworkView()
                showEmptyRefreshBtn(View.OnClickListener {
                    setEmptyViewShow(false)
                    showPageLoading()
                    page = 1
                    supportPresenter.loadCategories(page, true)
                })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister(this)
    }

    override fun showBackgrounds(datas: List<BackGroundDBInfo>, loadMore: Boolean) {
        TODO("Not yet implemented")
    }

    override fun showCategoryStyles(
        list: List<BackgroundEntitises.Entities>?,
        isFirstPage: Boolean,
        isRefresh: Boolean,
        noMoreData: Boolean,
        newPage: Int
    ) {
        // The view may already be gone when a late result arrives, so nothing is touched.
        if (mRefreshLayout == null) {
            return
        }
        page = newPage
        hidePageLoading()
        // The same callback ends both refresh and load-more, so both spinners are stopped unless
        // the presenter reports no more data.
        if (noMoreData) {
            mRefreshLayout.finishRefreshWithNoMoreData()
        } else {
            mRefreshLayout.finishRefresh()
            mRefreshLayout.finishLoadMore()
        }
        // The map is set before the rows change so new rows bind with the current add-state.
        adapter?.setAddMap(supportPresenter.getShoppingAddInfoMap())
        // A refresh replaces all rows; otherwise the page is appended, and a null list appends
        // nothing.
        if (isRefresh) {
            adapter?.setList(list)
        } else {
            list?.let {
                adapter?.addData(list)
            }
        }
        // The empty view depends on what the adapter holds, not on this page: a load-more
        // returning no items while 20 rows are shown keeps the grid visible.
        if (list.isNullOrEmpty()) {
            if (adapter?.data?.size == 0) {
                showEmptyView()
            } else {
                setEmptyViewShow(false)
            }
        } else {
            setEmptyViewShow(false)
        }
    }

    override fun showStyles(
        datas: List<IStyle>,
        loadMore: Boolean,
        index: Int,
        backGroundDBInfos: ArrayList<BackGroundDBInfo>
    ) {
        TODO("Not yet implemented")
    }

    fun updatePage(index: Int) {

    }

    /**
     * A failed load keeps the existing rows and page; the retry view only appears when nothing is
     * shown.
     */
    override fun showError(code: Int) {
        if (mRefreshLayout == null || safeActivity == null) {
            return
        }
        mRefreshLayout.finishRefresh()
        mRefreshLayout.finishLoadMore()
        hidePageLoading()
        if (adapter?.data?.size == 0) {
            showNetworkView()
            showEmptyRefreshBtn(View.OnClickListener {
                setEmptyViewShow(false)
                showPageLoading()
                page = 1
                supportPresenter.loadCategories(page, true)
            })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(globalEvent: GlobalEvent) {
        // A VIP change can alter which items count as added, so every row is rebound.
        if (globalEvent.action == ActionEnum.VIP) {
            adapter?.setAddMap(supportPresenter.getShoppingAddInfoMap())
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled results are not passed on.
        if (this.requestCode == requestCode && resultCode == Activity.RESULT_OK) {
            activity?.setResult(Activity.RESULT_OK)
        }
    }
}
