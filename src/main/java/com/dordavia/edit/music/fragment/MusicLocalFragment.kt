/*
 * Hosts two tabs, local music and extracted music, in a CustomMusicViewPager backed by a
 * VideoPageAdapter, with a MagicIndicator tab bar bound to the pager. The child fragments are kept
 * in fields and reused when the view is recreated. After a state restore, the children the
 * framework restored are removed first. Use of extracted audio in the extract tab goes through an
 * internal callback to whatever IMainCallback the host has set. getIsDeling and setRestEditing
 * delegate to the extract tab.
 */
package com.dordavia.edit.music.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cylerix.R
import com.cylerix.adapter.VideoPageAdapter
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.model.AudioMusicInfo
import com.cylerix.model.WebMusicInfo
import com.cylerix.music.MusicActivity
import com.cylerix.music.viewpager.CustomMusicViewPager
import app.ui.lifecycle.LifecycleListener
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 音乐本地
 */
class MusicLocalFragment : BaseFragment<LifecycleListener>() {

    private var commonNavigator: CommonNavigator? = null
    private val fragments = ArrayList<Fragment>()
    private var mMusicSubLocalFragment: MusicSubLocalFragment? = null
    private var mExtractMusicDataFragment: ExtractMusicDataFragment? = null
    private var pageAdapter: VideoPageAdapter? = null
    private var mIMainCallback: IMainCallback? = null

    fun setIMainCallback(mIMainCallback: IMainCallback) {
        this.mIMainCallback = mIMainCallback
    }

    /**
     * True only when the extract tab exists, is the current page (index 1) and reports that it is
     * deleting; it reads the view, so it must only be called after onViewCreated.
     */
    fun getIsDeling(): Boolean =
        mExtractMusicDataFragment != null && requireView().findViewById<CustomMusicViewPager>(R.id.viewVideoPage).currentItem == 1 && mExtractMusicDataFragment?.getIsDeling()!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Unlike the collect fragment, this inflates a new root every time.
        mRoot = inflater.inflate(R.layout.fragment_music_local_layout, container, false)
        return mRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {// drop child fragments restored from saved state
            val fm = childFragmentManager
            val fragmentList = fm.fragments
            for (f in fragmentList) {
                // Each removal is a separate transaction, and commit schedules it rather than
                // running it immediately.
                fm.beginTransaction().remove(f).commit()
            }
        }

        initView()
    }

    private fun initView() {

        // Two titles, index 0 for local and index 1 for extract; their count sets the navigator
        // count, the page count and the offscreen limit.
        val tabTitles = arrayOfNulls<String>(2)
        tabTitles[0] = getSafeActivity().resources.getString(R.string.music_txt_local)
        tabTitles[1] = getSafeActivity().resources.getString(R.string.index_txt_extract)
        // Children are reused when the view is recreated, while the callback and source type are
        // applied again each time.
        mMusicSubLocalFragment = mMusicSubLocalFragment ?: MusicSubLocalFragment()
        mExtractMusicDataFragment = mExtractMusicDataFragment ?: ExtractMusicDataFragment()
        mExtractMusicDataFragment?.setICallback(callback)
        mExtractMusicDataFragment?.setSourceType(MusicActivity.launcher.extractSourceType())
        // Cleared so that repeated initView calls don't add duplicate pages.
        fragments.clear()
        fragments.add(mMusicSubLocalFragment!!)
        fragments.add(mExtractMusicDataFragment!!)

        commonNavigator = CommonNavigator(context)
        commonNavigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = tabTitles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.text = tabTitles[index]
                simplePagerTitleView.normalColor = getSafeActivity().resources.getColor(R.color.t3)
                simplePagerTitleView.selectedColor = getSafeActivity().resources.getColor(R.color.t1)
                // Tapping a title moves the pager to that tab's index.
                simplePagerTitleView.setOnClickListener { v -> requireView().findViewById<CustomMusicViewPager>(R.id.viewVideoPage).currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                // Converts 0 dp, so the line width is 0 pixels.
                indicator.lineWidth = UIUtil.dip2px(context, 0.0).toFloat()
                indicator.setColors(-0x1)
                return indicator
            }
        }
        // requireNoNulls throws if any title is null; both titles are set above.
        pageAdapter = VideoPageAdapter(
            tabTitles.requireNoNulls(), fragments,
            childFragmentManager, 1
        )
        requireView().findViewById<CustomMusicViewPager>(R.id.viewVideoPage).adapter = pageAdapter
        // The offscreen limit equals the tab count, so both pages stay alive when the user
        // switches tabs.
        requireView().findViewById<CustomMusicViewPager>(R.id.viewVideoPage).offscreenPageLimit = tabTitles.size
        commonNavigator?.isAdjustMode = true
        requireView().findViewById<MagicIndicator>(R.id.tabView).navigator = commonNavigator
        // Binding keeps the indicator in step with the pager's scrolling and page changes.
        ViewPagerHelper.bind(requireView().findViewById(R.id.tabView), requireView().findViewById(R.id.viewVideoPage))
    }

    fun setRestEditing() {
        if (mExtractMusicDataFragment != null)
            mExtractMusicDataFragment?.setRestEditing()
    }

    /**
     * Forwards extract-tab use to the host; nothing happens when no IMainCallback has been set.
     */
    private val callback = object : ExtractMusicDataFragment.ICallback {

        override fun onExtractUse(info: WebMusicInfo, audioMusicInfo: AudioMusicInfo) {
            if (mIMainCallback != null) {
                mIMainCallback?.onExtractUse(info, audioMusicInfo)
            }
        }
    }

    interface IMainCallback {
        fun onExtractUse(info: WebMusicInfo?, audioMusicInfo: AudioMusicInfo?)
    }
}
