/*
 * Shows media materials in a three-column grid that loads page by page, with pull-to-refresh and
 * load-more driven by a SmartRefreshLayout. The presenter fetches each page and calls back
 * onMaterialListLoaded or onMaterialListLoadFailed, which stop the refresh indicators, replace or
 * append adapter data and store the page number for the next request. The host context must
 * implement both MediaListAdapter.OnItemActionListener and FragmentScrollCallback, because
 * onAttach casts it to each. Item actions go to the host's listener, and scroll events are
 * forwarded so the host can react when the list reaches its top.
 */
package com.pelvovik.media

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.dao.model.MaterialDBInfo
import com.pelvovik.R
import com.pelvovik.media.adapter.MaterialSelectAdapter
import com.pelvovik.media.adapter.MediaListAdapter
import com.pelvovik.model.ImageItem
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.alvaza.models.MediaObject
import app.common.core.util.ErrorHandler
import app.common.core.view.empty.EmptyViewHelper
import app.common.edit.media.select.ui.callback.FragmentScrollCallback
import app.display.util.DensityUtils
import app.media.material.model.MaterialItem
import app.media.material.contract.MaterialSelectContract
import app.media.material.contract.presenter.MaterialSelectPresenter

class MaterialSelectFragment : BaseFragment<MaterialSelectContract>(), MaterialSelectContract.MaterialSelectView {

    /**
     * Passed to every loadMaterials call, so setMediaType must run before the view is created to
     * affect the first load.
     */
    private var mediaType = 0
    var adapter: MaterialSelectAdapter? = null

    /**
     * Assigned in onAttach, which runs before initViews reads it, so it is initialised by the time
     * the view is built.
     */
    lateinit var mIAdapterListener: MediaListAdapter.OnItemActionListener

    var scrollListener: FragmentScrollCallback? = null

    var footerView: View? = null
    override fun bindPresenter(): MaterialSelectContract {
        return MaterialSelectPresenter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        initData()
    }

    /**
     * Scans the loaded items in order and converts the first whose path equals the given one;
     * returns null for an empty path, no adapter or no match.
     */
    fun findItemByPath(path: String?): ImageItem? {
        if (TextUtils.isEmpty(path) || adapter == null || adapter!!.data == null) {
            return null
        }
        for (item in adapter!!.data) {
            if (item.path == path) {
                return adapter?.toImageItem(item)
            }
        }
        return null
    }

    fun initViews(view : View){

        // The host listener decides whether the root view keeps the padding set by its layout.
        if (!mIAdapterListener.hasPadding()){
            view.setPadding(0, 0, 0, 0)
        }
        view.findViewById<SmartRefreshLayout>(R.id.ptrFrame).run {
            EmptyViewHelper.bindEmptyView(this, view.findViewById(R.id.layout_view_empty))
        }

        view.findViewById<SmartRefreshLayout>(R.id.ptrFrame).setEnableLoadMore(true)// 是否启用加载更多功能

        /** 下拉刷新 */
        view.findViewById<SmartRefreshLayout>(R.id.ptrFrame).setOnRefreshListener { refreshLayout: RefreshLayout ->
            pageNo = 1
            loadNextPage()
        }

        view.findViewById<RecyclerView>(R.id.viewRecycler).run {
            layoutManager = GridLayoutManager(this@MaterialSelectFragment.context, 3)
            this@MaterialSelectFragment.adapter = MaterialSelectAdapter(safeActivity)

            // The footer starts 1 pixel high; onMaterialListLoaded enlarges it once there is no
            // more data.
            footerView = View(this@MaterialSelectFragment.context)
            footerView!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
            this@MaterialSelectFragment.adapter?.addFooterView(footerView!!)

            // The header holds the Lottie loading view that tracks the pull-down gesture.
            headerView = layoutInflater.inflate(R.layout.select_photo_material_head_item, null)
            loadingView = headerView?.findViewById(R.id.loadingProcessBar)
            this@MaterialSelectFragment.adapter?.addHeaderView(headerView!!)

            this.adapter = this@MaterialSelectFragment.adapter
            this@MaterialSelectFragment.adapter?.setListener(mIAdapterListener)
        }
        /** 上拉加载更多 */
        view.findViewById<SmartRefreshLayout>(R.id.ptrFrame).setOnLoadMoreListener { refreshlayout: RefreshLayout ->
            loadNextPage()
        }

        view.findViewById<SmartRefreshLayout>(R.id.ptrFrame).setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {

            override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {
                super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, maxDragHeight)
                // Maps the drag fraction onto the first half of the animation, e.g. percent 1.0
                // gives progress 0.5 and percent 0.4 gives 0.2.
                loadingView?.progress = 0.5f * percent
                loadingView?.g()
            }

            override fun onHeaderFinish(header: RefreshHeader?, success: Boolean) {
                super.onHeaderFinish(header, success)
            }

            override fun onHeaderStartAnimator(header: RefreshHeader?, headerHeight: Int, maxDragHeight: Int) {
                super.onHeaderStartAnimator(header, headerHeight, maxDragHeight)
                loadingView?.q()
            }
        })

        view.findViewById<RecyclerView>(R.id.viewRecycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Reports the top only once scrolling settles and the list cannot move further up.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
                    var scrollCallBack = scrollListener
                    scrollCallBack?.onScrollToTop()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                var scrollCallBack = scrollListener
                // Forwards every scroll delta together with the list itself.
                scrollCallBack?.onListScrolled(dy,  requireView().findViewById<RecyclerView>(R.id.viewRecycler))
            }
        })

        view.findViewById<RecyclerView>(R.id.viewRecycler).addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // The header being attached again means the list's first row is on screen, so this
                // also counts as reaching the top.
                if (view == headerView) {
                    scrollListener!!.onScrollToTop()
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })

    }

    // 装饰类 《item间的间距》
    class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        private var spacing = 0
        private var position = 0

        /**
         * Position 0 gets only right spacing and later positions get both sides; a view with no
         * adapter position (-1) also takes the right-only branch.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            position = parent.getChildAdapterPosition(view)
            if (position > 0) {
                outRect.left = spacing
                outRect.right = spacing
            } else {
                outRect.right = spacing
            }
        }

    }

    /**
     * Starts at 1 so the first load in initData requests page 1 unless setPageNo ran earlier.
     */
    private var pageNo = 1
    var headerView: View? = null
    var loadingView: LottieAnimationView? = null

    fun loadNextPage() {
        supportPresenter.loadMaterials(pageNo, mediaType)
    }

    fun notifyAdapterChanged() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Items whose media path is empty are ignored.
     */
    fun updateMediaItem(item: ImageItem?, mediaObject: MediaObject) {
        if (adapter != null) {
            if (TextUtils.isEmpty(mediaObject.mediaPath)) return
            adapter?.addSelectedItem(item, mediaObject)

        }
    }

    fun setMediaType(type: Int) {
        mediaType = type
    }

    fun setPageNo(page: Int) {
        pageNo = page
    }

    /**
     * Passes already chosen items to the adapter as its selected set; the loaded page list itself
     * is not changed here.
     */
    fun showMaterialList(list: List<MaterialItem>) {
        adapter?.setSelectedItems(list)
    }

    fun removeMediaItem(mediaObject: MediaObject?) {
        if (adapter != null && mediaObject != null && !TextUtils.isEmpty(mediaObject.mediaPath)) {
            adapter?.removeSelectedItem(mediaObject.mediaPath)
        }
    }

    /**
     * The pageNo argument comes from the presenter and overwrites this.pageNo at the end, so the
     * next load-more requests whatever page the presenter reported.
     */
    override fun onMaterialListLoaded(list: ArrayList<MaterialDBInfo>, isRefresh: Boolean, noMoreData: Boolean, pageNo: Int) {
        hidePageLoading()
        requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).finishRefresh()

        if (noMoreData) {
            requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).finishRefreshWithNoMoreData()

            // When paging ends, the footer grows to 125dp so the last row is not pinned to the
            // bottom edge.
            footerView?.layoutParams?.height = DensityUtils.dpToPx(125f)
        } else {

            // footerView 设置最小的1个像素
            footerView?.layoutParams?.height = DensityUtils.dpToPx(1F)

            /** 刷新成功，结束刷新。 */
            requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).finishLoadMore()
        }

        // A refresh replaces the list; any other reply appends the page.
        if (isRefresh) {
            adapter?.setList(list)
        } else {
            adapter?.addData(list)
        }

        // Empty state is checked after merging, so an empty page appended to existing items keeps
        // the list visible.
        if (adapter?.data?.size == 0) {
            showEmptyView()
        } else {
            setEmptyViewShow(false)
        }

        this.pageNo = pageNo
    }

    override fun onMaterialListLoadFailed(errorCode: Int, position: Int) {
        hidePageLoading()
        requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).finishLoadMore()
        // With items already shown, only an error message appears; with none, or with no adapter,
        // the full network view replaces the list.
        if (adapter != null && adapter?.data?.size != 0) {
            ErrorHandler.showError(errorCode)
        } else {
            showNetworkView()
        }
    }

    /** 添加初始时需要添加的数据 */
    fun initData() {
        // Shows the page-level loading state, which the first reply or failure hides.
        showPageLoading()
        loadNextPage()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both casts throw ClassCastException if the host does not implement the interface.
        mIAdapterListener = context as MediaListAdapter.OnItemActionListener
        scrollListener = context as FragmentScrollCallback

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with a null parent, so the root's layout parameters from XML are not applied
        // against the container.
        return inflater.inflate(R.layout.fragment_material_select, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
