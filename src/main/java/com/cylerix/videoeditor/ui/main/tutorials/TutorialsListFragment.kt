/*
 * Shows one type of guide as a two-column grid with pull-to-refresh, and opens a guide's page in a
 * browser screen when it is tapped. The type travels in the arguments bundle. Once the view is
 * created, the grid is wired up and the presenter is asked to load that type. The presenter
 * answers through showGuides or showError, and each first ends any running refresh before choosing
 * between the list, the empty view and the network view.
 */
package com.cylerix.videoeditor.ui.main.tutorials

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.common.browse.BrowseWebActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.GuideEntities
import com.cylerix.videoeditor.ui.main.tutorials.adapter.TutorialsListAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import app.common.base.widget.refresh.ViewBinder
import app.permission.ToastUtil
import app.log.ViewIds
import app.guide.contract.GuideContract
import app.guide.presenter.GuidePresenter

class TutorialsListFragment() : BaseFragment<GuideContract>(), GuideContract.GuideView {

    /**
     * Keeping type in arguments rather than a field lets it survive the fragment being recreated
     * through the no-argument constructor.
     */
    constructor(type: Int) : this() {
        arguments = Bundle().apply { putInt("type", type) }
    }

    /**
     * Throws if the fragment has no arguments. A bundle without the key yields 0.
     */
    val type: Int get() = requireArguments().getInt("type")

    private lateinit var adapter: TutorialsListAdapter

    var viewCache: HashMap<Int, View?>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail_tutorials, null)
    }

    /**
     * initViews must run before initData, since the load result goes to the adapter that initViews
     * creates.
     */
    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)
        initViews(root)
        initData()
    }

    fun initData() {
        getSupportPresenter().loadGuide(type)
    }

    override fun bindPresenter(): GuideContract = GuidePresenter(this)

    /**
     * A null or empty result shows the empty view and leaves the adapter's previous items in
     * place.
     */
    override fun showGuides(guideList: List<GuideEntities.Entities>?) {
        (findCachedViewById(ViewIds.refreshLayout) as SmartRefreshLayout).finishRefresh()
        if (guideList.isNullOrEmpty()) {
            showEmptyView()
            return
        }
        setEmptyViewShow(false)
        adapter.setList(guideList)
    }

    fun initViews(root: View) {
        ViewBinder.bind(findCachedViewById(ViewIds.refreshLayout) as SmartRefreshLayout?, root.findViewById(R.id.layout_view_empty))
        (findCachedViewById(ViewIds.refreshLayout) as SmartRefreshLayout).setEnableLoadMore(false)
        (findCachedViewById(ViewIds.refreshLayout) as SmartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getSupportPresenter().loadGuide(type)
            }

        })
        (findCachedViewById(ViewIds.viewRecycler) as RecyclerView).layoutManager = GridLayoutManager(context, 2)
        adapter = TutorialsListAdapter(R.layout.item_tutorials, arrayListOf())
        (findCachedViewById(ViewIds.viewRecycler) as RecyclerView).adapter = adapter
        // Items without htmlUrl are ignored on tap: nothing is reported and no page opens.
        adapter.setListener(object : TutorialsListAdapter.OnGuideClickListener {
            override fun onGuideClick(item: GuideEntities.Entities) {
                val url = item.htmlUrl
                if (url != null) {
                    AgentEvent.report("tutorials_detail")
                    BrowseWebActivity.startWithUrlAndTitle(safeActivity, url, "", false)
                }
            }
        })
    }

    /**
     * If nothing is loaded yet, a failure shows the network view. If items are already shown, they
     * stay visible and only a toast reports the error.
     */
    override fun showError() {
        (findCachedViewById(ViewIds.refreshLayout) as SmartRefreshLayout).finishRefresh()
        if (adapter.data.isEmpty()) {
            showNetworkView()
        } else {
            setEmptyViewShow(false)
            ToastUtil.showResId(R.string.index_txt_error4)
        }
    }

    fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    /**
     * Works like the activity's id cache but searches the fragment's root view. Misses are
     * searched again until a view is found, and null is returned while no view exists.
     */
    fun findCachedViewById(targetId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!!.get(targetId)
        if (cachedView == null) {
            // No root view yet (or already destroyed): nothing to look up
            val root = view ?: return null
            cachedView = root.findViewById(targetId)
            viewCache!!.put(targetId, cachedView)
        }
        return cachedView
    }

    /**
     * The cache is cleared with the view, because a recreated view would otherwise be served stale
     * references from the old one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }
}
