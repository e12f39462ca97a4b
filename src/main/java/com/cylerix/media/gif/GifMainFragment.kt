/*
 * Hosts a four-page pager of GifSelectFragment pages under a MagicIndicator tab strip, together
 * with a search box that shifts the activity's content view to stay clear of the soft keyboard.
 * onViewCreated runs initPager, which builds the pages, tabs and keyboard listener, and then
 * bindListeners, which wires the search box, cancel button and IME action. Search keywords go to
 * every cached page through searchFragments, and sticker lists and refreshes go to every page in
 * fragments. Media selection, item lookup and activity results go only to the adapter's primary
 * fragment. The global-layout listener is added when the fragment is shown and removed when it is
 * hidden or its view is destroyed.
 */
package com.cylerix.media.gif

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

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.cylerix.R
import com.cylerix.adapter.VideoPageAdapter
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.common.widget.ClearEditText
import com.cylerix.core.models.media.MediaObject
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager
import com.cylerix.model.ImageItem

import app.share.ViewAnimations
import app.editor.host.Marker
import app.editor.log.DisplayUtil
import app.editor.log.KeyboardUtils
import app.permission.NotchUtils
import app.statusbar.StatusBarUtils
import app.model.info.ImageMediaPair
import l.d.n.content.view.ContentView
import l.d.n.content.presenter.ContentPresenter

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

 /**
  * bindPresenter supplies a ContentPresenter built on this fragment, which also acts as the
  * ContentView callback.
  */
 class GifMainFragment : BaseFragment<ContentView>(), ContentView.ContentViewCallback {
     private val handler = Handler(Looper.getMainLooper())
     private var pagerAdapter: VideoPageAdapter? = null
     /**
      * Set only when the attaching context implements Marker, so it stays null for any other host.
      */
     private var listener: Marker? = null
    /**
     * The activity's android.R.id.content view, assigned in initPager. Any use before that throws
     * UninitializedPropertyAccessException, so registerLayoutListener must not run first.
     */
    lateinit var mTreeView: View
     
    /**
     * Visible height from the last pass that adjustLayoutForKeyboard handled. It starts at 0, so
     * the first pass is always processed unless the visible frame has zero height.
     */
    private var lastVisibleHeight: Int = 0
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    
    /**
     * Height of the window area not covered by system UI or keyboard, e.g. a frame from top 0 to
     * bottom 1200 gives 1200.
     */
    fun getVisibleHeight(): Int {
        val rect = Rect()
        mTreeView.getWindowVisibleDisplayFrame(rect)
        return rect.bottom - rect.top
    }
    
    /**
     * Removes any earlier listener first, so repeated calls from initPager and onHiddenChanged
     * never stack duplicates. adjustLayoutForKeyboard then runs on every global layout pass.
     */
    fun registerLayoutListener() {
        unregisterLayoutListener()
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                adjustLayoutForKeyboard()
            }
        }
        mTreeView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }
    
    /**
     * Nulls the field after removal, so a second call does nothing.
     */
    fun unregisterLayoutListener() {
        mTreeView?.let {
            if (layoutListener != null) {
                it.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
                layoutListener = null
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Marker) {
            listener = context
        }
    }

     override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
         return inflater.inflate(R.layout.fragment_gif_main, null)
     }

    /**
     * initPager must run before bindListeners, and both look up views through requireView, which
     * is valid from this point.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPager(view)
        bindListeners(view)
    }
    
    /**
     * Index 3 is the fourth page. Selecting it shows llDisableView, hides llSearch and focuses the
     * search box, and every other page reverses those visibilities.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            if (position == 3) {
                requireView().findViewById<RelativeLayout>(R.id.llDisableView)?.setVisibility(View.VISIBLE)
                requireView().findViewById<LinearLayout>(R.id.llSearch)?.setVisibility(View.GONE)
                focusSearchInput()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.llDisableView)?.setVisibility(View.GONE)
                requireView().findViewById<LinearLayout>(R.id.llSearch)?.setVisibility(View.VISIBLE)
            }
        }
        
    }
    
    private var searchTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        
        // tvGiphy is shown only while the search box is empty and hidden as soon as it has text.
        override fun afterTextChanged(s: Editable) {
            if (s.toString() == null || s.toString().length == 0) {
                requireView().findViewById<ImageView>(R.id.tvGiphy)?.setVisibility(View.VISIBLE)
            } else {
                requireView().findViewById<ImageView>(R.id.tvGiphy)?.setVisibility(View.GONE)
            }
        }
    }
    
    /**
     * Rebuilt by initPager. Its order must match getTabTitles, because the adapter pairs titles
     * and pages by index.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()

     override fun bindPresenter(): ContentView {
         return ContentPresenter(this)
     }
    
    /**
     * Four titles, one per page created in initPager, in the same order.
     */
    fun getTabTitles(): Array<String> {
        return arrayOf(getString(R.string.sticker_title_gif), getString(R.string.index_txt_sticker), getString(R.string.index_txt_text), getString(R.string.sticker_txt_emoji))
    }
    
    /**
     * Creates four GifSelectFragment pages, each with its own type string. Setting the offscreen
     * limit to fragments.size (4) keeps every page alive around the current one.
     */
    fun initPager(view: View) {
        fragments.clear()
        var fragment = GifSelectFragment()
        fragment?.type = "20001"
        fragments.add(fragment!!)
        fragment = GifSelectFragment()
        fragment?.type = "20000"
        fragments.add(fragment!!)
        fragment = GifSelectFragment()
        fragment?.type = "20002"
        fragments.add(fragment!!)
        fragment = GifSelectFragment()
        fragment?.type = "20003"
        fragments.add(fragment!!)
        val titles = getTabTitles()
        pagerAdapter = VideoPageAdapter(titles, fragments, childFragmentManager, 1)
        requireView().findViewById<RtlViewPager>(R.id.viewMainPager)!!.setAdapter(pagerAdapter)
        requireView().findViewById<RtlViewPager>(R.id.viewMainPager)!!.setOffscreenPageLimit(fragments.size)
        requireView().findViewById<RtlViewPager>(R.id.viewMainPager)!!.addOnPageChangeListener(pageChangeListener)
        // Assigned before registerLayoutListener at the end of this method, which needs it.
        mTreeView = activity!!.findViewById<View>(android.R.id.content)
        var commonNavigator = CommonNavigator(getSafeActivity())
        // Fraction of the strip width the navigator uses as its pivot when scrolling the selected
        // title into view.
        commonNavigator.scrollPivotX = 0.35f

        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.normalColor = ContextCompat.getColor(this@GifMainFragment.getSafeActivity(), R.color.t2)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(this@GifMainFragment.getSafeActivity(), R.color.t1)
                simplePagerTitleView.textSize = 13f
                simplePagerTitleView.setPadding(DisplayUtil.dpToPx(18f), 0, DisplayUtil.dpToPx(18f), 0)
                // A tap on a title jumps the pager to that index. Swipes reach the tab strip
                // through ViewPagerHelper.bind below.
                simplePagerTitleView.setOnClickListener {
                    requireView().findViewById<RtlViewPager>(R.id.viewMainPager)!!.setCurrentItem(index)
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val wrapPagerIndicator = WrapPagerIndicator(context)
                wrapPagerIndicator.fillColor = ContextCompat.getColor(this@GifMainFragment.getSafeActivity(), R.color.c3)
                wrapPagerIndicator.horizontalPadding = DisplayUtil.dpToPx(12f)
                wrapPagerIndicator.verticalPadding = DisplayUtil.dpToPx(3f)
                return wrapPagerIndicator
            }
        }
        requireView().findViewById<MagicIndicator>(R.id.magicIndicator).setNavigator(commonNavigator)
        // Forwards the pager's scroll and selection events to the indicator so the highlight
        // follows swipes.
        ViewPagerHelper.bind(requireView().findViewById(R.id.magicIndicator), requireView().findViewById(R.id.viewMainPager))
        requireView().findViewById<RtlViewPager>(R.id.viewMainPager)!!.setCurrentItem(0)
        registerLayoutListener()
    }
    
    fun bindListeners(view: View) {
        // Cancel clears the box, pushes the empty keyword to every page, runs focusSearchInput and
        // then onBackPressed, in that order.
        requireView().findViewById<AppCompatTextView>(R.id.tvCancel).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        requireView().findViewById<ClearEditText>(R.id.etSearch).setText("")
                        searchFragments()
                        focusSearchInput()
                        onBackPressed()
                    }
                }
        )
        // In Android, setting even a null click listener makes the view clickable, so
        // llDisableView consumes taps instead of passing them to views beneath it.
        requireView().findViewById<RelativeLayout>(R.id.llDisableView).setOnClickListener( null )
        requireView().findViewById<ClearEditText>(R.id.etSearch).addTextChangedListener(searchTextWatcher)
        requireView().findViewById<ClearEditText>(R.id.etSearch).setOnEditorActionListener(
                object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                        // Runs a search for the keyboard's search action or IME_NULL, the enter
                        // key. Returning false leaves the event to the default handling as well.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                            searchFragments()
                            focusSearchInput()
                        }
                        return false
                    }
                }
        )

    }

    override fun onResume() {
        super.onResume()
        
    }
    
    /**
     * Looks the path up only in the page currently shown by the adapter.
     */
    fun findImageItem(localPath: String): ImageItem? {
        val currentFragment = pagerAdapter?.primaryFragment as GifSelectFragment
        return currentFragment.findItemByPath(localPath)
    }
    
    /**
     * Sends an empty keyword when the box is empty. It walks the adapter's cached page for every
     * index, not just the visible one.
     */
    private fun searchFragments() {
        var keyword = ""
        if (!TextUtils.isEmpty(requireView().findViewById<ClearEditText>(R.id.etSearch).getText().toString())) {
            keyword = requireView().findViewById<ClearEditText>(R.id.etSearch).getText().toString()
        }
        
        var mContent: Fragment
        for (i in 0 until pagerAdapter!!.getCount()) {
            mContent = pagerAdapter!!.getCachedFragment(i)!!
            (mContent as GifSelectFragment).setKeyword(keyword)
        }
    }
    
    /**
     * Refreshes every page held in fragments.
     */
    fun reloadFragments() {
        if (!fragments.isEmpty()) {
            var item: Any
            for (i in fragments) {
                item = i
                (item as GifSelectFragment).refreshAdapter()
            }
        }
    }
    
    /**
     * Hands the same list to every page.
     */
    fun updateFragmentItems(list: List<ImageMediaPair>) {
        if (!fragments.isEmpty()) {
            var item: Any
            for (f in fragments) {
                item = f
                (item as GifSelectFragment).setStickerList(list)
            }
        }
    }
    
    /**
     * Applies only to the primary page, and only when the adapter reports at least one page.
     */
    fun addMediaToCurrent(media: MediaObject) {
        if (pagerAdapter!!.getCount() > 0) {
            val currentFragment = pagerAdapter?.primaryFragment as GifSelectFragment
            currentFragment?.markMediaSelected(media)
        }
    }
    
    fun updateCurrentItem(item: ImageItem?, mediaObject: MediaObject) {
        if (pagerAdapter!!.getCount() > 0) {
            val currentFragment = pagerAdapter?.primaryFragment as GifSelectFragment
            currentFragment?.updateMedia(item, mediaObject)
        }
    }
    
    /**
     * Forwards to markMediaUnselected on the primary page.
     */
    fun addMediaObject(media: MediaObject) {
        if (pagerAdapter!!.getCount() > 0) {
            val currentFragment = pagerAdapter?.primaryFragment as GifSelectFragment
            currentFragment?.markMediaUnselected(media)
        }
    }
    
    /**
     * Uses the same 179dp figure as animateTitleShow, so the two values have to change together.
     */
    fun animateTitleHide() {
        ViewAnimations.animateSizeTo(requireView().findViewById<LinearLayout>(R.id.llTitle), true, 250, 0, null, DisplayUtil.dpToPx(179f).toFloat(), 0f)
    }
    
    fun animateTitleShow() {
        ViewAnimations.animateSize(requireView().findViewById<LinearLayout>(R.id.llTitle), true, 550, null, DisplayUtil.dpToPx(179f).toFloat())
    }
    
    /**
     * Calls KeyboardUtils.toggleSoftInput on the box first, then makes it focusable in both modes
     * and requests focus.
     */
    private fun focusSearchInput() {
        KeyboardUtils.toggleSoftInput(requireView().findViewById<ClearEditText>(R.id.etSearch))
        requireView().findViewById<ClearEditText>(R.id.etSearch).setFocusable(true)
        requireView().findViewById<ClearEditText>(R.id.etSearch).setFocusableInTouchMode(true)
        requireView().findViewById<ClearEditText>(R.id.etSearch).requestFocus()
    }
    
    /**
     * Treats the keyboard as shown when the hidden part of the root view exceeds a quarter of its
     * height. Example: root 2000 and visible 1200 give 800 > 500, so shown. If etSearch sits at y
     * 1300, there is no notch and 20dp is 60px, then visitFullY is 1360. That exceeds 1200, so the
     * content view moves to Y -160. Otherwise Y resets to 0 and the cancel button hides.
     */
    private fun adjustLayoutForKeyboard() {
        if (requireView().findViewById<AppCompatTextView>(R.id.tvCancel) == null) {
            return
        }
        val visibleHeight = getVisibleHeight()
        // Skips passes where the visible height is unchanged, so repeated layout passes do not
        // repeat the shift.
        if (visibleHeight == lastVisibleHeight) {
            return
        }
        
        val rootView = mTreeView?.getRootView()
        val screenHeight: Int = rootView!!.height
        
        val keypadHeight: Int = screenHeight - visibleHeight
        if (keypadHeight > screenHeight / 4) { // 键盘显示
            val location: IntArray = IntArray(2)
            requireView().findViewById<ClearEditText>(R.id.etSearch).getLocationInWindow(location)
            var statusBarHeight = 0
            // On notched screens the status bar height is added to the target position.
            if (NotchUtils.hasNotch((mRoot.context as Activity))) {
                statusBarHeight = StatusBarUtils.getStatusBarHeight(mRoot.context)
            }
            val visitFullY = location[1] + statusBarHeight + DisplayUtil.dpToPx(20f)
            
            if (visibleHeight < visitFullY) {// 输入框已被遮挡，需要上移
                val scrollDetailHeight = (visibleHeight - visitFullY).toFloat()
                mTreeView.setY(scrollDetailHeight)
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvCancel).setVisibility(View.VISIBLE)
        } else { // 键盘隐藏
            mTreeView?.setY(0f)
            requireView().findViewById<AppCompatTextView>(R.id.tvCancel).setVisibility(View.GONE)
        }
        // Recorded only after a change has been handled, so the next pass compares against it.
        lastVisibleHeight = visibleHeight
        
    }

    /**
     * The listener is active only while the fragment is visible, so a hidden fragment never moves
     * the content view.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            registerLayoutListener()
        } else {
            unregisterLayoutListener()
        }
    }


    override fun onDestroyView() {
        // Removes the listener before the base class tears the view down.
        unregisterLayoutListener()
        super.onDestroyView()
    }

    /**
     * Passes the result only to the page that is currently primary.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //通知当前FRAGMENT做出处理
        val currentFrag = pagerAdapter?.primaryFragment
        currentFrag?.onActivityResult(requestCode, resultCode, data)
    }
    
}
