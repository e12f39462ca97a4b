/*
 * Hosts a screen with a toolbar and a four-button bottom menu whose highlight bar slides under the
 * chosen button. Each choice sets menuMode and asks DogeMenuController to show the matching panel.
 * The controller is built in init before the menu is laid out, so the posted first panel call
 * finds it already set. Controller callbacks go to a DogeEditCallback, and createPresenter
 * supplies a SubscribePresenter.
 */
package com.cylerix.edit.doge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.permission.AnimatorUtils
import app.subscribe.contract.SubscribeContract
import app.subscribe.presenter.SubscribePresenter
import app.doge.menu.DogeMenuController
import app.textdirection.TextDirectionUtils
import app.editor.log.DisplayUtil
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.models.media.Scene
import kotlinx.android.synthetic.main.activity_doge_edit.*

//视频编辑主页面
class DogeEditActivity : BaseActivity<SubscribeContract>(),
    SubscribeContract.SubscribeView {
    companion object Starter {
        /**
         * With CLEAR_TOP and SINGLE_TOP, if an instance already exists in the task, the activities
         * above it are cleared and it receives the intent through onNewIntent instead of a new
         * instance being made. The scenes travel as a parcelable list extra.
         */
        fun start(context: Context, scenes: ArrayList<Scene>) {
            val intent = Intent(context, DogeEditActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putParcelableArrayListExtra("key_scene", scenes)
            context.startActivity(intent)
        }
    }


    private val callback = DogeEditCallback()
    private var presenter2 : DogeMenuController? = null


    // 1 edit, 20 effect, 3 text, 7 filter
    private var menuMode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_doge_edit)

        setupToolbar(viewToolbar, true)

        init()

        initMenuLayout()
    }

    private fun initMenuLayout() {
        // Each button gets a quarter of the screen width, and the highlight bar gets that width
        // plus one margin on each side. For example, a 1080 px screen with a 30 px margin gives
        // 270 px buttons and a 330 px bar.
        val distance = DisplayUtil.dpToPx(10f)
        val itemMaxWidth = DisplayUtil.getScreenWidth() / 4

        viewMenuSelect.layoutParams.width = itemMaxWidth + distance * 2
        flEffect.layoutParams.width = itemMaxWidth
        flText.layoutParams.width = itemMaxWidth
        flFilter.layoutParams.width = itemMaxWidth

        btnEdit.layoutParams.width = itemMaxWidth
        btnWord.layoutParams.width = itemMaxWidth
        btnEffect.layoutParams.width = itemMaxWidth
        btnFilter.layoutParams.width = itemMaxWidth

        // The bar starts under btnEdit. In RTL that is the rightmost slot, so with the numbers
        // above it moves to 1080 − 270 − 30 = 780. In LTR it shifts left by the margin to −30.
        if (TextDirectionUtils.isRtl()) {
            viewMenuSelect.setTranslationX((DisplayUtil.getScreenWidth()-itemMaxWidth-distance).toFloat())
        } else {
            viewMenuSelect.translationX = (-distance).toFloat()
        }
        btnEdit.isSelected = true
        menuMode = 1
        // Posted: a fragment added during onCreate gets its views only once the screen starts.
        viewFunction.post { presenter2?.showFilterPanel() }

        val click = View.OnClickListener{ view ->
            selectMenu(view)
            dispatchMode(menuMode)
        }
        btnEdit.setOnClickListener(click)
        btnEffect.setOnClickListener(click)
        btnWord.setOnClickListener(click)
        btnFilter.setOnClickListener(click)
    }

    private fun selectMenu(view: View?) {

        val distance = DisplayUtil.dpToPx(10f).toFloat()

        btnEdit.isSelected = false
        btnEffect.isSelected = false
        btnWord.isSelected = false
        btnFilter.isSelected = false

        // The target x is the chosen view's left edge, taken from the fl container for effect,
        // text and filter; subtracting the margin keeps the bar centred. An unknown view leaves
        // menuMode unchanged and moves the bar to −distance.
        val x: Float = if (view == btnEdit) {
            menuMode = 1
            btnEdit.isSelected = true
            btnEdit.x
        } else if (view == btnEffect) {
            btnEffect.isSelected = true
            menuMode = 20
            flEffect.x
        } else if (view == btnWord) {
            btnWord.isSelected = true
            menuMode = 3
            flText.x
        } else if (view == btnFilter) {
            menuMode = 7
            btnFilter.isSelected = true
            flFilter.x
        } else {
            0f
        }
        AnimatorUtils.translateXSimple(viewMenuSelect, 250, x - distance)
    }

    // Mode 1 shows the filter panel, 20 the effect panel, 3 the adjust panel and 7 the sticker
    // panel; any other value does nothing.
    private fun dispatchMode(mode: Int) {
        when (mode) {
            1 -> {
                presenter2?.showFilterPanel()
            }
            20 -> {
                presenter2?.showEffectPanel()
            }
            3 -> {
                presenter2?.showAdjustPanel()
            }
            7 -> {
                presenter2?.showStickerPanel()
            }
        }
    }

    // Hook that runs once the menu controller is set up
    fun afterInit() {

    }

    private fun init() {
        presenter2 = DogeMenuController(this@DogeEditActivity, clRoot, supportFragmentManager, callback)
        afterInit()
    }

    //层级菜单的点击
    fun onLevelMenu(view: View) {
        // Forwards the tapped view to the controller, and does nothing if init has not yet created
        // it.
        presenter2?.let{
            it?.let {
                it.attachView(view)
            }
        }
    }

    override fun createPresenter(): SubscribeContract {
        return SubscribePresenter(this)
    }



}
