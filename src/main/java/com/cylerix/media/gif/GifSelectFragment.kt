/*
 * Shows a paged three-column grid of sticker and GIF results and keeps the host activity told
 * about selection and scrolling. The fragment binds a GiphyPresenter as its view, and loadData
 * picks a presenter query from type, keyword and pageNumber. Results come back through
 * showStickers or showError, which end the refresh layout's pending refresh or load-more and
 * update the adapter. The host activity must implement both MediaListAdapter.SelectListener and
 * TouchHandler, and it pushes selection changes into the adapter through the mark, update and
 * setStickerList methods.
 */
package com.cylerix.media.gif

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
import app.common.base.widget.refresh.ViewBinder
import app.sticker.view.GiphyView
import app.sticker.presenter.GiphyPresenter
import app.model.info.ImageMediaPair
import app.view.gesture.TouchHandler
import app.editor.log.DisplayUtil
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.models.media.MediaObject
import com.cylerix.media.adapter.GifSelectAdapter
import com.cylerix.media.adapter.MediaListAdapter
import com.cylerix.model.ImageItem
import com.cylerix.model.StickerMode
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

class GifSelectFragment : BaseFragment<GiphyView>(), GiphyView.GiphyCallback {

    /**
     * Set in onAttach, so initView, which reads it, can only run after the fragment is attached.
     */
    lateinit var mIAdapterListener: MediaListAdapter.SelectListener

    private var keyword: String? = null

    /**
     * One-based page index: pull-to-refresh and setKeyword reset it to 1, and load-more increments
     * it before requesting.
     */
    var pageNumber: Int = 1
    var adapter: GifSelectAdapter? = null
    private var headerView: View? = null
    private var footerView: View? = null
    private var loadingView: LottieAnimationView? = null

    /**
     * Chooses the branch in loadData; with the default, loadData calls loadSubs, or searchEmoji
     * when a keyword is set.
     */
    var type: String = "20001"

    private var scrollListener: TouchHandler? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both casts throw ClassCastException if the host activity lacks either interface.
        mIAdapterListener = context as MediaListAdapter.SelectListener
        scrollListener = context as TouchHandler
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gif_select, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
    }

    /**
     * Scans the adapter data in order and converts the first item whose mLocalPath equals path;
     * returns null for an empty path, a missing adapter or no match.
     */
    fun findItemByPath(path: String?): ImageItem? {
        if (!TextUtils.isEmpty(path) && adapter != null && adapter?.data != null) {
            adapter?.data?.let {
                it.forEach { item ->
                    if (item.mLocalPath == path) {
                        return adapter?.toImageItem(item)
                    }
                }
            }
        }
        return null
    }

    fun initView(view: View) {
        // When the host hides its selection area, the root's padding is cleared to zero.
        if (!mIAdapterListener.isSelectVisible()) {
            view.setPadding(0, 0, 0, 0)
        }
        ViewBinder.bindEmptyView(requireView().findViewById(R.id.ptrFrame), view.findViewById(R.id.layout_view_empty))

        requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh restarts at page 1, and the presenter's reply with isRefresh replaces
                // the list rather than appending.
                pageNumber = 1
                loadData()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.viewRecycler).layoutManager = GridLayoutManager(context, 3)
        adapter = GifSelectAdapter(safeActivity)

        // One-pixel-high spacer footer whose height showStickers changes depending on whether more
        // pages remain.
        footerView = View(context)
        footerView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
        footerView?.let {
            adapter?.addFooterView(it)
        }

        // The header carries the Lottie view that the refresh-header callbacks below drive.
        headerView = layoutInflater.inflate(R.layout.select_photo_gif_head_item, null)
        loadingView = headerView?.findViewById(R.id.loadingProcessBar)
        headerView?.let {
            adapter?.addHeaderView(it)
        }

        requireView().findViewById<RecyclerView>(R.id.viewRecycler).adapter = adapter
        adapter?.setCallback(mIAdapterListener)

        requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNumber++
                loadData()
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onHeaderFinish(header: RefreshHeader?, success: Boolean) {
                super.onHeaderFinish(header, success)
            }

            override fun onHeaderStartAnimator(header: RefreshHeader?, headerHeight: Int, maxDragHeight: Int) {
                super.onHeaderStartAnimator(header, headerHeight, maxDragHeight)
                loadingView?.playAnimation()
            }

            // While the header is dragged the animation is cancelled and the frame follows the
            // finger: a pull at percent 0.6 gives progress 0.3; playback resumes in
            // onHeaderStartAnimator.
            override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {
                super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, maxDragHeight)
                loadingView?.progress = 0.5f * percent
                loadingView?.cancelAnimation()
            }
        })

        requireView().findViewById<RecyclerView>(R.id.viewRecycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Forwards every vertical scroll delta and the recycler itself to the host's
                // TouchHandler.
                scrollListener?.onItemTouch(dy, requireView().findViewById<RecyclerView>(R.id.viewRecycler))
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Notifies the host once scrolling stops with the list at its top, where
                // canScrollVertically(-1) is false.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
                    scrollListener?.isTouchEnabled()
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.viewRecycler).addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
            }

            override fun onChildViewAttachedToWindow(view: View) {
                // The header being attached again means the list is back at its top, so the host
                // gets the same notification as on idle-at-top.
                if (view == headerView) {
                    scrollListener!!.isTouchEnabled()
                }
            }
        })


    }

    // Each type code has its own query; a non-empty keyword switches it to a search.
    fun loadData() {
        // A type matching none of the four codes sends no request; code "20003" ignores the
        // keyword.
        if ("20000" == type) {
            if (TextUtils.isEmpty(keyword)) {
                supportPresenter.loadCategory(pageNumber)
            } else {
                supportPresenter.searchStickers(keyword!!, pageNumber)
            }
        } else if ("20001" == type) {
            if (TextUtils.isEmpty(keyword)) {
                supportPresenter.loadSubs(pageNumber)
            } else {
                supportPresenter.searchEmoji(keyword!!, pageNumber)
            }
        } else if ("20002" == type) {
            if (TextUtils.isEmpty(keyword)) {
                supportPresenter.loadRecent(pageNumber)
            } else {
                supportPresenter.searchGifs(keyword!!, pageNumber)
            }
        } else if ("20003" == type) {
            supportPresenter.loadTrending(pageNumber)
        }
    }

    fun initData() {
        // The page loading view shown here is hidden by whichever of showStickers or showError
        // answers.
        showPageLoading()
        loadData()

    }

    fun refreshAdapter() {
        if (adapter != null) {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun bindPresenter(): GiphyView {
        // The presenter gets this fragment as its callback, so its replies arrive in showStickers
        // and showError.
        return GiphyPresenter(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    fun markMediaSelected(item: MediaObject?) {
        // Requires a non-empty media path; the adapter refreshes the item with that path.
        if (adapter != null && item != null && !TextUtils.isEmpty(item.mediaPath)) {
            if (adapter != null) {
                adapter?.refreshItemByPath(item.mediaPath)
            }
        }
    }

    fun updateMedia(item: ImageItem?, mediaObject: MediaObject) {
        if (adapter != null && !TextUtils.isEmpty(mediaObject.mediaPath)) {
            if (adapter != null) {
                adapter?.updateSelected(item, mediaObject)
            }
        }
    }

    fun setStickerList(editSelectedItems: List<ImageMediaPair>?) {
        // The list, null included, is passed straight to the adapter.
        adapter?.replaceSelection(editSelectedItems)
    }

    fun setKeyword(text: String?) {
        // Changing the keyword restarts at page 1; a null or empty keyword returns loadData to the
        // non-search query.
        this.keyword = text
        pageNumber = 1
        loadData()
    }

    fun markMediaUnselected(item: MediaObject?) {
        if (adapter != null && item != null && !TextUtils.isEmpty(item.mediaPath)) {
            adapter?.removeSelectedItem(item.mediaPath)
        }
    }

    override fun showError(code: Int) {
        hidePageLoading()
        requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).finishLoadMore()
        // With items already listed, those stay and only a message is shown; with an empty list
        // the network view replaces the grid.
        if (adapter != null && adapter?.data != null && adapter?.data?.size != 0) {
            MessageUtils.showError(code)
            return
        }
        showNetworkView()
    }

    override fun showStickers(list: List<StickerMode>, isRefresh: Boolean, noMoreData: Boolean) {
        hidePageLoading()
        if (noMoreData) {
            // Ends the refresh and marks the layout as having no further pages.
            requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).finishRefreshWithNoMoreData()
            // Last page reached: enlarge the footer spacer
            footerView?.layoutParams?.height = DisplayUtil.dpToPx(125f)

        } else {
            // More pages remain, so the spacer shrinks back to one pixel and both refresh and
            // load-more are closed.
            footerView?.layoutParams?.height = DisplayUtil.dpToPx(1f)
            requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.ptrFrame).finishLoadMore()
        }

        // A refresh reply replaces the data; a load-more reply appends it to the existing pages.
        if (isRefresh) {
            adapter?.setList(list)
        } else {
            adapter?.addData(list)
        }

        // Checked after merging, so an empty later page does not show the empty view while earlier
        // items remain.
        if (adapter?.data?.size == 0) {
            showEmptyView()
        } else {
            setEmptyViewShow(false)
        }
    }


    /**
     * Item decoration that pads every item but the first on both sides and the first only on its
     * right.
     */
    class SpaceItemDecoration : RecyclerView.ItemDecoration() {

        private var spacing: Int = 0
        private var position: Int = 0

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Views without an adapter position give -1, which lands in the right-only branch like
            // position 0.
            position = parent.getChildAdapterPosition(view)
            if (position > 0) {
                outRect.left = spacing
                outRect.right = spacing
            } else {
                outRect.right = spacing
            }
        }
    }
}
