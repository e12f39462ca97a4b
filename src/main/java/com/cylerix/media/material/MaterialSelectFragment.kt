/*
 * Shows a paged three-column grid of materials loaded through a presenter, with pull-to-refresh
 * and load-more on the surrounding refresh layout. The host activity must implement both
 * MediaListAdapter.SelectListener and TouchHandler: onAttach casts it to each, and onViewCreated
 * then builds the list and asks the presenter for the current page and category. The presenter
 * answers through showMaterials or showLoadError, which close the refresh state, replace or append
 * adapter data and keep the page it reports. The host pushes selection changes into the adapter
 * and looks items up by path.
 */
package com.cylerix.media.material

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.permission.MessageUtils
import app.permission.ToastUtil
import app.common.base.widget.refresh.ViewBinder
import app.view.gesture.TouchHandler
import l.d.n.material.view.MaterialLibraryView
import app.material.presenter.LibraryPresenter
import app.model.info.ImageMediaPair
import app.editor.log.DisplayUtil
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.dao.model.MaterialDBInfo
import com.cylerix.core.models.media.MediaObject
import com.cylerix.media.adapter.MediaListAdapter
import com.cylerix.media.material.adapter.MaterialSelectAdapter
import com.cylerix.model.ImageItem
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import kotlinx.android.synthetic.main.fragment_material_select.*

class MaterialSelectFragment : BaseFragment<MaterialLibraryView>(), MaterialLibraryView.LibraryViewCallback {
    // Sent with page on every load; initData already runs in onViewCreated, so a category set
    // later only applies from the next load.
    private var category: Int = 0
    // Starts at 1, refresh resets it to 1, and showMaterials overwrites it with the presenter's
    // lastPage, so load-more requests whatever page that value names.
    private var page: Int = 1
    // Spacer at the end of the list whose height showMaterials switches between 1dp and 125dp.
    private var footView: View? = null
    private var mAdapter: MaterialSelectAdapter? = null
    // Assigned in onAttach, which runs before onViewCreated, so initViews can read it.
    private lateinit var mIAdapterListener: MediaListAdapter.SelectListener
    private var headerView: View? = null
    private var iScrollCallback: TouchHandler? = null
    private var loadingView: LottieAnimationView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the layout root's own layout params are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_material_select, null)
    }

    fun initViews(view: View) {
        //不显示已选列表时，需要将顶部padding去除
        if (!mIAdapterListener.isSelectVisible()) {
            view.setPadding(0, 0, 0, 0)
        }
        ViewBinder.bindEmptyView(ptrFrame, view.findViewById<View>(R.id.layout_view_empty))
        ptrFrame.setEnableLoadMore(true)
        ptrFrame.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resets paging before the load; the result arrives in showMaterials with refresh
                // decided by the presenter.
                setPage(1)
                loadData()
            }

        })
        viewRecycler.layoutManager = GridLayoutManager(context, 3)
        // The screen itself, also while it finishes (safeActivity is null then, and the items bound later load their icons with it)
        mAdapter = MaterialSelectAdapter(requireActivity())
        footView = View(context)
        // Width -1 is MATCH_PARENT; height starts at 1 pixel until showMaterials resizes it.
        footView?.layoutParams = ViewGroup.LayoutParams(-1, 1)
        mAdapter?.addFooterView(footView!!)
        headerView = layoutInflater.inflate(R.layout.select_photo_material_head_item, null)
        loadingView = headerView?.findViewById(R.id.loadingProcessBar)
        // The header holds the pull animation and sits at adapter position 0, ahead of all
        // materials.
        mAdapter?.addHeaderView(headerView!!)
        viewRecycler.adapter = mAdapter
        mAdapter?.setListener(mIAdapterListener)
        ptrFrame
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    loadData()
                }
            })
        ptrFrame.setOnMultiPurposeListener(
            object : SimpleMultiPurposeListener() {
                override fun onHeaderMoving(
                    header: RefreshHeader?, isDragging: Boolean,
                    percent: Float, offset: Int, headerHeight: Int, extendHeight: Int
                ) {
                    super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, extendHeight)
                    // Dragging maps pull distance onto the first half of the animation, e.g.
                    // percent 1.0 shows progress 0.5; cancelAnimation stops any playback so the
                    // finger drives the frame.
                    loadingView?.progress = percent * 0.5f
                    loadingView?.cancelAnimation()
                }

                override fun onHeaderStartAnimator(header: RefreshHeader?, headerHeight: Int, extendHeight: Int) {
                    super.onHeaderStartAnimator(header, headerHeight, extendHeight)
                    // Once the header starts animating after release, the animation plays on its
                    // own.
                    loadingView?.playAnimation()
                }

                override fun onHeaderFinish(header: RefreshHeader?, success: Boolean) {
                    super.onHeaderFinish(header, success)
                }
            }
        )
        viewRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The list has come to rest at its very top
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
                    iScrollCallback?.isTouchEnabled()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Every vertical scroll delta is forwarded to the host together with the list.
                iScrollCallback?.onItemTouch(dy, viewRecycler)
            }
        })
        viewRecycler.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // The header is reattached only when the top of the list comes back on screen.
                if (view == headerView) {
                    iScrollCallback!!.isTouchEnabled()
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
    }

    fun initData() {
        showPageLoading()
        loadData()
    }

    fun loadData() {
        supportPresenter.loadMaterialLibrary(page, category)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both casts throw ClassCastException if the host lacks either interface.
        mIAdapterListener = context as MediaListAdapter.SelectListener
        iScrollCallback = context as TouchHandler
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        initData()
    }

    override fun showMaterials(list: ArrayList<MaterialDBInfo>, refresh: Boolean, noMoreData: Boolean, lastPage: Int) {
        hidePageLoading()
        ptrFrame.finishRefresh()
        if (noMoreData) {
            ptrFrame.finishRefreshWithNoMoreData()
            // Without more data the footer grows to 125dp; otherwise it collapses to 1dp and both
            // refresh and load-more are closed.
            footView?.layoutParams?.height = DisplayUtil.dpToPx(125F)
        } else {
            footView?.layoutParams?.height = DisplayUtil.dpToPx(1F)
            ptrFrame.finishRefresh()
            ptrFrame.finishLoadMore()
        }
        // A refresh replaces the list; a load-more appends to it.
        if (refresh) {
            mAdapter?.setList(list)
        } else {
            mAdapter?.addData(list)
        }
        // Checked after merging, so an empty appended page keeps existing items, while an empty
        // refresh with nothing shown brings up the empty view.
        if (mAdapter?.data?.size == 0) {
            showEmptyView()
        } else {
            setEmptyViewShow(false)
        }
        // Stored last, so the next load-more uses the presenter's page value.
        this.page = lastPage
    }

    override fun showLoadError(msg: Int, tag: Int) {
        hidePageLoading()
        ptrFrame.finishRefresh()
        ptrFrame.finishLoadMore()
        // With items already shown, only a toast of msg appears and the list stays; with none, the
        // network view replaces it.
        if (mAdapter != null && (mAdapter?.data?.size ?: 0) != 0) {
            ToastUtil.showToast(msg)
        } else {
            showNetworkView()
        }
    }

    override fun bindPresenter(): MaterialLibraryView? {
        return LibraryPresenter(this)
    }

    // Returns null for an empty path or missing adapter; otherwise scans adapter data in order and
    // converts the first item whose path matches.
    fun findItemByPath(path: String?): ImageItem? {
        if (!TextUtils.isEmpty(path) && mAdapter != null && mAdapter!!.data != null) {
            val iterator: Iterator<MaterialDBInfo> = mAdapter!!.data.iterator()
            var mediaInfo: MaterialDBInfo
            do {
                if (!iterator.hasNext()) {
                    return null
                }
                mediaInfo = iterator.next()
            } while (mediaInfo.path != path)
            return mAdapter?.toImageItem(mediaInfo)
        }
        return null
    }

    fun notifyAdapterChanged() {
        if (mAdapter != null) {
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun updateItem(item: ImageItem?, media: MediaObject) {
        // An empty mediaPath is ignored; item may be null and is passed on as is.
        if (mAdapter != null && !TextUtils.isEmpty(media.mediaPath)) {
            mAdapter?.addSelectedItem(item, media)
        }
    }

    fun setCategory(category: Int) {
        this.category = category
    }

    fun setPage(page: Int) {
        this.page = page
    }

    fun setSelectedMaterials(selectedMaterials: List<ImageMediaPair>?) {
        if (mAdapter != null) {
            // A null list is handed to the adapter unchanged.
            mAdapter?.setSelectedItems(selectedMaterials)
        }
    }

    fun setSelectedMedia(media: MediaObject?) {
        if (mAdapter != null && media != null && !TextUtils.isEmpty(media.mediaPath)) {
            // Despite the name, this removes the selection, keyed only by mediaPath.
            mAdapter?.removeSelectedItem(media.mediaPath)
        }
    }

    // Adds horizontal gaps: adapter position 0 gets right spacing only, every later position gets
    // it on both sides. With spacing 8, position 0 yields left 0 and right 8, position 4 yields 8
    // and 8. spacing defaults to 0, so there are no gaps until it is set; position is overwritten
    // on every call.
    class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        var spacing = 0
        var position = 0
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            position = parent.getChildAdapterPosition(view)
            if (position > 0) {
                outRect.right = spacing
                outRect.left = spacing
            } else {
                outRect.right = spacing
            }
        }
    }

}
