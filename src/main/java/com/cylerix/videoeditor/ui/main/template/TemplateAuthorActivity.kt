/*
 * Shows one author's templates in a two-column staggered grid under a collapsing header with the
 * author's avatar, name and social account. The author arrives as Gson JSON in an intent extra;
 * onCreate parses it, setupViews connects pull-to-refresh and load-more to the presenter's
 * onIndexChanged with the page counter, and setupListeners handles scrolling and header collapse.
 * Presenter callbacks such as onTemplatesPaged fill the adapter, finish the refresh layout and
 * post refreshVisibleItems so animated cards pause or play after layout. Taps open the detail
 * screen for a result, a web page, the editor or the media picker, and onActivityResult brings
 * list, position and page back.
 */
package com.cylerix.videoeditor.ui.main.template

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.cylerix.android.videoeditor.R
import com.cylerix.base.BasePayActivity
import com.cylerix.common.browse.BrowseWebActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.agent.MaterialUseEvent
import com.cylerix.core.api.entities.AuthorInfo
import com.cylerix.core.api.entities.BannerEntities
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.module.template.TemplateModule
import com.cylerix.function.template.TemplateDetailActivity
import com.cylerix.function.template.edit.TemplateEditActivity
import com.cylerix.function.template.model.AETemplateInfo
import com.cylerix.function.template.model.AeDetailsParams
import com.cylerix.media.SelectMediaActivity
import com.cylerix.model.bean.TypeBean
import com.cylerix.videoeditor.ui.main.template.adapter.TemplateItemAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.github.penfeizhou.animation.webp.WebPDrawable
import com.syvitia.imageshow.ImageShow
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import app.welrarel.TemplateView2
import app.welrarel.impl.TemplatePresenter
import app.permission.MessageUtils
import app.editor.log.DisplayUtil
import app.download.OkHttpToolkit
import app.common.base.widget.refresh.ViewBinder
import app.log.ViewIds
import app.media.MediaFileUtils
import app.share.ShareUtils
import app.transition.listener.TransitionCallback

class TemplateAuthorActivity : BasePayActivity<TemplateView2>(), TemplateView2.TemplateViewCallback, TransitionCallback {
  companion object {
    /**
     * Serializes the author with Gson into the "key_sort_info" extra; onCreate reads the same key
     * back and finishes the screen when it is absent.
     */
    @JvmStatic
    fun open(context: Context, authorInfo: AuthorInfo) {
      val intent = Intent(context, TemplateAuthorActivity::class.java)
      intent.putExtra("key_sort_info", Gson().toJson(authorInfo))
      context.startActivity(intent)
    }
  }

  /**
   * Full collapse distance of the header in pixels, set in setupViews; the offset listener divides
   * by it, so it must be set before the app bar can move.
   */
  private var headerHeight = 0f
  private var authorInfo: AuthorInfo? = null
  private var adapter: TemplateItemAdapter? = null
  /**
   * Null until setupViews installs the grid; refreshVisibleItems and the item listener query
   * visible positions through it.
   */
  var layoutManager: StaggeredGridLayoutManager? = null
    private set
  /**
   * Page passed to onIndexChanged; reset to 1 on refresh, set from nextPage in onTemplatesPaged
   * and from the detail screen's result in handleAeResult.
   */
  private var page = 1
  /**
   * Request code for the detail screen; handleAeResult only applies results that come back with
   * this code.
   */
  private val requestCode = 500
  /**
   * Last hasNoMore reported by the presenter, forwarded to the detail screen in AeDetailsParams.
   */
  private var noMore = false

  /**
   * Index of the item last opened in the detail screen, -1 until then; handleAeResult compares it
   * with the returned position to decide whether it changed.
   */
  private var position = -1

  /**
   * Kept from useTemplate so the template_use event can be sent when the media picker (request
   * code 601) returns OK.
   */
  private var selectedTemplate: AETemplateInfo? = null

  private fun getTemplatePresenter(): TemplateView2 {
    return presenter as TemplateView2
  }

  /**
   * Ends both refresh states and the loading indicator; with an empty list the retryable empty
   * view is shown, otherwise the items stay and the type code goes to MessageUtils.showError.
   * Nothing happens if the refresh layout is not found.
   */
  override fun onCategoryChanged(type: Int) {
    findViewById<SmartRefreshLayout?>(ViewIds.refreshLayout)?.also {
      it.finishRefresh()
      it.finishLoadMore()
      hideLoading()
      // ?: binds tighter than ==, so a null adapter or list counts as size 0.
      if (adapter?.data?.size ?: 0 == 0) {
        showEmptyView()
      } else {
        MessageUtils.showError(type)
      }
    }
  }

  override fun onRefreshed() {
  }

  override fun createPresenter(): TemplateView2 {
    return TemplatePresenter(this)
  }

  // Pauses items that are only partly visible and plays cached items that are fully visible.
  private fun refreshVisibleItems() {
    // Each span reports its own first fully visible position; the loop keeps the smallest, e.g.
    // spans giving [4, 3] yield 3, and -1 stays when nothing is fully visible.
    var firstItemPosition = -1
    val layoutManager0 = this.layoutManager
    val intArray0: IntArray? = layoutManager0?.findFirstCompletelyVisibleItemPositions(null)
    val intArray1: IntArray? = layoutManager0?.findLastCompletelyVisibleItemPositions(null)
    val intArray2: IntArray? = layoutManager0?.findFirstVisibleItemPositions(null)
    val intArray3: IntArray? = layoutManager0?.findLastVisibleItemPositions(null)
    if (intArray0 != null) {
      for (itemPosition in intArray0) {
        if (firstItemPosition == -1) {
          firstItemPosition = itemPosition
        }
        if (firstItemPosition > itemPosition) {
          firstItemPosition = itemPosition
        }
      }
    }
    // Same reduction for the largest last fully visible position, e.g. [7, 8] gives 8.
    var lastItemPosition = -1
    if (intArray1 != null) {
      for (itemPosition in intArray1) {
        if (lastItemPosition == -1) {
          lastItemPosition = itemPosition
        }
        if (lastItemPosition < itemPosition) {
          lastItemPosition = itemPosition
        }
      }
    }

    // Top edge: a position before the fully visible range is paused outright; one inside it, or
    // any position when nothing is fully visible, is paused only if its view starts above the list
    // (top < 0).
    intArray2?.forEach {
      if (it < 0) {
        return@forEach
      }
      if (firstItemPosition == -1 || it >= firstItemPosition) {
        val itemView = layoutManager?.findViewByPosition(it)
        if (itemView == null || itemView.top >= 0) {
          return@forEach
        }
      }
      adapter?.notifyItemChanged(it, "pause")
    }

    // Bottom edge: positions after the last fully visible one are paused outright; others are
    // paused only if their view extends below the RecyclerView's height.
    intArray3?.forEach {
      if (it < 0) {
        return@forEach
      }
      if (lastItemPosition == -1 || it <= lastItemPosition) {
        val itemView = layoutManager?.findViewByPosition(it)
        itemView ?: return@forEach
        if (itemView.bottom <= findViewById<RecyclerView>(ViewIds.viewRecycler).height) {
          return@forEach
        }
      }
      adapter?.notifyItemChanged(it, "pause")
    }

    // Sends "play" to each position from first to last fully visible inclusive whose template is
    // cached, e.g. 3 through 8; returns early when no item is fully visible.
    var index = firstItemPosition
    if (index < 0) {
      return
    }
    do {
      // Positions at or beyond the adapter size give null and are skipped.
      val templateInfo = if (index < adapter?.data?.size!!) adapter?.getItem(index) else null
      if (templateInfo?.isCache == true) {
        adapter?.notifyItemChanged(index, "play")
      }
    } while (++index <= lastItemPosition)
  }

  /**
   * Returns TYPE_MEDIA; the list-type checks in setupViews, onResume, handleAeResult and
   * onTemplatesAppended all read this value.
   */
  fun getListType(): Int {
    return TemplateModule.TYPE_MEDIA
  }

  fun setupListeners() {
    // Play/pause is re-evaluated only once scrolling stops, not on every scroll frame.
    findViewById<RecyclerView>(ViewIds.viewRecycler).addOnScrollListener(object : RecyclerView.OnScrollListener(){
      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          refreshVisibleItems()
        }
      }

      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
      }
    })
    // When a card leaves the window its GIF or animated WebP cover is stopped and its play icon
    // shown again; views without ivCover are ignored.
    findViewById<RecyclerView>(ViewIds.viewRecycler).addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
      override fun onChildViewDetachedFromWindow(view: View) {
        val ivCover = view.findViewById<ImageView>(R.id.ivCover) ?: return
        when (val drawable = ivCover.drawable) {
          is GifDrawable -> {
            drawable.stop()
            view.findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
          }
          is WebPDrawable -> {
            drawable.stop()
            view.findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
          }
        }
      }

      override fun onChildViewAttachedToWindow(view: View) {
      }
    })
    // collapseFraction is how far the header has collapsed: the offset verticalOffset runs from 0 down to negative values and
    // headerHeight is 180dp, so verticalOffset = -90dp gives collapseFraction = 0.5 and an avatar of 72 - 22.5 = 49.5dp with a
    // 38dp left margin.
    findViewById<AppBarLayout>(ViewIds.appBarLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
      val collapseFraction = -verticalOffset / headerHeight
      // The avatar frame's margin params are changed in place and take effect through
      // requestLayout.
      findViewById<FrameLayout>(ViewIds.cardAvatar).layoutParams.also { params ->
        (params as ViewGroup.MarginLayoutParams).also {
          val avatarSize = (DisplayUtil.dpToPx(72f) - collapseFraction * DisplayUtil.dpToPx(45f)).toInt()
          it.width = avatarSize
          it.height = avatarSize
          it.leftMargin = (DisplayUtil.dpToPx(13f) + collapseFraction * DisplayUtil.dpToPx(50f)).toInt()
          // Half the size keeps the outer card a circle at every collapse step.
          findViewById<CardView>(ViewIds.cardAvatar1).radius = (avatarSize / 2).toFloat()
          findViewById<FrameLayout>(ViewIds.cardAvatar).requestLayout()
          (findViewById<CardView>(ViewIds.cardAvatar2).layoutParams as ViewGroup.MarginLayoutParams).also { params2 ->
            val margin = (DisplayUtil.dpToPx(2f) - collapseFraction * DisplayUtil.dpToPx(1f)).toInt()
            // The ring inset shrinks from 2dp to 1dp as the header collapses.
            params2.setMargins(margin, margin, margin, margin)
            // The inner card is inset by margin on each side, so its radius follows the reduced size
            // to stay round.
            findViewById<CardView>(ViewIds.cardAvatar2).radius = ((avatarSize - margin) / 2).toFloat()
            // 设置btn社交按钮
            (findViewById<AppCompatImageView>(ViewIds.ivType).layoutParams as ViewGroup.MarginLayoutParams).also { params3 ->
              params3.width = (DisplayUtil.dpToPx(20f) - collapseFraction * DisplayUtil.dpToPx(8f)).toInt()
              params3.height = params3.width
              findViewById<AppCompatImageView>(ViewIds.ivType).requestLayout()
            }
            (findViewById<View>(ViewIds.viewAuthorMargin).layoutParams as ViewGroup.MarginLayoutParams).also { params4 ->
              params4.width = (DisplayUtil.dpToPx(18f) - collapseFraction * DisplayUtil.dpToPx(8f)).toInt()
            }
            // The author row shrinks to 70% at full collapse (collapseFraction = 1), alongside a 27dp avatar,
            // 12dp icon and 10dp spacer.
            val scale = (1 - collapseFraction * 0.3).toFloat()
            findViewById<LinearLayout>(ViewIds.llAuthor).also { linearLayout ->
              linearLayout.pivotX = 0f
              linearLayout.pivotY = (linearLayout.height / 2).toFloat()
              linearLayout.scaleX = scale
              linearLayout.scaleY = scale
            }
            // Account text's top padding goes from 2dp to 1dp with the collapse.
            findViewById<TextView>(ViewIds.tvAccount).setPadding(0, (DisplayUtil.dpToPx(2f) - collapseFraction * DisplayUtil.dpToPx(1f)).toInt(), 0, 0)
            findViewById<LinearLayout>(ViewIds.llAuthor).requestLayout()
          }
        }
      }
      // Relayout of the whole author block after all sizes above have changed.
      findViewById<LinearLayout>(ViewIds.layoutAuthorInfo).requestLayout()
    })
  }

  fun setupViews() {
    // 180dp in pixels, the full collapse distance the offset listener divides by.
    headerHeight = DisplayUtil.dpToPx(180f).toFloat()
    findViewById<TextView>(ViewIds.tvName).text = authorInfo?.name
    // The "@" prefix is added only when an account exists; otherwise the layout's own text stays.
    if (authorInfo?.account != null) {
      findViewById<TextView>(ViewIds.tvAccount).text = "@${authorInfo?.account}"
    }

    ImageShow.getInstance()
        .loadImage(this, authorInfo?.coverUrl, findViewById<ImageView>(ViewIds.ivBackground))
    ImageShow.getInstance().loadImage(this, authorInfo?.headUrl, findViewById<ImageView>(ViewIds.ivAvatar))
    // accountType 1 and 2 choose the Instagram and Facebook icons, matching the profiles opened by
    // onClickAvatar; other values leave the icon unset.
    if (authorInfo?.accountType == 1) {
      findViewById<AppCompatImageView>(ViewIds.ivType).setImageResource(R.drawable.ve_share_instagram_1)
    } else if (authorInfo?.accountType == 2) {
      findViewById<AppCompatImageView>(ViewIds.ivType).setImageResource(R.drawable.ve_share_fb_1)
    }

    ViewBinder.bindEmptyView(findViewById<SmartRefreshLayout>(ViewIds.refreshLayout), findViewById(R.id.layout_view_empty))
    // For TYPE_MEDIA only load-more is switched on here; refresh keeps the layout's default.
    if (getListType() != TemplateModule.TYPE_MEDIA) {
      findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).setEnableLoadMore(false)
      findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).setEnableRefresh(false)
    } else {
      findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).setEnableLoadMore(true)
    }
    findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
      override fun onRefresh(it: RefreshLayout) {
        // Without an author there is nothing to request, so refresh ends at once and the empty
        // view is offered.
        if (authorInfo == null && getListType() == TemplateModule.TYPE_MEDIA) {
          findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).finishRefresh()
          showEmptyView()
          return
        }
        // Refresh restarts paging; the presenter answers through onTemplatesPaged with the next
        // page to use.
        page = 1
        authorInfo?.authorId?.also {
          getTemplatePresenter().onIndexChanged(it, page)
        }
      }
    })
    findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
      override fun onLoadMore(it: RefreshLayout) {
        // Load-more reuses page as last set by onTemplatesPaged or handleAeResult.
        authorInfo?.also { ai ->
          getTemplatePresenter().onIndexChanged(ai.authorId, page)
        }
      }
    })
    findViewById<RecyclerView>(ViewIds.viewRecycler).setHasFixedSize(true)
    // Two vertical spans; the manager is also kept in layoutManager for the visibility queries.
    findViewById<RecyclerView>(ViewIds.viewRecycler).layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL).apply {
      setAutoMeasureEnabled(true)
    }.also { layoutManager = it }
    findViewById<RecyclerView>(ViewIds.viewRecycler).itemAnimator = DefaultItemAnimator()
    // The adapter starts empty and is filled by the presenter callbacks.
    findViewById<RecyclerView>(ViewIds.viewRecycler).adapter = TemplateItemAdapter(R.layout.item_template_list, ArrayList()).also { adapter = it }
    adapter?.setListener(object : TemplateItemAdapter.Listener {
      override fun onUserClick(position: Int, info: AETemplateInfo) {
        // A template with a jumpUrl opens as a web page instead of being used.
        if (!TextUtils.isEmpty(info.jumpUrl)) {
          BrowseWebActivity.startWithUrl(this@TemplateAuthorActivity, info.jumpUrl)
          return
        }
        val zipPath = TemplateDetailActivity.getZipPath(info)
        // When a valid local zip path exists the template is prepared from it; a null result is
        // reported as a template error.
        val ti = if (MediaFileUtils.isValidPath(zipPath)) {
          TemplateDetailActivity.prepareLocalTemplate(zipPath, info)
        } else {
          info
        }
        if (ti == null) {
          showToast("Template error")
          return
        }
        // Sends the usage event, one extra event for media or sort data types, then the general
        // create and usenow events.
        MaterialUseEvent.onEvent("template_usenow", info.sortId, info.serviceId)
        when (info.dataType) {
          TemplateModule.TYPE_MEDIA -> {
            AgentEvent.report("trendtemplate_usenow")
          }
          TemplateModule.TYPE_SORT -> {
            AgentEvent.report("businesstemplate_usenow")
          }
        }
        AgentEvent.report("create", true)
        AgentEvent.report("template_usenow")
        useTemplate(position, ti)
      }

      override fun onPlayClick(position: Int) {
        // Finds the fully visible range as refreshVisibleItems does; a card outside it (or any
        // card when the range is -1..-1) is scrolled to 60dp from the top, otherwise
        // scrollToPosition just brings it into view.
        val firstItemPosition = layoutManager?.findFirstCompletelyVisibleItemPositions(null)
        val lastItemPosition = layoutManager?.findLastCompletelyVisibleItemPositions(null)
        var start = -1
        firstItemPosition?.forEach {
          if (start == -1) {
            start = it
          }
          if (start > it) {
            start = it
          }
        }
        var end = -1
        lastItemPosition?.forEach {
          if (end == -1) {
            end = it
          }
          if (end < it) {
            end = it
          }
        }
        if (position !in start..end) {
          layoutManager?.scrollToPositionWithOffset(position, DisplayUtil.dpToPx(60f))
        } else {
          layoutManager?.scrollToPosition(position)
        }

        // Posted so the grid has laid out the new scroll position before visibility is measured
        // again.
        findViewById<RecyclerView>(ViewIds.viewRecycler).post {
          refreshVisibleItems()
        }
      }

      override fun onItemClick(position: Int, info: AETemplateInfo) {
        // Stores the position for handleAeResult, then hands the whole list, author id, page,
        // noMore and list type to the detail screen with request code 500.
        adapter?.takeIf { it != null }?.also {
          this@TemplateAuthorActivity.position = position
          if (TextUtils.isEmpty(info.jumpUrl)) {
            requestCode.also { reqCode ->
              TemplateDetailActivity.startForResult(this@TemplateAuthorActivity, adapter?.data as ArrayList<AETemplateInfo>, AeDetailsParams(
                  position, authorInfo?.authorId.toString(), page, noMore, getListType(), true
              ), this@TemplateAuthorActivity, reqCode)
            }
          } else {
            BrowseWebActivity.startWithUrl(this@TemplateAuthorActivity, info.jumpUrl)
          }
        }
      }

      override fun onAdLoaded() {
      }

    })
  }

  /**
   * Tapping the empty view hides it and starts autoRefresh on the refresh layout to load again.
   */
  private fun showEmptyView() {
    showEmptyContent()
    setEmptyClickListener(View.OnClickListener {
      setEmptyVisible(false)
      ViewBinder.autoRefresh(findViewById<SmartRefreshLayout?>(ViewIds.refreshLayout))
    })
  }

  /**
   * useTemplate records the choice with the presenter, then routes by how much media the template
   * needs.
   */
  private fun useTemplate(position: Int, info: AETemplateInfo?) {
    if (info == null) {
      showToast("Template error")
      return
    }
    selectedTemplate = info
    getTemplatePresenter().onTemplateApplied(selectedTemplate!!)
    // A template with no picture or video slots skips media selection and opens the editor
    // directly with request code 600.
    if (info.picNum == 0 && info.videoNum == 0) {
      MaterialUseEvent.onEvent("template_use", info.sortId, info.serviceId)
      info.setCollection(getTemplatePresenter().isLocalExists(info.serviceId))
      TemplateEditActivity.launch(this@TemplateAuthorActivity, info, null, info.isEnableRepeat, 600)
      return
    }

    // Otherwise the picker is asked for picNum pictures and videoNum videos with request code 601;
    // onActivityResult logs the use when it returns OK.
    SelectMediaActivity.startAeTemplate(this@TemplateAuthorActivity, info, info.picNum, info.videoNum, 601, info.isEnableRepeat)
  }

  fun handleAeResult(resultCode: Int, requestCode: Int, data: Intent?): Boolean {
    var changed = false
    // Acts only on an OK result with extras for request code 500 while the grid exists.
    if (resultCode == Activity.RESULT_OK && this.requestCode == requestCode && data != null && data.extras != null && findViewById<RecyclerView?>(ViewIds.viewRecycler) != null) {
      // The returned list replaces the shown one only while fewer than 400 items are shown and the
      // sizes differ, e.g. 40 shown and 60 returned after paging in the detail screen; read errors
      // are swallowed and the list stays.
      if (adapter?.data?.size!! < 400) {
        try {
          val list = data.getParcelableArrayListExtra<AETemplateInfo>("param_ae_list") ?: ArrayList()
          if (adapter != null && adapter!!.data != null && adapter!!.data!!.size != list.size) {
            adapter!!.setList(list)
          }
        } catch (ignored: Exception) {
        }
      }
      try {
        // The detail screen returns AeDetailsParams as JSON; its position is scrolled to and its
        // nextPage becomes page, and changed is true only when the position moved.
        val stringExtra = data.getStringExtra("param_ae_data")
        if (stringExtra != null && stringExtra.isNotEmpty()) {
          val requestParams = Gson().fromJson<AeDetailsParams>(stringExtra, AeDetailsParams::class.java)
          if (position != requestParams.position) {
            changed = true
          }
          position = requestParams.position
          findViewById<RecyclerView?>(ViewIds.viewRecycler)?.scrollToPosition(position)
          page = requestParams.nextPage
          if (requestParams.isLoadComplete
              && getListType() != TemplateModule.TYPE_MEDIA) {
            findViewById<SmartRefreshLayout?>(ViewIds.refreshLayout)?.finishLoadMoreWithNoMoreData()
          }
        }
      } catch (ignored: Exception) {
      }

    }
    return changed
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // handleAeResult sees every result and filters by request code itself; the code below runs
    // only on RESULT_OK.
    handleAeResult(resultCode, requestCode, data)
    if (resultCode != Activity.RESULT_OK) return
    when (requestCode) {
      601 -> {
        val info = selectedTemplate
        if (info != null) {
          MaterialUseEvent.onEvent("template_use", info.sortId, info.serviceId)
        }
      }
    }
  }

  override fun onTypesLoaded(list: List<TypeBean>) {

  }

  override fun onTemplatesLoaded(list: List<AETemplateInfo>) {

  }

  /**
   * Replaces the whole list and ends refreshing; an empty result with an empty adapter shows
   * template_txt_tips1 for history lists and template_txt_tips2 otherwise.
   */
  override fun onTemplatesAppended(list: List<AETemplateInfo>) {
    val sv = findViewById<SmartRefreshLayout?>(ViewIds.refreshLayout) ?: return
    sv.finishRefresh()
    sv.finishRefreshWithNoMoreData()
    hideLoading()
    adapter?.setList(list)
    if (list.isEmpty() && adapter?.data?.size == 0) {
      setEmptyText(if (getListType() == TemplateModule.TYPE_HISTORY) com.cylerix.R.string.template_txt_tips1 else com.cylerix.R.string.template_txt_tips2)
      setEmptyVisible(true)
    } else {
      setEmptyVisible(false)
    }
    // Posted so play/pause is decided after the new items are laid out.
    sv.post {
      refreshVisibleItems()
    }
  }

  /**
   * hasNoMore chooses between a normal finish and the no-more-data state; items in removeList are
   * dropped before new ones either replace the list or are appended, depending on replace.
   */
  override fun onTemplatesPaged(list: List<AETemplateInfo>, replace: Boolean, hasNoMore: Boolean, removeList: ArrayList<AETemplateInfo>, nextPage: Int) {
    val sv = findViewById<SmartRefreshLayout?>(ViewIds.refreshLayout) ?: return
    page = nextPage
    hideLoading()
    noMore = hasNoMore
    if (!hasNoMore) {
      sv.finishRefresh()
      sv.finishLoadMore()
    } else {
      sv.finishRefresh()
      sv.finishRefreshWithNoMoreData()
    }
    removeList.forEach {
      adapter?.removeItem(it)
    }
    if (replace) {
      adapter?.setList(list)
    } else {
      adapter?.addData(list)
    }
    // Nothing to show after merging gives the failure empty view and stops further loading.
    if (list.isEmpty() && adapter?.data?.size == 0) {
      showEmptyFailure()
      findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).finishRefreshWithNoMoreData()
    } else {
      setEmptyVisible(false)
    }
    sv.post {
      refreshVisibleItems()
    }
  }

  override fun onPageError(throwable: Int) {

  }

  override fun onBannersLoaded(resultList: ArrayList<BannerEntities.Entities>) {

  }

  fun onClickAvatar(v: View) {
    AgentEvent.report("template_author_social")
    // Opens the author's profile on the network given by accountType; other types do nothing.
    when(authorInfo?.accountType) {
      1 -> ShareUtils.openInstagramProfile(this, authorInfo?.account)
      2 -> ShareUtils.openFacebookPage(this, authorInfo?.account)
      else -> {
      }
    }
  }

  fun onClickBack(v: View) {
    finish()
  }

  override fun isImmersiveEnabled() = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_template_author)
    // Without the extra the screen finishes before any view setup runs.
    val json = intent?.getStringExtra("key_sort_info") ?: run {
      finish()
      return
    }
    authorInfo = Gson().fromJson(json, object : TypeToken<AuthorInfo>() {}.type)

    // setupViews runs first because it sets headerHeight and the layout manager that
    // setupListeners' callbacks read.
    setupViews()
    setupListeners()
  }

  /**
   * Pending download; onDestroy cancels it by taskId and clears the reference.
   */
  var disposable: OkHttpToolkit.DownloadRequest<Void>? = null

  override fun onDestroy() {
    super.onDestroy()
    disposable?.also {
      OkHttpToolkit.cancel(it.taskId)
      disposable = null
    }
  }

  override fun onResume() {
    super.onResume()
    if (getListType() != TemplateModule.TYPE_MEDIA) {
      if (adapter?.data == null || adapter?.data?.size == 0) {
        applyDefaultStatusBar()
      }
      getTemplatePresenter().onRetry(getListType())
    } else {
      // With a non-zero network type and an empty list a refresh starts automatically; with type 0
      // and an empty list the retryable empty view appears. A filled list is left as it is on
      // resume.
      if (CoreUtils.getNetworkType(this) != 0) {
        if (adapter?.data?.size ?: 0 == 0) {
          ViewBinder.autoRefresh(findViewById<SmartRefreshLayout?>(ViewIds.refreshLayout))
        }
      } else if (adapter?.data?.size ?: 0 == 0) {
        showEmptyView()
      }
    }
  }
}
