/*
 * Shows the sign-in page together with a two-tab pager of task and reward fragments. onCreate asks
 * the presenter to sign in, and the presenter answers through the SignInCallback methods.
 * onSignInfoLoaded binds the notice, points, sign items and sign button, and builds the pager on
 * its first call. A successful sign-in updates the presenter's SignInfo and runs onSignInfoLoaded
 * again to refresh the page. The sign button and the CongratsDialog's onDouble can show a reward
 * ad, and its outcome turns signing back on through setSignEnabled(true). onGlobalLayout pushes
 * the content below the status bar once.
 */
package com.cylerix.videoeditor.ui.benefits

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.res.view.indicator.CommonCustomNavigator
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.module.benefit.bean.SignInResponse
import com.cylerix.core.module.benefit.bean.SignInfo
import com.cylerix.videoeditor.ui.benefits.adapter.BenefitPageAdapter
import com.cylerix.videoeditor.ui.benefits.fragment.BenefitRewardFragment
import com.cylerix.videoeditor.ui.benefits.fragment.BenefitTaskFragment
import com.cylerix.videoeditor.ui.benefits.view.SignBtnView
import com.cylerix.videoeditor.ui.benefits.view.SignItemView
import com.cylerix.videoeditor.ui.main.works.MyWorksActivity
import com.cylerix.view.ad.LoadingADHelper
import app.benefit.presenter.SignInPresenter
import app.benefit.contract.SignInView
import app.dialog.benefit.CongratsDialog
import app.editor.log.DisplayUtil
import app.log.logMessage
import app.statusbar.StatusBarUtils
import app.ui.tabs.OnTabClickListener
import app.ui.tabs.TitleAdapter
import kotlinx.android.synthetic.main.activity_benefit_layout.*
import net.lucode.hackware.magicindicator.ViewPagerHelper

/**
 * 邀友页和签到页
 */
class BenefitActivity : BaseActivity<SignInView>(), SignInView.SignInCallback,
    CongratsDialog.CongratsDialogListener, ViewTreeObserver.OnGlobalLayoutListener {
    companion object {
        fun startWithInvite(context: BenefitInvitationCodeActivity, points: Int, success: Boolean) {
            val intent = Intent(context, BenefitActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP sends the extras to a running instance through
            // onNewIntent, instead of creating a second page above the invite-code screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("com.cylerix.videoeditor.ui.benefits.BENEFIT_INVITE_POINT", points)
            intent.putExtra("com.cylerix.videoeditor.ui.benefits.BENEFIT_ENTER_INVITE_CODE_DONE", success)
            context.startActivity(intent)
        }

        fun start(context: Context) {
            context.startActivity(Intent(context, BenefitActivity::class.java))
        }
    }

    private val fragments = ArrayList<Fragment>()

    private var pageAdapter: BenefitPageAdapter? = null

    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    override fun createPresenter(): SignInView {
        return SignInPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.activity_benefit_layout)
        ib_benefit_back.setOnClickListener {
            finish()
        }
        ib_benefit_detail.setOnClickListener {
            BenefitDetailActivity.start(this)
        }
        getPresenter()?.signIn()
        AgentEvent.report("gift")
        val decorView = window.decorView
        // The listener is added here and removed inside onGlobalLayout, on the first callback
        // after the margins are set.
        decorView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        // The header and the content are pushed below the status bar only once
        val statusBg = iv_benefit_bg_header
        val bool = statusBg.tag
        // The tag on the header view is the flag that this work is done. Setting layoutParams
        // below triggers another layout, and that next callback sees true and unregisters.
        if (bool != null && bool as Boolean) {
            val decorView = window.decorView
            decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            return
        }
        statusBg.tag = true

        val statusBarHeight = StatusBarUtils.getStatusBarHeight(applicationContext)
        val layoutParams = statusBg.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.height = statusBarHeight
        statusBg.layoutParams = layoutParams

        val coordinatorLayout = cl_benefit_container
        val layoutParams1 = coordinatorLayout.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams1.topMargin = statusBarHeight
        coordinatorLayout.layoutParams = layoutParams1
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }
        val points = intent.getIntExtra("com.cylerix.videoeditor.ui.benefits.BENEFIT_INVITE_POINT", -1)
        // -1 is the default read when the extra is absent, so points are updated only when the
        // caller supplied them.
        if (points != -1) {
            tv_benefit_points.text = points.toString()
            Log.i("BenefitActivity", "onActivityResult: points: $points")
        }
        val enterInviteCodeSuccess =
            intent.getBooleanExtra("com.cylerix.videoeditor.ui.benefits.BENEFIT_ENTER_INVITE_CODE_DONE", false)
        if (enterInviteCodeSuccess) {
            // Fragments exist only after setupPagerAndIndicator has run, and index 0 is always the
            // BenefitTaskFragment added first there.
            if (fragments.size >= 2) {
                val fragment = fragments[0] as BenefitTaskFragment
                fragment.hideInviteEnterCode()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        tv_benefit_broadcast_info?.requestFocus()
    }

    override fun onSignDayChanged(days: Int) {
        logMessage(getString(com.cylerix.android.videoeditor.R.string.index_txt_tips18))
        finish()
    }

    override fun onSignInfoLoaded(signInfo: SignInfo) {
        hideLoading()
        if (signInfo == null) {
            return
        }
        // These bind calls run on every load, including the reload after a sign-in, while
        // setupPagerAndIndicator builds the pager only once.
        bindBroadcastAndPoints(signInfo)
        bindSignItems(signInfo)
        bindSignButton(signInfo)
        setupPagerAndIndicator()
    }

    override fun onSignInEmpty() {
        hideLoading()
        logMessage(getString(com.cylerix.android.videoeditor.R.string.index_txt_tips18))
    }

    override fun onSignInSuccess(signInInfo: SignInResponse, success: Boolean, result: SignInfo.SignListItem) {
        hideLoading()
        if (signInInfo != null && result != null) {
            // 签到成功，弹出提示
            val dialog = CongratsDialog.create(this)
            dialog.bindAward(result.reward, !success)
            dialog.listener = this

            // 更新UI
            val signInfo = getPresenter()?.getSignInfo()
            if (signInfo != null) {
                // sign(success) changes the presenter's cached SignInfo, and passing it back
                // through onSignInfoLoaded redraws the list, points and button from it.
                signInfo.sign(success)
                onSignInfoLoaded(signInfo)
            }
        }
        if (success) {
            AgentEvent.report("gift_signin_double")
        } else {
            AgentEvent.report("gift_signin")
        }
    }

    override fun onDouble() {
        // 显示广告
        showRewardAd()
    }

    override fun onPlay() {
    }

    override fun onConfirm() {
    }

    private fun bindBroadcastAndPoints(signInfo: SignInfo) {
        val notice = signInfo.notice
        if (!TextUtils.isEmpty(notice)) {
            tv_benefit_broadcast_info.text =
                notice
            tv_benefit_broadcast_info.requestFocus()
        }
        tv_benefit_points.text =
            signInfo.point.toString()
    }

    private fun bindSignButton(signInfo: SignInfo) {
        sbv_benefit_sign.bindSignInfo(signInfo)
        sbv_benefit_sign.setOnClickListener {
            // The button branches on the presenter's sign-day count: 0 applies the default status
            // bar and turns signing off, 1 shows the reward ad, and any other value, or no
            // presenter, does nothing.
            when (getPresenter()?.getSignDays()) {
                0 -> {
                    applyDefaultStatusBar()
                    getPresenter()?.setSignEnabled(false)
                }
                1 -> showRewardAd()
            }
        }
        sbv_benefit_sign.iCountDownFinished = object : SignBtnView.OnCountDownFinishedListener {
            // When the button's countdown ends, a new signIn request is sent and the status bar is
            // tinted again.
            override fun onCountDownFinished() {
                getPresenter()?.signIn()
                applyStatusBarAsync(R.color.transparent80, 0, true)
            }

        }
    }

    private fun bindSignItems(signInfo: SignInfo) {
        // 签到列表
        showContinuousSignHint(signInfo.days)
        val signLists = signInfo.signList
        // Sign item i binds to the i-th view referenced by the container, so the list must not be
        // longer than the container's referenced ids.
        for (i in signLists.indices) {
            val isCurrentDay = SignInfo.isCurrentDay(signInfo, signLists[i])
            findViewById<SignItemView>(ll_benefit_signs_container.referencedIds[i]).bindSignItem(
                signLists[i],
                isCurrentDay
            )
        }
    }

    fun updatePoints(points: Int) {
        tv_benefit_points.text =
            points.toString()
        // Writing the points into the cached SignInfo keeps later rebinds from showing an old
        // value.
        getPresenter()?.getSignInfo()?.point = points
    }

    fun showContinuousSignHint(days: Int) {
        // 设置颜色
        val text = getString(R.string.gift_txt_signin1)
        val daysText = String.format(text, " " + days + " ")
        val ssb = SpannableStringBuilder(daysText)
        // The span starts where %1$s sits in the unformatted template, which matches the inserted
        // text only if nothing before the placeholder changes length. For example, with the
        // placeholder at index 7 and days = 5, " 5 " is 3 characters, so red covers 7 to 10.
        val index = text.indexOf("%1\$s")
        ssb.setSpan(
            ForegroundColorSpan(Color.RED),
            index,
            index + (" $days ").length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        tv_continues_sign_hint.text = ssb
    }

    private fun showRewardAd() {
        val helper = LoadingADHelper.newInstance(this, rlt_benefit_ad)
        helper.show(false, object : LoadingADHelper.IADCallback {
            override fun onRewardAdClose() {
            }

            // An interstitial close, or a play close after a click, turns signing back on; a load
            // failure or an unclicked play close only hides the ad container.
            override fun onInterstitialAdClose() {
                getPresenter()?.setSignEnabled(true)
            }

            override fun loadAdFail() {
                logMessage(getString(R.string.index_txt_tips25))
                rlt_benefit_ad.visibility = View.GONE
            }

            override fun onPlayClose(hasClicked: Boolean) {
                if (hasClicked) {
                    getPresenter()?.setSignEnabled(true)
                } else {
                    rlt_benefit_ad.visibility = View.GONE
                }
            }
        })
    }

    fun getTabTitles(): Array<String> {
        return arrayOf(
            getString(R.string.gift_txt_task),
            getString(R.string.gift_txt_reward)
        )
    }

    private fun setupPagerAndIndicator() {
        // An empty list means the pager was never built, and this guard keeps repeated
        // onSignInfoLoaded calls from adding the fragments twice.
        if (fragments.isNotEmpty()) {
            return
        }
        // 设置ViewPager
        fragments.add(BenefitTaskFragment())
        fragments.add(BenefitRewardFragment())
        val titles = getTabTitles()
        pageAdapter = BenefitPageAdapter(titles, fragments, supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        viewMainPager.setAdapter(pageAdapter)
        // A limit equal to the fragment count, 2, keeps both pages alive while the user switches
        // tabs.
        viewMainPager.offscreenPageLimit = fragments.size
        // 设置Indicator
        val context = this.getBaseContext()
        val navigator = CommonCustomNavigator(context)
        navigator.indicatorHeight = DisplayUtil.dpToPx(6f)
        navigator.scrollPivotX = 0.35f
        val adapter = TitleAdapter(titles, object : OnTabClickListener {
            override fun onTabClick(index: Int) {
                viewMainPager.currentItem = index
            }
        })
        adapter.setTextSize(15f)
        navigator.adapter = adapter
        magicIndicator.navigator = navigator
        // ViewPagerHelper.bind keeps the indicator in step with pager scrolls, and the tab
        // listener above moves the pager when a title is tapped.
        ViewPagerHelper.bind(magicIndicator, viewMainPager)
        viewMainPager.currentItem = 0
    }

    // 切换到第一页
    fun selectFirstPage() {
        viewMainPager.currentItem = 0
    }

    // 打开MyWorks
    fun openMyWorks() {
        // This page finishes first and then opens MyWorksActivity with the argument 1.
        finish()
        MyWorksActivity.start(this, 1)
    }
}
