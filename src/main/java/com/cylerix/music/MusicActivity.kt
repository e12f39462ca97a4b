/*
 * Hosts a three-page music picker (featured, local and favourites) in a ViewPager with a tab
 * strip, and hands the user's choice back to the launching activity through setResult. The
 * companion launchers start it for a result, putting a start page, an edit id and flags into the
 * intent. onCreate builds the pages first, then wires the close button, then reads the intent, so
 * the page jump in initData finds an adapter already in place. The activity and its pages talk
 * through EventBus MusicChangeNotifi events: it posts page changes and permission outcomes, and
 * incoming type 3 or 7 events either finish with the chosen music or leave edit mode. The editing
 * flag, driven by the featured page's callback, decides whether back and close leave edit mode or
 * cancel the screen.
 */
package com.cylerix.music

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.music.view.MusicListView
import app.music.scan.WebMusicPresenter
import app.permission2.PermissionManager
import app.ui.res.DrawableTints
import app.dialog.Dialogs
import app.runtime.permission.PermissionRequest
import app.runtime.permission.core.callback.GrantListener
import app.runtime.permission.core.callback.RationaleListener
import app.runtime.permission.core.callback.ResultListener
import app.editor.log.DisplayUtil
import com.cylerix.R
import com.cylerix.adapter.VideoPageAdapter
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.res.view.indicator.CommonCustomNavigator
import com.cylerix.common.res.view.indicator.WrapPagerCustomIndicator
import com.cylerix.common.widget.indicators.ScaleTransitionPagerTitleView
import com.cylerix.core.api.entities.MusicCategory
import com.cylerix.model.WebMusicInfo
import com.cylerix.music.model.MusicChangeNotifi
import com.dordavia.edit.music.fragment.MusicChoiceFragment
import com.dordavia.edit.music.fragment.MusicCollectFragment
import com.dordavia.edit.music.fragment.MusicSubLocalFragment
import kotlinx.android.synthetic.main.activity_music_layout.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the presenter's list callback and as the rationale, result and grant listener for the
 * storage permission request started in requestStoragePermission.
 */
class MusicActivity : BaseActivity<MusicListView>(), MusicListView.MusicListCallback,
    RationaleListener, ResultListener, GrantListener {
    /**
     * The private constants are intent keys and mode or page values; the public const vals and
     * getters expose those values to other classes without exposing the keys.
     */
    companion object launcher {
        private const val EXTRA_MENU = "menu"
        private const val MODE_PICK = 2
        private const val PAGE_LOCAL = 3
        private const val PAGE_COLLECT = 4
        private val EXTRA_GOTO_PAGE = "goto_page"
        private val EXTRA_CAN_ADD = "iscanadd"
        private val EXTRA_IS_SPEECH = "is_speech"


        private const val MODE_EDIT = 5
        private const val MODE_ALBUM = 6
        const val modePick = MODE_PICK
        const val modeAlbum = MODE_ALBUM
        const val pageLocal = PAGE_LOCAL
        const val pageCollect = PAGE_COLLECT
        const val modeEdit = MODE_EDIT

        /** Every launcher opens the screen in pick mode (the EXTRA_MENU it puts), so its lists use that source. */
        fun getModePick() = MODE_PICK
        fun getPageCollect() = PAGE_COLLECT
        fun getMusicType() = MODE_PICK
        fun getSourceType() = MODE_PICK
        fun extractSourceType() = MODE_PICK
        fun collectSourceType() = PAGE_COLLECT
        /** The picker always has the favourites page, so its lists offer the collect button. */
        fun isUseCollect() = true

        /**
         * The context must be an Activity, because the cast below throws for any other Context;
         * the result then arrives in that activity's onActivityResult under request.
         */
        fun launchForResult(
            context: Context,
            page: Int,
            editId: Int,
            request: Int
        ) {
            val intent = Intent(context, MusicActivity::class.java)
            intent.putExtra(EXTRA_MENU, MODE_PICK)
            intent.putExtra(EXTRA_GOTO_PAGE, page)
            intent.putExtra("iseditId", editId)
            val activity = context as Activity
            activity.startActivityForResult(intent, request)
            activity.overridePendingTransition(
                R.anim.push_bottom_in,
                R.anim.push_top_out
            )
        }

        /**
         * Same as launchForResult, plus EXTRA_IS_SPEECH, which initPages reads and passes to the
         * local page before the pager is built.
         */
        fun launchSpeechForResult(
            context: Context,
            page: Int, editId: Int,
            isSpeech: Boolean,
            request: Int
        ) {
            val intent = Intent(context, MusicActivity::class.java)
            intent.putExtra(EXTRA_MENU, MODE_PICK)
            intent.putExtra(EXTRA_GOTO_PAGE, page)
            intent.putExtra("iseditId", editId)
            intent.putExtra(EXTRA_IS_SPEECH, isSpeech)
            val activity = context as Activity
            activity.startActivityForResult(intent, request)
            activity.overridePendingTransition(
                R.anim.push_bottom_in,
                R.anim.push_top_out
            )
        }

        /**
         * Puts no EXTRA_GOTO_PAGE, so initData reads the default 0 and the screen stays on the
         * featured page.
         */
        fun launchAddForResult(
            context: Context,
            isCanAdd: Boolean,
            editId: Int,
            request: Int
        ) {
            val intent = Intent(context, MusicActivity::class.java)
            intent.putExtra(EXTRA_MENU, MODE_PICK)
            intent.putExtra(EXTRA_CAN_ADD, isCanAdd)
            intent.putExtra("iseditId", editId)
            val activity = context as Activity
            activity.startActivityForResult(intent, request)
            activity.overridePendingTransition(
                R.anim.push_bottom_in,
                R.anim.push_top_out
            )
        }
    }


    /**
     * Read from the "iseditId" extra (0 when absent) and copied into every RESULT_OK intent, so
     * the caller gets back the id it passed in.
     */
    private var editId: Int = 0
    private var isSpeech: Boolean = false

    /**
     * Stays -1 until the first onPageSelected, then holds the selected pager index.
     */
    private var currentPage = -1
    /**
     * Index 1 is the local page, the second fragment added in initPages; index 0 (mainPage) is the
     * featured page.
     */
    private val permissionPage = 1

    private val mainPage = 0

    private var tabTitles: Array<String>? = null

    private var choiceFragment: MusicChoiceFragment? = null
    private var localFragment: MusicSubLocalFragment? = null
    private var collectFragment: MusicCollectFragment? = null
    private var pagerAdapter: VideoPageAdapter? = null

    /**
     * 分页界面是否正在编辑
     */
    private var editing = false

    /**
     * The activity passes itself, so the presenter reports lists back through the
     * MusicListCallback methods below.
     */
    override fun createPresenter(): MusicListView {
        return WebMusicPresenter(this)
    }

    private val fragments = ArrayList<Fragment>()
    /**
     * In edit mode, swaps the close icon for a return arrow and hides the tabs; otherwise restores
     * both. The flag is stored after the views change.
     */
    private val choiceCallback =
        MusicChoiceFragment.ICallback { isEdit ->
            if (isEdit) {
                ivCancel.setImageResource(R.drawable.svg_titlebar_return_24)
                DrawableTints.tintImageViewRes(ivCancel, R.color.t1)
                tabTopView.visibility = View.GONE

            } else {
                ivCancel.setImageResource(R.drawable.svg_close_1)
                DrawableTints.tintImageViewRes(ivCancel, R.color.t1)
                tabTopView.visibility = View.VISIBLE
            }
            editing = isEdit
        }

    override fun onGetMusicList(
        success: Boolean,
        musicList: java.util.ArrayList<WebMusicInfo>
    ) {

    }

    override fun getMusicCategoryList(musicCategorys: List<MusicCategory>?) {

    }

    /**
     * If the user allows, the permission is requested again with code 101 and only the grant
     * listener attached, so a second request reaches only onGranted here.
     */
    override fun onShowRationale(requestCode: Int) {
        Dialogs.showTwoButtons(this, getString(R.string.permission_txt_storage1),
            getString(R.string.index_btn_allow), getString(R.string.index_btn_cancel),
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                PermissionRequest.with(this@MusicActivity)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .grantListener(this@MusicActivity)
                    .requestCode(101).request()
            }, null).show()
    }

    /**
     * The dialog's settings button starts the intent handed over by the permission library.
     */
    override fun onResult(requestCode: Int, intent: Intent?) {
        Dialogs.showTwoButtons(this, getString(R.string.permission_txt_storage1),
            getString(R.string.index_btn_setting),
            getString(R.string.index_btn_cancel),
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                startActivity(intent)
            }, null).show()
    }

    /**
     * Checks both read and write storage, though only write was requested, and posts the type 5
     * event only when both are held.
     */
    override fun onGranted(requestCode: Int) {
        if (PermissionManager.getInstance().checkPermissions(
                this, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        ) {
            val tmpNotifil = MusicChangeNotifi()
            tmpNotifil.type = 5
            EventBus.getDefault().post(tmpNotifil)
        }
    }

    override fun onNeverAskAgain(requestCode: Int) {

    }

    override fun onDenied(requestCode: Int) {

    }

    override fun onRefreshItem(info: WebMusicInfo) {
    }

    override fun onDelMusic() {
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        intent.getBooleanExtra(EXTRA_CAN_ADD, true)
        editId = intent.getIntExtra("iseditId", 0)
        // Any index of 0 or less leaves the pager on its first page; initPages has already set the
        // adapter this jump needs.
        val index = intent.getIntExtra(EXTRA_GOTO_PAGE, 0)
        if (index > 0) {
            viewVideoPage.currentItem = index
        }
    }

    /**
     * 添加取消绑定事件
     */
    private fun initCancelOnClick() {
        // While editing, the close button only leaves edit mode; otherwise it acts exactly like
        // back, cancelling the screen.
        ivCancel.setOnClickListener {
            if (editing) {
                resetToolbar()
            } else {
                onBackPressed()
            }
        }
    }

    /**
     * 初始化分页
     */
    private fun initPages() {
        // Read here rather than in initData, because the local fragment needs the flag before the
        // adapter is built.
        isSpeech = intent.getBooleanExtra(EXTRA_IS_SPEECH, false)
        tabTitles = arrayOf(
            getString(R.string.index_txt_featured),
            getString(R.string.music_txt_local),
            getString(R.string.template_txt_collect)
        )

        choiceFragment = MusicChoiceFragment()
        localFragment = MusicSubLocalFragment()
        localFragment?.setIsSpeech(isSpeech)
        collectFragment = MusicCollectFragment()

        // Only the featured page reports edit-state changes, so editing never turns on from the
        // other two pages.
        choiceFragment!!.setICallback(choiceCallback)

        // Keeps the list at exactly three entries, in the order featured, local, favourites, which
        // the page indices 0 and 1 above depend on.
        fragments.clear()
        fragments.add(choiceFragment!!)
        fragments.add(localFragment!!)
        fragments.add(collectFragment!!)

        // With this behaviour only the visible page reaches the resumed state; the other pages
        // stay at most started.
        pagerAdapter = VideoPageAdapter(
            tabTitles!!,
            fragments,
            supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        )
        viewVideoPage.adapter = pagerAdapter
        val commonNavigator =
            CommonCustomNavigator(this)
        // Sizes are given in dp and converted to pixels, so the tab strip looks the same across
        // screen densities.
        commonNavigator.indicatorHeight = DisplayUtil.dpToPx(6.0f)
        commonNavigator.scrollPivotX = 0.35f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitles!!.size
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator =
                    WrapPagerCustomIndicator(context)
                indicator.setGradientColor(
                    ContextCompat.getColor(
                        context,
                        R.color.c5_tran70
                    ), ContextCompat.getColor(context, R.color.c5)
                )
                indicator.horizontalPadding = DisplayUtil.dpToPx(3.0f)
                indicator.verticalPadding = 0
                indicator.roundRadius = DisplayUtil.dpToPx(3.0f).toFloat()
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                val titleView =
                    ScaleTransitionPagerTitleView(context)
                titleView.setNormalColor(ContextCompat.getColor(context, R.color.t3)!!)
                titleView.setSelectedColor(ContextCompat.getColor(context, R.color.t1)!!)
                titleView.text = tabTitles?.get(index)
                titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                titleView.textSize = 16f
                titleView.setPadding(0, 0, 0, 0)
                titleView.minScale = 0.75f
                // A tab tap moves to page index with animation, which goes through onPageSelected like
                // a swipe.
                titleView.setOnClickListener { viewVideoPage.setCurrentItem(index, true) }
                return titleView
            }
        }
        // Adjust mode spreads the three titles across the full width instead of letting them
        // scroll.
        commonNavigator.isAdjustMode = true
        tabTopView.navigator = commonNavigator
        // Binding forwards the pager's scrolling and selection to the tab strip, so the indicator
        // follows swipes.
        ViewPagerHelper.bind(tabTopView, viewVideoPage)
        // With a limit of 3 and only three pages, every page is kept once created, so switching
        // tabs doesn't rebuild a fragment.
        viewVideoPage.offscreenPageLimit = 3
        viewVideoPage.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Example: selecting position 1 runs the permission check, then posts type 2; position
            // 0 posts type 1; position 2 posts type 2. Positions are never negative, so the
            // currentPage check always passes here.
            override fun onPageSelected(position: Int) {
                currentPage = position
                if (position == permissionPage) {
                    requestStoragePermission()
                }
                if (currentPage != -1) {
                    if (currentPage == mainPage) {
                        val tmpNotifil = MusicChangeNotifi()
                        tmpNotifil.type = 1
                        EventBus.getDefault().post(tmpNotifil)
                    } else {
                        val tmpNotifil = MusicChangeNotifi()
                        tmpNotifil.type = 2
                        EventBus.getDefault().post(tmpNotifil)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * 重置工具栏
     */
    private fun resetToolbar() {
        // Shared by the close button, back and the type 7 event. It asks the featured page to drop
        // its edit state, puts back the close icon and tabs, and hides the delete icon.
        choiceFragment?.setRestEditing()
        editing = false
        ivCancel.setImageResource(R.drawable.svg_close_1)
        DrawableTints.tintImageViewRes(ivCancel, R.color.t1)
        tabTopView.visibility = View.VISIBLE
        ivDel.visibility = View.GONE
    }

    /**
     * 检测或申请存储权限
     */
    private fun requestStoragePermission() {
        // When both permissions are already held nothing is posted or requested. Otherwise type 4
        // is posted first, then the write permission is requested with code 101.
        if (!PermissionManager.getInstance().checkPermissions(
                this, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        ) {
            val tmpNotifil = MusicChangeNotifi()
            tmpNotifil.type = 4
            EventBus.getDefault().post(tmpNotifil)
            PermissionRequest.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).requestCode(101)
                .rationaleListener(this)
                .resultListener(this)
                .grantListener(this).request()
        }
    }

    /**
     * Results other than RESULT_OK are ignored. For 616, data must be non-null because of the
     * assertion; a missing "album_result" list returns without setting a result. For 103, the
     * local page rescans.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                616 -> {
                    val list: ArrayList<String> =
                        data!!.getStringArrayListExtra("album_result")
                            ?: return
                    val extractName: String? =
                        data.getStringExtra("extract_name_result")
                    val intent = Intent()
                    intent.putStringArrayListExtra("album_result", list)
                    intent.putExtra("extract_name_result", extractName)
                    intent.putExtra("iseditId", editId)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                103 -> {
                    localFragment?.refreshLocalMusic()
                }
            }
        }
    }

    /**
     * Cancels the screen with RESULT_CANCELED only when not editing; in edit mode back just
     * restores the toolbar.
     */
    override fun onBackPressed() {
        if (editing) {
            resetToolbar()
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_layout)
        // After recreation the fragment manager restores old page fragments; removing them leaves
        // the fresh instances from initPages as the only pages. Each removal is its own
        // transaction and is committed asynchronously.
        if (savedInstanceState != null) {
            val fs = supportFragmentManager.fragments
            for (f in fs) {
                val tran = supportFragmentManager.beginTransaction()
                tran.remove(f).commit()
            }
        }
        // Registered for the activity's whole life and unregistered in onDestroy; without that
        // pairing EventBus would keep a reference to the finished activity.
        EventBus.getDefault().register(this)
        initPages()
        initCancelOnClick()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN mode delivers on the UI thread, which the view and setResult calls need. Type 3 returns
     * event.mTempWebMusic with editId and finishes, type 7 leaves edit mode, and every other type
     * is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MusicChangeNotifi) {
        val type = event.type
        when (type) {
            3 -> { //在线音乐选择
                val intent = Intent()
                intent.putExtra("musicinfo.....", event.mTempWebMusic)
                intent.putExtra("iseditId", editId)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            7 -> {
                resetToolbar()
            }
        }
    }
}
