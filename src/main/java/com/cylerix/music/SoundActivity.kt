/*
 * Shows a sound picker: a pager with one "downloaded" page followed by one page per category that
 * the presenter reports, with a tab strip above it. onCreate registers for EventBus events, sets
 * up the title bar and cancel button, then either builds pages straight away or asks the presenter
 * for categories, whose answer arrives in getSoundCategoryList and feeds loadPages. Each page
 * fragment reports back through the shared callback object, and posted MusicChangeNotifi events
 * either return the chosen sound to the caller or reset editing state. The editing flag is shared
 * by the cancel button, onBackPressed and the callback, so that a first back press leaves edit
 * mode and a second one closes the screen.
 */
package com.cylerix.music

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.cylerix.R
import com.cylerix.adapter.VideoPageAdapter
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.api.entities.MusicInfo
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.model.WebMusicInfo
import com.cylerix.music.model.MusicChangeNotifi
import com.cylerix.music.viewpager.CustomMusicViewPager
import com.dordavia.edit.music.fragment.SoundSubDataFragment
import app.music.view.SoundListView
import app.music.scan.MusicListPresenter
import app.ui.res.DrawableTints
import app.ui.res.DrawableIds
import app.ui.StringRes2
import app.permission.ToastUtil
import app.editor.log.DisplayUtil
import kotlinx.android.synthetic.main.activity_sound_layout.*
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SoundActivity : BaseActivity<SoundListView>(), SoundListView.SoundListCallback {

    /**
     * Read from the launching intent in initData. When false, a pick is still allowed if editId is
     * above 0.
     */
    private var canAdd = true
    private var editId = 0
    /**
     * Holds the last non-empty category list from the presenter, which is also the list loadPages
     * was built from.
     */
    private var musicInfos: List<MusicInfo>? = null
    private var titles: Array<String>? = null
    private var currentFragment: SoundSubDataFragment? = null
    private var pagerAdapter: VideoPageAdapter? = null
    private var navigator: CommonNavigator? = null
    /**
     * Set to true the first time page 0 is selected and read by fragments through
     * getIsSelDownLoadIndex.
     */
    private var selDownLoad = false
    private var editing = false
    /**
     * Holds the page fragments in pager order. Index 0 is the downloaded page and index n is the
     * category at position n-1.
     */
    private val fragments: ArrayList<Fragment> = ArrayList<Fragment>()
    /**
     * Stays -1 until a page is selected, and loadPages reads it to choose the start page.
     */
    private var currentPage = -1


    override fun createPresenter(): SoundListView {
        return MusicListPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sound_layout)
        // Fragments restored after recreation are removed so that the pager shows only the fresh
        // instances that loadPages creates and wires to the callback.
        if (savedInstanceState != null) {
            val fragments = supportFragmentManager.fragments
            for (fragment in fragments) {
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
        }
        // This registration is paired with the unregister in onDestroy, and it happens before any
        // page exists, so events can arrive while the list is still empty.
        EventBus.getDefault().register(this)
        initTitleBar()
        bindListeners()
        initData()
    }

    private fun initData() {
        canAdd = intent.getBooleanExtra(canAddKey, true)
        editId = intent.getIntExtra(editIdKey, 0)
        applyDefaultStatusBar()
        // When CoreUtils.getNetworkType returns 0, the presenter is skipped and only the
        // downloaded page is built from an empty list. Otherwise, pages are built later in
        // getSoundCategoryList.
        if (CoreUtils.getNetworkType(this) == 0) {
            hideLoading()
            ToastUtil.showResIdWithOptions(R.string.index_txt_tips18, Toast.LENGTH_LONG, Gravity.CENTER)
            loadPages(emptyList())
        } else {
            getPresenter().onSoundRefreshComplete()
        }
    }

    private fun bindListeners() {
        // In edit mode, the button only leaves editing, exactly as onBackPressed does.
        ivCancel.setOnClickListener(View.OnClickListener { v ->
            if (editing) {
                resetTitle()
            } else {
                onBackPressed()
            }
        })
    }

    private fun initTitleBar() {
        tvTitle.visibility = View.VISIBLE
        // The top tab strip is hidden here. The tabs shown are the ones on tabView, which
        // loadPages wires to the pager.
        findViewById<MagicIndicator>(R.id.tabTopView).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.ivSure).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvTitle).text =
            resources.getString(R.string.audio_txt_soundeffect)
    }

    /**
     * Rebuilds all pages from scratch. For example, with three categories the count is 4, the
     * titles are the downloaded label followed by the three names, and the fragments use category
     * ids 0, id1, id2 and id3.
     */
    private fun loadPages(musics: List<MusicInfo>) {
        fragments.clear()
        //count
        val count = musics.size + 1
        titles = Array(count, { "" })
        titles!![0] = resources.getString(R.string.audio_txt_downloaded)
        var page = 1
        // first page lists the downloaded sounds
        currentFragment = SoundSubDataFragment.newInstance()
        // Only the downloaded page is created with editing enabled, so the category pages never
        // receive this call.
        currentFragment!!.setIsEditing(true)
        currentFragment!!.setCategoryId(0)
        currentFragment!!.setICallback(callback)
        fragments.add(currentFragment as SoundSubDataFragment)
        for (item in musics) {
            titles!![page] = item.musicName
            currentFragment = SoundSubDataFragment.newInstance()
            currentFragment!!.setCategoryId(item.musicId)
            currentFragment!!.setICallback(callback)
            fragments.add(currentFragment as SoundSubDataFragment)
            page++
        }
        navigator = CommonNavigator(this)
        // The adapter reads titles lazily, so it relies on titles being filled before the
        // navigator draws.
        navigator!!.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles!!.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val clipPagerTitleView = SimplePagerTitleView(context)
                clipPagerTitleView.setText(titles!![index])
                clipPagerTitleView.setNormalColor(
                    ContextCompat.getColor(
                        this@SoundActivity,
                        R.color.t2
                    )
                )
                clipPagerTitleView.setSelectedColor(
                    ContextCompat.getColor(
                        this@SoundActivity,
                        R.color.t6
                    )
                )
                clipPagerTitleView.setTextSize(13f)
                clipPagerTitleView.setPadding(
                    DisplayUtil.dpToPx(18f),
                    0,
                    DisplayUtil.dpToPx(18f),
                    0
                )
                // Tapping a tab moves the pager directly. ViewPagerHelper.bind keeps the tab
                // highlight in step afterwards.
                clipPagerTitleView.setOnClickListener(View.OnClickListener {
                    val viewPagerState = findViewById<CustomMusicViewPager>(R.id.viewVideoPage)
                    viewPagerState.currentItem = index
                })
                return clipPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = WrapPagerIndicator(context)
                indicator.fillColor = ContextCompat.getColor(this@SoundActivity, R.color.c11)
                indicator.horizontalPadding = DisplayUtil.dpToPx(18f)
                indicator.verticalPadding = DisplayUtil.dpToPx(8f)
                return indicator
            }
        }
        val viewPager = findViewById<CustomMusicViewPager>(R.id.viewVideoPage)
        pagerAdapter = VideoPageAdapter(
            titles!!,
            fragments,
            supportFragmentManager,
            1
        )
        viewPager!!.adapter = pagerAdapter
        // A limit equal to the page count keeps every fragment alive, so the loops over fragments
        // elsewhere reach pages that are not on screen.
        viewPager!!.offscreenPageLimit = titles!!.size
        findViewById<MagicIndicator>(R.id.tabView).navigator = navigator
        viewPager!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Before the switch, the page being left has its playback reset, and if that page is
            // the downloaded one, editing is cleared both there and in the activity's flag.
            override fun onPageSelected(position: Int) {
                if (currentPage != -1 && fragments[currentPage] != null) {
                    (fragments[currentPage] as SoundSubDataFragment).reSetPlay()
                    if (currentPage == 0) {
                        editing = false
                        (fragments[currentPage] as SoundSubDataFragment).setRestEditing()
                    }
                }
                currentPage = position
                // Entering the downloaded page reloads its data each time it is selected.
                if (currentPage == 0) {
                    selDownLoad = true
                    (fragments[currentPage] as SoundSubDataFragment).initData()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.tabView), viewPager)
        // restore the last page, otherwise open the first category
        if (currentPage >= 0) {
            findViewById<MagicIndicator>(R.id.tabView).onPageSelected(currentPage)
            findViewById<ViewPager>(R.id.viewVideoPage).currentItem = currentPage
        } else if (fragments.size > 1) {
            findViewById<MagicIndicator>(R.id.tabView).onPageSelected(1)
            findViewById<ViewPager>(R.id.viewVideoPage).currentItem = 1
        }
    }

    /**
     * The fragment is told to stop editing only when page 0 is showing. The title bar is always
     * restored to its non-editing icon and text.
     */
    private fun resetTitle() {
        if (currentPage == 0) {
            (fragments[0] as SoundSubDataFragment).setRestEditing()
        }
        editing = false
        ivCancel.setImageResource(R.drawable.svg_close_1)
        DrawableTints.tintImageViewRes(ivCancel, R.color.t1)
        tvTitle.text = resources.getString(R.string.audio_txt_soundeffect)
    }

    override fun onGetSoundList(
        searchRespone: Boolean,
        soundList: java.util.ArrayList<WebMusicInfo>
    ) {
        TODO("not implemented")
    }

    override fun onDelSound() {
        TODO("not implemented")
    }

    /**
     * The presenter's answer to onSoundRefreshComplete. A null or empty list shows the empty state
     * and builds no pages, not even the downloaded one.
     */
    override fun getSoundCategoryList(musicCategorys: List<MusicInfo>?) {
        hideLoading()
        if (musicCategorys != null && musicCategorys.size > 0) {
            setEmptyVisible(false)
            musicInfos = musicCategorys
            loadPages(musicInfos!!)
        } else {
            showErrorEmpty()
        }
    }

    fun showErrorEmpty() {
        setEmptyImage(DrawableIds.emptyContentIcon)
        setEmptyText(StringRes2.NO_DATA)
        setEmptyVisible(true)
    }

    /**
     * A first press while editing only exits edit mode. Otherwise the screen closes with
     * RESULT_CANCELED.
     */
    override fun onBackPressed() {
        if (editing) {
            resetTitle()
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(notify: MusicChangeNotifi) {
        when (notify.type) {
            // a sound was picked: hand it back to the caller
            6 -> {
                // A pick is refused only when canAdd is false and editId is 0 or less. For
                // example, canAdd=false with editId=3 still returns the sound.
                if (!canAdd && editId <= 0) {
                    showToast(resources.getString(R.string.index_txt_tips13, 0.1.toString()))
                } else {
                    // The result carries the picked sound under soundInfoKey together with editId,
                    // so the caller can tell which item it belongs to.
                    val bundleAmp = Intent()
                    bundleAmp.putExtra(soundInfoKey, notify.mTempWebMusic)
                    bundleAmp.putExtra(editIdKey, editId)
                    setResult(Activity.RESULT_OK, bundleAmp)
                    finish()
                }
            }
            8 -> {
                resetTitle()
            }
            9 -> {
                // The event is forwarded to every page, including ones not on screen, which stay
                // alive because of the offscreen limit.
                for (fragment in fragments) {
                    (fragment as SoundSubDataFragment).onDownMusic()
                }
            }
        }
    }

    /**
     * This property is initialized during construction, before onCreate, so it is already set when
     * loadPages hands it to each fragment.
     */
    private val callback: SoundSubDataFragment.ICallback =
        object : SoundSubDataFragment.ICallback {
            override fun getIsSelDownLoadIndex(): Boolean {
                return selDownLoad
            }

            // Every page refreshes, and only the downloaded page at index 0 gets true.
            override fun onRfData() {
                for ((index, fragment) in fragments.withIndex()) {
                    (fragment as SoundSubDataFragment).rfAdapter(index == 0)
                }
            }

            // The edit state comes from the fragment. Recording it here is what makes the cancel
            // button and back press leave editing first.
            override fun onEditing(isEditing: Boolean) {
                if (isEditing) {
                    ivCancel.setImageResource(R.drawable.svg_titlebar_return_24)
                    DrawableTints.tintImageViewRes(ivCancel, R.color.t1)
                    tvTitle.text = resources.getString(R.string.index_btn_delete1)
                } else {
                    ivCancel.setImageResource(R.drawable.svg_close_1)
                    DrawableTints.tintImageViewRes(ivCancel, R.color.t1)
                    tvTitle.text = resources.getString(R.string.audio_txt_soundeffect)
                }
                editing = isEditing
            }
        }

    companion object {
        var soundInfoKey = "musicsoundinfo....."
        var canAddKey = "iscanadd"
        var editIdKey = "iseditId"
        /**
         * The context must be an Activity or the cast fails. resultCode is passed as the request
         * code of startActivityForResult, and the extras are read back in initData.
         */
        fun start(activity: Context, mCanAdd: Boolean, mEditId: Int, resultCode: Int) {
            val bundle = Intent(activity, SoundActivity::class.java)
            bundle.putExtra(canAddKey, mCanAdd)
            bundle.putExtra(editIdKey, mEditId)
            (activity as Activity).startActivityForResult(bundle, resultCode)
            activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out)
        }
    }
}
