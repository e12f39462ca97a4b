/*
 * Shows a store page with three horizontal lists of fonts, stickers and backgrounds under a banner
 * carousel that turns by itself. A presenter fills the lists by calling the ScanDataCallback
 * methods below. Loading starts in initData, which runs from onResume when a network is present
 * and no font result has arrived yet, from pull-to-refresh, or from the retry button of the empty
 * view. Sticker and background callbacks record their page and all-loaded state, which the scroll
 * listeners read before asking for more. Banner rotation posts this fragment as a Runnable to the
 * pager, and an OK result from a detail screen opened by a tap is passed on to the host activity.
 */
package com.cylerix.videoeditor.ui.main.shopping.item

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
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
import com.cylerix.videoeditor.ui.main.adapter.HomeBannerAdapter
import com.cylerix.videoeditor.ui.main.shopping.adapter.ShoppingMainBackgroundAdapter
import com.cylerix.videoeditor.ui.main.shopping.adapter.ShoppingMainStickerAdapter
import com.cylerix.videoeditor.ui.main.shopping.adapter.ShoppingMainTextAdapter
import com.cylerix.videoeditor.ui.main.shopping.details.ShoppingBackgroundDetailsActivity
import com.cylerix.videoeditor.ui.main.shopping.details.ShoppingStickerDetailsActivity
import com.cylerix.videoeditor.ui.main.shopping.details.ShoppingTextDetailsActivity
import com.google.gson.Gson
import app.ads.AdManager
import app.common.base.widget.refresh.ViewBinder
import app.scan.view.ScanView
import app.scan.view.ScanView.ScanDataCallback
import app.tools.config.MaterialStorePresenter
import app.progress.listener.ProgressListener
import app.editor.log.DisplayUtil
import kotlinx.android.synthetic.main.fragment_shopping_newest.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is its own Runnable for banner auto-advance and its own ScanDataCallback, and the
 * presenter is built with this instance.
 */
class ShoppingNewestFragment : BaseFragment<ScanView>(), Runnable, ScanDataCallback {
    /**
     * Set only when a font result arrives, so while it is false every onResume with a network
     * starts a full reload.
     */
    private var dataLoaded: Boolean = false
    private var textAdapter: ShoppingMainTextAdapter? = null
    private var stickerAdapter: ShoppingMainStickerAdapter? = null
    /**
     * Once true, the sticker scroll listener stops asking for pages, and only initData sets it
     * back to false.
     */
    private var stickerLoadedAll: Boolean = false
    private var backgroundAdapter: ShoppingMainBackgroundAdapter? = null
    private var backgroundLoadedAll: Boolean = false
    /**
     * Gets 1, 2 or 3 when the font, sticker or background "more" row is tapped, and nothing
     * happens on those taps until setPageListener is called.
     */
    private var pageListener: ProgressListener? = null

    /**
     * All three detail screens use this one code, so onActivityResult cannot tell which of them
     * returned.
     */
    private val requestCode = 202
    /**
     * Set from the page each presenter callback reports and passed back as it is when the next
     * page is requested; initData resets both to 1.
     */
    private var stickerPage = 1
    private var backgroundPage = 1

    override fun bindPresenter(): ScanView {
        return MaterialStorePresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shopping_newest, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        when (event.action) {
            ActionEnum.VIP -> {
            }
            else -> {
            }
        }
    }

    /**
     * A network type of 0 is treated as offline. Offline, any list that already holds data is left
     * as it is. Only when all three lists are empty does it show the network view with a retry
     * button and hide every list and "more" row.
     */
    override fun onResume() {
        super.onResume()
        if (CoreUtils.getNetworkType(context) != 0) {
            if (!dataLoaded) {
                showPageLoading()
                initData()
            }
        } else {
            if (textAdapter?.data?.isNotEmpty() == true) return
            if (stickerAdapter?.data?.isNotEmpty() == true) return
            if (backgroundAdapter?.data?.isNotEmpty() == true) return
            showNetworkView()
            showEmptyRefreshBtn {
                setEmptyViewShow(false)
                showPageLoading()
                initData()
            }
            rlLoadFontMore.visibility = View.GONE
            viewFontRecycler.visibility = View.GONE

            rlLoadStickerMore.visibility = View.GONE
            viewStickerRecycler.visibility = View.GONE

            rlLoadBackgroundMore.visibility = View.GONE
            viewBackgroundRecycler.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // The isRegistered check stops a recreated view from registering the same fragment twice.
        // The registration lasts until onDestroy, not until the view is destroyed.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * Moves the banner on by one page. Each change fires onPageSelected in showBanners, which
     * posts this runnable again after 3000 ms, so the rotation keeps itself going. It stops
     * without notice once the activity is gone or destroyed, or the pager view no longer exists.
     */
    override fun run() {
        val activity = getSafeActivity() ?: return
        if (activity.isDestroyed) return
        val pager = vpTemplateBanner ?: return
        pager.setCurrentItem(pager.currentItem + 1, true)
    }

    /**
     * The font list has no paging: each result replaces the whole list, and an empty result hides
     * both the list and its "more" row.
     */
    override fun showTtfFiles(datasets: List<TtfInfo>, hasMore: Boolean) {
        // The synthetic view reference is null once the fragment's view is gone, so a result that
        // arrives late is dropped.
        if (rlLoadFontMore == null) {
            return
        }
        dataLoaded = true
        textAdapter?.setList(datasets)
        if (datasets.isEmpty()) {
            rlLoadFontMore.visibility = View.GONE
            viewFontRecycler.visibility = View.GONE
        } else {
            rlLoadFontMore.visibility = View.VISIBLE
            viewFontRecycler.visibility = View.VISIBLE
        }
    }

    /**
     * Every list starts with an empty adapter that the presenter callbacks fill later. Listeners
     * are bound last because they use the adapters created here.
     */
    private fun initViews(view: View) {
        ViewBinder.bindEmptyView(smartRefreshLayout, view.findViewById(R.id.layout_view_empty))
        // Pull-to-refresh calls initData without the page loading view. The refresh indicator is
        // closed later in showBanners or onCountChanged.
        smartRefreshLayout.setOnRefreshListener {
            initData()
        }

        viewFontRecycler.also {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            it.addItemDecoration(SpaceItemDecoration(DisplayUtil.dpToPx(6f)))
            textAdapter = ShoppingMainTextAdapter(R.layout.item_shopping_maintext, arrayListOf())
            it.adapter = textAdapter
        }
        viewStickerRecycler.also {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            it.addItemDecoration(SpaceItemDecoration(DisplayUtil.dpToPx(6f)))
            stickerAdapter = ShoppingMainStickerAdapter(R.layout.item_shopping_mainsticker, arrayListOf())
            it.adapter = stickerAdapter
        }
        viewBackgroundRecycler.also {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            it.addItemDecoration(SpaceItemDecoration(DisplayUtil.dpToPx(6f)))
            backgroundAdapter = ShoppingMainBackgroundAdapter(R.layout.item_shopping_mainsticker, arrayListOf())
            it.adapter = backgroundAdapter
        }

        bindListeners()
    }

    /**
     * Position 0 gets spacing on its right only, and every later item gets it on both sides. With
     * 6 dp spacing, the first item starts flush and neighbours sit 12 dp apart. A view with no
     * adapter position (-1) is treated like position 0.
     */
    class SpaceItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        var lastPosition = -1
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            lastPosition = parent.getChildAdapterPosition(view)
            if (lastPosition > 0) {
                outRect.right = spacing
                outRect.left = spacing
            } else {
                outRect.right = spacing
            }
        }
    }

    /**
     * The "more" rows only pass an index to pageListener. Item taps open detail screens with
     * requestCode, so their results come back to onActivityResult.
     */
    private fun bindListeners() {
        rlLoadFontMore.setOnClickListener {
            pageListener?.onProgress(1)
        }
        rlLoadStickerMore.setOnClickListener {
            pageListener?.onProgress(2)
        }
        rlLoadBackgroundMore.setOnClickListener {
            pageListener?.onProgress(3)
        }
        // Fonts and backgrounds reach their detail screens as Gson JSON strings, while stickers
        // are passed as the ISortApi object itself.
        textAdapter?.setOnItemClickListener(object : ShoppingMainTextAdapter.OnItemClickListener {
            override fun onItemClick(textInfo: TtfInfo) {
                AgentEvent.report("font_detail")
                ShoppingTextDetailsActivity.start(this@ShoppingNewestFragment, Gson().toJson(textInfo), requestCode)
            }
        })
        stickerAdapter?.setOnItemClickListener(object : ShoppingMainStickerAdapter.OnItemClickListener {
            override fun onItemClick(sortInfo: ISortApi) {
                ShoppingStickerDetailsActivity.start(this@ShoppingNewestFragment, sortInfo, requestCode)
            }
        })
        backgroundAdapter?.setOnItemClickListener(object : ShoppingMainBackgroundAdapter.OnItemClickListener {
            override fun onItemClick(backgroundInfo: BackgroundEntitises.Entities) {
                AgentEvent.report("background_detail")
                ShoppingBackgroundDetailsActivity.launchWithJson(this@ShoppingNewestFragment, Gson().toJson(backgroundInfo), requestCode)
            }
        })
        // Load the next page once the last item becomes fully visible
        viewStickerRecycler.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            // State belongs to this listener instance. Example: with 10 items, reaching index 9
            // sets lastVisible to 10 and asks for a page. Scrolling back and forth then sends
            // nothing more until a page grows the list to 20 and index 19 comes into full view.
            var lastVisible = -1
            var itemCount = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                itemCount = layoutManager.itemCount
                // Fires once per list size when the last item is fully visible. With an empty list,
                // findLastCompletelyVisibleItemPosition returns -1 and itemCount is 0, so -1 ==
                // itemCount - 1 and a request is also sent.
                if (lastVisible != (itemCount)) {
                    if (lastPosition == itemCount - 1) {
                        lastVisible = itemCount
                        if (!stickerLoadedAll) {
                            getSupportPresenter().setSelectedItem(true, stickerPage)
                        }
                    }
                }
            }
        })

        // Uses the same end-of-list check as the sticker list, but is guarded by
        // backgroundLoadedAll and calls updateProgress, whose arguments come in the reverse order
        // of setSelectedItem.
        viewBackgroundRecycler.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            var lastVisible = -1
            var itemCount = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                itemCount = layoutManager.itemCount
                if (lastVisible != (itemCount)) {
                    if (lastPosition == itemCount - 1) {
                        lastVisible = itemCount
                        if (!backgroundLoadedAll) {
                            getSupportPresenter().updateProgress(backgroundPage, true)
                        }
                    }
                }
            }
        })
    }

    fun setPageListener(pageListener: ProgressListener) {
        this.pageListener = pageListener
    }

    /**
     * A first-page result replaces the sticker list and decides whether the section shows at all.
     * Later pages are appended, and an empty later page leaves visibility as it was.
     */
    override fun showSortedItems(datasets: List<ISortApi>, isRefresh: Boolean, isFirstPage: Boolean, isLoadedAll: Boolean, page: Int) {
        if (rlLoadStickerMore == null) {
            return
        }
        stickerPage = page
        if (isFirstPage) {
            if (datasets.isEmpty()) {
                rlLoadStickerMore.visibility = View.GONE
                viewStickerRecycler.visibility = View.GONE
            } else {
                rlLoadStickerMore.visibility = View.VISIBLE
                viewStickerRecycler.visibility = View.VISIBLE
            }
            stickerAdapter?.setList(datasets)
        } else {
            stickerAdapter?.addData(datasets)
        }
        // Only a true value is stored, so a later callback with false does not reopen paging; only
        // initData does that.
        if (isLoadedAll) {
            stickerLoadedAll = isLoadedAll
        }
    }

    /**
     * Closes the refresh and loading indicators. It falls back to the network empty view only if
     * that view is not already shown and all three lists are empty. Nothing happens when the
     * refresh layout is gone or getSafeActivity returns null.
     */
    override fun onCountChanged(count: Int) {
        if (smartRefreshLayout != null && getSafeActivity() != null) {
            smartRefreshLayout.finishRefresh()
            hidePageLoading()
            if (isShowEmptyView) return
            if (textAdapter?.data?.isNotEmpty() == true) return
            if (stickerAdapter?.data?.isNotEmpty() == true) return
            if (backgroundAdapter?.data?.isNotEmpty() == true) return

            showNetworkView()
            showEmptyRefreshBtn {
                setEmptyViewShow(false)
                showPageLoading()
                initData()
            }
            rlLoadFontMore.visibility = View.GONE
            viewFontRecycler.visibility = View.GONE

            rlLoadStickerMore.visibility = View.GONE
            viewStickerRecycler.visibility = View.GONE

            rlLoadBackgroundMore.visibility = View.GONE
            viewBackgroundRecycler.visibility = View.GONE
        }
    }

    /**
     * An empty banner list hides the carousel area but still ends the loading state, so the lists
     * below can still show.
     */
    override fun showBanners(banners: ArrayList<BannerEntities.Entities>) {
        if (smartRefreshLayout == null) return
        smartRefreshLayout.finishRefresh()
        if (vpTemplateBanner == null || banners == null || banners.size == 0) {
            viewTop.visibility = View.GONE
            hidePageLoading()
            setEmptyViewShow(false)
            return
        }
        hidePageLoading()
        setEmptyViewShow(false)
        getSafeActivity().runOnUiThread {
            viewTop.visibility = View.VISIBLE
            // Removes any rotation step still pending from an earlier call before the new adapter
            // is set, so two timers never run together.
            vpTemplateBanner.removeCallbacks(this)
            vpTemplateBanner.setScanScroll(true)

            val lm = viewTop.layoutParams as ViewGroup.MarginLayoutParams
            // Keeps the carousel at a 340:129 width-to-height ratio across the screen width minus
            // 20 dp. For example, on a 1080 px wide screen where 20 dp is 60 px, the height is
            // 1020 × 129 / 340 = 387 px.
            lm.height = ((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(20f)) * 129 / 340.0).toInt()
            viewTop.layoutParams = lm
            viewTop.requestLayout()
            viewTop.visibility = View.VISIBLE
            val count = banners.size

            // With exactly two banners, append a second copy so the pager can loop
            if (banners.size > 1 && count in 2..2) {
                // For example, [A, B] becomes [A, B, A, B]: the first insert appends A, and
                // the second then appends B.
                banners.add(banners[0])
                banners.add(banners[1])
            }
            val adapter = HomeBannerAdapter(getSafeActivity(), banners, object : HomeBannerAdapter.HomeBannerClickListener {
                override fun onBannerClick(position: Int) {
                    AdManager.handleBannerClick(getSafeActivity(), banners[position])
                }
            })

            // A single banner turns off pager scrolling and hides the indicator, and the later
            // banners.size > 1 checks also keep the rotation timer off.
            if (banners.size <= 1) {
                vpTemplateBanner.setScanScroll(false)
                vpTemplateMagicIndicator.visibility = View.GONE
            } else {
                vpTemplateMagicIndicator.visibility = View.VISIBLE
                // count was taken before the list was doubled, so the indicator shows the real
                // number of banners; when [A, B] becomes four pages it still shows two dots.
                vpTemplateMagicIndicator.setCount(count)
            }
            vpTemplateBanner.adapter = adapter
            vpTemplateBanner.currentItem = 0
            vpTemplateMagicIndicator.setIndicator(0)
            vpTemplateBanner.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    if (banners.size > 1) {
                        // Maps pager pages back to indicator dots. With the doubled two-banner
                        // list, page 3 gives 3 % 2 = 1, which is B's dot.
                        vpTemplateMagicIndicator.setIndicator(position % count)
                        vpTemplateBanner.removeCallbacks(this@ShoppingNewestFragment)
                        // The 3000 ms delay restarts on every selection, so a manual swipe also
                        // puts off the next automatic step.
                        vpTemplateBanner.postDelayed(this@ShoppingNewestFragment, 3000)
                    }
                }
            })

            // Starts the first rotation step; later steps are chained through onPageSelected.
            if (banners.size > 1) {
                vpTemplateBanner.removeCallbacks(this)
                vpTemplateBanner.postDelayed(this, 3000)
            }
        }
    }

    /**
     * Resets both paged lists to page 1 with paging reopened, then asks the presenter for the
     * first sticker and background pages. Those results come back through showSortedItems and
     * showBackgrounds.
     */
    private fun initData() {
        getSupportPresenter().showLoading()
        getSupportPresenter().hideLoading()
        stickerLoadedAll = false
        stickerPage = 1
        getSupportPresenter().setSelectedItem(true, stickerPage)
        backgroundLoadedAll = false
        backgroundPage = 1
        getSupportPresenter().updateProgress(backgroundPage, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the shared requestCode is handled. An OK from any detail screen becomes the host
        // activity's result, and any other result is ignored.
        if (this.requestCode == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                activity?.setResult(Activity.RESULT_OK)
            }
        }
    }

    /**
     * Follows the same rules as showSortedItems for the background section: the first page
     * replaces the list and sets visibility, later pages are appended, and the all-loaded flag is
     * only ever set to true here.
     */
    override fun showBackgrounds(list: List<BackgroundEntitises.Entities>, isRefresh: Boolean, isFirstPage: Boolean, isLoadedAll: Boolean, page: Int) {
        if (rlLoadBackgroundMore == null) {
            return
        }
        backgroundPage = page
        if (isFirstPage) {
            if (list.isNullOrEmpty()) {
                rlLoadBackgroundMore.visibility = View.GONE
                viewBackgroundRecycler.visibility = View.GONE
            } else {
                rlLoadBackgroundMore.visibility = View.VISIBLE
                viewBackgroundRecycler.visibility = View.VISIBLE
            }
            backgroundAdapter?.setList(list)
        } else {
            if (backgroundAdapter != null) {
                backgroundAdapter?.addData(list!!)
            }
        }
        if (isLoadedAll) {
            backgroundLoadedAll = isLoadedAll
        }
    }

    fun resetPage(page: Int) {
    }
}
