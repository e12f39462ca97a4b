/*
 * Hosts a four-page tabbed pager of GifSelectFragment pages that share one search box, and moves
 * the activity's content view up while the soft keyboard covers that box. onViewCreated first
 * builds the pages and tab strip, then binds the cancel button, text watcher and editor action.
 * Search text goes to every page through applySearchText. A global-layout listener on the content
 * view compares the visible frame with the root height to detect the keyboard and set treeView.y;
 * it is added on show and removed on hide or view destruction. Outside callers reach either all
 * pages or only the current page through the adapter.
 */
package com.pelvovik.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.common.widget.ClearEditText
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager
import com.pelvovik.R
import com.pelvovik.adapter.VideoPageAdapter
import com.pelvovik.model.ImageItem
import com.alvaza.base.lib.utils.InputUtls
import com.alvaza.models.MediaObject

import lib.base.util.DensityUtils
import lib.common.app.bar.NavBarUtils
import lib.common.ui.anim.AnimUtils
import lib.common.ui.status.StatusBarUtils
import lib.media.callback.MaterialFragmentListener
import lib.media.mvp.gif.GifPresenter
import lib.media.mvp.gif.impl.GifPresenterImpl
import lib.media.mvp.model.MaterialItem

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class GifMainFragment : BaseFragment<GifPresenter>(), GifPresenter.GifView {

    /**
     * Set only when the attaching context implements MaterialFragmentListener; otherwise it stays
     * null.
     */
    private var activityCallback: MaterialFragmentListener? = null
    /**
     * The activity's android.R.id.content view, assigned in setupPager, so onDestroyView and the
     * keyboard methods depend on setupPager having run.
     */
    private lateinit var treeView: View
    /**
     * Holds the visible frame height from the previous layout pass, not a keyboard height;
     * adjustTreeViewForKeyboard does nothing when a new pass measures the same value.
     */
    private var lastKeyboardHeight = 0
    /**
     * Non-null only while registered; removeKeyboardListener nulls it, so extra remove calls do
     * nothing.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * setupPager fills this with four GifSelectFragment pages, and updateFragmentsData and
     * reloadFragments cast every entry to that type.
     */
    private val fragments = ArrayList<Fragment>()
    private var pagerAdapter: VideoPageAdapter? = null

    /**
     * Asks only the page the adapter reports as current, and returns null when there is no adapter
     * or that page is not a GifSelectFragment.
     */
    fun findGifItem(gifId: String?): ImageItem? {
        val current = pagerAdapter?.currentFragment as? GifSelectFragment
        return current?.findGifItem(gifId)
    }

    override fun bindPresenter(): GifPresenter {
        return GifPresenterImpl(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gif_main, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPager(view)
        bindListeners(view)
    }

    /**
     * Keeps the keyboard listener tied to visibility; addKeyboardListener removes any old listener
     * first, so showing the fragment twice does not register two.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            addKeyboardListener()
        } else {
            removeKeyboardListener()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MaterialFragmentListener) {
            activityCallback = context
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The result reaches only the page that is current when it arrives, not the other pages.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        pagerAdapter?.currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * treeView belongs to the activity, so its offset is reset here; without this the content
     * would stay shifted after this view is gone.
     */
    override fun onDestroyView() {
        removeKeyboardListener()
        treeView.y = 0f
        super.onDestroyView()
    }

    /**
     * Height of the window area left visible, for example top 0 and bottom 1200 give 1200; this
     * area shrinks when the soft keyboard opens.
     */
    private fun getVisibleFrameHeight(): Int {
        val visibleFrame = Rect()
        treeView.getWindowVisibleDisplayFrame(visibleFrame)
        return visibleFrame.bottom - visibleFrame.top
    }

    /**
     * Removing first keeps at most one listener registered, even though both setupPager and
     * onHiddenChanged call this.
     */
    private fun addKeyboardListener() {
        removeKeyboardListener()
        globalLayoutListener =
            ViewTreeObserver.OnGlobalLayoutListener { adjustTreeViewForKeyboard() }
        treeView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    /**
     * The adapter pairs titles with pages by index, so this order must match the page order in
     * setupPager.
     */
    private fun getTabTitles(): Array<String> {
        return arrayOf(
            getString(R.string.sticker_title_gif),
            getString(R.string.index_txt_sticker),
            getString(R.string.index_txt_text),
            getString(R.string.sticker_txt_emoji)
        )
    }

    private fun bindListeners(view: View) {
        // Clears the box, sends the empty query to every page, resets focus and then runs the back
        // action.
        view.findViewById<AppCompatTextView>(R.id.tvCancel)?.setOnClickListener {
            view.findViewById<ClearEditText>(R.id.etSearch)?.setText("")
            applySearchText()
            requestSearchFocus()
            onBackPressed()
        }

        // Passing null still marks the view clickable, so it takes taps instead of letting them
        // reach views beneath it while it is shown.
        view.findViewById<View>(R.id.llDisableView)?.setOnClickListener(null)

        view.findViewById<ClearEditText>(R.id.etSearch)
            ?.addTextChangedListener(searchWatcher)

        view.findViewById<ClearEditText>(R.id.etSearch)
            ?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // IME_NULL covers an Enter key from a hardware keyboard; returning false
                    // leaves the editor's default action handling in place.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                        applySearchText()
                        requestSearchFocus()
                    }
                    return false
                }
            })
    }

    private fun setupPager(view: View) {
        // Clearing first keeps the list at four entries if the view is created again.
        fragments.clear()

        // Each page gets its own type id; the page order here must stay aligned with getTabTitles.
        fragments.add(GifSelectFragment().apply {
            setTypeId("20001")
        })
        fragments.add(GifSelectFragment().apply {
            setTypeId("20000")
        })
        fragments.add(GifSelectFragment().apply {
            setTypeId("20002")
        })
        fragments.add(GifSelectFragment().apply {
            setTypeId("20003")
        })

        val titles = getTabTitles()
        pagerAdapter = VideoPageAdapter(titles, fragments, childFragmentManager, 1)
        val viewPager = view.findViewById<RtlViewPager>(R.id.viewMainPager)
        viewPager?.adapter = pagerAdapter
        // A limit equal to the page count keeps every page alive while tabs change, so search and
        // data updates also reach pages that are off screen.
        viewPager?.offscreenPageLimit = fragments.size
        viewPager?.addOnPageChangeListener(pageChangeListener)

        // The keyboard shift moves this whole content view, not only the fragment's own layout;
        // the activity must be attached here.
        treeView = activity!!.findViewById(android.R.id.content)

        val commonNavigator = CommonNavigator(safeActivity)
        commonNavigator.scrollPivotX = 0.35f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.normalColor = ContextCompat.getColor(safeActivity, R.color.t2)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(safeActivity, R.color.t1)
                simplePagerTitleView.textSize = 13f
                simplePagerTitleView.setPadding(
                    DensityUtils.dp2px(18f),
                    0,
                    DensityUtils.dp2px(18f),
                    0
                )
                // Tapping a title moves the pager to that index; the bind call below keeps the
                // strip in step with swipes.
                simplePagerTitleView.setOnClickListener {
                    val viewPager = view.findViewById<RtlViewPager>(R.id.viewMainPager)
                    viewPager?.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = WrapPagerIndicator(context)
                indicator.fillColor = ContextCompat.getColor(safeActivity, R.color.c3)
                indicator.horizontalPadding = DensityUtils.dp2px(12f)
                indicator.verticalPadding = DensityUtils.dp2px(3f)
                return indicator
            }
        }
        val indicator = view.findViewById<MagicIndicator>(R.id.magicIndicator)
        indicator?.navigator = commonNavigator
        ViewPagerHelper.bind(
            view.findViewById(R.id.magicIndicator),
            view.findViewById(R.id.viewMainPager)
        )
        val viewPagerRef = view.findViewById<RtlViewPager>(R.id.viewMainPager)
        // The first tab is selected and listening starts here, because onHiddenChanged does not
        // run when the fragment is first shown.
        viewPagerRef.currentItem = 0
        addKeyboardListener()
    }

    private fun applySearchText() {
        // Reduces to the typed text, or to an empty string when the view or the box is missing.
        val searchText = view?.findViewById<AppCompatEditText>(R.id.etSearch)?.let { keywordEditText ->
            if (!TextUtils.isEmpty(keywordEditText.text.toString())) keywordEditText.text.toString() else ""
        } ?: ""
        // Every page receives the same query, not only the visible one; the adapter must exist,
        // which setupPager ensures.
        for (index in 0 until pagerAdapter!!.count) {
            val fragment = pagerAdapter!!.getFragment(index) as GifSelectFragment
            fragment.search(searchText)
        }
    }

    private fun requestSearchFocus() {
        // Hides the keyboard first, then keeps the box focusable and focused, so it holds focus
        // while the keyboard is closed.
        view?.let { rootView ->
            InputUtls.hideKeyboard(rootView.findViewById(R.id.etSearch))
            rootView.findViewById<ClearEditText>(R.id.etSearch)?.apply {
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
            }
        }
    }

    // Shifts the content up while the keyboard is open so the search field stays visible.
    private fun adjustTreeViewForKeyboard() {
        // Returns early once the fragment's view is gone, for example during a layout pass after
        // destruction.
        if (view?.findViewById<AppCompatTextView>(R.id.tvCancel) == null) return
        val frameHeight = getVisibleFrameHeight()
        if (frameHeight == lastKeyboardHeight) return
        val rootView = treeView.rootView
        val totalHeight = rootView.height
        // The keyboard counts as open when more than a quarter of the root height is hidden: with
        // root 2000 and frame 1200, 800 is greater than 500, so it is open; with frame 1900, 100
        // is not, so it is closed.
        val isKeyboardShown = totalHeight - frameHeight > totalHeight / 4
        if (isKeyboardShown) {
            val location = IntArray(2)
            // location[1] becomes the search box's top edge in window coordinates; it stays 0 if
            // the box is missing.
            view?.findViewById<ClearEditText>(R.id.etSearch)?.getLocationInWindow(location)
            var notch = 0
            // The status bar height is added to the margin only when NavBarUtils reports a
            // navigation bar; mRoot comes from BaseFragment.
            mRoot?.let {
                if (NavBarUtils.hasNavBar(it.context as Activity)) {
                    notch = StatusBarUtils.getHeight(mRoot.context)
                }
            }
            // Example: frame 1200, box top 1150, 20 dp as 60 px, notch 0 gives 1210, which exceeds
            // 1200, so y becomes -10 and the content moves up 10 px; a box already above the
            // keyboard leaves y unchanged.
            if (frameHeight < location[1] + DensityUtils.dp2px(20f) + notch) {
                treeView.y =
                    (frameHeight - (location[1] + DensityUtils.dp2px(20f) + notch)).toFloat()
            }
            view?.findViewById<AppCompatTextView>(R.id.tvCancel)?.visibility = View.VISIBLE
        } else {
            // Keyboard closed: the content goes back to its place and the cancel button hides.
            treeView.y = 0f
            view?.findViewById<AppCompatTextView>(R.id.tvCancel)?.visibility = View.GONE
        }
        // Stored so that later passes with the same height do nothing.
        lastKeyboardHeight = frameHeight
    }

    private fun removeKeyboardListener() {
        globalLayoutListener?.let {
            treeView.viewTreeObserver.removeOnGlobalLayoutListener(it)
            globalLayoutListener = null
        }
    }

    fun animateTitleIn() {
        AnimUtils.slideIn(view?.findViewById<LinearLayout>(R.id.llTitle), true, 250, 0, null, DensityUtils.dp2px(179.0f), 0f)
    }

    fun animateTitleOut() {
        AnimUtils.slideOut(view?.findViewById<LinearLayout>(R.id.llTitle), true, 550, null, DensityUtils.dp2px(179.0f))
    }

    private val pageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(pos: Int) {
                // The fourth page (index 3) hides the search row and shows the blocking view;
                // other pages reverse both.
                if (pos == 3) {
                    view?.findViewById<RelativeLayout>(R.id.llDisableView)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.llSearch)?.visibility = View.GONE
                    requestSearchFocus()
                } else {
                    view?.findViewById<RelativeLayout>(R.id.llDisableView)?.visibility = View.GONE
                    view?.findViewById<LinearLayout>(R.id.llSearch)?.visibility = View.VISIBLE
                }
            }

            override fun onPageScrolled(pos: Int, offset: Float, offsetPixel: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }

    private val searchWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        // tvGiphy is shown only while the search box is empty.
        override fun afterTextChanged(s: Editable) {
            if (s.toString().isNotEmpty()) {
                view?.findViewById<ImageView>(R.id.tvGiphy)?.visibility = View.GONE
            } else {
                view?.findViewById<ImageView>(R.id.tvGiphy)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Hands the same list, which may be null, to every page; before setupPager fills the list this
     * does nothing.
     */
    fun updateFragmentsData(dataBeans: List<MaterialItem>?) {
        if (fragments.isNotEmpty()) {
            for (fragment in fragments) {
                (fragment as GifSelectFragment).setMaterials(dataBeans)
            }
        }
    }

    fun reloadFragments() {
        if (fragments.isNotEmpty()) {
            for (fragment in fragments) {
                (fragment as GifSelectFragment).reload()
            }
        }
    }

    /**
     * pagerAdapter is forced non-null, so setupPager must have run; only the current page receives
     * the item.
     */
    fun applyItemToCurrentPage(item: ImageItem?, mediaObject: MediaObject) {
        val count = pagerAdapter!!.count
        if (count > 0) {
            (pagerAdapter?.currentFragment as? GifSelectFragment)?.applyItem(item, mediaObject)
        }
    }

    /**
     * Same precondition as applyItemToCurrentPage; the media goes only to the current page.
     */
    fun applyMediaToCurrentPage(mediaObject: MediaObject?) {
        val count = pagerAdapter!!.count
        if (count > 0) {
            (pagerAdapter?.currentFragment as? GifSelectFragment)?.applyMedia(mediaObject)
        }
    }
}
