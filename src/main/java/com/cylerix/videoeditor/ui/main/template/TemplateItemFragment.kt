/*
 * Shows one category of video templates as a two-column staggered grid and routes taps to a web
 * page, the template detail screen, a VIP gate or template use. A presenter from bindPresenter
 * loads pages through onTemplateStateChanged or onRetry and answers through onTemplatesPaged,
 * onTemplatesAppended or onPageError, which fill the adapter and end the refresh states. The
 * default category (id "0") also gets a native-ad item and a stored next page number. pageNo,
 * lastPosition and the list are synced with the detail screen through handleResultData. After each
 * load or scroll stop, updatePlayStates plays cached items that are fully visible and pauses items
 * that are partly visible.
 */
package com.cylerix.videoeditor.ui.main.template

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cylerix.android.videoeditor.R
import com.cylerix.base.BasePayFragment
import com.cylerix.common.browse.BrowseWebActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.agent.MaterialUseEvent
import com.cylerix.core.api.entities.BannerEntities
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.template.TemplateModule
import com.cylerix.core.utils.ConfigMng
import com.cylerix.function.template.TemplateDetailActivity
import com.cylerix.function.template.edit.TemplateEditActivity
import com.cylerix.function.template.model.AETemplateInfo
import com.cylerix.function.template.model.AeDetailsParams
import com.cylerix.media.SelectMediaActivity
import com.cylerix.model.bean.TypeBean
import com.cylerix.videoeditor.ui.main.template.adapter.TemplateItemAdapter
import com.cylerix.view.ad.LoadingADHelper
import com.cylerix.view.dialog.VipTemplateTipDialog
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.github.penfeizhou.animation.webp.WebPDrawable
import com.google.gson.Gson
import com.syvitia.android.ad.AdUtils
import com.syvitia.android.ad.model.SimpleGoogleAdmob
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import app.ads.AdManager
import app.codes.ServiceCodes
import app.download.OkHttpToolkit
import app.common.base.widget.refresh.ViewBinder
import app.editor.log.DisplayUtil
import app.media.FileCheckUtils
import app.welrarel.TemplateView2
import app.welrarel.impl.TemplatePresenter
import app.permission.MessageUtils
import app.transition.TransitionHelper
import app.transition.listener.TransitionCallback
import app.transition.listener.TransitionTarget
import app.view.gesture.TouchObserver
import kotlinx.android.synthetic.main.fragment_template_item.*

open class TemplateItemFragment : BasePayFragment<TemplateView2>(), TemplateView2.TemplateViewCallback, TransitionTarget {
    // Holds the template rows shown in the grid; in the default category it may also hold one item
    // with isAdData set, which onItemClick and handleResultData skip or re-insert.
    private var adapter: TemplateItemAdapter? = null
    // Set by useTemplate and read in onActivityResult to report use after media selection (request
    // 601) returns OK.
    private var selectedTemplate: AETemplateInfo? = null
    // Kept together with pendingPosition by startPurchase so that onPayStart can continue with the
    // same template after payment.
    private var pendingInfo: AETemplateInfo? = null
    // Page sent with each load request; taken from nextPage in onTemplatesPaged or from the detail
    // result, and set back to 1 on refresh except in the default category.
    private var pageNo = 1
    // Becomes true once a native ad has loaded and is cleared by scheduleAdLoad; refreshAds(false)
    // removes the ad item only while it is true.
    private var adEnabled = false
    // Request code for the detail screen; handleResultData ignores results with any other code.
    private val requestCode = 500
    // Position of the last tapped item; handleResultData compares it with the position the detail
    // screen returns to decide whether the list position changed.
    private var lastPosition = -1
    // Last no-more-data flag from onTemplatesPaged, passed to the detail screen so it knows
    // whether more pages exist.
    private var noMoreData = false

    // Footer view that is 1 px high at first and grows to 70 dp once a non-default category
    // reports that it has no more data.
    private var footerView: View? = null
    // -1 means no template is waiting for a purchase to finish; any other value is the list
    // position saved by startPurchase.
    private var pendingPosition = -1
    // Category read from the "key_sort_info" argument; an id of "0" turns on ads and the stored
    // page logic.
    private var typeBean: TypeBean? = null

    // Set from outside through setPreloader; it receives scroll distances and is called on refresh
    // and while the header moves.
    private var preloader: TouchObserver? = null
    private var layoutManager: StaggeredGridLayoutManager? = null
    private var request: OkHttpToolkit.DownloadRequest<Void>? = null

    companion object {
        /**
         * Puts the category under "key_sort_info", the key that onViewCreated reads back.
         */
        fun newInstance(typeBean: TypeBean): TemplateItemFragment {
            val bundle = Bundle()
            bundle.putSerializable("key_sort_info", typeBean)
            val fragment = TemplateItemFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * 显示 VIP 模板提示对话框
     */
    private fun showVipDialog(position: Int, info: AETemplateInfo) {
        // Tapping pay reports the subscription events and starts the purchase for this position
        // and item, so the template opens after payment succeeds; tapping the other button reports
        // consume events and shows an ad through AdManager instead.
        VipTemplateTipDialog.getInstance(safeActivity)
            .setOnClickListener(object : VipTemplateTipDialog.OnClickListener {
                override fun onPayClick() {
                    AgentEvent.report("trendtemplate_subscription")
                    AgentEvent.report("subscription")
                    AgentEvent.report("template_subscription")
                    AgentEvent.report("trendtemplate_subscription_buy")
                    AgentEvent.report("template_subscription_buy")
                    startPurchase(position, info)
                }

                override fun onPayMoreClick() {
                    AgentEvent.report("template_consume")
                    AgentEvent.report("consume")
                    AdManager.showAdSimple(safeActivity, 41)
                }
            })
    }

    /**
     * 页面加载错误处理
     */
    override fun onPageError(pageNo: Int) {
        // Ends both refresh and load-more spinners; the retry view replaces the list only when
        // nothing is loaded, otherwise the rows stay and just an error message for the page is
        // shown.
        if (smartRefreshLayout == null || safeActivity == null) return
        // 结束刷新状态
        smartRefreshLayout.finishRefresh()
        smartRefreshLayout.finishLoadMore()
        hidePageLoading()

        // 列表为空时显示重试页
        if (adapter == null || adapter?.data?.size == 0) {
            showRetryView()
            return
        }

        MessageUtils.showError(pageNo)
    }

    override fun onCategoryChanged(dataType: Int) {
    }

    override fun bindPresenter(): TemplateView2 = TemplatePresenter(this)
    
    /**
     * 更新播放状态：暂停不可见的，播放完全可见的缓存项
     */
    private fun updatePlayStates() {
        // Needs the layout manager from initViews, which also creates the adapter, so the adapter
        // is present whenever this runs past the guard.
        val staggeredGridLayoutManager = layoutManager ?: return
        val fullyVisible = staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(null)
        val lastFullyVisible = staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(null)
        val visible = staggeredGridLayoutManager.findFirstVisibleItemPositions(null)
        val lastVisible = staggeredGridLayoutManager.findLastVisibleItemPositions(null)
        
        // Reduces the per-span positions to one range, the smallest first and largest last fully
        // visible position; with first [4, 5] and last [9, 10] the range is 4..10. A -1 from an
        // empty span is replaced by the next span's value.
        var firstVisiblePos = -1
        if (fullyVisible != null) {
            for (pos in fullyVisible) {
                if (firstVisiblePos == -1) firstVisiblePos = pos
                if (firstVisiblePos > pos) firstVisiblePos = pos
            }
        }
        var lastVisiblePos = -1
        if (lastFullyVisible != null) {
            for (pos in lastFullyVisible) {
                if (lastVisiblePos == -1) lastVisiblePos = pos
                if (lastVisiblePos < pos) lastVisiblePos = pos
            }
        }
        
        // 第一步：暂停所有不完全可见的 item
        if (visible != null) {
            // An item is paused if it lies above the fully visible range or its top edge is cut
            // off above the list.
            for (pos in visible) {
                if (pos >= 0) {
                    var shouldPause = false
                    if(firstVisiblePos != -1 && pos < firstVisiblePos) {
                        shouldPause = true
                    } else {
                         val view = layoutManager?.findViewByPosition(pos)
                         if(view != null && view.top < 0) {
                             shouldPause = true
                         }
                    }

                    if (shouldPause) {
                        adapter?.notifyItemChanged(pos, "pause")
                    }
                }
            }
        }
        if(lastVisible != null) {
             // Does the same for the bottom edge: items past the fully visible range, or whose
             // bottom lies below the RecyclerView, get the "pause" payload.
             for (pos in lastVisible) {
                 if (pos >= 0) {
                     var shouldPause = false
                     if (lastVisiblePos != -1 && pos > lastVisiblePos) {
                         shouldPause = true
                     } else {
                         val view = layoutManager?.findViewByPosition(pos)
                         if (view != null && view.bottom > viewRecycler.bottom) {
                             shouldPause = true
                         }
                     }
                     if (shouldPause) {
                         adapter?.notifyItemChanged(pos, "pause")
                     }
                 }
             }
        }

        // 第二步：播放所有完全可见的缓存项
        if (firstVisiblePos >= 0) {
            // Sends "play" only to cached items in the fully visible range; do-while visits
            // firstVisiblePos even when no last position was found.
            var pos = firstVisiblePos
            do {
                // Reads the size on each pass so a position past the data (such as the footer row)
                // yields no item and is skipped.
                val size = adapter?.data?.size!!
                val item = if (pos < size) adapter?.getItem(pos) else null
                if (item != null && item.isCache) {
                    adapter?.notifyItemChanged(pos, "play")
                }
            } while (++pos <= lastVisiblePos)
        }
    }
    
    /**
     * 延迟加载广告数据
     */
    fun scheduleAdLoad() {
        // Posting waits until the refresh layout is attached and laid out; adEnabled is cleared
        // first, so the ad item stays hidden until a new ad load succeeds.
        smartRefreshLayout?.post {
            adEnabled = false
            refreshAds(true)
        }
    }
    
    /**
     * 创建广告条目
     * 
     * @return 广告条目对象
     */
    private fun createAdItem(): AETemplateInfo {
        // Builds the ad placeholder with a 22:28 cover ratio (about 0.786); it is shown only if an
        // ad was already enabled, and it starts a native-ad load without a callback when the ad is
        // enabled but not yet loaded.
        val adItem = AETemplateInfo(true)
        adItem.setCoverAsp(22f / 28f, 0, 0)
        adItem.setCanShowAD(adEnabled)
        if (!AdUtils.getInstance().isLoadedAd(ServiceCodes.getTertiaryCode()) && adEnabled) {
             AdUtils.getInstance().loadNativeAd(activity, ServiceCodes.getTertiaryCode(), 2, null, null)
        }
        return adItem
    }
    
    /**
     * 获取模板类型
     */
    open fun getTemplateType(): Int {
        // Subclasses override this; TYPE_MEDIA turns on paged loading and pull-to-refresh, while
        // any other type reloads through onRetry with both turned off.
        return TemplateModule.TYPE_MEDIA
    }
    
    /**
     * 获取交错网格布局管理器
     * 
     * @return StaggeredGridLayoutManager 实例
     */
    fun getStaggeredGridLayoutManager(): StaggeredGridLayoutManager? {
        return layoutManager
    }
    
    // The scroll and refresh listeners read the preloader through this getter, so a preloader set
    // later is used from then on.
    fun getPreloader(): TouchObserver? {
        return preloader
    }

    fun setPreloader(preloader: TouchObserver?) {
        this.preloader = preloader
    }
    
    /**
     * 启动订阅支付流程，支付成功后在 onPayStart() 中执行待处理的模板跳转
     *
     * @param position 模板在列表中的位置
     * @param info 模板信息
     */
    private fun startPurchase(position: Int, info: AETemplateInfo) {
        // Without a pay presenter nothing is stored or bought; the position and item are saved
        // before buying because onPayStart reads them.
        val presenter = payPresenter ?: return

        // 保存待处理的模板信息，在支付成功回调中使用
        pendingPosition = position
        pendingInfo = info

        // 根据模板类型选择支付场景
        val payType = when {
            // VIP content of TYPE_MEDIA uses scene 51, other VIP content uses 49, and non-VIP
            // content uses 28.
            info.isVipContent ->
                if (info.dataType == TemplateModule.TYPE_MEDIA) 51 else 49
            else -> 28
        }

        presenter.init(payType, null, TAG, safeActivity)
        // The same one-week SKU is set as the subscription SKU and used as the item id of the
        // purchase.
        presenter.setSubSkus(arrayOf("ve.1week"))
        presenter.consumeSubs()

        val itemInfo = PayItemInfo()
        itemInfo.itemId = "ve.1week"
        presenter.startPurchase(itemInfo)
    }

    /**
     * 支付成功后执行待处理的模板跳转
     */
    override fun onPayStart() {
        // Position -1 means nothing is waiting; posting runs useTemplate on the UI thread after
        // the callback returns, and only then is pendingPosition reset so the template opens once.
        super.onPayStart()
        if (pendingPosition != -1) {
            if (smartRefreshLayout != null) {
                smartRefreshLayout.post {
                    useTemplate(pendingPosition, pendingInfo)
                    pendingPosition = -1
                }
            }
        }
    }

    /**
     * 插入/移除广告项
     * 
     * @param isLoad true - 加载广告并显示广告项，false - 移除广告项
     */
    fun refreshAds(isLoad: Boolean) {
        // Ads exist only in the default category, for users without VIP, and need the adapter;
        // removal is skipped when no ad was ever enabled.
        if (typeBean?.id != "0") {
            return
        }
        if (CoreService.getInstance().accountModule.hasVipPrivilegeWithOption(false)) {
            return
        }
        if (!isLoad && !adEnabled) {
            return
        }
        if (adapter == null) {
            return
        }

        if (isLoad) {
            val admobAd = object : SimpleGoogleAdmob() {
                // After a load succeeds, only the first ad item in the data is marked showable;
                // after 200 ms its row (header count plus data index, such as 0 + 2 = 2) is
                // redrawn, unless the RecyclerView is in a layout pass at that moment.
                override fun loadAdSuccess(code: Int, channelId: Int) {
                    super.loadAdSuccess(code, channelId)
                    adEnabled = true
                    val firstPosition = if (adapter != null) adapter!!.headerLayoutCount else 0
                    val list = adapter?.data!!
                    var index = 0
                    for (templateInfo in list) {
                        if (templateInfo.isAdData) {
                            if (smartRefreshLayout != null) {
                                val adPosition = firstPosition + index
                                smartRefreshLayout.postDelayed({
                                    if (smartRefreshLayout != null) {
                                        templateInfo.setCanShowAD(true)
                                        if (!viewRecycler.isComputingLayout) {
                                            adapter?.notifyItemChanged(adPosition)
                                        }
                                    }
                                }, 200)
                            }
                            break
                        }
                        index++
                    }
                }
            }

            // A finishing or destroyed activity gets no load request, so the success callback
            // above never runs for it.
            if (safeActivity == null || safeActivity.isFinishing || safeActivity.isDestroyed) {
                return
            }
            
            if (!AdUtils.getInstance().isLoadedAd(ServiceCodes.getTertiaryCode())) {
                AdUtils.getInstance().loadNativeAd(activity, ServiceCodes.getTertiaryCode(), 2, null, admobAd)
            } else {
                // An ad that is already loaded skips the network request, and the success callback
                // is called directly.
                admobAd.loadAdSuccess(2, ServiceCodes.getTertiaryCode())
            }
        } else {
            // Removes only the first ad item, at its adapter position (header count plus its index
            // in the data).
            var position = if (adapter != null) adapter!!.headerLayoutCount else 0
            val list = adapter?.data!!
            for (templateInfo in list) {
                if (templateInfo.isAdData) {
                    adapter?.removeItemAt(position)
                    return
                }
                position++
            }
        }
    }

    fun postRefreshAds() {
        if (smartRefreshLayout != null) {
            smartRefreshLayout.post {
                refreshAds(true)
            }
        }
    }

    fun hideAds() {
        refreshAds(false)
    }
    
    /**
     * 获取模板 Presenter
     */
    private fun getTemplatePresenter(): TemplateView2 {
        // Casts the presenter created by bindPresenter, so every request goes to that
        // TemplatePresenter.
        return supportPresenter as TemplateView2
    }
    
    /**
     * 初始化列表滚动、子项和刷新监听
     */
    private fun initListeners(view: View) {
        // updatePlayStates runs only when scrolling stops, so items do not flip between play and
        // pause during a fling.
        viewRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updatePlayStates()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                getPreloader()?.onItemTouch(dy, null)
            }
        })

        // 子项移出窗口时停止动图并显示播放按钮
        viewRecycler.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
            }

            // Rows without a cover image are ignored; a detached row whose cover is an animated
            // GIF or WebP is stopped, and its play icon is shown again for when the row is reused.
            override fun onChildViewDetachedFromWindow(view: View) {
                val ivCover = view.findViewById<ImageView>(R.id.ivCover) ?: return
                val drawable = ivCover.drawable
                if (drawable is GifDrawable) {
                    drawable.stop()
                    view.findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
                } else if (drawable is WebPDrawable) {
                    drawable.stop()
                    view.findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
                }
            }
        })
        
        smartRefreshLayout.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onHeaderMoving(
                header: RefreshHeader,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                headerHeight: Int,
                maxDragHeight: Int
            ) {
                super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, maxDragHeight)
                getPreloader()?.isLongPressEnabled()
            }
        })
    }
    
    // handleResultData runs first for every result and only acts on the detail screen's code 500
    // with RESULT_OK.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handleResultData(resultCode, requestCode, data)

        if (resultCode != Activity.RESULT_OK) return

        // 上报模板使用事件
        if (requestCode == 601) {
            selectedTemplate?.let { templateInfo ->
                MaterialUseEvent.onEvent(
                    "template_use",
                    templateInfo.sortId,
                    templateInfo.serviceId
                )
            } ?: return
        }
        
        // Categories that are not TYPE_MEDIA reload their whole list after any OK result.
        if (this.getTemplateType() != TemplateModule.TYPE_MEDIA) {
            getTemplatePresenter()?.onRetry(getTemplateType())
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_template_item, null)
    }
    
    // Cancels the stored download task by its id; ending the pay connection may throw, and any
    // such exception is ignored.
    override fun onDestroy() {
        super.onDestroy()
        
        // 取消下载请求
        request?.let {
            OkHttpToolkit.cancel(it.taskId)
            request = null
        }
        
        // 清理支付资源
        try {
            payPresenter?.endConnection()
        } catch (e: Exception) {
        }
    }

    // The first branch wins for non-media types, whatever the network state, and reloads on every
    // resume; media categories refresh only when their list is empty, or show the retry view when
    // the network type is 0.
    override fun onResume() {
        super.onResume()
        
        when {
            this.getTemplateType() != TemplateModule.TYPE_MEDIA -> {
                val data = adapter?.data
                if (data != null && data.size == 0) {
                    showPageLoading()
                } else if (adapter == null) {
                    showPageLoading()
                }
                getTemplatePresenter()?.onRetry(getTemplateType())
            }

            // 检查网络状态
            CoreUtils.getNetworkType(context) != 0 -> {
                val data: MutableList<AETemplateInfo>? = adapter?.data
                if (data == null) {
                    ViewBinder.startRefresh(smartRefreshLayout)
                } else if (data.size == 0) {
                    ViewBinder.startRefresh(smartRefreshLayout)
                }
            }

            else -> {
                val data: MutableList<AETemplateInfo>? = adapter?.data
                if (data == null) {
                    showRetryView()
                } else if (data.size == 0) {
                    showRetryView()
                }
            }
        }
    }
    
    /**
     * Fragment 创建后初始化
     * 
     * 1. 获取类型信息
     * 2. 初始化 UI 组件和事件监听
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The category has to be read before the views are set up, because the refresh and
        // load-more listeners read typeBean.
        super.onViewCreated(view, savedInstanceState)
        
        // 获取模板类型信息
        typeBean = arguments?.getSerializable("key_sort_info") as TypeBean?
        
        // 初始化视图和事件
        initViews(view)
        initListeners(view)
    }

    /**
     * 初始化视图组件
     * 
     * 1. 初始化支付系统
     * 2. 配置刷新和加载更多
     * 3. 设置 RecyclerView 和适配器
     */
    private fun initViews(view: View) {
        // Payment is set up only for special accounts, and the tap path opens the VIP dialog that
        // leads to startPurchase only for them.
        if (CoreService.getInstance().accountModule.isSpecialAccount) {
            initPay(true)
        }
        
        // 配置刷新和加载逻辑
        val refreshLayout = smartRefreshLayout
        ViewBinder.bindEmptyView(refreshLayout, view.findViewById<View>(R.id.layout_view_empty))
        
        // 根据模板类型配置加载更多
        if (this.getTemplateType() != TemplateModule.TYPE_MEDIA) {
            refreshLayout.setEnableLoadMore(false)
            refreshLayout.setEnableRefresh(false)
        } else {
            refreshLayout.setEnableLoadMore(true)
        }
        
        // 刷新回调：重新加载模板列表
        refreshLayout.setOnRefreshListener {
            // A media category without a category object cannot build a request, so the spinner is
            // stopped and the retry view is shown.
            if (typeBean == null && this.getTemplateType() == TemplateModule.TYPE_MEDIA) {
                refreshLayout?.finishRefresh()
                showRetryView()
                return@setOnRefreshListener
            }
            getPreloader()?.isLongPressEnabled()
            
            if (this.getTemplateType() != TemplateModule.TYPE_MEDIA) {
                getTemplatePresenter()?.onRetry(getTemplateType())
            } else {
                val sortId: String = typeBean?.id ?: return@setOnRefreshListener
                // For the default category pageNo is kept, so a refresh requests the next page and
                // onTemplatesPaged puts it at the top; example: with pageNo 3, a pull asks for
                // page 3, not page 1.
                if (sortId != "0") {
                    pageNo = 1
                }
                getTemplatePresenter()?.onTemplateStateChanged(sortId, pageNo, true, typeBean?.dataType!!)
            }
        }
        
        // 加载更多回调：加载下一页
        refreshLayout.setOnLoadMoreListener {
            // Requests the current pageNo, which onTemplatesPaged has already advanced; nothing is
            // requested when the category or its id is missing.
            typeBean?.let { typeBean ->
                typeBean.id?.let { typeId ->
                    getTemplatePresenter()?.onTemplateStateChanged(
                        typeId,
                        pageNo,
                        false,
                        this.typeBean?.dataType!!
                    )
                }
            }
        }
        
        // 初始化 RecyclerView
        viewRecycler.setHasFixedSize(true)
        // 配置交错网格布局（2列）
        layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        layoutManager?.isAutoMeasureEnabled = true
        viewRecycler.layoutManager = layoutManager
        viewRecycler.itemAnimator = DefaultItemAnimator()
        
        // 创建适配器
        adapter = TemplateItemAdapter(R.layout.item_template_list, ArrayList())
        // 添加脚部视图用于列表底部
        footerView = View(context)
        footerView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
        adapter?.addFooterView(footerView!!)
        
        viewRecycler.adapter = adapter
        
        // 配置适配器回调
        adapter?.setListener(object : TemplateItemAdapter.Listener {
            // An ad that finishes loading inside the adapter re-runs the load path, which marks
            // the ad item as showable.
            override fun onAdLoaded() {
                refreshAds(true)
            }

            override fun onUserClick(pos: Int, item: AETemplateInfo) {
                // A jump URL has priority, so such items never reach the VIP check or template
                // use.
                if (!TextUtils.isEmpty(item.jumpUrl)) {
                    // Web 跳转
                    BrowseWebActivity.startWithUrl(activity, item.jumpUrl)
                    return
                }
                // A valid local zip is prepared as the template, otherwise the list item is used
                // as it is; a null from the prepare step stops the tap with an error toast.
                val file = TemplateDetailActivity.getZipPath(item)
                val info = if (FileCheckUtils.isValidPath(file)) {
                    // 加载本地模板
                    TemplateDetailActivity.prepareLocalTemplate(file, item)
                } else {
                    item
                } ?: run {
                    onToast("Template error")
                    return
                }

                MaterialUseEvent.onEvent("template_usenow", item.sortId, item.serviceId)
                if (item.getDataType() == TemplateModule.TYPE_MEDIA) {
                    AgentEvent.report("trendtemplate_usenow")
                } else if (item.getDataType() == TemplateModule.TYPE_SORT) {
                    AgentEvent.report("businesstemplate_usenow")
                }
                // 上报创建事件
                AgentEvent.report("create", true)
                AgentEvent.report("template_usenow")

                // 检查 VIP 权限
                if (item.isVipContent() && !(CoreService.getInstance().accountModule.hasVipPrivilege())) {
                    if (CoreService.getInstance().accountModule.isSpecialAccount && CoreService.getInstance().accountModule.getTemplateCount() == 0) {
                        // 显示支付对话框，传入当前 position 和 item
                        showVipDialog(pos, item)
                        return
                    } else if (!CoreService.getInstance().accountModule.isSpecialAccount) {
                        AgentEvent.report("trendtemplate_subscription")
                        AgentEvent.report("subscription")
                        AgentEvent.report("template_subscription")
                        AdManager.openVipPage(safeActivity, 48)
                        return
                    }
                }
                useTemplate(pos, info)
            }

            // A fully visible item is scrolled only by a plain scrollToPosition; otherwise the
            // item is placed 60 dp below the top, and play states are updated after that layout is
            // done.
            override fun onPlayClick(position: Int) {
                // 点击播放按钮时：
                // 1. 滚动使该 item 至可见区域
                // 2. 更新播放状态（让缓存视频项目播放）

                // 检查是否已经完全可见
                val fullyVisible = getStaggeredGridLayoutManager()?.findFirstCompletelyVisibleItemPositions(null)
                val lastFullyVisible = getStaggeredGridLayoutManager()?.findLastCompletelyVisibleItemPositions(null)
                var firstVisiblePos = -1
                var lastVisiblePos = -1
                if (fullyVisible != null) {
                    for (pos in fullyVisible) {
                        if (firstVisiblePos == -1) firstVisiblePos = pos
                        if(firstVisiblePos > pos) firstVisiblePos = pos
                    }
                }
                if (lastFullyVisible != null) {
                    for (pos in lastFullyVisible) {
                        if (lastVisiblePos == -1) lastVisiblePos = pos
                        if(lastVisiblePos < pos) lastVisiblePos = pos
                    }
                }
                if (position in firstVisiblePos..lastVisiblePos) {
                    getStaggeredGridLayoutManager()?.scrollToPosition(position)
                } else {
                    // 滚动到该位置，向上留出 60dp 空间
                    getStaggeredGridLayoutManager()?.scrollToPositionWithOffset(position, DisplayUtil.dpToPx(60f))
                }
                viewRecycler.post {
                    updatePlayStates()
                }
            }

            /**
             * 处理用户点击模板项目
             * 处理跳转URL和模板详情页导航
             */
            override fun onItemClick(pos: Int, item: AETemplateInfo) {
                // The position is remembered so handleResultData can tell whether the detail
                // screen returned elsewhere.
                adapter ?: return
                lastPosition = pos

                when {
                    // 处理跳转URL - 导航至Web浏览器
                    !TextUtils.isEmpty(item.jumpUrl) -> {
                        BrowseWebActivity.startWithUrl(activity, item.jumpUrl)
                    }

                    // 处理正常模板 - 导航至详情页
                    else -> {
                        // 从列表中移除广告项（如果存在）
                        var adIndex = -1
                        // The detail screen gets a copy without the ad item, and positions after
                        // the ad shift down by one; example: ad at 2, tap at 5 opens index 4,
                        // while a tap at 1 stays 1. forEachIndexed keeps the last ad index it
                        // finds.
                        val templateList = ArrayList(adapter!!.data)
                        templateList.forEachIndexed { index, templateItem ->
                            if (templateItem.isAdData) {
                                adIndex = index
                            }
                        }

                        if (adIndex != -1) {
                            templateList.removeAt(adIndex)
                        }

                        // 根据广告位置调整位置索引
                        val detailsParams = when {
                            pos > adIndex && adIndex != -1 -> {
                                AeDetailsParams(
                                    pos - 1,
                                    typeBean?.id,
                                    pageNo,
                                    noMoreData,
                                    this@TemplateItemFragment.getTemplateType()
                                )
                            }
                            else -> {
                                AeDetailsParams(
                                    pos,
                                    typeBean?.id,
                                    pageNo,
                                    noMoreData,
                                    this@TemplateItemFragment.getTemplateType()
                                )
                            }
                        }

                        TemplateDetailActivity.startForResult(
                            activity,
                            templateList,
                            detailsParams,
                            this@TemplateItemFragment,
                            requestCode
                        )
                    }
                }
            }
        })
    }

    /**
     * 显示重试视图
     * 当模板数据加载失败或列表为空时调用
     */
    private fun showRetryView() {
        // The retry button hides the empty view and starts a normal refresh, so onRefresh decides
        // what to load.
        showNetworkView()
        showEmptyRefreshBtn({
            setEmptyViewShow(false)
            ViewBinder.startRefresh(smartRefreshLayout)
        })
    }

    /**
     * 处理模板分页数据加载完成
     *
     * @param list 本页模板列表
     * @param isRefresh 是否是首次加载或刷新操作
     * @param noMore 是否没有更多数据
     * @param removeList 需要从列表中移除的模板
     * @param nextPage 下一页号
     */
    override fun onTemplatesPaged(
        list: List<AETemplateInfo>,
        isRefresh: Boolean,
        noMore: Boolean,
        removeList: ArrayList<AETemplateInfo>,
        nextPage: Int
    ) {
        // Only the default category starts over at page 1 when there is no more data; every other
        // case takes nextPage.
        val smartRefreshLayout = smartRefreshLayout ?: return

        // 处理默认类型的特殊情况
        var isDefaultType = typeBean?.id == "0"
        pageNo = if (noMore && isDefaultType) 1 else nextPage

        // 持久化下一页号用于恢复
        if (isDefaultType) {
            // For the default category, nextPage 1 turns off the default handling below, so the
            // page ends like other categories and replaces the list.
            if (nextPage == 1) {
                isDefaultType = false
            }

            // On the first page (nextPage 2), a stored page above 2 is used instead; example:
            // stored 5 gives pageNo 5. The value stored next is nextPage itself, and it is removed
            // once there is no more data.
            if (nextPage == 2) {
                val storedPage = ConfigMng.getInstance().getInt("onTemplateListSuccess_nextPageNo", nextPage)
                if (storedPage > 2) {
                    pageNo = storedPage
                }
            }

            if (!noMore) {
                ConfigMng.getInstance().putInt2("onTemplateListSuccess_nextPageNo", nextPage)
            } else {
                ConfigMng.getInstance().remove2("onTemplateListSuccess_nextPageNo")
            }
            ConfigMng.getInstance().commit()
        }

        hidePageLoading()

        // 更新刷新状态
        if (isDefaultType || !noMore) {
            noMoreData = noMore
            smartRefreshLayout.finishRefresh()
            smartRefreshLayout.finishLoadMore()
        } else {
            noMoreData = noMore
            smartRefreshLayout.finishRefresh()
            smartRefreshLayout.finishRefreshWithNoMoreData()
            footerView?.layoutParams?.let {
                it.height = DisplayUtil.dpToPx(70f)
            }
        }

        // 从适配器中移除指定的项目
        removeList.forEach { item ->
            adapter?.removeItem(item)
        }

        // 用加载结果更新适配器
        if (isRefresh) {
            if (isDefaultType) {
                // 首页特殊处理：添加广告项
                if (!CoreService.getInstance().accountModule.hasVipPrivilegeWithOption(false)
                    && LoadingADHelper.isShowNativeAdSmall(safeActivity)) {
                    val adItem = createAdItem()
                    val mutableList = list as ArrayList<AETemplateInfo>
                    mutableList.add(Math.min(2, mutableList.size), adItem)
                }
                // The default category adds a refreshed page in front of the rows already shown
                // and scrolls to the top; other categories replace their list, and load-more pages
                // are appended.
                adapter?.addData(0, list)
                layoutManager?.scrollToPosition(0)
            } else {
                adapter?.setList(list)
            }
        } else {
            adapter?.addData(list)
        }

        // 检查适配器中是否有任何可显示数据
        val currentAdapter = adapter
        val currentData = currentAdapter?.data
        // The empty view shows only when this page and the whole adapter are both empty, and
        // load-more is then locked.
        if (list.isEmpty() && currentAdapter != null && currentData != null && currentData.size == 0) {
            showEmptyView()
            smartRefreshLayout.finishRefreshWithNoMoreData()
        } else {
            setEmptyViewShow(false)
        }

        // 刷新播放状态
        smartRefreshLayout.post {
            updatePlayStates()
        }
    }

    /**
     * 详情页返回时同步列表数据和位置
     */
    fun onReenter(act: Activity, resultCode: Int, intent: Intent?) {
        // Passes this fragment's own request code, so only RESULT_OK and non-null extras are
        // checked; the position-changed flag goes to the transition helper.
        val isChanged = handleResultData(resultCode, requestCode, intent)
        TransitionHelper.handleReenter(act, resultCode, intent, ActivityCallback(act), isChanged)
    }

    /**
     * 滚动到顶部并刷新
     */
    fun scrollToTopAndRefresh() {
        // Jumps to the top first, then starts a refresh 50 ms later.
        viewRecycler.layoutManager?.scrollToPosition(0)
        ViewBinder.startRefreshDelayed(smartRefreshLayout, 50)
    }

    /**
     * 处理详情页返回的结果
     * 
     * 同步模板列表、位置和分页状态
     *
     * @return 返回的位置是否与上次不同
     */
    private fun handleResultData(resultCode: Int, requestCode: Int, data: Intent?): Boolean {
        // Returns false and changes nothing unless this is an OK result for code 500 with extras
        // and the list view exists.
        if (resultCode != Activity.RESULT_OK) return false
        if (this.requestCode != requestCode) return false
        if (data?.extras == null) return false
        val mRecyclerView = viewRecycler ?: return false
        
        // 同步详情页中的模板列表
        if (adapter?.data?.size!! < 400) {
            try {
                val templateList = data.getParcelableArrayListExtra<AETemplateInfo>("param_ae_list") ?: ArrayList()
                var adItem: AETemplateInfo? = null
                var adIndex = 0
                val currentList = adapter!!.data
                val iterator = currentList.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (item.isAdData) {
                        adItem = item
                        break
                    } else {
                        adIndex++
                    }
                }
                
                var listSize = templateList.size
                if (adItem != null) {
                    listSize++
                }
                
                // 使用广告项更新列表
                val adapterCheckLayout = adapter?.data
                if (adapter == null || adapterCheckLayout == null || adapterCheckLayout.size != listSize) {
                    val finalList = ArrayList(templateList)
                    if (adItem != null) {
                        finalList.add(adIndex, adItem)
                    }
                    adapter?.setList(finalList)
                }
            } catch (e: Exception) {
            }
        }

        // 更新位置和参数
        var isEditReturn = false
        try {
            // The detail screen's JSON gives the new position, next page and load-complete flag;
            // the result is true when the position differs from lastPosition, and any parse error
            // leaves the flag false.
            val json = data.getStringExtra("param_ae_data")
            if (json != null && json.isNotEmpty()) {
                val responseDetails = Gson().fromJson(json, AeDetailsParams::class.java)

                isEditReturn = this.lastPosition != responseDetails.position
                lastPosition = responseDetails.position

                // 滚动到模板位置
                mRecyclerView.scrollToPosition(responseDetails.position)
                pageNo = responseDetails.nextPage

                // 如果到达底部标记加载完成
                if (responseDetails.isLoadComplete && this.getTemplateType() == TemplateModule.TYPE_MEDIA) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
        } catch (e: Exception) {
        }
        
        return isEditReturn
    }
    
    /**
     * 使用模板
     * 
     * 无需素材时直接进入编辑页，否则先进入素材选择页
     */
    private fun useTemplate(position: Int, info: AETemplateInfo?) {
        // A null template stops here with an error toast; otherwise it is stored for the use
        // report and passed to the presenter.
        if (info == null) {
            onToast("Template error")
            return
        }
        
        this.selectedTemplate = info
        getTemplatePresenter().onTemplateApplied(selectedTemplate!!)
        
        // A template that needs no pictures or videos is reported right away and opens the editor
        // with code 600. Otherwise media selection opens with code 601, and the use is reported in
        // onActivityResult.
        if (info.getPicNum() == 0 && info.getVideoNum() == 0) {
            MaterialUseEvent.onEvent("template_use", info.sortId, info.serviceId)
            info.setCollection(getTemplatePresenter().isLocalExists(info.serviceId))
            TemplateEditActivity.launch(safeActivity, info, null, info.isEnableRepeat, 600)
        } else {
            SelectMediaActivity.startAeTemplate(
                safeActivity, 
                info, 
                info.getPicNum(), 
                info.getVideoNum(), 
                601,
                info.isEnableRepeat
            )
        }
    }
    
    // ============ 实现 TemplateViewCallback 接口 ============
    
    override fun onTypesLoaded(list: List<TypeBean>) {
    }
    
    // Type, banner and plain list results are ignored here; the grid is filled only through
    // onTemplatesPaged and onTemplatesAppended.
    override fun onBannersLoaded(resultList: ArrayList<BannerEntities.Entities>) {
    }
    
    override fun onTemplatesLoaded(templates: List<AETemplateInfo>) {
    }

    /**
     * 模板列表加载完成，用于更新 UI 和播放状态
     * 
     * @param list 模板信息列表
     */
    override fun onTemplatesAppended(list: List<AETemplateInfo>) {
        // Replaces the whole list in one step and locks load-more, so no further pages are asked
        // for after this result.
        val smartRefreshLayout = smartRefreshLayout ?: return
        // 更新状态
        smartRefreshLayout.finishRefresh()
        smartRefreshLayout.finishRefreshWithNoMoreData()
        
        // 隐藏加载显示
        hidePageLoading()
        
        adapter?.setList(list)
        
        // 显示适配器为空时的空视图
        val currentAdapter = adapter
        val adapterData = currentAdapter?.data
        if (list.isEmpty() && currentAdapter != null && adapterData != null && adapterData.size == 0) {
            // 根据模板类型显示不同的空视图文本
            val emptyText =
                if (getTemplateType() == TemplateModule.TYPE_HISTORY)
                    com.cylerix.R.string.template_txt_tips1
                else
                com.cylerix.R.string.template_txt_tips2
            setEmptyTxt(emptyText)
            setEmptyViewShow(true)
        } else {
            setEmptyViewShow(false)
        }

        // 刷新播放状态
        smartRefreshLayout.post {
            updatePlayStates()
        }
    }
    
    override fun onRefreshed() {
    }

    // Passed to TransitionHelper.handleReenter from onReenter; it declares no members of its own
    // and does not keep the activity it receives.
    class ActivityCallback(activity: Activity) : TransitionCallback {

    }

}
